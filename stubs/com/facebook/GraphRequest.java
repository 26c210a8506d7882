/*
 * Stand-in for the Facebook Graph API; no server here. It answers /me and /me/friends later on the main
 * thread from the Graph data of the user the access token speaks for, and an error without a token.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String path;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String path, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(400, null, "An active access token must be used");
        }
        try {
            JSONObject user = new JSONObject(accessToken.user);
            if (path.equals("/me/friends")) {
                JSONArray friends = user.getJSONArray("friends");
                return new GraphResponse(200, new JSONObject().put("data", friends)
                        .put("summary", new JSONObject().put("total_count", friends.length())), null);
            }
            if (path.equals("/me")) {
                // id always; then the fields asked for (name by default) that the user has
                JSONObject me = new JSONObject().put("id", user.get("id"));
                for (String field : parameters.getString("fields", "name").split(",")) {
                    me.putOpt(field.trim(), user.opt(field.trim()));
                }
                return new GraphResponse(200, me, null);
            }
        } catch (JSONException e) {
            return new GraphResponse(500, null, e.toString());
        }
        // Any other path gets a 404 in this stub, whereas the real Graph API serves many more
        // paths.
        return new GraphResponse(404, null, "Unknown path " + path);
    }
}
