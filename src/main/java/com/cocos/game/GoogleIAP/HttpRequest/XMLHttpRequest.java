/*
 * Runs one HTTP request through HttpURLConnection and reports it to the registered listeners. run
 * builds the URL or the body from the parameters, then fires state changes and progress while it
 * reads. It keeps the decoded body in responseText and then gives every listener one of onLoad,
 * onTimeout or onError. Listeners are called on whichever thread runs the request.
 */
package com.cocos.game.GoogleIAP.HttpRequest;

import com.cocos.game.GoogleIAP.IAPWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request in the manner of the browser's XMLHttpRequest. Its parameters are form-encoded,
 * into the URL's query or, after setParamsAsBodyContents, as the body.
 */
public class XMLHttpRequest implements HttpRequest {
    /**
     * Insertion order is the encoding order; setting a name again replaces its value but keeps its
     * first place.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final List<HttpRequestListener> listeners = new ArrayList<>();
    private boolean paramsAsBody = false;
    private int timeoutMillis = 0;
    /**
     * Only a successful run overwrites it, so after a failure it still holds the earlier reply, or
     * "" if there was none.
     */
    private String responseText = "";

    public void setParamsAsBodyContents() {
        paramsAsBody = true;
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * Milliseconds for connecting and for each read; 0 waits for ever.
     */
    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void addEventListener(HttpRequestListener listener) {
        listeners.add(listener);
    }

    @Override
    public String getResponseText() {
        return responseText;
    }

    /**
     * With async true the request runs on IAPWrapper's background pool, else on this thread. Any
     * HTTP reply ends in onLoad.
     */
    public void send(final String method, final String url, boolean async) {
        if (async) {
            // Listeners are then called from that pool's thread.
            IAPWrapper.executeInBackground(() -> run(method, url));
        } else {
            run(method, url);
        }
    }

    private void run(String method, String url) {
        // Only IOException becomes a callback. MalformedURLException is one, so a bad URL ends in
        // onError.
        IOException failure = null;
        try {
            String query = encodeParameters();
            if (!paramsAsBody && !query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            // UNSENT is never reported; OPENED fires before anything is written or sent.
            changeState(HttpRequestReadyState.OPENED);
            if (paramsAsBody) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            changeState(HttpRequestReadyState.HEADERS_RECEIVED);
            // This is -1 when the length is unknown, and progress then stays 0.
            long length = connection.getContentLengthLong();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // A status of 400 or above reads the error stream; if that stream is null the loop is
            // skipped and the body stays empty.
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                changeState(HttpRequestReadyState.LOADING);
                byte[] buffer = new byte[4096];
                int read;
                while (in != null && (read = in.read(buffer)) > 0) {
                    body.write(buffer, 0, read);
                    for (HttpRequestListener listener : listeners) {
                        // Example: with length 10000, once 4096 bytes have arrived progress is
                        // 0.4096.
                        listener.onProgress(this, length > 0 ? (float) body.size() / length : 0f);
                    }
                }
            }
            // Decoded as UTF-8 whatever charset the reply declares.
            responseText = body.toString("UTF-8");
            changeState(HttpRequestReadyState.DONE);
        } catch (IOException e) {
            failure = e;
        }
        for (HttpRequestListener listener : listeners) {
            // SocketTimeoutException is an IOException, so it is tested before the general failure
            // case.
            if (failure instanceof SocketTimeoutException) {
                listener.onTimeout(this);
            } else if (failure != null) {
                listener.onError(this, failure.toString());
            } else {
                listener.onLoad(this);
            }
        }
    }

    private void changeState(HttpRequestReadyState state) {
        for (HttpRequestListener listener : listeners) {
            listener.onReadyStateChange(this, state);
        }
    }

    private String encodeParameters() throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // URLEncoder form-encodes both sides, so a space becomes + and & becomes %26.
            query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
