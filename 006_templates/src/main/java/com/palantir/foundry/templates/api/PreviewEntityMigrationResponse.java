/*
 * Immutable response holding an ordered list of individual entity-migration preview responses,
 * created through its nested Builder, either directly, through of(list) or by Jackson, which the
 * JsonDeserialize annotation routes to the Builder. The builder collects the list, and build()
 * hands it to the private constructor, where it is null-checked and wrapped read-only; the builder
 * then refuses all further calls. The logsafe Unsafe marker on the type and on toString flags its
 * contents as not for logging. Equality compares the lists in order, and a cached hash serves both
 * hashing and an early inequality check.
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
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = PreviewEntityMigrationResponse.Builder.class)
public final class PreviewEntityMigrationResponse {
    /**
     * Read-only list view whose element order is that of the builder's additions, duplicates
     * included.
     */
    private final List<IndividualPreviewEntityMigrationResponse> individualPreviewEntityMigrationResponses;

    /**
     * Filled lazily by hashCode and 0 until then. Example: an empty list hashes to 1, so the first
     * call caches 1.
     */
    private int memoizedHashCode;

    private PreviewEntityMigrationResponse(
            List<IndividualPreviewEntityMigrationResponse> individualPreviewEntityMigrationResponses) {
        // Validation comes before wrapping, so a null list raises SafeIllegalArgumentException
        // naming the field instead of a bare NullPointerException from unmodifiableList.
        validateFields(individualPreviewEntityMigrationResponses);
        this.individualPreviewEntityMigrationResponses =
                Collections.unmodifiableList(individualPreviewEntityMigrationResponses);
    }

    @JsonProperty("individualPreviewEntityMigrationResponses")
    public List<IndividualPreviewEntityMigrationResponse> getIndividualPreviewEntityMigrationResponses() {
        return individualPreviewEntityMigrationResponses;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PreviewEntityMigrationResponse
                        && equalTo((PreviewEntityMigrationResponse) other));
    }

    private boolean equalTo(PreviewEntityMigrationResponse other) {
        // A mismatch is a quick false only when both hashes are cached and nonzero; a 0 is treated
        // as uncomputed.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Ordered comparison: same elements in a different order are unequal.
        return individualPreviewEntityMigrationResponses.equals(other.individualPreviewEntityMigrationResponses);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The hash is the list's own hashCode, which by the List contract folds element hashes
            // in order, so reordering the elements usually changes it.
            result = individualPreviewEntityMigrationResponses.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes every element's toString output.
        return "PreviewEntityMigrationResponse{" + "individualPreviewEntityMigrationResponses: "
                + individualPreviewEntityMigrationResponses + "}";
    }

    /**
     * A null list fails in the builder setter's checkNotNull, not in validateFields.
     */
    public static PreviewEntityMigrationResponse of(
            List<IndividualPreviewEntityMigrationResponse> individualPreviewEntityMigrationResponses) {
        return builder()
                .individualPreviewEntityMigrationResponses(individualPreviewEntityMigrationResponses)
                .build();
    }

    private static void validateFields(
            List<IndividualPreviewEntityMigrationResponse> individualPreviewEntityMigrationResponses) {
        // The name list is created only if the field is null; with a single field it holds at most
        // one entry, matching the capacity of 1 below.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(
                missingFields,
                individualPreviewEntityMigrationResponses,
                "individualPreviewEntityMigrationResponses");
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
         * Empty by default; JSON lacking this property, or carrying null for it, leaves an empty
         * list.
         */
        private List<IndividualPreviewEntityMigrationResponse> individualPreviewEntityMigrationResponses =
                ConjureCollections.newList();

        /**
         * Flipped to true by build(); checkNotBuilt then rejects setters, from() and repeat
         * builds.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Overwrites rather than merges, so earlier additions are lost.
         */
        public Builder from(PreviewEntityMigrationResponse other) {
            checkNotBuilt();
            individualPreviewEntityMigrationResponses(other.getIndividualPreviewEntityMigrationResponses());
            return this;
        }

        /**
         * Jackson's entry point for the property; the explicit null check below only matters for
         * Java callers, since a JSON null skips this call.
         */
        @JsonSetter(
                value = "individualPreviewEntityMigrationResponses",
                nulls = Nulls.SKIP)
        public Builder individualPreviewEntityMigrationResponses(
                @Nonnull
                        Iterable<IndividualPreviewEntityMigrationResponse>
                                individualPreviewEntityMigrationResponses) {
            checkNotBuilt();
            this.individualPreviewEntityMigrationResponses = ConjureCollections.newList(Preconditions.checkNotNull(
                    individualPreviewEntityMigrationResponses,
                    "individualPreviewEntityMigrationResponses cannot be null"));
            return this;
        }

        public Builder addAllIndividualPreviewEntityMigrationResponses(
                @Nonnull
                        Iterable<IndividualPreviewEntityMigrationResponse>
                                individualPreviewEntityMigrationResponses) {
            checkNotBuilt();
            // Appends all elements, in iteration order, after those already present.
            ConjureCollections.addAll(
                    this.individualPreviewEntityMigrationResponses,
                    Preconditions.checkNotNull(
                            individualPreviewEntityMigrationResponses,
                            "individualPreviewEntityMigrationResponses cannot be null"));
            return this;
        }

        public Builder individualPreviewEntityMigrationResponses(
                IndividualPreviewEntityMigrationResponse individualPreviewEntityMigrationResponses) {
            checkNotBuilt();
            // Single-element overload that appends at the end.
            this.individualPreviewEntityMigrationResponses.add(individualPreviewEntityMigrationResponses);
            return this;
        }

        @CheckReturnValue
        public PreviewEntityMigrationResponse build() {
            // The check must come before the flag is set; in the reverse order the very first
            // build() would throw.
            checkNotBuilt();
            _buildInvoked = true;
            return new PreviewEntityMigrationResponse(individualPreviewEntityMigrationResponses);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
