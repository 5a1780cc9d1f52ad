/*
 * Reads each row of stubs/ads.tsv that is neither blank nor starts with # once, in the
 * constructor, and groups the ads by the first column; it then serves them from three HTTP
 * contexts until stop(). Material and video URLs are built from the server's own bound URL. Each
 * material's checksum is the MD5 of its file, printed as 32 hex digits, so every named file must
 * exist when the server starts. nextCursor is the end index of the page, or empty once the last ad
 * has been sent, and trackId joins requestId and pageNo with a dash.
 */
package adserver;

import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.AdPage;
import com.ixtavio.mobad.contentad.proto.Mat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad server, which is not part of this SDK: a plain HTTP server on 127.0.0.1 that
 * answers page requests from the ads of stubs/ads.tsv, serves the files of stubs/materials and keeps
 * the reports it receives.
 * <ul>
 * <li>GET /ads?slotId=&amp;pageNo=&amp;pageSize=[&amp;cursor=&amp;requestId=] answers an AdPage; a cursor
 * (the offset the last page gave) wins over pageNo. 400 for a missing or bad parameter, 404 for an
 * unknown slot.</li>
 * <li>GET /materials/NAME answers the file.</li>
 * <li>/report?... is kept, query and body, and read back with {@link #reports()}.</li>
 * </ul>
 */
public final class AdServer {
    /** How long the ads it gives stay valid, in seconds. */
    public static final long VALIDITY_SECONDS = 1800;

    private final HttpServer server;
    private final String url;
    private final Map<String, List<Ad>> adsBySlot = new HashMap<>();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String line : Files.readAllLines(new File("stubs/ads.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] row = line.split("\t");
                adsBySlot.computeIfAbsent(row[0], k -> new ArrayList<>()).add(toAd(row));
            }
        }
        server.createContext("/ads", this::page);
        server.createContext("/materials/", this::material);
        server.createContext("/report", this::report);
        server.start();
    }

    /**
     * Starts the server on port, or on a free port when port is 0.
     */
    public static AdServer start(int port) throws IOException {
        return new AdServer(port);
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Each report received so far, as "query" or "query body".
     */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /**
     * The ads of slot as the server gives them, in order.
     */
    public List<Ad> ads(String slot) {
        return adsBySlot.getOrDefault(slot, Collections.<Ad>emptyList());
    }

    private void page(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String slot = query.get("slotId");
        String cursor = query.get("cursor");
        int pageNo;
        int pageSize;
        int from;
        try {
            pageNo = Integer.parseInt(query.getOrDefault("pageNo", "1"));
            pageSize = Integer.parseInt(query.get("pageSize"));
            from = cursor == null || cursor.isEmpty() ? (pageNo - 1) * pageSize : Integer.parseInt(cursor);
        } catch (NumberFormatException e) {
            send(exchange, 400, "bad pageNo, pageSize or cursor".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (slot == null || pageNo < 1 || pageSize < 1 || from < 0) {
            send(exchange, 400, "missing slotId or bad page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Ad> ads = ads(slot);
        if (ads.isEmpty()) {
            send(exchange, 404, ("unknown slot " + slot).getBytes(StandardCharsets.UTF_8));
            return;
        }
        int to = Math.min(ads.size(), from + pageSize);
        AdPage page = new AdPage.Builder()
                .posId(slot)
                .trackId(query.get("requestId") + "-" + pageNo)
                .validity(VALIDITY_SECONDS)
                .nextCursor(to < ads.size() ? String.valueOf(to) : "")
                .ads(from < to ? ads.subList(from, to) : Collections.<Ad>emptyList())
                .build();
        send(exchange, 200, AdPage.ADAPTER.encode(page));
    }

    private void material(HttpExchange exchange) throws IOException {
        File file = new File("stubs/materials", new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        reports.add(URLDecoder.decode(body.isEmpty() ? query : query + " " + body, "UTF-8"));
        send(exchange, 200, new byte[0]);
    }

    private Ad toAd(String[] row) throws IOException {
        List<Mat> mats = new ArrayList<>();
        if (!"-".equals(row[12])) {
            for (String name : row[12].split(",")) {
                mats.add(mat(name));
            }
        }
        return new Ad.Builder()
                .id(row[1]).title(row[2]).subTitle(row[3]).styleCode(row[4]).typeCode(row[5])
                .btnText(text(row[6])).pkg(text(row[7]))
                .videoUrl(text(row[8]) == null ? null : url + "/materials/" + row[8])
                .autoPlay(Boolean.parseBoolean(row[9]))
                .iconFile(mat(row[10])).logoFile(mat(row[11])).mats(mats)
                .landingUrl(text(row[13])).deepLink(text(row[14]))
                .build();
    }

    private Mat mat(String name) throws IOException {
        if (text(name) == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(Files.readAllBytes(new File("stubs/materials", name).toPath()));
            return new Mat(url + "/materials/" + name, String.format("%032x", new java.math.BigInteger(1, digest)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String text(String field) {
        return "-".equals(field) ? null : field;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = Arrays.copyOf(pair.split("=", 2), 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv[1] == null ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
