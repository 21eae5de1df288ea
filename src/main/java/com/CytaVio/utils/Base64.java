/*
 * Encodes bytes to padded Base64 text and decodes it back, using a reverse lookup table built once
 * from the alphabet. Encoding works on 3-byte groups, while decoding streams 6-bit values through
 * a bit buffer and skips whitespace.
 */
package com.CytaVio.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 标准 Base64 编解码（RFC 4648 字母表，'=' 补位，编码结果不换行）。
 * 纯 Java 实现，不依赖 android.util.Base64。
 */
public class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Maps an ASCII code to its 6-bit value; every other slot stays -1, so decoding can reject
     * that character.
     */
    private static final int[] INDEX = new int[128];

    static {
        for (int i = 0; i < INDEX.length; i++) {
            INDEX[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            INDEX[ALPHABET[i]] = i;
        }
    }

    /**
     * 编码
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Every 3 input bytes, including a final partial group, become 4 characters; for example,
        // 4 bytes give (4+2)/3*4 = 8.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xFF;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
            sb.append(ALPHABET[b0 >> 2]);
            sb.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
            // Missing bytes read as 0 and their output slots become '='; for "M" (77) this yields
            // 77>>2 = 19 'T', (77&3)<<4 = 16 'Q', then "==", giving "TQ==".
            sb.append(i + 1 < data.length ? ALPHABET[((b1 & 0x0F) << 2) | (b2 >> 6)] : '=');
            sb.append(i + 2 < data.length ? ALPHABET[b2 & 0x3F] : '=');
        }
        return sb.toString();
    }

    /**
     * 解码成 UTF-8 字符串
     */
    public static String decode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return new String(decodeToBytes(str), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解码成字节，忽略空白字符；含非法字符时抛出 IllegalArgumentException
     */
    public static byte[] decodeToBytes(String str) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length() * 3 / 4);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Padding ends the data, so anything after the first '=' is ignored.
            if (c == '=') {
                break;
            }
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                continue;
            }
            int value = c < 128 ? INDEX[c] : -1;
            if (value < 0) {
                throw new IllegalArgumentException("Illegal base64 character: " + c);
            }
            // Old bits shift off the top of the int harmlessly, since fewer than 8 unread bits
            // remain after each write; "TQ" gives 19<<6|16 = 1232 with 12 bits, so 4 remain and
            // 1232>>4 = 77 is written.
            buffer = (buffer << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
