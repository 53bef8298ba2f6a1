/*
 * Holds an immutable map from input constraint identifiers to version requests, serialized as the
 * single JSON property versionRequests. The nested Builder collects entries in an
 * insertion-ordered map, and Jackson also uses it for deserialization. build() hands that map to
 * the private constructor, which checks it is non-null and exposes a read-only view. The hash code
 * is cached after its first computation, and equals uses the cached values to reject unequal
 * objects early.
 */
package com.palantir.foundry.build2.api.constraints;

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

@JsonDeserialize(
        builder = VersionsRequest.Builder.class)
public final class VersionsRequest {
    /**
     * Read-only view over the builder's LinkedHashMap, so toString and JSON output follow
     * insertion order, while map equality ignores order.
     */
    private final Map<InputConstraintIdentifier, VersionRequest> versionRequests;

    /**
     * Zero means the hash has not been computed yet; a map whose real hash is 0 is recomputed on
     * every call.
     */
    private int memoizedHashCode;

    private VersionsRequest(
            Map<InputConstraintIdentifier, VersionRequest> versionRequests) {
        // Validation runs before assignment, so a null map never produces an instance; through the
        // builder the map is never null, because it starts empty and its setters reject null.
        validateFields(versionRequests);

        // The builder's map is wrapped rather than copied; it cannot change later because every
        // builder mutator calls checkNotBuilt, which fails once build has run.
        this.versionRequests = Collections.unmodifiableMap(versionRequests);
    }

    @JsonProperty("versionRequests")
    public Map<InputConstraintIdentifier, VersionRequest> getVersionRequests() {
        return versionRequests;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof VersionsRequest && equalTo((VersionsRequest) other));
    }

    private boolean equalTo(VersionsRequest other) {
        // Equal objects must have equal hashes, so two cached hashes that differ prove inequality
        // without comparing maps; for example, cached 5 against cached 7 returns false at once,
        // while a 0 on either side falls through to the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return versionRequests.equals(other.versionRequests);
    }

    @Override
    public int hashCode() {
        int hash = memoizedHashCode;
        if (hash == 0) {
            hash = versionRequests.hashCode();
            memoizedHashCode = hash;
        }
        return hash;
    }

    @Override
    public String toString() {
        return "VersionsRequest{"
                + "versionRequests: " + versionRequests
                + "}";
    }

    /**
     * Goes through the builder, so the argument is copied into a fresh LinkedHashMap and a null
     * map is rejected before validation.
     */
    public static VersionsRequest of(
            Map<InputConstraintIdentifier, VersionRequest> versionRequests) {
        return builder()
                .versionRequests(versionRequests)
                .build();
    }

    /**
     * Collects the name of every null field and throws one exception that lists them all as a safe
     * log argument; this type has only one field to check.
     */
    private static void validateFields(Map<InputConstraintIdentifier, VersionRequest> versionRequests) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, versionRequests, "versionRequests");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only on the first missing field, so a null result means nothing is
     * missing; capacity 1 matches the number of fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so calling build without any setter yields an empty request rather than a
         * missing-field error.
         */
        private Map<InputConstraintIdentifier, VersionRequest> versionRequests = new LinkedHashMap<>();
        /**
         * One-shot flag; once set, every mutator and build itself fail with IllegalStateException.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(VersionsRequest other) {
            checkNotBuilt();
            versionRequests(other.getVersionRequests());
            return this;
        }

        /**
         * Nulls.SKIP means a JSON null for this property skips the setter, leaving the current map
         * in place; a non-null map replaces any earlier entries with a copy.
         */
        @JsonSetter(value = "versionRequests", nulls = Nulls.SKIP)
        public Builder versionRequests(
                @Nonnull Map<InputConstraintIdentifier, VersionRequest> versionRequests) {
            checkNotBuilt();
            this.versionRequests = new LinkedHashMap<>(
                    Preconditions.checkNotNull(versionRequests, "versionRequests cannot be null"));
            return this;
        }

        /**
         * Merges into the existing entries, and later values win on duplicate keys: {a→x} followed
         * by putAll({a→y, b→z}) gives {a→y, b→z}.
         */
        public Builder putAllVersionRequests(
                @Nonnull Map<InputConstraintIdentifier, VersionRequest> versionRequests) {
            checkNotBuilt();
            this.versionRequests.putAll(
                    Preconditions.checkNotNull(versionRequests, "versionRequests cannot be null"));
            return this;
        }

        /**
         * Adds or overwrites a single entry, keeping the key's original position if it was already
         * present.
         */
        public Builder versionRequests(InputConstraintIdentifier key, VersionRequest value) {
            checkNotBuilt();
            this.versionRequests.put(key, value);
            return this;
        }

        /**
         * Builds instances of type {@link VersionsRequest VersionsRequest}.
         * Initialize attributes and then invoke the build method to return a frozen
         * instance.
         *
         * @return An immutable instance of VersionsRequest
         * @throws IllegalStateException if build has already been called
         * @throws IllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public VersionsRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so the builder counts as used even if
            // validation then throws.
            _buildInvoked = true;
            return new VersionsRequest(
                    versionRequests);
        }

        /**
         * Shared guard called first by every mutator and by build.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
