/*
 * Immutable request value wrapping one required dataset identifier, created through of(), the
 * nested single-use Builder, or Jackson deserialization via that builder. build() passes the
 * identifier to the private constructor, which throws, naming datasetRid, when it was never set.
 * Equality and hashing delegate directly to the identifier, with no cached hash.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(
        builder = GetJobSpecsForDatasetInput.Builder.class)
public final class GetJobSpecsForDatasetInput {
    private final @Safe ResourceIdentifier datasetRid;

    private GetJobSpecsForDatasetInput(@Safe ResourceIdentifier datasetRid) {
        // The builder setter already refuses null, so this catches only a build() without a
        // datasetRid. For example, builder().build() throws with missingFields [datasetRid].
        validateFields(datasetRid);
        this.datasetRid = datasetRid;
    }

    @JsonProperty("datasetRid")
    public @Safe ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || (other instanceof GetJobSpecsForDatasetInput
                        && equalTo((GetJobSpecsForDatasetInput) other));
    }

    private boolean equalTo(GetJobSpecsForDatasetInput other) {
        return datasetRid.equals(other.datasetRid);
    }

    @java.lang.Override
    public int hashCode() {
        // Nothing is cached here; each call asks the identifier for its hash.
        return datasetRid.hashCode();
    }

    @Safe
    @java.lang.Override
    public String toString() {
        return "GetJobSpecsForDatasetInput{"
                + "datasetRid: " + datasetRid
                + "}";
    }

    /**
     * Goes through the builder, so a null identifier is rejected by the setter before validation
     * runs.
     */
    public static GetJobSpecsForDatasetInput of(@Safe ResourceIdentifier datasetRid) {
        return builder()
                .datasetRid(datasetRid)
                .build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier datasetRid;

        /**
         * Set once build() runs; later setter or build calls fail the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetJobSpecsForDatasetInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public GetJobSpecsForDatasetInput build() {
            checkNotBuilt();
            // Set before construction, so a build that fails validation still leaves this builder
            // spent.
            _buildInvoked = true;
            return new GetJobSpecsForDatasetInput(datasetRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

    private static void validateFields(ResourceIdentifier datasetRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list stays null when the identifier is present, which validateFields treats as nothing
     * missing.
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
}
