/*
 * Carries the result of a decorated report request: the set of decorations it contains and a
 * reports value, both required, with JSON mapping through Jackson. The nested builder collects the
 * fields, starting decorations as an empty set and reports as null, and build() passes them to the
 * private constructor, which rejects any null field. A builder is single-use, since every method
 * throws once build() has run. Equality covers both fields, and the hash code is cached after the
 * first computation.
 */
package com.palantir.foundry.build2.runner.api;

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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The response to a decorated report request.
 */
@Unsafe
@JsonDeserialize(builder = DecoratedReportResponse.Builder.class)
public final class DecoratedReportResponse {
    /**
     * Read-only view of the builder's decorations set.
     */
    private final Set<ReportDecoration> decorations;

    /**
     * Stored as given, without wrapping; never null after construction.
     */
    private final DecoratedReports reports;

    /**
     * 0 marks the hash as not yet computed, so a true hash of 0 is recomputed on each call.
     */
    private int memoizedHashCode;

    /**
     * Validates before assigning so a missing reports value fails here with its field name.
     */
    private DecoratedReportResponse(Set<ReportDecoration> decorations, DecoratedReports reports) {
        validateFields(decorations, reports);
        this.decorations = Collections.unmodifiableSet(decorations);
        this.reports = reports;
    }

    /**
     * The decorations contained by this response.
     */
    @JsonProperty("decorations")
    public Set<ReportDecoration> getDecorations() {
        return decorations;
    }

    @JsonProperty("reports")
    public DecoratedReports getReports() {
        return reports;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DecoratedReportResponse && equalTo((DecoratedReportResponse) other));
    }

    @SuppressWarnings("ReferenceEquality")
    private boolean equalTo(DecoratedReportResponse other) {
        // If both cached hashes exist and differ, the objects cannot be equal, so this skips
        // comparing the fields.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return decorations.equals(other.decorations) && reports.equals(other.reports);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Example: empty decorations (hash 0) and reports hash 7 give 31*1+0 = 31, then 31*31+7 =
        // 968.
        if (result == 0) {
            result = 1;
            result = 31 * result + decorations.hashCode();
            result = 31 * result + reports.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DecoratedReportResponse{" + "decorations: " + decorations + ", reports: " + reports + "}";
    }

    /**
     * Routes through the builder, so a null reports argument is rejected by its null check before
     * validation.
     */
    public static DecoratedReportResponse of(Set<ReportDecoration> decorations, DecoratedReports reports) {
        return builder().decorations(decorations).reports(reports).build();
    }

    /**
     * Reports every missing field in one exception; a builder that never set reports yields
     * [reports].
     */
    private static void validateFields(Set<ReportDecoration> decorations, DecoratedReports reports) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, decorations, "decorations");
        missingFields = addFieldIfMissing(missingFields, reports, "reports");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list only when a field is missing; a null return means every field was present.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so decorations may be omitted and still pass validation.
         */
        private Set<ReportDecoration> decorations = ConjureCollections.newSet();
        /**
         * No default, unlike decorations: if reports is never set, build() fails validation.
         */
        private DecoratedReports reports;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces both fields with those of other, dropping earlier builder contents.
         */
        public Builder from(DecoratedReportResponse other) {
            checkNotBuilt();
            decorations(other.getDecorations());
            reports(other.getReports());
            return this;
        }

        /**
         * The decorations contained by this response.
         */
        @JsonSetter(
                value = "decorations",
                nulls = Nulls.SKIP)
        public Builder decorations(@Nonnull Iterable<ReportDecoration> decorations) {
            // Replaces the set; Jackson skips a JSON null here under Nulls.SKIP and keeps the
            // current set.
            checkNotBuilt();
            this.decorations = ConjureCollections.newSet(
                    Preconditions.checkNotNull(decorations, "decorations cannot be null"));
            return this;
        }

        /**
         * Adds all of the elements to {@code decorations} set.
         */
        public Builder addAllDecorations(@Nonnull Iterable<ReportDecoration> decorations) {
            // Merges into the existing set instead of replacing it.
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.decorations, Preconditions.checkNotNull(decorations, "decorations cannot be null"));
            return this;
        }

        /**
         * The decorations contained by this response.
         */
        public Builder decorations(ReportDecoration decorations) {
            // Adds one decoration; one already present leaves the set unchanged.
            checkNotBuilt();
            this.decorations.add(decorations);
            return this;
        }

        @JsonSetter("reports")
        public Builder reports(@Nonnull DecoratedReports reports) {
            // A direct null argument throws here instead of deferring the failure to build().
            checkNotBuilt();
            this.reports = Preconditions.checkNotNull(reports, "reports cannot be null");
            return this;
        }

        @CheckReturnValue
        public DecoratedReportResponse build() {
            checkNotBuilt();
            // The flag is set before construction, so a failed validation still leaves this
            // builder unusable.
            _buildInvoked = true;
            return new DecoratedReportResponse(decorations, reports);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
