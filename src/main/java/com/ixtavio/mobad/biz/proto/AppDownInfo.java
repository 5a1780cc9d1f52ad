/*
 * An immutable Wire protobuf message that carries four optional strings under tags 1 to 4 (url,
 * md5, pkgName, appName) and keeps any other fields it reads as unknown fields. A Builder collects
 * values, and build() freezes them into a message. The nested adapter sizes, encodes and decodes
 * the message and also redacts it. A null field is left out on the wire, and decoded tags outside
 * 1 to 4 are written back unchanged after the known fields. The hash code is cached in the
 * inherited field the first time it is computed.
 */
package com.ixtavio.mobad.biz.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * App下载信息
 */
public final class AppDownInfo extends Message<AppDownInfo, AppDownInfo.Builder> {
    /**
     * Every constructor passes ADAPTER to the superclass, so this static field has to be
     * initialized before any instance is created.
     */
    public static final ProtoAdapter<AppDownInfo> ADAPTER = new AppDownInfoAdapter();

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_URL = "";

    public static final String DEFAULT_MD5 = "";

    public static final String DEFAULT_PKGNAME = "";

    public static final String DEFAULT_APPNAME = "";

    /**
     * 下载url
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String url;

    /**
     * 下载包md5
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String md5;

    /**
     * 应用包名
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String pkgName;

    /**
     * 下载应用名称
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String appName;

    /**
     * Builds a message with no unknown fields by delegating with ByteString.EMPTY.
     */
    public AppDownInfo(String url, String md5, String pkgName, String appName) {
        this(url, md5, pkgName, appName, ByteString.EMPTY);
    }

    public AppDownInfo(String url, String md5, String pkgName, String appName, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.url = url;
        this.md5 = md5;
        this.pkgName = pkgName;
        this.appName = appName;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.url = url;
        builder.md5 = md5;
        builder.pkgName = pkgName;
        builder.appName = appName;
        // The unknown fields are copied as well, so a newBuilder().build() round trip keeps the
        // bytes of tags this class does not know.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof AppDownInfo)) return false;
        AppDownInfo o = (AppDownInfo) other;
        // Unknown fields are part of equality. Internal.equals treats two nulls as equal, so an
        // unset field matches only another unset field.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(url, o.url)
                && Internal.equals(md5, o.md5)
                && Internal.equals(pkgName, o.pkgName)
                && Internal.equals(appName, o.appName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode;
        // Zero means the hash has not been computed yet. A message whose real hash is 0 is
        // therefore recomputed on every call.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (url != null ? url.hashCode() : 0);
            result = result * 37 + (md5 != null ? md5.hashCode() : 0);
            result = result * 37 + (pkgName != null ? pkgName.hashCode() : 0);
            result = result * 37 + (appName != null ? appName.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (url != null) builder.append(", url=").append(url);
        if (md5 != null) builder.append(", md5=").append(md5);
        if (pkgName != null) builder.append(", pkgName=").append(pkgName);
        if (appName != null) builder.append(", appName=").append(appName);
        // Each field is appended with a leading ", ", and replace(0, 2, ...) swaps the first such
        // prefix for the class name. With only url="a" set, ", url=a" becomes
        // "AppDownInfo{url=a}". When all fields are null the end index is clamped to the empty
        // length, which gives "AppDownInfo{}".
        return builder.replace(0, 2, "AppDownInfo{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<AppDownInfo, Builder> {
        public String url;

        public String md5;

        public String pkgName;

        public String appName;

        public Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder pkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        @Override
        public AppDownInfo build() {
            // No field is required, so any mix of set and null values builds, including all null.
            return new AppDownInfo(url, md5, pkgName, appName, super.buildUnknownFields());
        }
    }

    private static final class AppDownInfoAdapter extends ProtoAdapter<AppDownInfo> {
        AppDownInfoAdapter() {
            // LENGTH_DELIMITED marks this type as length-prefixed when it is embedded in another
            // message.
            super(FieldEncoding.LENGTH_DELIMITED, AppDownInfo.class);
        }

        @Override
        public int encodedSize(AppDownInfo value) {
            // This sum has to match the bytes encode writes exactly, because callers size buffers
            // and length prefixes from it. For example, url "ab" costs 1 tag byte + 1 length byte
            // + 2 data bytes = 4, and null fields cost 0.
            return (value.url != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.url) : 0)
                    + (value.md5 != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.md5) : 0)
                    + (value.pkgName != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.pkgName) : 0)
                    + (value.appName != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.appName) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, AppDownInfo value) throws IOException {
            if (value.url != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url);
            if (value.md5 != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5);
            if (value.pkgName != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.pkgName);
            if (value.appName != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.appName);
            // The raw unknown-field bytes go after the known fields, unchanged.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public AppDownInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token returned here has to be handed back to endMessage so the reader can close
            // this message's bounds.
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message. If a tag repeats, the later value
            // overwrites the earlier one through the setter.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        builder.url(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 2: {
                        builder.md5(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 3: {
                        builder.pkgName(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 4: {
                        builder.appName(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    default: {
                        // An unrecognized tag is read with the raw adapter for its wire type and
                        // stored, so encode can reproduce it.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public AppDownInfo redact(AppDownInfo value) {
            Builder builder = value.newBuilder();
            // Redaction removes only the unknown fields. The four strings are kept as they are
            // because none of them is marked redacted.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
