/*
 * Holds an immutable request value made of an output spec, a set of output provenance entries and
 * an optional incremental resolution request, mapped to and from JSON through Jackson via the
 * nested Builder. build() passes the builder's fields to the private constructor, which runs
 * validateFields to reject null fields and wraps the set as a read-only view. The static of() is a
 * shortcut that fills all three fields through the builder. Equality and the lazily cached hash
 * cover all three fields.
 */
package com.palantir.foundry.build2.api;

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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetOrStartTransactionRequest.Builder.class)
public final class GetOrStartTransactionRequest {
    private final OutputSpec outputSpec;

    private final Set<OutputProvenance> provenance;

    private final Optional<IncrementalOutputResolutionRequest> incrementalResolutionRequest;

    /**
     * Cached hash, with 0 as the not-yet-computed marker. equalTo reads it only to rule out
     * equality early when both sides have cached different hashes.
     */
    private int memoizedHashCode;

    private GetOrStartTransactionRequest(
            OutputSpec outputSpec,
            Set<OutputProvenance> provenance,
            Optional<IncrementalOutputResolutionRequest> incrementalResolutionRequest) {
        validateFields(outputSpec, provenance, incrementalResolutionRequest);
        this.outputSpec = outputSpec;
        // A read-only view over the builder's set rather than a copy. The builder blocks all
        // further calls after build(), so the set does not change under the built value.
        this.provenance = Collections.unmodifiableSet(provenance);
        this.incrementalResolutionRequest = incrementalResolutionRequest;
    }

    @JsonProperty("outputSpec")
    public OutputSpec getOutputSpec() {
        return outputSpec;
    }

    @JsonProperty("provenance")
    public Set<OutputProvenance> getProvenance() {
        return provenance;
    }

    @JsonProperty("incrementalResolutionRequest")
    public Optional<IncrementalOutputResolutionRequest> getIncrementalResolutionRequest() {
        return incrementalResolutionRequest;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || ((other instanceof GetOrStartTransactionRequest)
                        && equalTo((GetOrStartTransactionRequest) other));
    }

    private boolean equalTo(GetOrStartTransactionRequest other) {
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return outputSpec.equals(other.outputSpec)
                && provenance.equals(other.provenance)
                && incrementalResolutionRequest.equals(other.incrementalResolutionRequest);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            // Combines the field hashes in field order as h = 31 * h + fieldHash, starting from 1.
            // For example, field hashes 5, 0, 2 give 36, 1116 and then 34598; int overflow wraps
            // silently.
            h = 31 * h + outputSpec.hashCode();
            h = 31 * h + provenance.hashCode();
            h = 31 * h + incrementalResolutionRequest.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetOrStartTransactionRequest{outputSpec: " + outputSpec + ", provenance: " + provenance
                + ", incrementalResolutionRequest: " + incrementalResolutionRequest + "}";
    }

    /**
     * Needs all three arguments non-null. The builder setters check outputSpec and provenance, and
     * Optional.of throws NullPointerException on a null incrementalResolutionRequest. Use the
     * builder to leave that field empty.
     */
    public static GetOrStartTransactionRequest of(
            OutputSpec outputSpec,
            Set<OutputProvenance> provenance,
            IncrementalOutputResolutionRequest incrementalResolutionRequest) {
        return builder()
                .outputSpec(outputSpec)
                .provenance(provenance)
                .incrementalResolutionRequest(Optional.of(incrementalResolutionRequest))
                .build();
    }

    private static void validateFields(
            OutputSpec outputSpec,
            Set<OutputProvenance> provenance,
            Optional<IncrementalOutputResolutionRequest> incrementalResolutionRequest) {
        // Only outputSpec starts null in the builder, so in practice this fails when outputSpec
        // was never set. The exception lists the null fields in check order, for example
        // [outputSpec].
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, outputSpec, "outputSpec");
        missingFields = addFieldIfMissing(missingFields, provenance, "provenance");
        missingFields = addFieldIfMissing(missingFields, incrementalResolutionRequest, "incrementalResolutionRequest");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(
            java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the three fields this class checks; the list is created only when the
                // first null is found.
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
        private OutputSpec outputSpec;

        /**
         * Starts as an empty set, so provenance may be omitted from the builder or from JSON.
         */
        private Set<OutputProvenance> provenance = ConjureCollections.newSet();

        private Optional<IncrementalOutputResolutionRequest> incrementalResolutionRequest = Optional.empty();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Re-applies every field of other through the setters, so the provenance entries are
         * copied into a new set owned by this builder.
         */
        public Builder from(GetOrStartTransactionRequest other) {
            checkNotBuilt();
            outputSpec(other.getOutputSpec());
            provenance(other.getProvenance());
            incrementalResolutionRequest(other.getIncrementalResolutionRequest());
            return this;
        }

        @JsonSetter(value = "outputSpec")
        public Builder outputSpec(@Nonnull OutputSpec outputSpec) {
            checkNotBuilt();
            this.outputSpec = Preconditions.checkNotNull(outputSpec, "outputSpec cannot be null");
            return this;
        }

        /**
         * Replaces the current set with a new one built from the iterable; because it is a Set,
         * equal entries collapse to one. A JSON null is skipped and leaves the current set.
         */
        @JsonSetter(
                value = "provenance",
                nulls = Nulls.SKIP)
        public Builder provenance(@Nonnull Iterable<OutputProvenance> provenance) {
            checkNotBuilt();
            this.provenance = ConjureCollections.newSet(Preconditions.checkNotNull(provenance, "provenance cannot be null"));
            return this;
        }

        /**
         * Adds to the current set rather than replacing it.
         */
        public Builder addAllProvenance(@Nonnull Iterable<OutputProvenance> provenance) {
            checkNotBuilt();
            ConjureCollections.addAll(this.provenance, Preconditions.checkNotNull(provenance, "provenance cannot be null"));
            return this;
        }

        /**
         * Adds one entry to the current set; an entry equal to one already present adds nothing.
         */
        public Builder provenance(OutputProvenance provenance) {
            checkNotBuilt();
            this.provenance.add(provenance);
            return this;
        }

        /**
         * A JSON null is skipped, leaving Optional.empty(). Passing Optional.empty() here clears a
         * value set earlier.
         */
        @JsonSetter(
                value = "incrementalResolutionRequest",
                nulls = Nulls.SKIP)
        public Builder incrementalResolutionRequest(
                @Nonnull Optional<IncrementalOutputResolutionRequest> incrementalResolutionRequest) {
            checkNotBuilt();
            this.incrementalResolutionRequest =
                    Preconditions.checkNotNull(incrementalResolutionRequest, "incrementalResolutionRequest cannot be null");
            return this;
        }

        public Builder incrementalResolutionRequest(@Nonnull IncrementalOutputResolutionRequest incrementalResolutionRequest) {
            checkNotBuilt();
            this.incrementalResolutionRequest =
                    Optional.of(Preconditions.checkNotNull(incrementalResolutionRequest, "incrementalResolutionRequest cannot be null"));
            return this;
        }

        @CheckReturnValue
        public GetOrStartTransactionRequest build() {
            // Checks first, then sets the flag, so a second build() throws rather than returning
            // another value that shares the same set.
            checkNotBuilt();
            _buildInvoked = true;
            return new GetOrStartTransactionRequest(outputSpec, provenance, incrementalResolutionRequest);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
