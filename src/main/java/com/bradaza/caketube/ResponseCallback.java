package com.bradaza.caketube;

/**
 * Result of an AFClientService request: exactly one of success or failure is called.
 */
public interface ResponseCallback<T> {
    /**
     * T is the pojo a request yields, e.g. CredentialsResponse for getCredentials.
     */
    void success(T response);

    void failure(ApiException e);
}
