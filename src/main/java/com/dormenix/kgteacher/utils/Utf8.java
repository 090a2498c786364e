/*
 * Converts between strings and UTF-8 bytes with strict coders, so invalid input raises
 * IllegalArgumentException instead of being silently replaced. encode trims the encoder's buffer
 * to the exact encoded length.
 */
package com.dormenix.kgteacher.utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class Utf8 {
    private static final Charset CHARSET = Charset.forName("UTF-8");

    public static byte[] encode(CharSequence charSequence) {
        try {
            ByteBuffer encoded = CHARSET.newEncoder().encode(CharBuffer.wrap(charSequence));
            // the backing array may be longer than the encoded data
            byte[] bytes = new byte[encoded.limit()];
            System.arraycopy(encoded.array(), 0, bytes, 0, encoded.limit());
            return bytes;
        } catch (CharacterCodingException exc) {
            throw new IllegalArgumentException("Encoding failed", exc);
        }
    }

    public static String decode(byte[] bytes) {
        try {
            // A decoder from newDecoder reports malformed bytes instead of substituting U+FFFD.
            return CHARSET.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException exc) {
            throw new IllegalArgumentException("Decoding failed", exc);
        }
    }
}
