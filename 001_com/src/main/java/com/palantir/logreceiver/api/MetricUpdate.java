/*
 * Immutable value that describes one change to a named metric: its name, a map of tags and the
 * operation to apply. Instances are made only by Builder.build, which Jackson also uses through
 * @JsonDeserialize, or by of, which goes through the builder. The constructor checks all three
 * fields together and copies the tags into an unmodifiable map that keeps insertion order.
 * Equality and the hash cover all three fields, and the hash is cached after it is first computed.
 */
package com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = MetricUpdate.Builder.class)
public final class MetricUpdate {
    private final String metricName;
    private final Map<String, String> safeTags;
    private final MetricUpdateOperation operation;
    /**
     * Zero means not yet computed; a field set whose real hash is 0 is simply recomputed on each
     * call and still gives the right value.
     */
    private int memoizedHashCode;

    private MetricUpdate(String metricName, Map<String, String> safeTags, MetricUpdateOperation operation) {
        // Validation runs before any assignment, so an instance with a missing field is never
        // created, and one exception names every absent field.
        validateFields(metricName, safeTags, operation);
        this.metricName = metricName;
        // The copy detaches the instance from the builder's map, so later builder changes or reuse
        // cannot alter it.
        this.safeTags = Collections.unmodifiableMap(new LinkedHashMap<>(safeTags));
        this.operation = operation;
    }

    @JsonProperty("metricName")
    public String getMetricName() {
        return metricName;
    }

    @JsonProperty("safeTags")
    public Map<String, String> getSafeTags() {
        return safeTags;
    }

    @JsonProperty("operation")
    public MetricUpdateOperation getOperation() {
        return operation;
    }

    @SuppressWarnings("checkstyle:EqualsHashCode")
    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof MetricUpdate && this.equalTo((MetricUpdate) other));
    }

    private boolean equalTo(MetricUpdate other) {
        // The constructor has already rejected null fields, so these equals calls cannot throw.
        return this.metricName.equals(other.metricName)
                && this.safeTags.equals(other.safeTags)
                && this.operation.equals(other.operation);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Hashes the same three fields that equalTo compares, so equal instances get equal
            // hashes.
            result = Objects.hash(metricName, safeTags, operation);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "MetricUpdate{" + "metricName: "
                + metricName + ", safeTags: "
                + safeTags + ", operation: " + operation + '}';
    }

    /**
     * Null arguments fail in the builder setters' null checks before build is reached.
     */
    public static MetricUpdate of(String metricName, Map<String, String> safeTags, MetricUpdateOperation operation) {
        return MetricUpdate.builder()
                .metricName(metricName)
                .operation(operation)
                .safeTags(safeTags)
                .build();
    }

    private static void validateFields(String metricName, Map<String, String> safeTags, MetricUpdateOperation operation) {
        // The list stays null until a field is missing, so nothing is allocated in the normal
        // case; if metricName and operation are both null, the exception lists ["metricName",
        // "operation"].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, metricName, "metricName");
        missingFields = addFieldIfMissing(missingFields, safeTags, "safeTags");
        missingFields = addFieldIfMissing(missingFields, operation, "operation");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the three fields that can be checked.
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
     * Properties in incoming JSON that have no setter here are ignored instead of failing
     * deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private String metricName;
        /**
         * Starts empty rather than null, so a builder given no tags still builds; only metricName
         * and operation must be set.
         */
        private Map<String, String> safeTags = new LinkedHashMap<>();
        private MetricUpdateOperation operation;

        private Builder() {}

        public Builder from(MetricUpdate other) {
            metricName(other.getMetricName());
            safeTags(other.getSafeTags());
            operation(other.getOperation());
            return this;
        }

        @JsonSetter("metricName")
        public Builder metricName(@Nonnull String metricName) {
            this.metricName = Preconditions.checkNotNull(metricName, "metricName cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for safeTags leaves the current map in place instead of
         * calling this setter with null.
         */
        @JsonSetter(value = "safeTags", nulls = Nulls.SKIP)
        public Builder safeTags(@Nonnull Map<String, String> safeTags) {
            // Replaces the whole map; use putAllSafeTags to merge instead.
            this.safeTags.clear();
            this.safeTags.putAll(Preconditions.checkNotNull(safeTags, "safeTags cannot be null"));
            return this;
        }

        /**
         * Merges into the existing tags; a key that is already present takes the new value.
         */
        public Builder putAllSafeTags(@Nonnull Map<String, String> safeTags) {
            this.safeTags.putAll(Preconditions.checkNotNull(safeTags, "safeTags cannot be null"));
            return this;
        }

        public Builder safeTags(String key, String value) {
            // Adds a single tag, or replaces the value of an existing key.
            this.safeTags.put(key, value);
            return this;
        }

        @JsonSetter("operation")
        public Builder operation(@Nonnull MetricUpdateOperation operation) {
            this.operation = Preconditions.checkNotNull(operation, "operation cannot be null");
            return this;
        }

        public MetricUpdate build() {
            // Can be called more than once; each instance copies the map, so changing the builder
            // afterwards leaves earlier instances untouched. A missing metricName or operation
            // raises SafeIllegalArgumentException.
            return new MetricUpdate(metricName, safeTags, operation);
        }
    }
}
