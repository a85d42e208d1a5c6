/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. How a login proves who it is: a token from a login provider and its
 * secret.
 */
package com.anchorfree.hydrasdk.api;

public class AuthMethod {
    private final String token;
    private final String secret;

    private AuthMethod(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public static AuthMethod custom(String token, String secret) {
        return new AuthMethod(token, secret);
    }

    String getToken() {
        return token;
    }

    String getSecret() {
        return secret;
    }
}
