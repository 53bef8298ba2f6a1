// Stand-in for the dialogue library (com.palantir.dialogue): header, path and query parameters and an optional body.
package com.palantir.dialogue;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class Request {
    /**
     * Header names here are plain multimap keys that compare case-sensitively, unlike the real
     * Request, whose header names are case-insensitive.
     */
    private final ImmutableListMultimap<String, String> headerParams;
    private final ImmutableListMultimap<String, String> queryParams;
    private final ImmutableMap<String, String> pathParams;
    private final Optional<RequestBody> body;

    private Request(Builder builder) {
        this.headerParams = builder.headerParams.build();
        this.queryParams = builder.queryParams.build();
        this.pathParams = ImmutableMap.copyOf(builder.pathParams);
        this.body = builder.body;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ListMultimap<String, String> headerParams() {
        return headerParams;
    }

    public ListMultimap<String, String> queryParams() {
        return queryParams;
    }

    public Map<String, String> pathParams() {
        return pathParams;
    }

    public Optional<RequestBody> body() {
        return body;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Request)) {
            return false;
        }
        Request that = (Request) other;
        return headerParams.equals(that.headerParams) && queryParams.equals(that.queryParams)
                && pathParams.equals(that.pathParams) && body.equals(that.body);
    }

    @Override
    public int hashCode() {
        return Objects.hash(headerParams, queryParams, pathParams, body);
    }

    @Override
    public String toString() {
        // Header values (Authorization among them) stay out of the text.
        return "Request{headerNames=" + headerParams.keySet() + ", queryParams=" + queryParams + ", pathParams="
                + pathParams + ", body=" + body.map(RequestBody::contentType) + "}";
    }

    public static final class Builder {
        private ImmutableListMultimap.Builder<String, String> headerParams = ImmutableListMultimap.builder();
        private ImmutableListMultimap.Builder<String, String> queryParams = ImmutableListMultimap.builder();
        private final Map<String, String> pathParams = new LinkedHashMap<>();
        private Optional<RequestBody> body = Optional.empty();

        private Builder() {}

        /** Copies every part of the given request. */
        public Builder from(Request request) {
            this.headerParams = ImmutableListMultimap.<String, String>builder().putAll(request.headerParams);
            this.queryParams = ImmutableListMultimap.<String, String>builder().putAll(request.queryParams);
            this.pathParams.clear();
            this.pathParams.putAll(request.pathParams);
            this.body = request.body;
            return this;
        }

        public Builder putHeaderParams(String name, String value) {
            headerParams.put(name, value);
            return this;
        }

        public Builder putQueryParams(String name, String value) {
            queryParams.put(name, value);
            return this;
        }

        public Builder putPathParams(String name, String value) {
            pathParams.put(Objects.requireNonNull(name, "name"), Objects.requireNonNull(value, "value"));
            return this;
        }

        public Builder body(RequestBody value) {
            this.body = Optional.of(value);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
