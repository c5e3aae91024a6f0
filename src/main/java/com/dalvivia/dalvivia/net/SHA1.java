/*
 * Reuses MD5's digest routine with SHA-1, whose 20 bytes come out as 40 hex characters.
 */
package com.dalvivia.dalvivia.net;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

//UTF-8 字符串的 SHA-1，小写十六进制
public class SHA1 {

    public static String sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return MD5.digest("SHA-1", text);
    }
}
