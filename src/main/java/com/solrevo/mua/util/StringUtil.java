/*
 * Two string helpers: a null-or-empty test and an MD5 digest written out as 32 lower-case hex
 * digits.
 */
package com.solrevo.mua.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    /**
     * True for a string that is neither null nor empty.
     */
    public static boolean isNotNull(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // High nibble first, then low; the & 0xf drops sign extension, so byte -1 (0xff)
                // gives "f" then "f", and byte 0x0a gives "0a".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so both exceptions are only
            // rethrown unchecked.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
