/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. A request the server refused: the result code (e.g. NOT_AUTHORIZED)
 * and the error body, a JSON object {"result": ..., "error": ...}.
 */
package com.anchorfree.hydrasdk.exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestException extends ApiException {
    private final String result;
    private final String error;

    public RequestException(String result, String message) {
        super(result + ": " + message);
        this.result = result;
        String body;
        try {
            body = new JSONObject().put("result", result).put("error", message).toString();
        } catch (JSONException e) {
            body = "";
        }
        this.error = body;
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
