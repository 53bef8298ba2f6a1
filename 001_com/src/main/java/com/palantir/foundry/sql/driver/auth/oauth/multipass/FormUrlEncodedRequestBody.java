/*
 * Holds a form body encoded once, at construction, and writes the same bytes on every writeTo.
 */
package com.palantir.foundry.sql.driver.auth.oauth.multipass;

import com.palantir.dialogue.RequestBody;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A request body of form fields, {@code k1=v1&k2=v2}, each name and value URL-encoded as UTF-8.
 */
public final class FormUrlEncodedRequestBody implements RequestBody {

    private final byte[] body;

    public FormUrlEncodedRequestBody(Map<String, String> formParameters) {
        // Fields follow the map's iteration order, and an empty map gives an empty body. Example:
        // {"a b": "x&y"} becomes a+b=x%26y, since URLEncoder turns a space into + and escapes &.
        this.body = formParameters.entrySet().stream()
                .map(entry -> encode(entry.getKey()) + "=" + encode(entry.getValue()))
                .collect(Collectors.joining("&"))
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        output.write(body);
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded";
    }
}
