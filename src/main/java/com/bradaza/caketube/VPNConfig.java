package com.bradaza.caketube;

import android.content.Context;

import java.util.Locale;

/**
 * OpenVPN client configuration built from the credentials the API hands out.
 */
public class VPNConfig {

    /**
     * Positional: 1 proto, 2 host, 3 port as %d, 4 user name, 5 password, 6 CA PEM; the last two
     * blocks are inline sections.
     */
    private static final String TEMPLATE =
            "client\n"
            + "dev tun\n"
            + "proto %1$s\n"
            + "remote %2$s %3$d\n"
            + "nobind\n"
            + "persist-key\n"
            + "persist-tun\n"
            + "resolv-retry infinite\n"
            + "remote-cert-tls server\n"
            + "verb 3\n"
            + "<auth-user-pass>\n%4$s\n%5$s\n</auth-user-pass>\n"
            + "<ca>\n%6$s\n</ca>\n";

    /**
     * Fills the template; the protocol is "udp" or "tcp" (anything but "tcp" is udp), the user name
     * and password go inline, the certificate is the server CA in PEM form.
     */
    public static String createVPNConfigFromTemplate(Context context, String protocol, String ip, int port,
                                                     String username, String password, String cert) {
        // Case does not matter: "TCP" gives tcp; null, "udp" or any other word gives udp.
        String proto = "tcp".equalsIgnoreCase(protocol) ? "tcp" : "udp";
        // Locale.US keeps the port in plain ASCII digits, e.g. 1194; a null cert leaves an empty
        // CA block.
        return String.format(Locale.US, TEMPLATE, proto, ip, port, username, password,
                cert == null ? "" : cert.trim());
    }
}
