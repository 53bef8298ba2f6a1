/*
 * Carries a request to resolve incremental inputs: the prior resolved input spec plus a free-form
 * map of options. It is created through of or the Builder, which Jackson also uses to deserialize.
 * The builder collects options in an insertion-ordered LinkedHashMap by replacing it, merging
 * another map into it, or adding single entries. Build hands that map to the constructor, which
 * checks both fields for null and keeps a read-only view. Unlike IncrementalInput, the options
 * here are a raw map rather than an IncrementalOptions wrapper.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The request message used to resolve incremental inputs.
 */
@Unsafe
@JsonDeserialize(builder = IncrementalInputResolutionRequest.Builder.class)
public final class IncrementalInputResolutionRequest {
    private final ResolvedInputSpec priorResolvedInputSpec;

    /**
     * A read-only view over the builder's map rather than a copy; its entries stay fixed because
     * the builder refuses all changes once build has run.
     */
    private final Map<String, Object> incrementalOptions;

    /**
     * Zero means the hash is not cached yet; an all-zero result is simply recomputed on each call.
     */
    private int memoizedHashCode;

    private IncrementalInputResolutionRequest(
            ResolvedInputSpec priorResolvedInputSpec, Map<String, Object> incrementalOptions) {
        // The builder's options map starts empty and no setter accepts null, so in practice only
        // an unset priorResolvedInputSpec is reported here.
        validateFields(priorResolvedInputSpec, incrementalOptions);
        this.priorResolvedInputSpec = priorResolvedInputSpec;
        this.incrementalOptions = Collections.unmodifiableMap(incrementalOptions);
    }

    /**
     * The prior resolved input spec.
     */
    @JsonProperty("priorResolvedInputSpec")
    public ResolvedInputSpec getPriorResolvedInputSpec() {
        return priorResolvedInputSpec;
    }

    /**
     * The incremental options.
     */
    @JsonProperty("incrementalOptions")
    public Map<String, Object> getIncrementalOptions() {
        return incrementalOptions;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof IncrementalInputResolutionRequest
                        && equalTo((IncrementalInputResolutionRequest) other);
    }

    private boolean equalTo(IncrementalInputResolutionRequest other) {
        // Differing cached hashes prove inequality early; otherwise map equality compares entries
        // regardless of their insertion order.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return priorResolvedInputSpec.equals(other.priorResolvedInputSpec)
                && incrementalOptions.equals(other.incrementalOptions);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Mixes the two field hashes as 961 + 31 * specHash + optionsHash, with int overflow
            // wrapping silently.
            int hash = 1;
            hash = 31 * hash + priorResolvedInputSpec.hashCode();
            hash = 31 * hash + incrementalOptions.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    /**
     * Prints the full spec and every option key and value, which matches the Unsafe marking on the
     * class.
     */
    @Unsafe
    @Override
    public String toString() {
        return "IncrementalInputResolutionRequest{" + "priorResolvedInputSpec: " + priorResolvedInputSpec
                + ", incrementalOptions: " + incrementalOptions + "}";
    }

    /**
     * Built through the setter that copies the map, so later changes to the caller's map do not
     * reach the request.
     */
    public static IncrementalInputResolutionRequest of(
            ResolvedInputSpec priorResolvedInputSpec, Map<String, Object> incrementalOptions) {
        return builder()
                .priorResolvedInputSpec(priorResolvedInputSpec)
                .incrementalOptions(incrementalOptions)
                .build();
    }

    private static void validateFields(
            ResolvedInputSpec priorResolvedInputSpec, Map<String, Object> incrementalOptions) {
        // Stays null while every field is present; with the spec unset the exception lists
        // [priorResolvedInputSpec].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, priorResolvedInputSpec, "priorResolvedInputSpec");
        missingFields = addFieldIfMissing(missingFields, incrementalOptions, "incrementalOptions");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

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

    /**
     * @see IncrementalInputResolutionRequest
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        boolean _buildInvoked;

        private ResolvedInputSpec priorResolvedInputSpec;

        /**
         * Starts empty, so a request with no options builds without error; insertion order is kept
         * and shows up in toString.
         */
        private Map<String, Object> incrementalOptions = new LinkedHashMap<>();

        private Builder() {}

        /**
         * The options setter copies the source's map into a fresh LinkedHashMap, so editing this
         * builder afterwards never touches the source instance.
         */
        public Builder from(IncrementalInputResolutionRequest other) {
            checkNotBuilt();
            priorResolvedInputSpec(other.getPriorResolvedInputSpec());
            incrementalOptions(other.getIncrementalOptions());
            return this;
        }

        /**
         * The prior resolved input spec.
         */
        @JsonSetter("priorResolvedInputSpec")
        public Builder priorResolvedInputSpec(@Nonnull ResolvedInputSpec priorResolvedInputSpec) {
            checkNotBuilt();
            this.priorResolvedInputSpec = Preconditions.checkNotNull(
                    priorResolvedInputSpec, "priorResolvedInputSpec cannot be null");
            return this;
        }

        /**
         * The incremental options.
         */
        @JsonSetter(
                value = "incrementalOptions",
                nulls = Nulls.SKIP
        )
        public Builder incrementalOptions(@Nonnull Map<String, Object> incrementalOptions) {
            // Discards any entries collected so far in favour of a copy of the argument; with
            // Nulls.SKIP a JSON null for this property leaves the current map as it is instead of
            // reaching the null check.
            checkNotBuilt();
            this.incrementalOptions =
                    new LinkedHashMap<>(Preconditions.checkNotNull(incrementalOptions, "incrementalOptions cannot be null"));
            return this;
        }

        /**
         * Merges into the current map, so matching keys take the argument's values and new keys
         * are appended; for example {a: 1} merged with {a: 2, b: 3} gives {a: 2, b: 3}.
         */
        public Builder putAllIncrementalOptions(@Nonnull Map<String, Object> incrementalOptions) {
            checkNotBuilt();
            this.incrementalOptions.putAll(
                    Preconditions.checkNotNull(incrementalOptions, "incrementalOptions cannot be null"));
            return this;
        }

        /**
         * Not null-checked, so a null key or value is stored as given; a repeated key overwrites
         * its value but keeps its first position.
         */
        public Builder incrementalOptions(String key, Object value) {
            checkNotBuilt();
            this.incrementalOptions.put(key, value);
            return this;
        }

        @CheckReturnValue
        public IncrementalInputResolutionRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so a failed build still leaves
            // this builder unusable.
            _buildInvoked = true;
            return new IncrementalInputResolutionRequest(priorResolvedInputSpec, incrementalOptions);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
