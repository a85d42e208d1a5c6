package com.bradaza.caketube.pojo;

/**
 * Base of the API responses: the result code ("OK" on success).
 */
public class Response {
    /**
     * Null until setResult runs; every wrap here sets "OK".
     */
    private String result;

    public void setResult(String result) {
        this.result = result;
    }
}
