package com.mimero.healthrecord.model;

/**
 * Reply to an SMS code request: the session the code belongs to and the code itself.
 */
public class Verifid {
    private String sessionID;
    private Integer code;

    @Override
    public String toString() {
        return "Verifid{" +
                "sessionID=" + sessionID +
                ", code=" + code +
                '}';
    }

    public String getSessionID() {
        return sessionID;
    }

    public Integer getCode() {
        return code;
    }
}
