/*
 * Holds the mapping problems found for an object type as an immutable value: the set of properties
 * that are missing, an optional missing single primary key and an optional set of missing primary
 * keys. Values are built only through the nested Builder, which is used directly, through of, or
 * by Jackson when reading JSON; the annotated getters drive serialization. The builder gathers
 * fields, build passes them to the private constructor for a null check, and the builder then
 * refuses any further use.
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
        builder = ObjectTypeMappingErrors.Builder.class)
@SuppressWarnings("checkstyle:all")
public final class ObjectTypeMappingErrors {
    private final Set<ObjectProperty> missingProperties;

    private final Optional<ObjectProperty> missingPrimaryKey;

    private final Optional<Set<ObjectProperty>> missingPrimaryKeys;

    private ObjectTypeMappingErrors(
            Set<ObjectProperty> missingProperties,
            Optional<ObjectProperty> missingPrimaryKey,
            Optional<Set<ObjectProperty>> missingPrimaryKeys) {
        validateFields(missingProperties, missingPrimaryKey, missingPrimaryKeys);
        // Only a read-only view of the builder's set is kept; since the builder rejects all calls
        // after build, that set cannot be altered through the builder once this object exists.
        this.missingProperties = Collections.unmodifiableSet(missingProperties);
        this.missingPrimaryKey = missingPrimaryKey;
        // The optional set is kept as supplied, without a read-only wrapper, so it stays shared
        // with the caller that supplied it.
        this.missingPrimaryKeys = missingPrimaryKeys;
    }

    @JsonProperty("missingProperties")
    public Set<ObjectProperty> getMissingProperties() {
        return missingProperties;
    }

    @JsonProperty("missingPrimaryKey")
    public Optional<ObjectProperty> getMissingPrimaryKey() {
        return missingPrimaryKey;
    }

    @JsonProperty("missingPrimaryKeys")
    public Optional<Set<ObjectProperty>> getMissingPrimaryKeys() {
        return missingPrimaryKeys;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other || (other instanceof ObjectTypeMappingErrors && equalTo((ObjectTypeMappingErrors) other));
    }

    /**
     * Lazily computed hash with 0 as the "not computed" marker; an actual hash of 0 is simply
     * recomputed on each call.
     */
    private int memoizedHashCode = 0;

    private boolean equalTo(
            ObjectTypeMappingErrors other) {
        // Two cached, differing hashes prove inequality without touching the fields; a side whose
        // hash is still 0 forces the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return missingProperties.equals(other.missingProperties)
        && missingPrimaryKey.equals(other.missingPrimaryKey)
        && missingPrimaryKeys.equals(other.missingPrimaryKeys);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Combines the field hashes as 31 * running + field, starting at 1; field hashes 2, 0
            // and 5 give 31*(31*(31+2)+0)+5 = 31718.
            hash = 31 * hash + missingProperties.hashCode();
            hash = 31 * hash + missingPrimaryKey.hashCode();
            hash = 31 * hash + missingPrimaryKeys.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "ObjectTypeMappingErrors{" + "missingProperties: " + missingProperties
                + ", missingPrimaryKey: " + missingPrimaryKey
                + ", missingPrimaryKeys: " + missingPrimaryKeys
                + "}";
    }

    /**
     * All three values must be present: Optional.of throws NullPointerException for a null key or
     * a null key set, and the builder rejects a null property set.
     */
    public static ObjectTypeMappingErrors of(Set<ObjectProperty> missingProperties, ObjectProperty missingPrimaryKey, Set<ObjectProperty> missingPrimaryKeys) {
        return builder()
            .missingProperties(missingProperties)
        .missingPrimaryKey(Optional.of(missingPrimaryKey))
        .missingPrimaryKeys(Optional.of(missingPrimaryKeys))
                .build();
    }

    /**
     * Reports every null field in a single exception; if both optionals were null, missingFields
     * would be [missingPrimaryKey, missingPrimaryKeys].
     */
    private static void validateFields(
            Set<ObjectProperty> missingProperties,
            Optional<ObjectProperty> missingPrimaryKey,
            Optional<Set<ObjectProperty>> missingPrimaryKeys) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, missingProperties, "missingProperties");
        missingFields = addFieldIfMissing(missingFields, missingPrimaryKey, "missingPrimaryKey");
        missingFields = addFieldIfMissing(missingFields, missingPrimaryKeys, "missingPrimaryKeys");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present, so with no null fields the result stays
     * null and no list is allocated.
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
         * Starting values: an empty set and two empty optionals, so build works even if no setter
         * is called.
         */
        private Set<ObjectProperty> missingProperties = ConjureCollections.newSet();

        private Optional<ObjectProperty> missingPrimaryKey = Optional.empty();

        private Optional<Set<ObjectProperty>> missingPrimaryKeys = Optional.empty();

        /**
         * Flipped by build; every later setter or build call then fails in checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Goes through the public setters so the same null checks run; the missing-properties set
         * is overwritten, not merged with earlier additions.
         */
        public Builder from(ObjectTypeMappingErrors other) {
            checkNotBuilt();
            missingProperties(other.getMissingProperties());
            missingPrimaryKey(other.getMissingPrimaryKey());
            missingPrimaryKeys(other.getMissingPrimaryKeys());
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson ignores a JSON null for this key and keeps the current set
         * instead of failing the null check.
         */
        @JsonSetter(
                value = "missingProperties",
                nulls = Nulls.SKIP)
        public Builder missingProperties(@Nonnull Iterable<ObjectProperty> missingProperties) {
            checkNotBuilt();
            // Overwrites the set, unlike addAllMissingProperties, which appends to the existing
            // one.
            this.missingProperties = ConjureCollections.newSet(Preconditions.checkNotNull(missingProperties, "missingProperties cannot be null"));
            return this;
        }

        public Builder addAllMissingProperties(@Nonnull Iterable<ObjectProperty> missingProperties) {
            checkNotBuilt();
            ConjureCollections.addAll(this.missingProperties, Preconditions.checkNotNull(missingProperties, "missingProperties cannot be null"));
            return this;
        }

        /**
         * Appends one entry; because the field is a set, an equal property that is already present
         * is not stored twice.
         */
        public Builder missingProperties(ObjectProperty missingProperties) {
            checkNotBuilt();
            this.missingProperties.add(missingProperties);
            return this;
        }

        @JsonSetter(
                value = "missingPrimaryKey",
                nulls = Nulls.SKIP)
        public Builder missingPrimaryKey(@Nonnull Optional<ObjectProperty> missingPrimaryKey) {
            checkNotBuilt();
            this.missingPrimaryKey = Preconditions.checkNotNull(missingPrimaryKey, "missingPrimaryKey cannot be null");
            return this;
        }

        public Builder missingPrimaryKey(@Nonnull ObjectProperty missingPrimaryKey) {
            checkNotBuilt();
            this.missingPrimaryKey = Optional.of(Preconditions.checkNotNull(missingPrimaryKey, "missingPrimaryKey cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "missingPrimaryKeys",
                nulls = Nulls.SKIP)
        public Builder missingPrimaryKeys(@Nonnull Optional<? extends Set<ObjectProperty>> missingPrimaryKeys) {
            checkNotBuilt();
            // The identity map exists only to widen the wildcard type to
            // Optional<Set<ObjectProperty>>; the same set instance is kept.
            this.missingPrimaryKeys = Preconditions.checkNotNull(missingPrimaryKeys, "missingPrimaryKeys cannot be null").map(Function.identity());
            return this;
        }

        public Builder missingPrimaryKeys(@Nonnull Set<ObjectProperty> missingPrimaryKeys) {
            checkNotBuilt();
            this.missingPrimaryKeys = Optional.of(Preconditions.checkNotNull(missingPrimaryKeys, "missingPrimaryKeys cannot be null"));
            return this;
        }

        @CheckReturnValue
        public ObjectTypeMappingErrors build() {
            // The check runs before the flag is set, so calling build twice fails rather than
            // yielding a second object over the same set.
            checkNotBuilt();
            _buildInvoked = true;
            return new ObjectTypeMappingErrors(missingProperties, missingPrimaryKey, missingPrimaryKeys);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
