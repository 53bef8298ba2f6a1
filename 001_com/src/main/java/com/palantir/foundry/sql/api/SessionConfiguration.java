/*
 * Immutable configuration holding an ordered list of fallback branch ids and an optional query
 * timeout in milliseconds. It is built through a nested Builder, which Jackson also uses for
 * deserialization. The builder gathers ids in a mutable list, and build() passes that list to the
 * private constructor, which validates it and wraps a copy. Both builder fields start with
 * non-null defaults, so builder().build() alone yields an empty list and an empty timeout.
 */
package com.palantir.foundry.sql.api;

import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = SessionConfiguration.Builder.class)
public final class SessionConfiguration {
    private final List<String> fallbackBranchIds;

    private final Optional<SafeLong> queryTimeoutMillis;

    /**
     * Cache for hashCode(); zero means not yet computed, and a hash that is truly zero is
     * recomputed on each call.
     */
    private int memoizedHashCode;

    private SessionConfiguration(List<String> fallbackBranchIds, Optional<SafeLong> queryTimeoutMillis) {
        super();
        // Validation comes before the copy, so a null list is reported as a missing field rather
        // than failing inside the ArrayList constructor.
        validateFields(fallbackBranchIds, queryTimeoutMillis);
        // The view wraps a copy of the builder's list. The built object and its builder do not
        // share a backing list.
        this.fallbackBranchIds = Collections.unmodifiableList(new ArrayList<>(fallbackBranchIds));
        this.queryTimeoutMillis = queryTimeoutMillis;
    }

    @JsonProperty("fallbackBranchIds")
    public List<String> getFallbackBranchIds() {
        return this.fallbackBranchIds;
    }

    @JsonProperty("queryTimeoutMillis")
    public Optional<SafeLong> getQueryTimeoutMillis() {
        return this.queryTimeoutMillis;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof SessionConfiguration && equalTo((SessionConfiguration) other));
    }

    private boolean equalTo(SessionConfiguration other) {
        // List equality depends on order: [a, b] and [b, a] give unequal configurations.
        return fallbackBranchIds.equals(other.fallbackBranchIds)
                && queryTimeoutMillis.equals(other.queryTimeoutMillis);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(fallbackBranchIds, queryTimeoutMillis);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "SessionConfiguration{"
                + "fallbackBranchIds: " + fallbackBranchIds
                + ", queryTimeoutMillis: " + queryTimeoutMillis
                + '}';
    }

    /**
     * Optional.of rejects null, so this factory needs an actual timeout; leaving it empty takes
     * the builder.
     */
    public static SessionConfiguration of(List<String> fallbackBranchIds, SafeLong queryTimeoutMillis) {
        return builder()
                .fallbackBranchIds(fallbackBranchIds)
                .queryTimeoutMillis(Optional.of(queryTimeoutMillis))
                .build();
    }

    /**
     * Collects every missing field before throwing, so one exception names both when both are
     * null.
     */
    private static void validateFields(List<String> fallbackBranchIds, Optional<SafeLong> queryTimeoutMillis) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, fallbackBranchIds, "fallbackBranchIds");
        missingFields = addFieldIfMissing(missingFields, queryTimeoutMillis, "queryTimeoutMillis");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> fallbackBranchIds = new ArrayList<>();

        private Optional<SafeLong> queryTimeoutMillis = Optional.empty();

        private Builder() {}

        public Builder from(SessionConfiguration other) {
            fallbackBranchIds(other.getFallbackBranchIds());
            queryTimeoutMillis(other.getQueryTimeoutMillis());
            return this;
        }

        /**
         * Replaces rather than appends, since the list is cleared first. Nulls.SKIP keeps the
         * current list when the JSON value is null, and contentNulls = Nulls.FAIL makes Jackson
         * reject a null element inside the array.
         */
        @JsonSetter(value = "fallbackBranchIds", nulls = Nulls.SKIP, contentNulls = Nulls.FAIL)
        public Builder fallbackBranchIds(@Nonnull Iterable<String> fallbackBranchIds) {
            this.fallbackBranchIds.clear();
            ConjureCollections.addAll(this.fallbackBranchIds, Preconditions.checkNotNull(fallbackBranchIds, "fallbackBranchIds cannot be null"));
            return this;
        }

        /**
         * Appends to the current list: fallbackBranchIds([a]) followed by
         * addAllFallbackBranchIds([b, c]) gives [a, b, c].
         */
        public Builder addAllFallbackBranchIds(@Nonnull Iterable<String> fallbackBranchIds) {
            ConjureCollections.addAll(this.fallbackBranchIds, Preconditions.checkNotNull(fallbackBranchIds, "fallbackBranchIds cannot be null"));
            return this;
        }

        /**
         * Appends one id to the end of the list without clearing what is already there.
         */
        public Builder fallbackBranchIds(String fallbackBranchIds) {
            this.fallbackBranchIds.add(fallbackBranchIds);
            return this;
        }

        /**
         * A JSON null is skipped, leaving the previous value, which is empty by default.
         */
        @JsonSetter(value = "queryTimeoutMillis", nulls = Nulls.SKIP)
        public Builder queryTimeoutMillis(@Nonnull Optional<SafeLong> queryTimeoutMillis) {
            this.queryTimeoutMillis = Preconditions.checkNotNull(queryTimeoutMillis, "queryTimeoutMillis cannot be null");
            return this;
        }

        public Builder queryTimeoutMillis(@Nonnull SafeLong queryTimeoutMillis) {
            this.queryTimeoutMillis = Optional.of(Preconditions.checkNotNull(queryTimeoutMillis, "queryTimeoutMillis cannot be null"));
            return this;
        }

        /**
         * Each call validates and copies the builder's current state, so calling it again after
         * more setter calls yields a separate configuration.
         */
        public SessionConfiguration build() {
            return new SessionConfiguration(fallbackBranchIds, queryTimeoutMillis);
        }
    }
}
