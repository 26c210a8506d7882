/* Stand-in for the Facebook Graph API's response: its HTTP status, its JSON object or its error. */
package com.facebook;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Holds a status, JSON and error; getConnection gives a dummy that never connects and reports that
 * status as its response code.
 */
public class GraphResponse {
    private final int status;
    private final HttpURLConnection connection;
    private final JSONObject object;
    private final FacebookException error;

    GraphResponse(final int status, JSONObject object, String error) {
        this.status = status;
        this.connection = new HttpURLConnection(null) {
            @Override
            public int getResponseCode() {
                return status;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
        this.object = object;
        this.error = error == null ? null : new FacebookException(error);
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: status: " + status + ", graphObject: " + object + ", error: " + error + "}";
    }
}
