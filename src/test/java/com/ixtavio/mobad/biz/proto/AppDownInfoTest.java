/*
 * Round-trips a built AppDownInfo, including one extra unknown varint field, through its Wire
 * adapter and checks that the decoded message, its unknown fields and a set field all come back
 * unchanged.
 */
package com.ixtavio.mobad.biz.proto;

import static org.junit.Assert.assertEquals;

import com.squareup.wire.FieldEncoding;

import org.junit.Test;

public class AppDownInfoTest {

    @Test
    public void encodedMessageDecodesEqualWithItsUnknownFields() throws Exception {
        AppDownInfo.Builder builder = new AppDownInfo.Builder()
                .url("http://127.0.0.1/app.apk").md5("0123abcd").pkgName("com.example.app").appName("Example");
        // Tag 9 is added as an unknown field, so the round trip must carry bytes the message has
        // no named field for.
        builder.addUnknownField(9, FieldEncoding.VARINT, 42L);
        AppDownInfo info = builder.build();

        AppDownInfo decoded = AppDownInfo.ADAPTER.decode(AppDownInfo.ADAPTER.encode(info));

        assertEquals(info, decoded);
        // Checked separately from message equality, so the unknown field data itself must survive
        // encoding and decoding.
        assertEquals(info.unknownFields(), decoded.unknownFields());
        assertEquals("com.example.app", decoded.pkgName);
    }
}
