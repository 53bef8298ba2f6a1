/*
 * Holds a set of MarkingId as an immutable JSON value that is created only through Builder, which
 * Jackson also uses for deserialization. The builder collects ids into its own set, and build can
 * run only once. The constructor throws if the set is null and then wraps it as unmodifiable. The
 * hash code is computed on first use and cached, and equals uses the cached hashes to reject
 * mismatches early.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
    builder = AssumedMarkings.Builder.class
)
public final class AssumedMarkings {
    /**
     * An unmodifiable view of the set the builder filled. The builder refuses further changes
     * after build.
     */
    private final Set<MarkingId> assumedMarkingIds;

    /**
     * Zero means the hash has not been computed yet. If the real hash is zero, it is recomputed on
     * every call.
     */
    private int memoizedHashCode;

    private AssumedMarkings(Set<MarkingId> assumedMarkingIds) {
        // Through the builder the set starts empty and setters reject null, so an empty set passes
        // this check.
        validateFields(assumedMarkingIds);
        this.assumedMarkingIds = Collections.unmodifiableSet(assumedMarkingIds);
    }

    @JsonProperty("assumedMarkingIds")
    public Set<MarkingId> getAssumedMarkingIds() {
        return this.assumedMarkingIds;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof AssumedMarkings && equalTo((AssumedMarkings) other));
    }

    private boolean equalTo(AssumedMarkings other) {
        // An early false is returned only when both hashes are cached and they differ; otherwise
        // the sets are compared in full.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return assumedMarkingIds.equals(other.assumedMarkingIds);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = assumedMarkingIds.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "AssumedMarkings"
                + "{assumedMarkingIds: " + assumedMarkingIds + "}";
    }

    /**
     * Shorthand for builder().assumedMarkingIds(set).build(); the given set is copied, not kept.
     */
    public static AssumedMarkings of(Set<MarkingId> assumedMarkingIds) {
        return builder()
            .assumedMarkingIds(assumedMarkingIds)
            .build();
    }

    private static void validateFields(Set<MarkingId> assumedMarkingIds) {
        // Stays null unless a field is missing, so the common path allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, assumedMarkingIds, "assumedMarkingIds");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(
            List<String> prev,
            Object fieldValue,
            String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 1 matches the single field that is checked.
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
        ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Defaults to empty, so JSON without this property builds an object with no markings.
         */
        private Set<MarkingId> assumedMarkingIds = ConjureCollections.newSet();

        /**
         * Set by build, and every mutating method checks it, so each builder produces at most one
         * object.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Replaces the current set with a copy of the other object's ids.
         */
        public Builder from(AssumedMarkings other) {
            checkNotBuilt();
            assumedMarkingIds(other.getAssumedMarkingIds());
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null leave the current set as it is.
         */
        @JsonSetter(
            value = "assumedMarkingIds",
            nulls = Nulls.SKIP
        )
        public Builder assumedMarkingIds(@Nonnull Iterable<MarkingId> assumedMarkingIds) {
            checkNotBuilt();
            // Replaces the previous contents with a new set; duplicate ids collapse to one.
            this.assumedMarkingIds = ConjureCollections.newSet(Preconditions.checkNotNull(assumedMarkingIds, "assumedMarkingIds cannot be null"));
            return this;
        }

        public Builder addAllAssumedMarkingIds(@Nonnull Iterable<MarkingId> assumedMarkingIds) {
            checkNotBuilt();
            // Adds to the existing contents, unlike the setter above, which replaces them.
            ConjureCollections.addAll(this.assumedMarkingIds, Preconditions.checkNotNull(assumedMarkingIds, "assumedMarkingIds cannot be null"));
            return this;
        }

        public Builder assumedMarkingIds(MarkingId assumedMarkingIds) {
            checkNotBuilt();
            // Adds a single id; adding an id already present leaves the set unchanged.
            this.assumedMarkingIds.add(assumedMarkingIds);
            return this;
        }

        @CheckReturnValue
        public AssumedMarkings build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new AssumedMarkings(
                    assumedMarkingIds);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
