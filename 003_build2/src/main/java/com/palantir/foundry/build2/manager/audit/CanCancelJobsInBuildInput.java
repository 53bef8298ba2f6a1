/*
 * Carries one build resource identifier as the request to check whether jobs in that build may be
 * cancelled, and is read from JSON through its nested builder. Callers set buildRid on the
 * builder, and build() passes it to the private constructor, which rejects a missing value and
 * stores it in a final field. Each builder yields at most one object: every setter and build()
 * check a flag that build() sets.
 */
package com.palantir.foundry.build2.manager.audit;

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
@JsonDeserialize(builder = CanCancelJobsInBuildInput.Builder.class)
public final class CanCancelJobsInBuildInput {
    /**
     * Never null once constructed, because validateFields throws before this field is assigned.
     */
    private final ResourceIdentifier buildRid;

    private CanCancelJobsInBuildInput(ResourceIdentifier buildRid) {
        // The only way a null arrives here is build() on a builder whose setter was never called;
        // this then throws SafeIllegalArgumentException with missingFields ["buildRid"].
        validateFields(buildRid);
        this.buildRid = buildRid;
    }

    @JsonProperty("buildRid")
    public @Safe ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CanCancelJobsInBuildInput && equalTo((CanCancelJobsInBuildInput) other));
    }

    private boolean equalTo(CanCancelJobsInBuildInput other) {
        // Equality and hashCode both use only buildRid, so two inputs naming the same build match
        // and can be used as map keys.
        return buildRid.equals(other.buildRid);
    }

    @Override
    public int hashCode() {
        return buildRid.hashCode();
    }

    @Override
    public @Safe String toString() {
        return "CanCancelJobsInBuildInput{buildRid: " + buildRid + "}";
    }

    /**
     * Shortcut for builder().buildRid(x).build(); a null argument is rejected by the builder's
     * setter before the constructor's missing-field check.
     */
    public static CanCancelJobsInBuildInput of(@Safe ResourceIdentifier buildRid) {
        return builder().buildRid(buildRid).build();
    }

    private static void validateFields(ResourceIdentifier buildRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only when a field is missing, so the usual path allocates nothing; a
     * null return means every field is present, and validateFields treats that as success.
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

    /**
     * Unknown JSON properties are skipped instead of failing deserialization, so a payload with
     * extra fields still produces a valid input.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier buildRid;

        /**
         * Once build() sets this flag, every mutator and any further build() fail in
         * checkNotBuilt's checkState.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(CanCancelJobsInBuildInput other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public CanCancelJobsInBuildInput build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so a build() that throws for a
            // missing buildRid still leaves this builder unusable.
            _buildInvoked = true;
            return new CanCancelJobsInBuildInput(buildRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
