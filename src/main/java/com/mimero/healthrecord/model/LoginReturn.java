package com.mimero.healthrecord.model;

/**
 * Reply of the token endpoint; accessToken is stored with a "Bearer " prefix by Login_Data.
 */
public class LoginReturn {
    private String accessToken;

    @Override
    public String toString() {
        return "LoginReturn{" +
                "accessToken=" + accessToken +
                '}';
    }

    public String getAccessToken() {
        return accessToken;
    }
}
