/*
 * Holds an immutable request value naming one build, by resource identifier, whose jobs are to be
 * cancelled, created through a single-use builder that Jackson also deserializes into. The builder
 * holds the identifier, starting as null, and build() passes it to the private constructor, which
 * throws if it was never set. Equality and hash delegate to that identifier, with no cached hash.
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
@JsonDeserialize(builder = CancelJobsInBuildInput.Builder.class)
public final class CancelJobsInBuildInput {
    /**
     * Never null after construction, because validation runs before the assignment.
     */
    private final ResourceIdentifier buildRid;

    private CancelJobsInBuildInput(ResourceIdentifier buildRid) {
        validateFields(buildRid);

        this.buildRid = buildRid;
    }

    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CancelJobsInBuildInput && equalTo((CancelJobsInBuildInput) other));
    }

    private boolean equalTo(CancelJobsInBuildInput other) {

        // Compares only the build identifier; no cached hash is involved.
        return buildRid.equals(other.buildRid);
    }

    @Override
    public int hashCode() {
        return buildRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        // Marked @Safe, so under the logsafe convention the string, including the identifier, is
        // treated as loggable.
        return "CancelJobsInBuildInput{"
                + "buildRid: " + buildRid
                + "}";
    }

    public static CancelJobsInBuildInput of(@Safe ResourceIdentifier buildRid) {
        // A null argument is rejected by the builder setter's not-null check before build() runs.
        return builder().buildRid(buildRid).build();
    }

    /**
     * Throws SafeIllegalArgumentException listing ["buildRid"] when the identifier is null, as
     * happens with builder().build() and no setter call.
     */
    private static void validateFields(ResourceIdentifier buildRid) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list only when the field is null, so callers test the result against null.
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set at the start of build(). Afterwards the setter, from() and build() all fail the
         * state check.
         */
        boolean _buildInvoked;

        /**
         * Stays null until a setter call, and that null is how a missing identifier is detected.
         */
        @Safe
        private ResourceIdentifier buildRid;

        private Builder() {}

        public Builder from(CancelJobsInBuildInput other) {
            checkNotBuilt();
            // Routes the other instance's identifier through the null-checking setter.
            buildRid(other.getBuildRid());
            return this;
        }

        @JsonSetter(value = "buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            // A JSON null reaches this setter and fails the not-null check. Calling it again
            // replaces the earlier identifier.
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public CancelJobsInBuildInput build() {
            checkNotBuilt();
            // Marked before the constructor validates, so a build that fails cannot be retried
            // with the same builder.
            _buildInvoked = true;
            return new CancelJobsInBuildInput(buildRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
