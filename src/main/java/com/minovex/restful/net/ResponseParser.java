/*
 * Turns an OkHttp response into a Gson bean and always closes the response. A variant also returns
 * the ETag header.
 */
package com.minovex.restful.net;

import android.support.v4.util.Pair;

import com.minovex.library.base.GsonUtil;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Reads a JSON answer into a bean and closes the response. */
public final class ResponseParser {
    private ResponseParser() {
    }

    /** The bean, or null when the answer failed or is no such JSON. */
    public static <T> T parse(Response response, Class<T> cls) throws IOException {
        // try-with-resources closes the response on every path, including returns and thrown
        // exceptions.
        try (Response resp = response) {
            ResponseBody body = resp.body();
            if (body == null) return null;
            // Reads the whole body into memory. An IOException here reaches the caller.
            String text = body.string();
            try {
                return GsonUtil.fromJson(text, cls);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** The bean and the answer's ETag header. */
    public static <T> Pair<T, String> parseWithEtag(Response response, Class<T> cls) throws IOException {
        // The header is read before parse closes the response. It is null when the server sent
        // none.
        String etag = response.header("ETag");
        return new Pair<>(parse(response, cls), etag);
    }
}
