/*
 * Immutable value pairing a SafeLong timestamp with a string value and an Endpoint, built through
 * a fluent builder that Jackson also uses when reading JSON. The builder's setters reject null at
 * once. build hands the fields to the private constructor, which checks all three together and
 * throws one exception naming every field left unset. Equality compares all three fields, and the
 * hash is computed on first use and cached.
 */
package com.palantir.logreceiver.api;

import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = Annotation.Builder.class)
public final class Annotation {
    private final SafeLong timestamp;
    private final String value;
    private final Endpoint endpoint;
    /**
     * Cached hash, filled by hashCode; 0 means not yet computed, so a value whose real hash is 0
     * is recomputed on each call.
     */
    private int memoizedHashCode;

    private Annotation(SafeLong timestamp, String value, Endpoint endpoint) {
        // Runs before any assignment, so no Annotation exists with a null field; a builder with no
        // timestamp set fails here rather than in a setter.
        validateFields(timestamp, value, endpoint);
        this.timestamp = timestamp;
        this.value = value;
        this.endpoint = endpoint;
    }

    @JsonProperty("timestamp")
    public SafeLong getTimestamp() {
        return timestamp;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    @JsonProperty("endpoint")
    public Endpoint getEndpoint() {
        return endpoint;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof Annotation && equalTo((Annotation) other));
    }

    private boolean equalTo(Annotation other) {
        // Every field is non-null after construction, so equals can be called on each directly.
        return timestamp.equals(other.timestamp) && value.equals(other.value) && endpoint.equals(other.endpoint);
    }

    /**
     * Returns a hash code computed on first use and memoized.
     */
    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(timestamp, value, endpoint);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "Annotation{" + "timestamp: " + timestamp + ", value: " + value + ", endpoint: " + endpoint + '}';
    }

    /**
     * Goes through the builder, so a null argument fails in the matching setter's null check
     * before validateFields is reached.
     */
    public static Annotation of(SafeLong timestamp, String value, Endpoint endpoint) {
        return builder().timestamp(timestamp).value(value).endpoint(endpoint).build();
    }

    private static void validateFields(SafeLong timestamp, String value, Endpoint endpoint) {
        // Starts null and is only allocated once a field is found missing, so the all-present path
        // allocates nothing; timestamp and endpoint unset gives [timestamp, endpoint].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, timestamp, "timestamp");
        missingFields = addFieldIfMissing(missingFields, value, "value");
        missingFields = addFieldIfMissing(missingFields, endpoint, "endpoint");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; otherwise appends the name, creating a
     * list sized for the three fields on first use.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for Annotation.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private SafeLong timestamp;
        private String value;
        private Endpoint endpoint;

        private Builder() {}

        /**
         * Copies through the checked setters; the source's fields are non-null, so these calls
         * never throw.
         */
        public Builder from(Annotation other) {
            timestamp(other.getTimestamp());
            value(other.getValue());
            endpoint(other.getEndpoint());
            return this;
        }

        @JsonSetter("timestamp")
        public Builder timestamp(@Nonnull SafeLong timestamp) {
            this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
            return this;
        }

        @JsonSetter("value")
        public Builder value(@Nonnull String value) {
            this.value = Preconditions.checkNotNull(value, "value cannot be null");
            return this;
        }

        @JsonSetter("endpoint")
        public Builder endpoint(@Nonnull Endpoint endpoint) {
            this.endpoint = Preconditions.checkNotNull(endpoint, "endpoint cannot be null");
            return this;
        }

        /**
         * Can be called more than once; each call yields a new Annotation from the current builder
         * state.
         */
        public Annotation build() {
            return new Annotation(timestamp, value, endpoint);
        }
    }
}
