/*
 * Wraps the reply to an incremental input resolution as one free-form details map. It is built
 * through of or the Builder, which is also the Jackson deserialization target. The builder gathers
 * entries in a LinkedHashMap by replacement, merging or single puts. Build passes that map to the
 * constructor, which rejects null and stores a read-only view. A builder produces at most one
 * instance, and the hash is cached after its first computation.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The response to an incremental input resolution request.
 */
@JsonDeserialize(builder = IncrementalInputResolutionResponse.Builder.class)
public final class IncrementalInputResolutionResponse {
    /**
     * A read-only view over the builder's map; its contents stay fixed because the builder refuses
     * all changes after build.
     */
    private final Map<String, Object> details;

    private int memoizedHashCode;

    private IncrementalInputResolutionResponse(Map<String, Object> details) {
        // A null map is the only failure here, and the builder cannot produce one since its map
        // starts empty and every replacing setter rejects null.
        validateFields(details);
        this.details = Collections.unmodifiableMap(details);
    }

    /**
     * Additional information about the response.
     */
    @JsonProperty("details")
    public Map<String, Object> getDetails() {
        return details;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof IncrementalInputResolutionResponse
                        && equalTo((IncrementalInputResolutionResponse) other);
    }

    private boolean equalTo(IncrementalInputResolutionResponse other) {
        // Differing cached hashes settle inequality without comparing the maps; a zero on either
        // side forces the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return details.equals(other.details);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With a single field the hash is just the map's own hash, with no 31 multiplier; an
            // empty details map hashes to 0, so that hash is recomputed on every call.
            result = details.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "IncrementalInputResolutionResponse{" + "details: " + details + "}";
    }

    public static IncrementalInputResolutionResponse of(Map<String, Object> details) {
        return builder().details(details).build();
    }

    private static void validateFields(Map<String, Object> details) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, details, "details");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity of one, since this type has only one field that can be missing.
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @see IncrementalInputResolutionResponse
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        boolean _buildInvoked;

        /**
         * Starts empty, so a response built without any details is valid.
         */
        private Map<String, Object> details = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(IncrementalInputResolutionResponse other) {
            checkNotBuilt();
            // Goes through the copying setter, so this builder holds its own map, separate from
            // the source's read-only view.
            details(other.getDetails());
            return this;
        }

        /**
         * Additional information about the response.
         */
        @JsonSetter(
                value = "details",
                nulls = Nulls.SKIP
        )
        public Builder details(@Nonnull Map<String, Object> details) {
            // Replaces all collected entries with a copy of the argument; with Nulls.SKIP a JSON
            // null for this property keeps the current map instead of reaching the null check.
            checkNotBuilt();
            this.details = new LinkedHashMap<>(Preconditions.checkNotNull(details, "details cannot be null"));
            return this;
        }

        public Builder putAllDetails(@Nonnull Map<String, Object> details) {
            checkNotBuilt();
            // Merges into the existing entries, with the argument's values winning on matching
            // keys and new keys appended in its iteration order.
            this.details.putAll(Preconditions.checkNotNull(details, "details cannot be null"));
            return this;
        }

        public Builder details(String key, Object value) {
            checkNotBuilt();
            // Unchecked single put, so a null key or value is stored as given, and a repeated key
            // keeps its first position with the newer value.
            this.details.put(key, value);
            return this;
        }

        @CheckReturnValue
        public IncrementalInputResolutionResponse build() {
            checkNotBuilt();
            // Marked before construction, so even a failing build leaves the builder spent.
            _buildInvoked = true;
            return new IncrementalInputResolutionResponse(details);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
