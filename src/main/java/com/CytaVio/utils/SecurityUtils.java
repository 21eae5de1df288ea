/*
 * Computes the MD5 digest of a string's UTF-8 bytes and formats it as lowercase hex, two digits
 * per byte.
 */
package com.CytaVio.utils;

import java.security.MessageDigest;

/**
 * 加密工具
 */
public class SecurityUtils {

    /**
     * MD5：字符串按 UTF-8 取字节，返回 32 位小写十六进制
     */
    public static String getMD5Str(String str) {
        if (str == null) {
            // A null input is hashed the same as the empty string.
            str = "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                // toHexString drops leading zeros, e.g. 0x0A gives "a", which is padded to "0a" to
                // keep two digits per byte.
                if (hex.length() < 2) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            LLog.e("SecurityUtils.getMD5Str 异常 --> " + e.getMessage());
            return "";
        }
    }
}
