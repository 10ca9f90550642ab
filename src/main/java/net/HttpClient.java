package net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.log.StringKey;

/**
 * Plain HttpURLConnection client of the update code. INSTANCE is the client; get(url, headers)
 * opens a GET and returns a response holder whose field connection is the open connection.
 */
public final class HttpClient {
    public static final HttpClient INSTANCE = new HttpClient(null);

    /** The open connection of a response; null for the client itself. */
    public final HttpURLConnection connection;

    public HttpClient(HttpURLConnection connection) {
        this.connection = connection;
    }

    public HttpClient get(String url, Map<String, StringKey> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("GET");
        if (headers != null) {
            for (Map.Entry<String, StringKey> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue().value);
            }
        }
        connection.connect();
        return new HttpClient(connection);
    }
}
