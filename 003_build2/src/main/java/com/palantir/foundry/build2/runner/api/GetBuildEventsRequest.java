/*
 * Holds an immutable request made of a set of build event types and an optional integer limit, and
 * is read from JSON through its nested Builder. Values flow from the builder's setters, or from
 * of(), into build(), which passes the collected set and limit to the private constructor. That
 * constructor rejects null fields and wraps the set read-only. Equality and hashing compare both
 * fields, and the hash is cached after first use. A builder is single-use: after build() has run,
 * every further call on it fails.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = GetBuildEventsRequest.Builder.class)
@Safe
public final class GetBuildEventsRequest {
    private final Set<BuildEventType> eventTypes;

    private final OptionalInt limit;

    /**
     * Cached hash, where 0 means not yet computed, so a value whose real hash is 0 is recomputed
     * on every call; threads that race here compute the same number from the final fields.
     */
    private int memoizedHashCode;

    private GetBuildEventsRequest(
            Set<BuildEventType> eventTypes,
            OptionalInt limit) {
        validateFields(eventTypes, limit);
        // The set is wrapped, not copied, so it stays the builder's own set; this is why the
        // builder refuses further changes after build().
        this.eventTypes = Collections.unmodifiableSet(eventTypes);
        this.limit = limit;
    }

    @JsonProperty("eventTypes")
    public Set<BuildEventType> getEventTypes() {
        return eventTypes;
    }

    /**
     * An optional limit on the number of events returned.
     */
    @JsonProperty("limit")
    public @Safe OptionalInt getLimit() {
        return limit;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetBuildEventsRequest && equalTo((GetBuildEventsRequest) other));
    }

    private boolean equalTo(GetBuildEventsRequest other) {
        // If both hashes are already cached and differ, the objects cannot be equal, so the field
        // comparison is skipped; a 0 on either side means unknown and falls through.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return eventTypes.equals(other.eventTypes)
                && limit.equals(other.limit);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the fields as 31 * (31 + eventTypes hash) + limit hash, so a set hash of 7
            // and a limit hash of 3 give 31 * 38 + 3 = 1181; overflow wraps silently, and a Set's
            // hash does not depend on iteration order.
            int hash = 1;
            hash = 31 * hash + eventTypes.hashCode();
            hash = 31 * hash + limit.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Safe String toString() {
        return "GetBuildEventsRequest{" + "eventTypes: " + eventTypes + ", limit: " + limit + '}';
    }

    /**
     * Goes through the builder, so the same null checks and validation apply as for JSON input.
     */
    public static GetBuildEventsRequest of(Set<BuildEventType> eventTypes,
            @Safe OptionalInt limit) {
        return builder()
                .eventTypes(eventTypes)
                .limit(limit)
                .build();
    }

    /**
     * Collects every null field before throwing, so one exception names all of them, for example
     * missingFields [eventTypes, limit] when both are null; through the builder, whose fields
     * start non-null and whose setters reject null, this check normally passes.
     */
    private static void validateFields(Set<BuildEventType> eventTypes, OptionalInt limit) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, eventTypes, "eventTypes");
        missingFields = addFieldIfMissing(missingFields, limit, "limit");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is passed through successive calls; it is allocated only on the first missing
     * field, with capacity for this class's two fields, and stays null when nothing is missing,
     * which is what validateFields tests.
     */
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts as an empty set, so a request built without any event types has an empty set
         * rather than a null one.
         */
        private Set<BuildEventType> eventTypes = ConjureCollections.newSet();

        private @Safe OptionalInt limit = OptionalInt.empty();

        /**
         * Set by build(); after that, checkNotBuilt makes every setter or build() call fail with a
         * state exception from Preconditions.checkState.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies through the public setters, so the event types go into a set made by
         * ConjureCollections.newSet instead of reusing the source's wrapped set.
         */
        public Builder from(GetBuildEventsRequest other) {
            checkNotBuilt();
            eventTypes(other.getEventTypes());
            limit(other.getLimit());
            return this;
        }

        /**
         * A JSON null for eventTypes is skipped and leaves the current set in place, but a Java
         * null passed directly is rejected.
         */
        @JsonSetter(value = "eventTypes",
                nulls = Nulls.SKIP)
        public Builder eventTypes(@Nonnull Iterable<BuildEventType> eventTypes) {
            checkNotBuilt();
            this.eventTypes = ConjureCollections.newSet(Preconditions.checkNotNull(eventTypes, "eventTypes cannot be null"));
            return this;
        }

        /**
         * Appends to the existing set instead of replacing it; because the target is a Set,
         * elements already present are not added twice.
         */
        public Builder addAllEventTypes(@Nonnull Iterable<BuildEventType> eventTypes) {
            checkNotBuilt();
            ConjureCollections.addAll(this.eventTypes, Preconditions.checkNotNull(eventTypes, "eventTypes cannot be null"));
            return this;
        }

        /**
         * Adds one event type to whatever has been set so far.
         */
        public Builder eventTypes(BuildEventType eventTypes) {
            checkNotBuilt();
            this.eventTypes.add(eventTypes);
            return this;
        }

        /**
         * As with eventTypes, a JSON null keeps the current value, which is empty by default.
         */
        @JsonSetter(value = "limit",
                nulls = Nulls.SKIP)
        public Builder limit(@Nonnull @Safe OptionalInt limit) {
            checkNotBuilt();
            this.limit = Preconditions.checkNotNull(limit, "limit cannot be null");
            return this;
        }

        /**
         * Convenience overload: limit(5) stores OptionalInt.of(5), and no range check is made, so
         * zero or negative values pass through.
         */
        public Builder limit(@Safe int limit) {
            checkNotBuilt();
            this.limit = OptionalInt.of(limit);
            return this;
        }

        @CheckReturnValue
        public GetBuildEventsRequest build() {
            checkNotBuilt();
            this._buildInvoked = true;
            return new GetBuildEventsRequest(eventTypes, limit);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
