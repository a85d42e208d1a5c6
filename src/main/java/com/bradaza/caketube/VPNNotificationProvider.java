package com.bradaza.caketube;

/**
 * Supplier of the VPN notification, given through AFClientService.Builder.setVPNNotificationProvider.
 */
public interface VPNNotificationProvider {
}
