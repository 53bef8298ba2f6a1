/*
 * Holds an immutable page of Event values with an optional continuation token. It is built through
 * Builder by callers, by the of factory, or by Jackson via @JsonDeserialize. The builder keeps a
 * mutable list that values(Iterable) replaces, addAllValues extends and values(Event) appends to.
 * build() hands that list to the private constructor, which wraps it in an unmodifiable view. The
 * hash code is cached in memoizedHashCode, and equalTo uses that cache to skip comparing pages
 * whose hashes are known to differ.
 */
package com.palantir.foundry.metadata.api.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.hooks.api.Event;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = MetadataEventPage.Builder.class)
public final class MetadataEventPage {
    private final List<Event> values;

    private final Optional<String> nextPageToken;

    private MetadataEventPage(List<Event> values, Optional<String> nextPageToken) {
        validateFields(values, nextPageToken);
        // The view wraps the builder's own list. The builder cannot change it after build(),
        // because each mutating builder method calls checkNotBuilt first.
        this.values = Collections.unmodifiableList(values);
        this.nextPageToken = nextPageToken;
    }

    @JsonProperty("values")
    public List<Event> getValues() {
        return values;
    }

    @JsonProperty("nextPageToken")
    @Safe
    public Optional<String> getNextPageToken() {
        return nextPageToken;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof MetadataEventPage && equalTo((MetadataEventPage) other));
    }

    private int memoizedHashCode;

    /**
     * Two differing cached hashes are enough to rule out equality. Only when either hash is
     * uncomputed or both match are the value lists and tokens compared element by element.
     */
    private boolean equalTo(MetadataEventPage other) {
        // type checking handled by callers
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return values.equals(other.values)
                && nextPageToken.equals(other.nextPageToken);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            result = 31 * result + values.hashCode();
            result = 31 * result + nextPageToken.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "MetadataEventPage{values: " + values + ", nextPageToken: " + nextPageToken + "}";
    }

    /**
     * Always produces a present token, because Optional.of throws NullPointerException for a null
     * nextPageToken. A page without a token is made through the builder, where the token starts
     * empty.
     */
    public static MetadataEventPage of(List<Event> values, @Safe String nextPageToken) {
        return builder()
                .values(values)
                .nextPageToken(Optional.of(nextPageToken))
                .build();
    }

    /**
     * The builder starts values as a fresh list and the token as Optional.empty(), and its setters
     * reject null. So builder input arrives here with both fields set.
     */
    private static void validateFields(List<Event> values, Optional<String> nextPageToken) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, values, "values");
        missingFields = addFieldIfMissing(missingFields, nextPageToken, "nextPageToken");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 2 matches the number of checked fields.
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
         * Starts empty, so a page built without adding any values is still valid.
         */
        private List<Event> values = ConjureCollections.newList();

        private Optional<@Safe String> nextPageToken = Optional.empty();

        private Builder() {}

        public Builder from(MetadataEventPage other) {
            checkNotBuilt();
            values(other.getValues());
            nextPageToken(other.getNextPageToken());
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson does not call this setter for a JSON null. The empty-list
         * default stays in place instead of the null check failing.
         */
        @JsonSetter(
                value = "values",
                nulls = Nulls.SKIP)
        public Builder values(@Nonnull Iterable<? extends Event> values) {
            checkNotBuilt();
            // Replaces whatever values were added before. addAllValues and values(Event) append
            // instead.
            this.values =
                    ConjureCollections.newList(Preconditions.checkNotNull(values, "values cannot be null"));
            return this;
        }

        public Builder addAllValues(@Nonnull Iterable<? extends Event> values) {
            checkNotBuilt();
            ConjureCollections.addAll(this.values, Preconditions.checkNotNull(values, "values cannot be null"));
            return this;
        }

        /**
         * Appends one event after any values set or added by earlier calls.
         */
        public Builder values(Event values) {
            checkNotBuilt();
            this.values.add(values);
            return this;
        }

        /**
         * A JSON null token is skipped, leaving Optional.empty(), so it reads the same as an
         * absent property.
         */
        @JsonSetter(
                value = "nextPageToken",
                nulls = Nulls.SKIP)
        public Builder nextPageToken(@Nonnull Optional<@Safe String> nextPageToken) {
            checkNotBuilt();
            this.nextPageToken = Preconditions.checkNotNull(nextPageToken, "nextPageToken cannot be null");
            return this;
        }

        /**
         * Overload that wraps a non-null string in Optional.of, so callers need not build the
         * Optional.
         */
        public Builder nextPageToken(@Safe @Nonnull String nextPageToken) {
            checkNotBuilt();
            this.nextPageToken = Optional.of(Preconditions.checkNotNull(nextPageToken, "nextPageToken cannot be null"));
            return this;
        }

        @CheckReturnValue
        public MetadataEventPage build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new MetadataEventPage(values, nextPageToken);
        }

        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
