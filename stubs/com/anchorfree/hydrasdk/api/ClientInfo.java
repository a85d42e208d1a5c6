/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. The server address and carrier the client is set up for.
 */
package com.anchorfree.hydrasdk.api;

public class ClientInfo {
    private final String baseUrl;
    private final String carrierId;

    private ClientInfo(String baseUrl, String carrierId) {
        this.baseUrl = baseUrl;
        this.carrierId = carrierId;
    }

    String getBaseUrl() {
        return baseUrl;
    }

    String getCarrierId() {
        return carrierId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String baseUrl;
        private String carrierId;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder carrierId(String carrierId) {
            this.carrierId = carrierId;
            return this;
        }

        public ClientInfo build() {
            return new ClientInfo(baseUrl, carrierId);
        }
    }
}
