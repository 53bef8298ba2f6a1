/*
 * Immutable request value that carries a required offset and a page limit, built only through its
 * nested Builder, which Jackson also uses to deserialize JSON. build() first checks that limit was
 * set, and then the private constructor rejects a null offset, so every instance holds both
 * values. The builder is single-use: once build() has been called, every further call on it fails.
 * Equality and hashing cover both fields, and the hash is cached in a mutable field after first
 * use.
 */
package com.palantir.foundry.schemas.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = GetSchemaUpdateEventsInput.Builder.class)
@Safe
public final class GetSchemaUpdateEventsInput {
    private final SafeLong lastSeenOffset;

    private final int limit;

    /**
     * Cached hash, where 0 means not yet computed, so an object whose real hash is 0 recomputes it
     * on each call. It is not final because it is filled lazily after construction.
     */
    private int memoizedHashCode;

    private GetSchemaUpdateEventsInput(SafeLong lastSeenOffset, int limit) {
        // The offset has no builder default, so a missing one is caught here; the primitive limit
        // cannot be null and is checked in the builder instead.
        validateFields(lastSeenOffset);
        this.lastSeenOffset = lastSeenOffset;
        this.limit = limit;
    }

    @JsonProperty("lastSeenOffset")
    @Safe
    public SafeLong getLastSeenOffset() {
        return lastSeenOffset;
    }

    @JsonProperty("limit")
    @Safe
    public int getLimit() {
        return limit;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetSchemaUpdateEventsInput
                && equalTo((GetSchemaUpdateEventsInput) other));
    }

    private boolean equalTo(GetSchemaUpdateEventsInput other) {
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparison is skipped; a 0 on either side falls through.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return lastSeenOffset.equals(other.lastSeenOffset)
                && limit == other.limit;
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With offset hash H and limit L this yields (31 + H)*31 + L = 961 + 31H + L, wrapping
            // on int overflow; for example, H = 2 and L = 10 give 1033.
            int h = 1;
            h *= 31;
            h += lastSeenOffset.hashCode();
            h *= 31;
            h += limit;
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "GetSchemaUpdateEventsInput{"
                + "lastSeenOffset: " + lastSeenOffset + ", limit: " + limit + "}";
    }

    public static GetSchemaUpdateEventsInput of(@Safe SafeLong lastSeenOffset, @Safe int limit) {
        return builder()
                .lastSeenOffset(lastSeenOffset)
                .limit(limit)
                .build();
    }

    private static void validateFields(SafeLong lastSeenOffset) {
        // Starts as null so that no list is allocated when nothing is missing; addFieldIfMissing
        // creates it on the first gap.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, lastSeenOffset, "lastSeenOffset");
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
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private SafeLong lastSeenOffset;

        @Safe
        private int limit;

        /**
         * An int defaults to 0, so this flag is the only way to tell "limit never set" apart from
         * "limit set to 0".
         */
        private boolean _limitInitialized = false;

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetSchemaUpdateEventsInput other) {
            checkNotBuilt();
            lastSeenOffset(other.getLastSeenOffset());
            limit(other.getLimit());
            return this;
        }

        @JsonSetter("lastSeenOffset")
        public Builder lastSeenOffset(@Nonnull @Safe SafeLong lastSeenOffset) {
            checkNotBuilt();
            // A JSON null for this property arrives here as null and is rejected at once, not at
            // build time.
            this.lastSeenOffset = Preconditions.checkNotNull(lastSeenOffset, "lastSeenOffset cannot be null");
            return this;
        }

        @JsonSetter("limit")
        public Builder limit(@Safe int limit) {
            checkNotBuilt();
            this.limit = limit;
            _limitInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Passes the flag, not the value, to the boolean overload below; a false flag reports
            // "limit".
            missingFields = addFieldIfMissing(missingFields, _limitInitialized, "limit");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @CheckReturnValue
        public GetSchemaUpdateEventsInput build() {
            checkNotBuilt();
            // Set before validation, so a build that throws still closes the builder. The limit
            // check runs before the constructor's offset check, so a builder missing both fields
            // reports only "limit".
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new GetSchemaUpdateEventsInput(lastSeenOffset, limit);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
