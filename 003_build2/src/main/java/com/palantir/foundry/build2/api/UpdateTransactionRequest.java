/*
 * Holds an immutable request that pairs a required OutputSpec with a set of OutputProvenance
 * entries. It is built through the nested Builder, either directly or by Jackson through the
 * @JsonDeserialize annotation. The builder must be given an outputSpec before build, because
 * validation rejects a null one, while provenance starts as an empty set and may be left
 * untouched. Every builder method fails once build has run. Equality compares both fields, and the
 * hash, cached after first use, combines them in field order.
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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = UpdateTransactionRequest.Builder.class)
public final class UpdateTransactionRequest {
    private final OutputSpec outputSpec;

    private final Set<OutputProvenance> provenance;

    private int memoizedHashCode;

    private UpdateTransactionRequest(OutputSpec outputSpec, Set<OutputProvenance> provenance) {
        validateFields(outputSpec, provenance);

        this.outputSpec = outputSpec;
        // Only the set is wrapped read-only; outputSpec is stored exactly as passed.
        this.provenance = Collections.unmodifiableSet(provenance);
    }

    @JsonProperty("outputSpec")
    public OutputSpec getOutputSpec() {
        return outputSpec;
    }

    @JsonProperty("provenance")
    public Set<OutputProvenance> getProvenance() {
        return provenance;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof UpdateTransactionRequest && equalTo((UpdateTransactionRequest) other));
    }

    private boolean equalTo(UpdateTransactionRequest other) {
        // When both cached hashes exist and differ, the requests cannot be equal, so neither field
        // is compared.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return outputSpec.equals(other.outputSpec) && provenance.equals(other.provenance);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the two hashes as 31 * (31 * 1 + outputSpec hash) + provenance hash; for
            // example, hashes 5 and 7 give 31 * 36 + 7 = 1123. A combined result of zero is not
            // kept and is recomputed on each call.
            result = 1;
            result = 31 * result + outputSpec.hashCode();
            result = 31 * result + provenance.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "UpdateTransactionRequest{" + "outputSpec: " + outputSpec + ", provenance: " + provenance + '}';
    }

    public static UpdateTransactionRequest of(OutputSpec outputSpec, Set<OutputProvenance> provenance) {
        return builder().outputSpec(outputSpec).provenance(provenance).build();
    }

    /**
     * Checks both fields before throwing so the exception names every missing one; for example, a
     * builder never given an outputSpec fails with missingFields [outputSpec].
     */
    private static void validateFields(OutputSpec outputSpec, Set<OutputProvenance> provenance) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, outputSpec, "outputSpec");
        missingFields = addFieldIfMissing(missingFields, provenance, "provenance");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the two fields checked above, the most that can be missing at once.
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
         * Stays null until a setter runs; if it is left null, build throws the missing-field
         * exception.
         */
        private OutputSpec outputSpec;

        private Set<OutputProvenance> provenance = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(UpdateTransactionRequest other) {
            checkNotBuilt();
            outputSpec(other.getOutputSpec());
            provenance(other.getProvenance());
            return this;
        }

        /**
         * Unlike provenance, this setter has no Nulls.SKIP, and a null argument fails here through
         * checkNotNull instead of later in build.
         */
        @JsonSetter("outputSpec")
        public Builder outputSpec(@Nonnull OutputSpec outputSpec) {
            checkNotBuilt();
            this.outputSpec = Preconditions.checkNotNull(outputSpec, "outputSpec cannot be null");
            return this;
        }

        /**
         * A JSON null keeps the current set; otherwise the argument replaces every provenance
         * entry added earlier.
         */
        @JsonSetter(
                value = "provenance",
                nulls = Nulls.SKIP)
        public Builder provenance(@Nonnull Iterable<OutputProvenance> provenance) {
            checkNotBuilt();
            this.provenance =
                    ConjureCollections.newSet(Preconditions.checkNotNull(provenance, "provenance cannot be null"));
            return this;
        }

        /**
         * Merges into the current set rather than replacing it; entries already present are not
         * duplicated.
         */
        public Builder addAllProvenance(@Nonnull Iterable<OutputProvenance> provenance) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.provenance, Preconditions.checkNotNull(provenance, "provenance cannot be null"));
            return this;
        }

        /**
         * Adds one entry to the current set; a duplicate leaves the set unchanged.
         */
        public Builder provenance(OutputProvenance provenance) {
            checkNotBuilt();
            this.provenance.add(provenance);
            return this;
        }

        @CheckReturnValue
        public UpdateTransactionRequest build() {
            checkNotBuilt();
            // Marked built before construction, so a build that throws still blocks any further
            // use of this builder.
            _buildInvoked = true;
            return new UpdateTransactionRequest(outputSpec, provenance);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
