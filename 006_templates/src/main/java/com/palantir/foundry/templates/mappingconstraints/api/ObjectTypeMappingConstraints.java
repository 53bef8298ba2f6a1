/*
 * Holds the expected shape of an object type mapping as an immutable value: an optional single
 * primary key property, a set of expected properties and an optional set of primary key
 * properties. Instances come only from the nested Builder, which is reached directly, through of,
 * or through Jackson, which deserializes JSON into the builder and then calls build. Serialization
 * goes through the annotated getters. The builder collects values, build hands them to the private
 * constructor, which checks for nulls and wraps the property set read-only, and from then on the
 * builder rejects every call.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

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
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = ObjectTypeMappingConstraints.Builder.class)
@SuppressWarnings("checkstyle:all")
public final class ObjectTypeMappingConstraints {
    private final Optional<ObjectProperty> expectedPrimaryKey;

    private final Set<ObjectProperty> expectedProperties;

    private final Optional<Set<ObjectProperty>> expectedPrimaryKeys;

    private ObjectTypeMappingConstraints(
            Optional<ObjectProperty> expectedPrimaryKey,
            Set<ObjectProperty> expectedProperties,
            Optional<Set<ObjectProperty>> expectedPrimaryKeys) {
        validateFields(expectedPrimaryKey, expectedProperties, expectedPrimaryKeys);
        this.expectedPrimaryKey = expectedPrimaryKey;
        // The set is wrapped, not copied, so it stays backed by the builder's own set; the builder
        // refuses every call after build, which keeps that set from being changed through the
        // builder afterwards.
        this.expectedProperties = Collections.unmodifiableSet(expectedProperties);
        // The inner Set is stored exactly as it was handed to the builder, with no read-only
        // wrapper, so it is shared with whoever supplied it.
        this.expectedPrimaryKeys = expectedPrimaryKeys;
    }

    @JsonProperty("expectedPrimaryKey")
    public Optional<ObjectProperty> getExpectedPrimaryKey() {
        return expectedPrimaryKey;
    }

    @JsonProperty("expectedProperties")
    public Set<ObjectProperty> getExpectedProperties() {
        return expectedProperties;
    }

    @JsonProperty("expectedPrimaryKeys")
    public Optional<Set<ObjectProperty>> getExpectedPrimaryKeys() {
        return expectedPrimaryKeys;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other || (other instanceof ObjectTypeMappingConstraints && equalTo((ObjectTypeMappingConstraints) other));
    }

    /**
     * Cached hash, where 0 means not yet computed; a hash that really comes out as 0 is therefore
     * recomputed on every call.
     */
    private int memoizedHashCode = 0;

    private boolean equalTo(
            ObjectTypeMappingConstraints other) {
        // When both sides have a cached hash and the hashes differ, the objects cannot be equal,
        // so the field comparison is skipped; if either side is still 0, the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return expectedPrimaryKey.equals(other.expectedPrimaryKey)
        && expectedProperties.equals(other.expectedProperties)
        && expectedPrimaryKeys.equals(other.expectedPrimaryKeys);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // The fields are combined with the usual multiply-by-31 scheme, starting from 1: field
            // hashes of 1, 2 and 3 give 31*(31*(31+1)+2)+3 = 30817.
            hash = 31 * hash + expectedPrimaryKey.hashCode();
            hash = 31 * hash + expectedProperties.hashCode();
            hash = 31 * hash + expectedPrimaryKeys.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "ObjectTypeMappingConstraints{" + "expectedPrimaryKey: " + expectedPrimaryKey
                + ", expectedProperties: " + expectedProperties
                + ", expectedPrimaryKeys: " + expectedPrimaryKeys
                + "}";
    }

    /**
     * Convenience factory for when all three values are present; both optionals use Optional.of,
     * so a null primary key or a null key set throws NullPointerException here, before the builder
     * is reached.
     */
    public static ObjectTypeMappingConstraints of(ObjectProperty expectedPrimaryKey, Set<ObjectProperty> expectedProperties, Set<ObjectProperty> expectedPrimaryKeys) {
        return builder()
            .expectedPrimaryKey(Optional.of(expectedPrimaryKey))
        .expectedProperties(expectedProperties)
        .expectedPrimaryKeys(Optional.of(expectedPrimaryKeys))
                .build();
    }

    /**
     * Collects the name of every null field and throws one exception that lists them all; with
     * only expectedProperties null, for example, missingFields is [expectedProperties].
     */
    private static void validateFields(
            Optional<ObjectProperty> expectedPrimaryKey,
            Set<ObjectProperty> expectedProperties,
            Optional<Set<ObjectProperty>> expectedPrimaryKeys) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, expectedPrimaryKey, "expectedPrimaryKey");
        missingFields = addFieldIfMissing(missingFields, expectedProperties, "expectedProperties");
        missingFields = addFieldIfMissing(missingFields, expectedPrimaryKeys, "expectedPrimaryKeys");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only on the first null, so when every field is set nothing is allocated
     * and null is returned; a capacity of 3 covers every field.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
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
         * These defaults let build succeed with nothing set: both optionals are empty and the
         * property set is empty.
         */
        private Optional<ObjectProperty> expectedPrimaryKey = Optional.empty();

        private Set<ObjectProperty> expectedProperties = ConjureCollections.newSet();

        private Optional<Set<ObjectProperty>> expectedPrimaryKeys = Optional.empty();

        /**
         * Set by build, after which checkNotBuilt makes every mutator and any second build fail.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies each field through the public setters, so their null checks apply; the property
         * set replaces anything added earlier instead of merging with it.
         */
        public Builder from(ObjectTypeMappingConstraints other) {
            checkNotBuilt();
            expectedPrimaryKey(other.getExpectedPrimaryKey());
            expectedProperties(other.getExpectedProperties());
            expectedPrimaryKeys(other.getExpectedPrimaryKeys());
            return this;
        }

        /**
         * Jackson uses this for the JSON key; with Nulls.SKIP an explicit JSON null leaves the
         * current value (empty by default) and never reaches the null check.
         */
        @JsonSetter(
                value = "expectedPrimaryKey",
                nulls = Nulls.SKIP)
        public Builder expectedPrimaryKey(@Nonnull Optional<ObjectProperty> expectedPrimaryKey) {
            checkNotBuilt();
            this.expectedPrimaryKey = Preconditions.checkNotNull(expectedPrimaryKey, "expectedPrimaryKey cannot be null");
            return this;
        }

        public Builder expectedPrimaryKey(@Nonnull ObjectProperty expectedPrimaryKey) {
            checkNotBuilt();
            this.expectedPrimaryKey = Optional.of(Preconditions.checkNotNull(expectedPrimaryKey, "expectedPrimaryKey cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "expectedProperties",
                nulls = Nulls.SKIP)
        public Builder expectedProperties(@Nonnull Iterable<ObjectProperty> expectedProperties) {
            checkNotBuilt();
            // Replaces the properties collected so far, whereas addAllExpectedProperties adds to
            // them.
            this.expectedProperties = ConjureCollections.newSet(Preconditions.checkNotNull(expectedProperties, "expectedProperties cannot be null"));
            return this;
        }

        public Builder addAllExpectedProperties(@Nonnull Iterable<ObjectProperty> expectedProperties) {
            checkNotBuilt();
            ConjureCollections.addAll(this.expectedProperties, Preconditions.checkNotNull(expectedProperties, "expectedProperties cannot be null"));
            return this;
        }

        /**
         * Adds a single property to the current set; adding an equal property twice keeps one
         * entry.
         */
        public Builder expectedProperties(ObjectProperty expectedProperties) {
            checkNotBuilt();
            this.expectedProperties.add(expectedProperties);
            return this;
        }

        @JsonSetter(
                value = "expectedPrimaryKeys",
                nulls = Nulls.SKIP)
        public Builder expectedPrimaryKeys(@Nonnull Optional<? extends Set<ObjectProperty>> expectedPrimaryKeys) {
            checkNotBuilt();
            // map(Function.identity()) only narrows Optional<? extends Set> to Optional<Set>; the
            // inner set is still the caller's instance.
            this.expectedPrimaryKeys = Preconditions.checkNotNull(expectedPrimaryKeys, "expectedPrimaryKeys cannot be null").map(Function.identity());
            return this;
        }

        public Builder expectedPrimaryKeys(@Nonnull Set<ObjectProperty> expectedPrimaryKeys) {
            checkNotBuilt();
            this.expectedPrimaryKeys = Optional.of(Preconditions.checkNotNull(expectedPrimaryKeys, "expectedPrimaryKeys cannot be null"));
            return this;
        }

        @CheckReturnValue
        public ObjectTypeMappingConstraints build() {
            // Checked first, so a second build fails instead of producing another object backed by
            // the same property set.
            checkNotBuilt();
            _buildInvoked = true;
            return new ObjectTypeMappingConstraints(expectedPrimaryKey, expectedProperties, expectedPrimaryKeys);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
