package com.palantir.foundry.sql.driver.statement;

import java.io.Closeable;
import java.io.InputStream;
import java.util.function.Function;

import com.palantir.dialogue.Response;

/** One loaded result response: its body, seen through the network stream wrapper. */
public final class StreamResponse implements Closeable {
    private final Response response;
    private final InputStream body;

    private StreamResponse(Response response, InputStream body) {
        this.response = response;
        this.body = body;
    }

    public static StreamResponse of(Response response, Function<InputStream, InputStream> wrapper) {
        return new StreamResponse(response, wrapper.apply(response.body()));
    }

    public InputStream body() {
        return body;
    }

    @Override
    public void close() {
        response.close();
    }
}
