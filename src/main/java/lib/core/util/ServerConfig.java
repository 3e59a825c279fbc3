/*
 * Holds the base URL CallTask prepends to every request path.
 */
package lib.core.util;

public class ServerConfig {
    static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
