/*
 * Builds the OkHttp request for each server endpoint by joining a base URL with a fixed path and
 * query parameters. The GET requests take their base URL from the caller. Feedback alone is a
 * POST, and it uses AppConfig.baseUrl.
 */
package com.minovex.restful.net;

import com.minovex.AppConfig;
import com.minovex.library.base.GsonUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The content server's requests. */
public final class RequestFactory {
    /**
     * Content type for the feedback body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private RequestFactory() {
    }

    private static HttpUrl.Builder url(String baseUrl, String path) {
        // HttpUrl.get throws IllegalArgumentException on a malformed base. addPathSegments splits
        // on slashes, so api/img/detail appends three segments after the base's own path.
        return HttpUrl.get(baseUrl).newBuilder().addPathSegments(path);
    }

    public static Request categoriesRequest(String baseUrl) {
        return new Request.Builder().url(url(baseUrl, "api/categories").build()).build();
    }

    public static Request imgDetailRequest(String baseUrl, String imgId) {
        return new Request.Builder().url(url(baseUrl, "api/img/detail").addQueryParameter("id", imgId).build()).build();
    }

    /** Today's picture. */
    public static Request imgRequest(String baseUrl) {
        return new Request.Builder().url(url(baseUrl, "api/img").build()).build();
    }

    public static Request newsRequest(String baseUrl, String lang) {
        return new Request.Builder().url(url(baseUrl, "api/news").addQueryParameter("lang", lang).build()).build();
    }

    public static Request packRequest(String baseUrl) {
        return new Request.Builder().url(url(baseUrl, "api/packs").build()).build();
    }

    public static Request updateRequest(String baseUrl) {
        // The channel is read from AppConfig at call time and added as a query parameter.
        return new Request.Builder().url(url(baseUrl, "api/update").addQueryParameter("channel", AppConfig.channel).build()).build();
    }

    /** The user's feedback; test marks a request sent by a test run. */
    public static Request createFeedbackRequest(int type, String content, boolean test) {
        // A HashMap gives no key order, so the body may come out as
        // {"test":false,"type":2,"content":"..."}. JSON readers do not depend on key order.
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        body.put("content", content);
        body.put("test", test);
        return new Request.Builder().url(url(AppConfig.baseUrl, "api/feedback").build())
                .post(RequestBody.create(JSON, GsonUtil.toJson(body))).build();
    }
}
