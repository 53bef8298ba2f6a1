/*
 * Immutable pair of two required resource identifiers, a build rid and a build group rid, both
 * marked Safe for logging. It is built through the nested Builder, the of() shortcut, or Jackson
 * via JsonDeserialize. All paths end in the private constructor, which rejects a null field.
 * equals and hashCode cover both fields, with the hash cached after the first computation.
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

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Marked Safe as a whole, so under logsafe the value and its toString output count as loggable.
 */
@Safe
@JsonDeserialize(builder = SubmitBuildResult.Builder.class)
public final class SubmitBuildResult {

    private final com.palantir.ri.ResourceIdentifier buildRid;

    private final com.palantir.ri.ResourceIdentifier buildGroupRid;

    // Cached hash code; 0 means not yet computed
    private int memoizedHashCode;

    /**
     * Both fields are required and neither has a default. A null in either field reaches this
     * point only when build() is called before its setter.
     */
    private SubmitBuildResult(
            com.palantir.ri.ResourceIdentifier buildRid,
            com.palantir.ri.ResourceIdentifier buildGroupRid) {
        this.validateFields(
                buildRid,
                buildGroupRid);
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
    }

    @JsonProperty("buildRid")
    @Safe
    public com.palantir.ri.ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("buildGroupRid")
    @Safe
    public com.palantir.ri.ResourceIdentifier getBuildGroupRid() {
        return buildGroupRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof SubmitBuildResult && this.equalTo((SubmitBuildResult) other));
    }

    /**
     * Cached hashes that are both computed and different prove inequality without comparing
     * fields. A 0 on either side means uncomputed, so the full comparison runs.
     */
    private boolean equalTo(SubmitBuildResult other) {
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildRid.equals(other.buildRid)
                && buildGroupRid.equals(other.buildGroupRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Worked example: if buildRid hashes to 2 and buildGroupRid to 5, the result is 31 * (31 *
        // 1 + 2) + 5 = 1028. A real hash of 0 is never cached and is recomputed each call.
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + buildGroupRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "SubmitBuildResult{buildRid: " + buildRid + ", buildGroupRid: " + buildGroupRid + "}";
    }

    /**
     * Goes through the builder, so a null argument fails in that field's setter with a message
     * naming the field, before validateFields is reached.
     */
    public static SubmitBuildResult of(
            @Safe com.palantir.ri.ResourceIdentifier buildRid,
            @Safe com.palantir.ri.ResourceIdentifier buildGroupRid) {
        return builder()
                .buildRid(buildRid)
                .buildGroupRid(buildGroupRid)
                .build();
    }

    /**
     * Gathers both field names before throwing, so when neither setter was called the exception
     * lists [buildRid, buildGroupRid].
     */
    private static void validateFields(
            com.palantir.ri.ResourceIdentifier buildRid,
            com.palantir.ri.ResourceIdentifier buildGroupRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only at the first null field, with capacity 2 for the two fields. The
     * caller must keep the returned reference.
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

    /**
     * Both fields start null and have no default. Unknown JSON keys are ignored, and a JSON null
     * for either field fails in its setter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private @Safe com.palantir.ri.ResourceIdentifier buildRid;

        private @Safe com.palantir.ri.ResourceIdentifier buildGroupRid;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies both identifiers through the checked setters, overwriting any values already set.
         */
        public Builder from(SubmitBuildResult other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            buildGroupRid(other.getBuildGroupRid());
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe com.palantir.ri.ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @JsonSetter("buildGroupRid")
        public Builder buildGroupRid(@Nonnull @Safe com.palantir.ri.ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        /**
         * The flag is set before construction, so a builder whose build() threw for a missing
         * field cannot be reused. Start a new one instead.
         */
        @CheckReturnValue
        public SubmitBuildResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new SubmitBuildResult(
                    buildRid,
                    buildGroupRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
