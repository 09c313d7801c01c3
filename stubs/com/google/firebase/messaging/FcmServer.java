/*
 * Stand-in for FCM's legacy send endpoint (POST https://fcm.googleapis.com/fcm/send), the server
 * that sends pushes to devices: a small HTTP server on this machine (the JDK's). It reads each
 * request's target ("to") and payload ("data") and answers the legacy fields (success, failure,
 * results). The one device it reaches is this one: a push to this device's token goes to the
 * app's messaging service, on the main thread; any other target fails as NotRegistered.
 * start() points the fcm.url property, where the app's Retrofit client looks, at it.
 */
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FcmServer {

    private static HttpServer server;
    private static final List<JSONObject> received = new ArrayList<>();
    private static long messageIds;

    private FcmServer() {
    }

    /** Starts a new, empty server in place of the one before and points fcm.url at it. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            server.stop(0);
        }
        received.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fcm/send", FcmServer::send);
        server.start();
        System.setProperty("fcm.url", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** The requests handled so far, oldest first (a push to this device is on its way by then). */
    public static synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    private static void send(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            JSONObject result = new JSONObject();
            String to = request.optString("to", null);
            synchronized (FcmServer.class) {
                if (to == null) {
                    result.put("error", "MissingRegistration");
                } else if (!to.equals(FirebaseMessaging.token())) {
                    result.put("error", "NotRegistered");
                } else {
                    result.put("message_id", "0:" + ++messageIds);
                    deliver(request.optJSONObject("data"));
                }
                received.add(request);
            }
            int sent = result.has("message_id") ? 1 : 0;
            answer(exchange, 200, new JSONObject().put("success", sent).put("failure", 1 - sent)
                    .put("results", new JSONArray().put(result)).toString());
        } catch (JSONException e) {
            answer(exchange, 400, "JSON_PARSING_ERROR: " + e.getMessage());
        }
    }

    /** Hands the payload, every value as a string, to this device's messaging service. */
    private static void deliver(JSONObject data) {
        Bundle extras = new Bundle();
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extras.putString(key, data.optString(key));
            }
        }
        new Handler(Looper.getMainLooper()).post(() ->
                FirebaseMessaging.handToService(new Intent(FirebaseMessaging.ACTION_MESSAGE).putExtras(extras)));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
