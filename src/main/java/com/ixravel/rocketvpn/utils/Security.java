package com.ixravel.rocketvpn.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

    private Security() {
    }

    /**
     * MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits (leading zeros kept). Used for the
     * account passwords and the favicon file names.
     */
    public static String md5(String s) {
        try {
            // UTF-8 bytes give the same hash on every device, whatever its default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the digest as positive, and %032x pads it. A digest starting
            // 0x0a gives "0a…", not "a…".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
