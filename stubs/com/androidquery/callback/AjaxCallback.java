/*
 * Stand-in for android-query's AjaxCallback: one request on java.net.HttpURLConnection, run on a
 * background thread, its result delivered on the main thread to callback(...) or to the handler
 * method named in weakHandler (held strongly here, so a local handler is not lost before the reply).
 * A request with a JSON body or params is a POST: JSON, multipart/form-data when a param is a File,
 * else form-urlencoded. A 2xx reply is transformed to the type; any other reply keeps its body as
 * the error. No connection gives NETWORK_ERROR (-101).
 */
package com.androidquery.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setters only store the request, and async then runs request, writeBody and read on a new daemon
 * thread for each call before posting deliver to the main looper, whereas android-query queues
 * requests on a fixed thread pool.
 */
public class AjaxCallback<T> {

    private static final int TIMEOUT = 30000;

    private String url;
    private Class<T> type;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Map<String, ?> params;
    private JSONObject json;
    private Object handler;
    private String handlerMethod;

    public void callback(String url, T object, AjaxStatus status) {
    }

    public AjaxCallback<T> url(String url) {
        this.url = url;
        return this;
    }

    public AjaxCallback<T> type(Class<T> type) {
        this.type = type;
        return this;
    }

    public AjaxCallback<T> header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public AjaxCallback<T> params(Map<String, ?> params) {
        this.params = params;
        return this;
    }

    public AjaxCallback<T> json(JSONObject json) {
        this.json = json;
        return this;
    }

    public AjaxCallback<T> weakHandler(Object handler, String method) {
        this.handler = handler;
        this.handlerMethod = method;
        return this;
    }

    public void async(Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                request(main);
            }
        }, "ajax");
        thread.setDaemon(true);
        thread.start();
    }

    @SuppressWarnings("unchecked")
    private void request(Handler main) {
        T result = null;
        AjaxStatus status;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (json != null || params != null) {
                conn.setDoOutput(true);
                writeBody(conn);
            }
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();
            if (code >= 200 && code < 300) {
                String body = read(conn.getInputStream());
                try {
                    // Every type other than String is parsed as a JSONObject here, whereas
                    // android-query also transforms replies to JSONArray, byte[], Bitmap and other
                    // types.
                    result = type == String.class ? (T) body : (T) new JSONObject(body);
                    status = new AjaxStatus(code, message, null);
                } catch (JSONException e) {
                    status = new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "transform error", null);
                }
            } else {
                status = new AjaxStatus(code, message, read(conn.getErrorStream()));
            }
            conn.disconnect();
        } catch (IOException e) {
            status = new AjaxStatus(AjaxStatus.NETWORK_ERROR, "network error", null);
        }
        final T object = result;
        final AjaxStatus done = status;
        main.post(new Runnable() {
            @Override
            public void run() {
                deliver(object, done);
            }
        });
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        String boundary = "----ajax" + System.nanoTime();
        boolean multipart = json == null && params.values().stream().anyMatch(v -> v instanceof File);
        if (json != null) {
            conn.setRequestProperty("Content-Type", "application/json");
        } else if (multipart) {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        try (OutputStream out = conn.getOutputStream()) {
            if (json != null) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            } else if (!multipart) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, ?> p : params.entrySet()) {
                    if (p.getValue() != null) {
                        form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(p.getValue().toString(), "UTF-8"));
                    }
                }
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                for (Map.Entry<String, ?> p : params.entrySet()) {
                    Object value = p.getValue();
                    if (value == null) {
                        continue;
                    }
                    String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"";
                    if (value instanceof File) {
                        head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
                    }
                    out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    if (value instanceof File) {
                        Files.copy(((File) value).toPath(), out);
                    } else {
                        out.write(value.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void deliver(T object, AjaxStatus status) {
        if (handler == null) {
            callback(url, object, status);
            return;
        }
        try {
            Method method = handler.getClass().getMethod(handlerMethod, String.class, type, AjaxStatus.class);
            method.setAccessible(true);
            method.invoke(handler, url, object, status);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
