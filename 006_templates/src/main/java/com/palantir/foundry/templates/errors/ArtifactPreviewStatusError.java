/*
 * Error payload pairing an analysis's ResourceIdentifier with an ArtifactStatus, and neither may
 * be absent. Construction goes through a staged builder that Jackson also uses: analysisRid first,
 * then artifactStatus, then build(). Null arguments fail in the setters, and fields never set fail
 * in the constructor with every missing name listed. The built value is immutable, compares both
 * fields, and caches its hash once computed.
 */
package com.palantir.foundry.templates.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.templates.api.ArtifactStatus;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = ArtifactPreviewStatusError.DefaultBuilder.class)
public final class ArtifactPreviewStatusError {
    private final ResourceIdentifier analysisRid;

    private final ArtifactStatus artifactStatus;

    /**
     * 0 marks the hash as not yet computed. A genuine hash of 0 is recomputed each time.
     */
    private int memoizedHashCode;

    /**
     * Called only from build(). A null here means a setter was never called, for example JSON
     * lacking that property.
     */
    private ArtifactPreviewStatusError(ResourceIdentifier analysisRid, ArtifactStatus artifactStatus) {
        validateFields(analysisRid, artifactStatus);
        this.analysisRid = analysisRid;
        this.artifactStatus = artifactStatus;
    }

    @JsonProperty("analysisRid")
    @Safe
    public ResourceIdentifier getAnalysisRid() {
        return analysisRid;
    }

    @JsonProperty("artifactStatus")
    public ArtifactStatus getArtifactStatus() {
        return artifactStatus;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ArtifactPreviewStatusError && equalTo((ArtifactPreviewStatusError) other));
    }

    /**
     * Differing cached hashes already prove inequality. If either side has not cached its hash
     * yet, the two fields are compared instead.
     */
    private boolean equalTo(ArtifactPreviewStatusError other) {
        // Avoid slow equality checks
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return analysisRid.equals(other.analysisRid) && artifactStatus.equals(other.artifactStatus);
    }

    @Override
    public int hashCode() {
        // Example: field hashes 2 and 3 give 31 * (31 * 1 + 2) + 3 = 1026, stored for later calls.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + analysisRid.hashCode();
            hash = 31 * hash + artifactStatus.hashCode();
            result = hash;
            memoizedHashCode = hash;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ArtifactPreviewStatusError{"
                + "analysisRid: " + analysisRid
                + ", artifactStatus: " + artifactStatus + "}";
    }

    /**
     * Runs the full staged chain, so a null argument fails in its setter before build() is called.
     */
    public static ArtifactPreviewStatusError of(
            @Safe ResourceIdentifier analysisRid,
            ArtifactStatus artifactStatus) {
        return builder()
                .analysisRid(analysisRid)
                .artifactStatus(artifactStatus)
                .build();
    }

    /**
     * Checks run in field order, so when nothing was set missingFields is [analysisRid,
     * artifactStatus].
     */
    private static void validateFields(ResourceIdentifier analysisRid, ArtifactStatus artifactStatus) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, analysisRid, "analysisRid");
        missingFields = addFieldIfMissing(missingFields, artifactStatus, "artifactStatus");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list only when the first missing field appears, sized for both fields. A null
     * return means nothing is missing.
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

    /**
     * Exposing only the first stage makes callers set analysisRid, then artifactStatus, before
     * build() is reachable.
     */
    public static AnalysisRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface AnalysisRidStageBuilder {
        ArtifactStatusStageBuilder analysisRid(@Nonnull @Safe ResourceIdentifier analysisRid);
        Builder from(ArtifactPreviewStatusError other);
    }

    public interface ArtifactStatusStageBuilder {
        Completed_StageBuilder artifactStatus(@Nonnull ArtifactStatus artifactStatus);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ArtifactPreviewStatusError build();
    }

    /**
     * Returns Builder from every stage so one DefaultBuilder object can serve all stages. from()
     * skips to it, since it fills both fields.
     */
    public interface Builder extends AnalysisRidStageBuilder, ArtifactStatusStageBuilder, Completed_StageBuilder {
        @Override
        Builder analysisRid(@Nonnull @Safe ResourceIdentifier analysisRid);
        @Override
        Builder from(ArtifactPreviewStatusError other);
        @Override
        Builder artifactStatus(@Nonnull ArtifactStatus artifactStatus);
        @Override
        @CheckReturnValue
        ArtifactPreviewStatusError build();
    }

    /**
     * Single-use builder, with both fields null until their setters run. JSON properties it does
     * not know are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements AnalysisRidStageBuilder, ArtifactStatusStageBuilder, Builder {
        @Safe
        private ResourceIdentifier analysisRid;

        private ArtifactStatus artifactStatus;

        /**
         * Becomes true on the first build(). Any later setter or build() call then fails its state
         * check.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(ArtifactPreviewStatusError other) {
            checkNotBuilt();
            analysisRid(other.getAnalysisRid());
            artifactStatus(other.getArtifactStatus());
            return this;
        }

        @Override
        @JsonSetter("analysisRid")
        public Builder analysisRid(@Nonnull @Safe ResourceIdentifier analysisRid) {
            checkNotBuilt();
            // Rejects null at once with a named message, so the failure points at this call and
            // not at build().
            this.analysisRid = Preconditions.checkNotNull(analysisRid, "analysisRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("artifactStatus")
        public Builder artifactStatus(@Nonnull ArtifactStatus artifactStatus) {
            checkNotBuilt();
            this.artifactStatus = Preconditions.checkNotNull(artifactStatus, "artifactStatus cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public ArtifactPreviewStatusError build() {
            // The flag is set before the constructor's validation, so even a failed build leaves
            // this builder spent and a new one is needed.
            checkNotBuilt();
            _buildInvoked = true;
            return new ArtifactPreviewStatusError(this.analysisRid, this.artifactStatus);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
