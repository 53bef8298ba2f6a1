/*
 * Holds immutable column metadata: a list of TypeClass values and an optional description string,
 * which Jackson reads and writes under typeclasses and description. Instances come only from
 * Builder.build(), which Jackson also uses for deserializing; build() hands the collected values
 * to the private constructor, which checks for nulls and stores the list as a read-only view. Each
 * Builder works once, since build() sets _buildInvoked and every later call fails. Equality covers
 * both fields, and the hash code is cached after its first computation.
 */
package com.palantir.foundry.metadata.api;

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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = FoundryColumnMetadata.Builder.class)
@SuppressWarnings({"deprecation"})
@Unsafe
public final class FoundryColumnMetadata {
    // Read-only view of the builder's list; the builder refuses further changes after build(), so
    // the contents do not change.
    private final List<TypeClass> typeclasses;

    // Empty when no description was supplied.
    private final Optional<@Unsafe String> description;

    private FoundryColumnMetadata(
            List<TypeClass> typeclasses, Optional<@Unsafe String> description) {

        // Checked before assignment, so a SafeIllegalArgumentException naming the null fields
        // leaves no half-set object.
        validateFields(typeclasses, description);

        this.typeclasses = Collections.unmodifiableList(typeclasses);
        this.description = description;
    }

    @JsonProperty("typeclasses")
    public List<TypeClass> getTypeclasses() {
        return typeclasses;
    }

    @JsonProperty("description")
    @Unsafe
    public Optional<@Unsafe String> getDescription() {
        return description;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof FoundryColumnMetadata && equalTo((FoundryColumnMetadata) other));
    }

    // The cached-hash comparison only decides the result when both objects already hold non-zero
    // hashes; in every other case both fields are compared.
    private boolean equalTo(FoundryColumnMetadata other) {

        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }

        return typeclasses.equals(other.typeclasses) && description.equals(other.description);
    }

    // Zero marks the hash as not computed, so a hash that really equals 0 is recomputed each time,
    // with the same result.
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {

            int hash = 1;

            // Example: no typeclasses (list hash 1) and an empty description (hash 0) give 31*1+1
            // = 32, then 31*32+0 = 992.
            hash = 31 * hash + typeclasses.hashCode();

            hash = 31 * hash + description.hashCode();

            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "FoundryColumnMetadata{typeclasses: " + typeclasses + ", description: " + description + "}";
    }

    // Optional.of throws NullPointerException for a null description; the result always has
    // description present.
    public static FoundryColumnMetadata of(List<TypeClass> typeclasses, @Unsafe String description) {
        return builder().typeclasses(typeclasses).description(Optional.of(description)).build();
    }

    private static void validateFields(List<TypeClass> typeclasses, Optional<@Unsafe String> description) {
        // Remains null while nothing is missing, so the list is allocated only on failure.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, typeclasses, "typeclasses");
        missingFields = addFieldIfMissing(missingFields, description, "description");
        if (null != missingFields) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    @SuppressWarnings("ReturnValueIgnored")
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (null == fieldValue) {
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Begins empty, so building without setting typeclasses gives an empty list and passes
         * validation.
         */
        private List<TypeClass> typeclasses = ConjureCollections.newList();

        private Optional<@Unsafe String> description = Optional.empty();

        /**
         * Once true, checkNotBuilt() blocks all further mutation and a second build(), protecting
         * the list already wrapped by the built object.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Calls the setters, replacing any typeclasses or description set earlier on this builder.
         */
        public Builder from(FoundryColumnMetadata other) {
            checkNotBuilt();

            typeclasses(other.getTypeclasses());
            description(other.getDescription());
            return this;
        }

        /**
         * Nulls.SKIP keeps the current list when the JSON value is null.
         */
        @JsonSetter(
                value = "typeclasses",
                nulls = Nulls.SKIP)
        public Builder typeclasses(@Nonnull Iterable<TypeClass> typeclasses) {
            checkNotBuilt();
            // Replaces the collected list with one holding the given elements.
            this.typeclasses = ConjureCollections.newList(
                    Preconditions.checkNotNull(typeclasses, "typeclasses cannot be null"));
            return this;
        }

        /**
         * Adds to the existing list instead of replacing it.
         */
        public Builder addAllTypeclasses(@Nonnull Iterable<TypeClass> typeclasses) {
            checkNotBuilt();
            ConjureCollections.addAll(this.typeclasses, Preconditions.checkNotNull(typeclasses, "typeclasses cannot be null"));
            return this;
        }

        /**
         * Appends a single TypeClass to the current list.
         */
        public Builder typeclasses(TypeClass typeclasses) {
            checkNotBuilt();
            this.typeclasses.add(typeclasses);
            return this;
        }

        /**
         * Nulls.SKIP leaves description empty when the JSON value is null.
         */
        @JsonSetter(
                value = "description",
                nulls = Nulls.SKIP)
        public Builder description(@Nonnull Optional<@Unsafe String> description) {
            checkNotBuilt();
            this.description = Preconditions.checkNotNull(description, "description cannot be null");
            return this;
        }

        /**
         * Rejects null, then wraps the value so description becomes present.
         */
        public Builder description(@Nonnull @Unsafe String description) {
            checkNotBuilt();
            this.description = Optional.of(Preconditions.checkNotNull(description, "description cannot be null"));
            return this;
        }

        @CheckReturnValue
        public FoundryColumnMetadata build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new FoundryColumnMetadata(typeclasses, description);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
