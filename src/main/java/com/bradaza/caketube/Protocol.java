package com.bradaza.caketube;

/**
 * VPN transport; AUTO lets the service choose.
 */
public enum Protocol {
    /**
     * Only TCP and UDP name a fixed transport.
     */
    AUTO, TCP, UDP
}
