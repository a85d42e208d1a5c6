/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. The user a login opened a session for.
 */
package com.anchorfree.hydrasdk.api.response;

public class User {
    private final String id;
    private final String carrierId;

    public User(String id, String carrierId) {
        this.id = id;
        this.carrierId = carrierId;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", carrierId=" + carrierId + "}";
    }
}
