/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube.
 */
package com.anchorfree.hydrasdk.api;

import com.anchorfree.hydrasdk.api.caketube.CredentialsRepository;
import com.anchorfree.hydrasdk.api.caketube.TokenRepository;

public class ApiClientBuilder {
    private TokenRepository tokenRepository;
    private CredentialsRepository credentialsRepository;
    private ClientInfo clientInfo;
    private boolean debugLogging;

    public ApiClientBuilder tokenRepository(TokenRepository tokenRepository) {
        this.tokenRepository = tokenRepository;
        return this;
    }

    public ApiClientBuilder credentialsRepository(CredentialsRepository credentialsRepository) {
        this.credentialsRepository = credentialsRepository;
        return this;
    }

    public ApiClientBuilder clientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public ApiClientBuilder debugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
        return this;
    }

    public ApiClient build() {
        return new ApiClient(clientInfo, tokenRepository, credentialsRepository, debugLogging);
    }
}
