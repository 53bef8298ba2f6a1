// Stand-in for dialogue's HTTP client channels (com.palantir.dialogue.hc5), over the JDK's java.net.http client: an answer whose body streams from the connection.
package com.palantir.dialogue.hc5;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import com.palantir.dialogue.Response;
import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.util.concurrent.atomic.AtomicBoolean;

final class JdkResponse implements Response {
    private final HttpResponse<InputStream> response;
    private final InputStream body;
    private final ListMultimap<String, String> headers;
    private final AtomicBoolean closed = new AtomicBoolean();

    JdkResponse(HttpResponse<InputStream> response) {
        this.response = response;
        // An answer the JDK makes itself (e.g. a refused proxy tunnel) carries no body.
        this.body = response.body() != null ? response.body() : InputStream.nullInputStream();
        this.headers = MultimapBuilder.treeKeys(String.CASE_INSENSITIVE_ORDER).arrayListValues().build();
        response.headers().map().forEach(headers::putAll);
    }

    @Override
    public InputStream body() {
        return body;
    }

    @Override
    public int code() {
        return response.statusCode();
    }

    @Override
    public ListMultimap<String, String> headers() {
        return headers;
    }

    /** Closing more than once does nothing. */
    @Override
    public void close() {
        if (closed.compareAndSet(false, true)) {
            try {
                body.close();
            } catch (IOException e) {
                // the connection is dropped either way
            }
        }
    }

    @Override
    public String toString() {
        return "JdkResponse{code=" + code() + ", uri=" + response.uri() + "}";
    }
}
