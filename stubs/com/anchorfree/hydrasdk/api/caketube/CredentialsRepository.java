/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. Where the client keeps the VPN credentials it was given.
 */
package com.anchorfree.hydrasdk.api.caketube;

import com.anchorfree.hydrasdk.api.response.Credentials;

public interface CredentialsRepository {
    void store(Credentials credentials, ConnectionType connectionType);

    /** Stored credentials still good for this country, or null. */
    Credentials credentials(String country, ConnectionType connectionType);

    Credentials credentials();

    void reset();

    void willLoadFor(String country);
}
