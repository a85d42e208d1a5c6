package com.bradaza.caketube.pojo;

import com.anchorfree.hydrasdk.api.response.User;

/**
 * A login: the user it opened a session for, or (from getSession) only the access token held.
 */
public class LoginResponse extends Response {
    private String accessToken;
    private User user;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Only the user is set; accessToken stays null until setAccessToken is called.
     */
    public static LoginResponse wrap(User user) {
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.user = user;
        loginResponse.setResult("OK");
        return loginResponse;
    }
}
