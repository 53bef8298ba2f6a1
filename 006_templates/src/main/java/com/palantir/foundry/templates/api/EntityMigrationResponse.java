/*
 * Mirrors the request wrapper for responses: an immutable, JSON-mapped holder of an ordered list
 * of IndividualEntityMigrationResponse values. Construction always passes through the nested
 * single-use Builder, whether from Jackson, of, or direct calls. The constructor validates and
 * then wraps the builder's list in a read-only view. Because every builder mutator checks
 * _buildInvoked, that view cannot change after build. hashCode caches its value in
 * memoizedHashCode, and equalTo uses both cached values as a fast inequality test before comparing
 * the lists.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = EntityMigrationResponse.Builder.class)
public final class EntityMigrationResponse {
    private final List<IndividualEntityMigrationResponse> individualEntityMigrationResponses;

    /**
     * A value of 0 doubles as "not yet computed", so a list hashing to exactly 0 is recomputed
     * each time.
     */
    private int memoizedHashCode;

    private EntityMigrationResponse(List<IndividualEntityMigrationResponse> individualEntityMigrationResponses) {
        validateFields(individualEntityMigrationResponses);
        // Wraps the builder's own list without copying; immutability rests on the builder
        // rejecting all changes after build.
        this.individualEntityMigrationResponses = Collections.unmodifiableList(individualEntityMigrationResponses);
    }

    @JsonProperty("individualEntityMigrationResponses")
    public List<IndividualEntityMigrationResponse> getIndividualEntityMigrationResponses() {
        return individualEntityMigrationResponses;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof EntityMigrationResponse && equalTo((EntityMigrationResponse) other));
    }

    private boolean equalTo(EntityMigrationResponse other) {
        // type EntityMigrationResponse is memoizable, we can use memoizedHashCode for equality check
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Order-sensitive element-wise comparison under the List contract.
        return individualEntityMigrationResponses.equals(other.individualEntityMigrationResponses);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Follows the List.hashCode contract, so the same responses in a different order
            // usually give a different hash.
            result = individualEntityMigrationResponses.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "EntityMigrationResponse{" + "individualEntityMigrationResponses: "
                + individualEntityMigrationResponses + "}";
    }

    public static EntityMigrationResponse of(
            List<IndividualEntityMigrationResponse> individualEntityMigrationResponses) {
        // Goes through the builder, so a null list fails fast in the setter's checkNotNull before
        // validateFields ever runs.
        return builder().individualEntityMigrationResponses(individualEntityMigrationResponses)
                .build();
    }

    /**
     * Throws one exception listing every null required field; here only the response list can be
     * listed.
     */
    private static void validateFields(List<IndividualEntityMigrationResponse> individualEntityMigrationResponses) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, individualEntityMigrationResponses,
                "individualEntityMigrationResponses");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the missing-field list only on the first null value and otherwise hands prev back
     * untouched.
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Initialised up front, so an omitted or JSON-null property yields an empty response list
         * rather than a validation failure.
         */
        private List<IndividualEntityMigrationResponse> individualEntityMigrationResponses = ConjureCollections
                .newList();

        /**
         * Flips to true in build; from then on checkNotBuilt throws in every mutator and in build
         * itself.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Overwrites the current list with other's responses through the replacing setter.
         */
        public Builder from(EntityMigrationResponse other) {
            checkNotBuilt();
            individualEntityMigrationResponses(other.getIndividualEntityMigrationResponses());
            return this;
        }

        /**
         * The Iterable setter replaces the whole list; Jackson uses it for the JSON property,
         * skipping explicit nulls.
         */
        @JsonSetter(
                value = "individualEntityMigrationResponses",
                nulls = Nulls.SKIP)
        public Builder individualEntityMigrationResponses(
                @Nonnull Iterable<IndividualEntityMigrationResponse> individualEntityMigrationResponses) {
            checkNotBuilt();
            this.individualEntityMigrationResponses = ConjureCollections.newList(Preconditions.checkNotNull(
                    individualEntityMigrationResponses, "individualEntityMigrationResponses cannot be null"));
            return this;
        }

        /**
         * Adds to what is already collected: starting from [x], addAll([y, z]) gives [x, y, z].
         */
        public Builder addAllIndividualEntityMigrationResponses(
                @Nonnull Iterable<IndividualEntityMigrationResponse> individualEntityMigrationResponses) {
            checkNotBuilt();
            ConjureCollections.addAll(this.individualEntityMigrationResponses, Preconditions.checkNotNull(
                    individualEntityMigrationResponses, "individualEntityMigrationResponses cannot be null"));
            return this;
        }

        public Builder individualEntityMigrationResponses(
                IndividualEntityMigrationResponse individualEntityMigrationResponses) {
            checkNotBuilt();
            // Adds one response at the end, with no null check, unlike the Iterable overloads.
            this.individualEntityMigrationResponses.add(individualEntityMigrationResponses);
            return this;
        }

        @CheckReturnValue
        public EntityMigrationResponse build() {
            checkNotBuilt();
            // Marked before the constructor runs, so a failed validation still consumes the
            // builder.
            _buildInvoked = true;
            return new EntityMigrationResponse(individualEntityMigrationResponses);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
