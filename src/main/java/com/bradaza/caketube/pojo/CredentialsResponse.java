/*
 * Copies the server address, port, transport, login and CA certificate out of the SDK's
 * Credentials into a response marked "OK". The fields have only getters, so wrap is the only place
 * in this class where they are filled.
 */
package com.bradaza.caketube.pojo;

import com.anchorfree.hydrasdk.api.response.Credentials;

/**
 * VPN credentials for one server: what AFConnectionService needs to build the OpenVPN config.
 */
public class CredentialsResponse extends Response {
    private String protocol;
    private String ip;
    private int port;
    private String username;
    private String password;
    private String openvpnCert;

    public String getProtocol() {
        return protocol;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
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

    /**
     * Every value is copied as given, with no checks. A null argument throws NullPointerException
     * on the first read. The result is set to "OK" whatever the fields hold.
     */
    public static CredentialsResponse wrap(Credentials credentials) {
        CredentialsResponse credentialsResponse = new CredentialsResponse();
        credentialsResponse.protocol = credentials.getProtocol();
        credentialsResponse.ip = credentials.getIp();
        credentialsResponse.port = credentials.getPort();
        credentialsResponse.username = credentials.getUsername();
        credentialsResponse.password = credentials.getPassword();
        credentialsResponse.openvpnCert = credentials.getOpenvpnCert();
        credentialsResponse.setResult("OK");
        return credentialsResponse;
    }
}
