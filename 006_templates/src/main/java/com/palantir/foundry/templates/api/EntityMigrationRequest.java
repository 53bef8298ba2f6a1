/*
 * Holds an immutable, JSON-mapped wrapper around an ordered list of
 * IndividualEntityMigrationRequest values, built only through its nested Builder. Jackson and the
 * static of factory both go through Builder, so every instance passes the same null check and
 * validateFields before the constructor wraps the builder's list in a read-only view. The builder
 * is single-use: build sets _buildInvoked, and every mutator afterwards fails in checkNotBuilt.
 * This is what keeps the wrapped list from changing after construction. The hash code is computed
 * lazily and cached in memoizedHashCode, and equalTo reuses it to reject unequal pairs cheaply.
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

@JsonDeserialize(builder = EntityMigrationRequest.Builder.class)
public final class EntityMigrationRequest {
    private final List<IndividualEntityMigrationRequest> individualEntityMigrationRequests;

    /**
     * Zero means "not computed yet", so a list whose hash really is 0 is hashed again on every
     * call rather than cached.
     */
    private int memoizedHashCode;

    private EntityMigrationRequest(List<IndividualEntityMigrationRequest> individualEntityMigrationRequests) {
        validateFields(individualEntityMigrationRequests);
        // unmodifiableList gives a read-only view over the builder's list, not a copy; it stays
        // fixed only because the builder refuses every change once build has run.
        this.individualEntityMigrationRequests = Collections.unmodifiableList(individualEntityMigrationRequests);
    }

    @JsonProperty("individualEntityMigrationRequests")
    public List<IndividualEntityMigrationRequest> getIndividualEntityMigrationRequests() {
        return individualEntityMigrationRequests;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof EntityMigrationRequest && equalTo((EntityMigrationRequest) other));
    }

    private boolean equalTo(EntityMigrationRequest other) {
        // type EntityMigrationRequest is memoizable, we can use memoizedHashCode for equality check
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Reached when either hash is still uncached or both match; List equality is element-wise
        // and order-sensitive, so [a, b] is not equal to [b, a].
        return individualEntityMigrationRequests.equals(other.individualEntityMigrationRequests);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Derived from the list per the List.hashCode contract, so it depends on element order
            // as well as content.
            result = individualEntityMigrationRequests.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "EntityMigrationRequest{" + "individualEntityMigrationRequests: " + individualEntityMigrationRequests
                + "}";
    }

    /**
     * Routes through the builder so the null check and validateFields apply exactly as for a
     * hand-built instance.
     */
    public static EntityMigrationRequest of(List<IndividualEntityMigrationRequest> individualEntityMigrationRequests) {
        return builder().individualEntityMigrationRequests(individualEntityMigrationRequests)
                .build();
    }

    /**
     * Gathers the names of all null required fields and throws once naming them; with a single
     * field, missingFields ends as either null or ["individualEntityMigrationRequests"].
     */
    private static void validateFields(List<IndividualEntityMigrationRequest> individualEntityMigrationRequests) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, individualEntityMigrationRequests,
                "individualEntityMigrationRequests");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list lazily, so nothing is created when every field is present; a non-null
     * value returns prev unchanged.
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
         * Starts as a new list, so a build with no setter call, or JSON where the property is
         * absent or null, still passes validation.
         */
        private List<IndividualEntityMigrationRequest> individualEntityMigrationRequests = ConjureCollections
                .newList();

        /**
         * Once true, every builder method that calls checkNotBuilt throws, which makes the builder
         * usable for exactly one build.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces, rather than merges with, whatever this builder already holds, because it
         * delegates to the replacing setter.
         */
        public Builder from(EntityMigrationRequest other) {
            checkNotBuilt();
            individualEntityMigrationRequests(other.getIndividualEntityMigrationRequests());
            return this;
        }

        /**
         * Replaces the current contents; Nulls.SKIP makes Jackson skip a JSON null instead of
         * calling this with null, while a direct null call is rejected.
         */
        @JsonSetter(
                value = "individualEntityMigrationRequests",
                nulls = Nulls.SKIP)
        public Builder individualEntityMigrationRequests(
                @Nonnull Iterable<IndividualEntityMigrationRequest> individualEntityMigrationRequests) {
            checkNotBuilt();
            this.individualEntityMigrationRequests = ConjureCollections.newList(Preconditions.checkNotNull(
                    individualEntityMigrationRequests, "individualEntityMigrationRequests cannot be null"));
            return this;
        }

        /**
         * Appends rather than replaces: after addAll([a]) then addAll([b]) the list is [a, b], but
         * a later call to the Iterable setter with [c] leaves just [c].
         */
        public Builder addAllIndividualEntityMigrationRequests(
                @Nonnull Iterable<IndividualEntityMigrationRequest> individualEntityMigrationRequests) {
            checkNotBuilt();
            ConjureCollections.addAll(this.individualEntityMigrationRequests, Preconditions.checkNotNull(
                    individualEntityMigrationRequests, "individualEntityMigrationRequests cannot be null"));
            return this;
        }

        public Builder individualEntityMigrationRequests(
                IndividualEntityMigrationRequest individualEntityMigrationRequests) {
            checkNotBuilt();
            // Appends the single element as given; unlike the Iterable overloads, there is no null
            // check here.
            this.individualEntityMigrationRequests.add(individualEntityMigrationRequests);
            return this;
        }

        @CheckReturnValue
        public EntityMigrationRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so if validateFields throws, this builder still
            // cannot be reused for a retry.
            _buildInvoked = true;
            return new EntityMigrationRequest(individualEntityMigrationRequests);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
