/*
 * Immutable request carrying an ordered list of individual entity-migration preview requests,
 * built only through its nested Builder, whether directly or by Jackson. Callers either use
 * of(list) or assemble the list with the builder's replace, add-all and single-add methods.
 * build() passes the list to the private constructor, which checks it for null and wraps it
 * read-only, and the builder then rejects any further call. Equality compares the lists element by
 * element in order, and the hash is cached after first use.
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

@JsonDeserialize(builder = PreviewEntityMigrationRequest.Builder.class)
public final class PreviewEntityMigrationRequest {
    /**
     * Read-only view of the builder's list; order and duplicates are kept as they were added.
     */
    private final List<IndividualPreviewEntityMigrationRequest> individualPreviewEntityMigrationRequests;

    /**
     * Cached hash, 0 meaning not yet computed. An empty list hashes to 1 by the List contract, so
     * even an empty request is cached after the first call.
     */
    private int memoizedHashCode;

    private PreviewEntityMigrationRequest(
            List<IndividualPreviewEntityMigrationRequest> individualPreviewEntityMigrationRequests) {
        // Runs before unmodifiableList, which would otherwise fail on null with an unnamed
        // NullPointerException; here a null list is reported by field name.
        validateFields(individualPreviewEntityMigrationRequests);
        this.individualPreviewEntityMigrationRequests =
                Collections.unmodifiableList(individualPreviewEntityMigrationRequests);
    }

    @JsonProperty("individualPreviewEntityMigrationRequests")
    public List<IndividualPreviewEntityMigrationRequest> getIndividualPreviewEntityMigrationRequests() {
        return individualPreviewEntityMigrationRequests;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PreviewEntityMigrationRequest
                        && equalTo((PreviewEntityMigrationRequest) other));
    }

    private boolean equalTo(PreviewEntityMigrationRequest other) {
        // Differing nonzero cached hashes prove inequality, so the list walk is skipped; in every
        // other case the lists are compared.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // List equality is order sensitive, so [a, b] and [b, a] give unequal requests.
        return individualPreviewEntityMigrationRequests.equals(other.individualPreviewEntityMigrationRequests);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = individualPreviewEntityMigrationRequests.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "PreviewEntityMigrationRequest{" + "individualPreviewEntityMigrationRequests: "
                + individualPreviewEntityMigrationRequests + "}";
    }

    /**
     * A null list is rejected by the setter's checkNotNull before build() is reached.
     */
    public static PreviewEntityMigrationRequest of(
            List<IndividualPreviewEntityMigrationRequest> individualPreviewEntityMigrationRequests) {
        return builder()
                .individualPreviewEntityMigrationRequests(individualPreviewEntityMigrationRequests)
                .build();
    }

    private static void validateFields(
            List<IndividualPreviewEntityMigrationRequest> individualPreviewEntityMigrationRequests) {
        // Null until a missing field is found, then holds the names of all null fields for a
        // single exception; with one field checked there is at most one name.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(
                missingFields,
                individualPreviewEntityMigrationRequests,
                "individualPreviewEntityMigrationRequests");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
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
        /**
         * Starts as an empty list, so JSON without this property, or a builder never given one,
         * yields an empty list rather than null.
         */
        private List<IndividualPreviewEntityMigrationRequest> individualPreviewEntityMigrationRequests =
                ConjureCollections.newList();

        /**
         * Set by build(); after that every builder method throws through checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces the builder's list with the other request's elements, discarding anything added
         * earlier.
         */
        public Builder from(PreviewEntityMigrationRequest other) {
            checkNotBuilt();
            individualPreviewEntityMigrationRequests(other.getIndividualPreviewEntityMigrationRequests());
            return this;
        }

        /**
         * Nulls.SKIP leaves the current list in place when the JSON value is null; from Java, a
         * null argument fails the checkNotNull.
         */
        @JsonSetter(
                value = "individualPreviewEntityMigrationRequests",
                nulls = Nulls.SKIP)
        public Builder individualPreviewEntityMigrationRequests(
                @Nonnull Iterable<IndividualPreviewEntityMigrationRequest>
                        individualPreviewEntityMigrationRequests) {
            checkNotBuilt();
            this.individualPreviewEntityMigrationRequests = ConjureCollections.newList(Preconditions.checkNotNull(
                    individualPreviewEntityMigrationRequests,
                    "individualPreviewEntityMigrationRequests cannot be null"));
            return this;
        }

        public Builder addAllIndividualPreviewEntityMigrationRequests(
                @Nonnull Iterable<IndividualPreviewEntityMigrationRequest>
                        individualPreviewEntityMigrationRequests) {
            checkNotBuilt();
            // Appends after the existing elements in iteration order; duplicates are kept.
            ConjureCollections.addAll(
                    this.individualPreviewEntityMigrationRequests,
                    Preconditions.checkNotNull(
                            individualPreviewEntityMigrationRequests,
                            "individualPreviewEntityMigrationRequests cannot be null"));
            return this;
        }

        public Builder individualPreviewEntityMigrationRequests(
                IndividualPreviewEntityMigrationRequest individualPreviewEntityMigrationRequests) {
            checkNotBuilt();
            // Appends one element at the end, so the order of calls decides the list order.
            this.individualPreviewEntityMigrationRequests.add(individualPreviewEntityMigrationRequests);
            return this;
        }

        @CheckReturnValue
        public PreviewEntityMigrationRequest build() {
            // The check runs before the flag is set, so a second build() throws rather than
            // producing another instance over the same list.
            checkNotBuilt();
            _buildInvoked = true;
            return new PreviewEntityMigrationRequest(individualPreviewEntityMigrationRequests);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
