/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube.
 */
package com.anchorfree.hydrasdk.api.caketube;

public enum ConnectionType {
    OPENVPN_UDP, OPENVPN_TCP
}
