package ru.raldazo.accountbox.model;

/**
 * Access token with its lifetime and creation time, both in milliseconds.
 */
public class Token {
    private final String accessToken;
    private final long ttl;
    private final long created;

    public Token(String accessToken, long ttl, long created) {
        this.accessToken = accessToken;
        this.ttl = ttl;
        this.created = created;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
