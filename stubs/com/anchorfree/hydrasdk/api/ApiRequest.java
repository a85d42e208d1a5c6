/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. The request a reply answers: the server address it names and the
 * call. Nothing is sent anywhere.
 */
package com.anchorfree.hydrasdk.api;

public class ApiRequest {
    private final String url;

    ApiRequest(String baseUrl, String call) {
        this.url = baseUrl + "/" + call;
    }

    @Override
    public String toString() {
        return "ApiRequest{" + url + "}";
    }
}
