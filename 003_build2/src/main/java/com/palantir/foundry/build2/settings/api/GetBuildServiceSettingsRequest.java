/*
 * Holds a set of ServiceSettingsDecoration values as an immutable value object that Jackson reads
 * and writes under the JSON property "attributes". Jackson, `of` and direct callers all fill a
 * single-use Builder. The Builder's `build` hands the set to the private constructor, which checks
 * it is non-null and exposes it only through a read-only view. `equals` and `hashCode` share a
 * cached hash, which lets `equals` reject mismatches early.
 */
package com.palantir.foundry.build2.settings.api;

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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = GetBuildServiceSettingsRequest.Builder.class)
public final class GetBuildServiceSettingsRequest {
    /**
     * Read-only view over the set the builder passed in. Nothing in this class changes it after
     * construction.
     */
    private final Set<ServiceSettingsDecoration> attributes;

    private GetBuildServiceSettingsRequest(
            Set<ServiceSettingsDecoration> attributes) {
        validateFields(attributes);
        // The wrapper blocks changes through `getAttributes`. The builder cannot change the
        // underlying set either, because every builder method fails once `build` has run.
        this.attributes = Collections.unmodifiableSet(attributes);
    }

    @JsonProperty("attributes")
    public Set<ServiceSettingsDecoration> getAttributes() {
        return this.attributes;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || (other instanceof GetBuildServiceSettingsRequest && equalTo((GetBuildServiceSettingsRequest) other));
    }

    private boolean equalTo(GetBuildServiceSettingsRequest other) {
        // Zero means "not cached yet". Only when both hashes are cached and differ, for example 17
        // versus 42, is the answer known to be false without comparing the sets.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return attributes.equals(other.attributes);
    }

    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // A zero result is never treated as cached. An empty set has hash code 0, so an empty
        // request recomputes its hash on every call, which is cheap for an empty set.
        if (result == 0) {
            result = attributes.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "GetBuildServiceSettingsRequest{"
                +  "attributes: " + attributes
        + "}";
    }

    public static GetBuildServiceSettingsRequest of(
            Set<ServiceSettingsDecoration> attributes) {
        return builder()
                .attributes(attributes)
                .build();
    }

    private static void validateFields(
            Set<ServiceSettingsDecoration> attributes) {
        // Starts as null so that no list is allocated when the field is present.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, attributes, "attributes");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Collects missing field names lazily. It returns `prev` unchanged for a non-null value and
     * creates the list only on the first null it finds.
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

    /**
     * Unknown JSON properties are dropped rather than failing deserialization, so only
     * "attributes" is read.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Defaults to an empty set, so calling `build()` without ever setting attributes yields an
         * empty request instead of a missing-field error.
         */
        private Set<ServiceSettingsDecoration> attributes = ConjureCollections.newSet();

        /**
         * Set by `build`. Every mutator and `build` itself check it, so one builder produces at
         * most one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces, rather than merges, whatever attributes this builder already holds with those
         * of `other`.
         */
        public Builder from(GetBuildServiceSettingsRequest other) {
            checkNotBuilt();
            attributes(other.getAttributes());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for "attributes" never reaches this setter, so the builder
         * keeps its current set (empty by default).
         */
        @JsonSetter(
                value = "attributes",
                nulls = Nulls.SKIP
        )
        public Builder attributes(@Nonnull Iterable<ServiceSettingsDecoration> attributes) {
            checkNotBuilt();
            // Replaces the current set with a new one made by ConjureCollections from the given
            // iterable. Passing null fails here with a message naming the field.
            this.attributes = ConjureCollections.newSet(Preconditions.checkNotNull(attributes, "attributes cannot be null"));
            return this;
        }

        /**
         * Adds all of the given items to {@link GetBuildServiceSettingsRequest#getAttributes() attributes}. See
         * {@link #attributes(Iterable)} if you wish to replace the entire collection rather than adding items.
         */
        public Builder addAllAttributes(@Nonnull Iterable<ServiceSettingsDecoration> attributes) {
            checkNotBuilt();
            // Adds on top of the current contents. Because the target is a set, values already
            // present do not appear twice.
            ConjureCollections.addAll(this.attributes, Preconditions.checkNotNull(attributes, "attributes cannot be null"));
            return this;
        }

        public Builder attributes(ServiceSettingsDecoration attributes) {
            checkNotBuilt();
            // Adds a single value to the existing set without replacing it.
            this.attributes.add(attributes);
            return this;
        }

        @CheckReturnValue
        public GetBuildServiceSettingsRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs. If validation throws, the builder is
            // still spent and cannot be retried.
            _buildInvoked = true;
            return new GetBuildServiceSettingsRequest(
                    attributes);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
