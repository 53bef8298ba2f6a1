/*
 * Wraps an optional list of RunReport values, built through the nested Builder, which Jackson also
 * uses when reading JSON. The builder starts with an empty Optional, so leaving the field unset
 * gives a result whose getRunReports is empty, not a validation failure. One runReports setter
 * takes an Optional as given and the other wraps a plain list in one. build passes the Optional to
 * the private constructor and locks the builder. The Unsafe markers on the class and toString flag
 * the contents as not safe to log, and the cached hash also serves equals as a quick mismatch
 * test.
 */
package com.palantir.foundry.build2.runner.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.runner.api.RunReport;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetRunReportResult.Builder.class)
public final class GetRunReportResult {
    private final Optional<List<RunReport>> runReports;

    /**
     * Cached hash of the Optional, where zero means not yet computed, so a real hash of zero is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private GetRunReportResult(Optional<List<RunReport>> runReports) {
        validateFields(runReports);
        this.runReports = runReports;
    }

    @JsonProperty("runReports")
    public Optional<List<RunReport>> getRunReports() {
        return runReports;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetRunReportResult
                        && equalTo(((GetRunReportResult) other)));
    }

    private boolean equalTo(GetRunReportResult other) {
        // Avoid unnecessary equality computations by checking memoized hashes.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            // Both hashes must already be cached and differ before this early exit applies;
            // otherwise the Optional comparison below decides.
            return false;
        }
        return this.runReports.equals(other.runReports);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = this.runReports.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetRunReportResult{" + "runReports: " + runReports + "}";
    }

    public static GetRunReportResult of(List<RunReport> runReports) {
        // Optional.of throws on a null list, so this factory always yields a present Optional; an
        // empty result has to come from a builder left unset.
        return builder().runReports(Optional.of(runReports)).build();
    }

    private static void validateFields(Optional<List<RunReport>> runReports) {
        List<String> missingFields = null;
        // The builder's Optional starts empty and both setters reject null, so this check passes
        // for every builder-made instance.
        missingFields = addFieldIfMissing(missingFields, runReports, "runReports");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        /**
         * The empty default is what a caller gets when no setter is called or when Jackson skips a
         * JSON null.
         */
        private Optional<List<RunReport>> runReports = Optional.empty();

        private Builder() {}

        public Builder from(GetRunReportResult other) {
            checkNotBuilt();
            runReports(other.getRunReports());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the empty default in place instead of reaching the
         * null check.
         */
        @JsonSetter(value = "runReports", nulls = Nulls.SKIP)
        public Builder runReports(@Nonnull Optional<? extends List<RunReport>> runReports) {
            checkNotBuilt();
            // Mapping through identity turns an Optional of some List subtype into the
            // Optional<List<RunReport>> the field needs; the list inside is the same object.
            this.runReports = Preconditions.checkNotNull(runReports, "runReports cannot be null")
                    .map(Function.identity());
            return this;
        }

        public Builder runReports(@Nonnull List<RunReport> runReports) {
            checkNotBuilt();
            // Replaces any earlier value. An empty list still gives a present Optional, which
            // differs from leaving the field unset.
            this.runReports =
                    Optional.of(Preconditions.checkNotNull(runReports, "runReports cannot be null"));
            return this;
        }

        @CheckReturnValue
        public GetRunReportResult build() {
            checkNotBuilt();
            // Set before construction, so no builder can produce a second instance.
            _buildInvoked = true;
            return new GetRunReportResult(runReports);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
