/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. Where the client keeps the access token a login gives it.
 */
package com.anchorfree.hydrasdk.api.caketube;

public interface TokenRepository {
    /** The stored access token, or null. */
    String getToken();

    void store(String token);

    void clear();

    boolean isValid();
}
