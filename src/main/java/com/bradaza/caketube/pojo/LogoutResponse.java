/*
 * A logout answer; OK() builds one whose result is "OK".
 */
package com.bradaza.caketube.pojo;

public class LogoutResponse extends Response {

    public static LogoutResponse OK() {
        LogoutResponse logoutResponse = new LogoutResponse();
        logoutResponse.setResult("OK");
        return logoutResponse;
    }
}
