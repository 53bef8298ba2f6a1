/*
 * Immutable request value that pairs an OutputSpec with a free-form map of incremental options,
 * read from and written to JSON through Jackson. Every instance comes from the nested Builder:
 * directly, through of, or through Jackson's builder deserialization. Build hands the builder's
 * fields to the private constructor, which rejects nulls and wraps the map read-only. Equality and
 * hashing cover both fields, and the hash is cached after first use. A builder is single-use: once
 * build runs, every setter and build itself fail a state check.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

@JsonDeserialize(
        builder = ConfirmPriorOutputSpecRequest.Builder.class)
public final class ConfirmPriorOutputSpecRequest {
    private final OutputSpec outputSpec;

    private final Map<String, Object> incrementalOptions;

    /**
     * Zero means the hash has not been computed yet, so a real hash of zero is simply recomputed
     * on each call and stays correct.
     */
    private int memoizedHashCode;

    private ConfirmPriorOutputSpecRequest(
            OutputSpec outputSpec,
            Map<String, Object> incrementalOptions) {
        // Validation runs before any assignment so that all null fields are reported together in
        // one exception. Since the builder defaults the map to empty, in practice only a missing
        // outputSpec is reported, as ["outputSpec"].
        validateFields(outputSpec, incrementalOptions);
        this.outputSpec = outputSpec;
        // This is a read-only view over the builder's own map rather than a copy, which is why the
        // builder refuses further changes after build.
        this.incrementalOptions = Collections.unmodifiableMap(incrementalOptions);
    }

    @JsonProperty("outputSpec")
    public OutputSpec getOutputSpec() {
        return outputSpec;
    }

    @JsonProperty("incrementalOptions")
    public Map<String, Object> getIncrementalOptions() {
        return incrementalOptions;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof ConfirmPriorOutputSpecRequest
                        && equalTo((ConfirmPriorOutputSpecRequest) other));
    }

    private boolean equalTo(ConfirmPriorOutputSpecRequest other) {
        // If both hashes are already cached and differ, the objects cannot be equal, so the field
        // comparison is skipped; zero means not cached and proves nothing.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return outputSpec.equals(other.outputSpec)
                && incrementalOptions.equals(other.incrementalOptions);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier combination: with field hashes a and b the result is 31 * (31
            // + a) + b = 961 + 31a + b.
            int h = 1;
            h = 31 * h + outputSpec.hashCode();
            h = 31 * h + incrementalOptions.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "ConfirmPriorOutputSpecRequest{"
                + "outputSpec: " + outputSpec
                + ", incrementalOptions: " + incrementalOptions
                + "}";
    }

    public static ConfirmPriorOutputSpecRequest of(
            OutputSpec outputSpec,
            Map<String, Object> incrementalOptions) {
        // Routing through the builder applies the same null checks and the same copy of the map as
        // any other construction path.
        return builder()
                .outputSpec(outputSpec)
                .incrementalOptions(incrementalOptions)
                .build();
    }

    private static void validateFields(
            OutputSpec outputSpec,
            Map<String, Object> incrementalOptions) {
        // Stays null while nothing is missing, so the common case allocates no list.
        java.util.List<java.lang.String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, outputSpec, "outputSpec");
        missingFields = addFieldIfMissing(missingFields, incrementalOptions, "incrementalOptions");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException("Some required fields have not been set", com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present, and creates the list only when the first
     * missing field is found.
     */
    private static java.util.List<java.lang.String> addFieldIfMissing(java.util.List<java.lang.String> prev, java.lang.Object fieldValue, java.lang.String fieldName) {
        java.util.List<java.lang.String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new java.util.ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored rather than failing deserialization.
     */
    @com.fasterxml.jackson.annotation.JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private OutputSpec outputSpec;

        private Map<String, Object> incrementalOptions;

        boolean _buildInvoked;

        private Builder() {
            // The map starts empty, so JSON that omits incrementalOptions or sends it as null
            // still builds.
            this.incrementalOptions = new LinkedHashMap<>();
        }

        public Builder from(ConfirmPriorOutputSpecRequest other) {
            checkNotBuilt();
            outputSpec(other.getOutputSpec());
            incrementalOptions(other.getIncrementalOptions());
            return this;
        }

        @JsonSetter("outputSpec")
        public Builder outputSpec(@javax.annotation.Nonnull OutputSpec outputSpec) {
            checkNotBuilt();
            this.outputSpec = com.palantir.logsafe.Preconditions.checkNotNull(outputSpec, "outputSpec cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for a JSON null, leaving the current map in
         * place.
         */
        @JsonSetter(
                value = "incrementalOptions",
                nulls = Nulls.SKIP)
        public Builder incrementalOptions(@javax.annotation.Nonnull Map<String, Object> incrementalOptions) {
            checkNotBuilt();
            // The argument is copied, so later changes to the caller's map do not reach this
            // builder; LinkedHashMap keeps insertion order.
            this.incrementalOptions = new LinkedHashMap<>(com.palantir.logsafe.Preconditions.checkNotNull(incrementalOptions, "incrementalOptions cannot be null"));
            return this;
        }

        public Builder putAllIncrementalOptions(@javax.annotation.Nonnull Map<String, Object> incrementalOptions) {
            checkNotBuilt();
            // Merges into the current map; on duplicate keys the incoming value replaces the
            // existing one.
            this.incrementalOptions.putAll(com.palantir.logsafe.Preconditions.checkNotNull(incrementalOptions, "incrementalOptions cannot be null"));
            return this;
        }

        public Builder incrementalOptions(String key, Object value) {
            checkNotBuilt();
            // Neither key nor value is null-checked here, and LinkedHashMap accepts nulls for
            // both.
            this.incrementalOptions.put(key, value);
            return this;
        }

        @CheckReturnValue
        public ConfirmPriorOutputSpecRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so a build that throws for a
            // missing outputSpec still leaves this builder unusable.
            _buildInvoked = true;
            return new ConfirmPriorOutputSpecRequest(outputSpec, incrementalOptions);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
