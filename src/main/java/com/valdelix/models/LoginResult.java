/*
 * Immutable holder for the session id that later server calls send.
 */
package com.valdelix.models;

public class LoginResult {
    private final String sessionId;

    public LoginResult(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
