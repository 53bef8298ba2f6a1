/*
 * Holds an immutable paging request for events, made of an optional page token, an optional int
 * limit and a set of type strings, and maps it to and from JSON through Jackson. Values are
 * gathered in the nested single-use Builder. Its build() passes them to the private constructor
 * for a null check, after which the type set is wrapped read-only. The of factory is a shortcut
 * that always sets a page token. All three fields feed equals and the cached hash.
 */
package com.palantir.foundry.metadata.audit;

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
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = GetEventsInput.Builder.class)
public final class GetEventsInput {
    private final Optional<String> pageToken;
    /**
     * OptionalInt keeps an unset limit distinct from every int value, including 0.
     */
    private final OptionalInt limit;
    private final Set<String> types;

    /**
     * Zero marks a hash not yet computed; a real hash of zero is recomputed on each call.
     */
    private int memoizedHashCode;

    private GetEventsInput(
            Optional<String> pageToken,
            OptionalInt limit,
            Set<String> types) {
        validateFields(pageToken, limit, types);
        this.pageToken = pageToken;
        this.limit = limit;
        this.types = Collections.unmodifiableSet(types);
    }

    @JsonProperty("pageToken")
    @Safe
    public Optional<String> getPageToken() {
        return pageToken;
    }

    @JsonProperty("limit")
    @Safe
    public OptionalInt getLimit() {
        return limit;
    }

    @JsonProperty("types")
    @Safe
    public Set<String> getTypes() {
        return types;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetEventsInput && equalTo((GetEventsInput) other));
    }

    private boolean equalTo(GetEventsInput other) {
        // Differing cached hashes prove inequality. Otherwise all three fields are compared.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // OptionalInt.equals compares both presence and value, so OptionalInt.empty() and
        // OptionalInt.of(0) differ.
        return pageToken.equals(other.pageToken)
                && limit.equals(other.limit)
                && types.equals(other.types);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A 31 fold seeded with 1, giving 29791 + 961·h(pageToken) + 31·h(limit) + h(types),
            // with int wraparound.
            int hash = 1;
            hash = 31 * hash + pageToken.hashCode();
            hash = 31 * hash + limit.hashCode();
            hash = 31 * hash + types.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "GetEventsInput{"
                + "pageToken: " + pageToken
                + ", limit: " + limit
                + ", types: " + types
                + "}";
    }

    /**
     * pageToken goes through Optional.of, which throws NullPointerException on null, so this
     * factory cannot produce an input without a page token; builder() can. limit and types are
     * null-checked by their setters.
     */
    public static GetEventsInput of(@Safe String pageToken, @Safe OptionalInt limit, @Safe Set<String> types) {
        return builder()
                .pageToken(Optional.of(pageToken))
                .limit(limit)
                .types(types)
                .build();
    }

    private static void validateFields(
            Optional<String> pageToken,
            OptionalInt limit,
            Set<String> types) {
        // Stays null until the first missing field, so the normal path allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, pageToken, "pageToken");
        missingFields = addFieldIfMissing(missingFields, limit, "limit");
        missingFields = addFieldIfMissing(missingFields, types, "types");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 3 matches the number of fields checked.
                missingFields = new ArrayList<>(3);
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
         * Empty defaults let a builder with nothing set still build: no page token, no limit and
         * an empty type set.
         */
        private Optional<@Safe String> pageToken = Optional.empty();

        @Safe
        private OptionalInt limit = OptionalInt.empty();

        private Set<@Safe String> types = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces each field with the other input's value, dropping types added before.
         */
        public Builder from(GetEventsInput other) {
            checkNotBuilt();
            pageToken(other.getPageToken());
            limit(other.getLimit());
            types(other.getTypes());
            return this;
        }

        @JsonSetter(value = "pageToken", nulls = Nulls.SKIP)
        public Builder pageToken(@Nonnull Optional<@Safe String> pageToken) {
            checkNotBuilt();
            this.pageToken = Preconditions.checkNotNull(pageToken, "pageToken cannot be null");
            return this;
        }

        public Builder pageToken(@Nonnull @Safe String pageToken) {
            checkNotBuilt();
            this.pageToken = Optional.of(Preconditions.checkNotNull(pageToken, "pageToken cannot be null"));
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves limit unchanged, which is empty unless set earlier,
         * rather than failing the null check.
         */
        @JsonSetter(value = "limit", nulls = Nulls.SKIP)
        public Builder limit(@Nonnull @Safe OptionalInt limit) {
            checkNotBuilt();
            this.limit = Preconditions.checkNotNull(limit, "limit cannot be null");
            return this;
        }

        /**
         * Stores any int as a present limit, including 0 and negatives.
         */
        public Builder limit(@Safe int limit) {
            checkNotBuilt();
            this.limit = OptionalInt.of(limit);
            return this;
        }

        @JsonSetter(value = "types", nulls = Nulls.SKIP)
        public Builder types(@Nonnull Iterable<@Safe String> types) {
            checkNotBuilt();
            // Replaces the set, whereas addAllTypes and types(String) add to it. Repeated strings
            // collapse to one entry.
            this.types = ConjureCollections.newSet(Preconditions.checkNotNull(types, "types cannot be null"));
            return this;
        }

        public Builder addAllTypes(@Nonnull Iterable<@Safe String> types) {
            checkNotBuilt();
            ConjureCollections.addAll(this.types, Preconditions.checkNotNull(types, "types cannot be null"));
            return this;
        }

        public Builder types(@Safe String types) {
            checkNotBuilt();
            this.types.add(types);
            return this;
        }

        @CheckReturnValue
        public GetEventsInput build() {
            checkNotBuilt();
            // Set before construction, so the builder cannot be reused even when construction
            // throws.
            _buildInvoked = true;
            return new GetEventsInput(pageToken, limit, types);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
