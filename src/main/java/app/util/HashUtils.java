/*
 * Computes MD5 digests, either as raw bytes or as a hexadecimal string built from a string's UTF-8
 * bytes.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static String md5Hex(String s) {
        try {
            // Signum 1 makes the digest read as non-negative. toString(16) drops leading zeros, so
            // the result can be shorter than 32 characters. Null input returns null.
            return s == null ? null : new BigInteger(1, md5(s.getBytes("utf-8"))).toString(16);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] md5(byte[] b) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null array throws here at b.length.
            digest.update(b, 0, b.length);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

}
