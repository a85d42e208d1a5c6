/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. The OpenVPN credentials for one country: server address, port and
 * protocol ("udp"/"tcp"), user name, password, the server's CA certificate (PEM) and when they
 * expire (ms since the epoch). Kept as JSON by the credentials repository.
 */
package com.anchorfree.hydrasdk.api.response;

public class Credentials {
    private String country;
    private String ip;
    private int port;
    private String protocol;
    private String username;
    private String password;
    private String openvpnCert;
    private long expireTime;

    public Credentials(String country, String ip, int port, String protocol, String username,
                       String password, String openvpnCert, long expireTime) {
        this.country = country;
        this.ip = ip;
        this.port = port;
        this.protocol = protocol;
        this.username = username;
        this.password = password;
        this.openvpnCert = openvpnCert;
        this.expireTime = expireTime;
    }

    public String getCountry() {
        return country;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getOpenvpnCert() {
        return openvpnCert;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
