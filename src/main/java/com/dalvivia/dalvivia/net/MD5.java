/*
 * Hashes text and returns it as hex; MD5 and SHA1 share the package-private digest routine and
 * differ only in the algorithm name.
 */
package com.dalvivia.dalvivia.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//UTF-8 字符串的 MD5，小写十六进制
public class MD5 {

    public static String md5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return digest("MD5", text);
    }

    //按给定算法求摘要，SHA1 也用它
    static String digest(String algorithm, String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Encoding as UTF-8 first keeps the digest independent of the platform's default charset.
        byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff maps negative bytes to 0-255, and %02x pads to two digits: byte -1
            // gives "ff" and 5 gives "05", so an MD5 yields 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
