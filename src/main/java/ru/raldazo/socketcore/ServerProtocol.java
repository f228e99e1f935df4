/*
 * Keeps the base URL given at construction and returns it unchanged.
 */
package ru.raldazo.socketcore;

public class ServerProtocol {

    private String BASE_URL;

    public ServerProtocol(String baseUrl) {
        BASE_URL = baseUrl;
    }

    public String getBaseUrl() {
        return BASE_URL;
    }
}
