/*
 * Error payload pairing an analysis's ResourceIdentifier with the ArtifactIssue found for it, and
 * both are required. A staged builder, also used by Jackson, forces analysisRid, then
 * artifactIssue, then build(). The setters reject null immediately, and the constructor rejects
 * any field that was never set. Instances are immutable, with equality over both fields and a hash
 * cached on first use.
 */
package com.palantir.foundry.templates.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.templates.api.ArtifactIssue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = ArtifactIssueError.DefaultBuilder.class)
public final class ArtifactIssueError {
    private final ResourceIdentifier analysisRid;

    private final ArtifactIssue artifactIssue;

    /**
     * 0 means not yet computed. A real hash of 0 is simply recomputed on each call.
     */
    private int memoizedHashCode;

    /**
     * Reached only through build(). A field is null here only if its setter was never called, as
     * with JSON that lacks the property, and then all missing names are reported together.
     */
    private ArtifactIssueError(ResourceIdentifier analysisRid, ArtifactIssue artifactIssue) {
        validateFields(analysisRid, artifactIssue);
        this.analysisRid = analysisRid;
        this.artifactIssue = artifactIssue;
    }

    @JsonProperty("analysisRid")
    @Safe
    public ResourceIdentifier getAnalysisRid() {
        return analysisRid;
    }

    @JsonProperty("artifactIssue")
    public ArtifactIssue getArtifactIssue() {
        return artifactIssue;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ArtifactIssueError && equalTo((ArtifactIssueError) other));
    }

    /**
     * Unequal cached hashes rule out equality, because equal values share a hash. If either hash
     * is still 0, the fields decide.
     */
    private boolean equalTo(ArtifactIssueError other) {
        // Avoid slow equality checks
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return analysisRid.equals(other.analysisRid) && artifactIssue.equals(other.artifactIssue);
    }

    @Override
    public int hashCode() {
        // Example: field hashes 5 and 7 give 31 * (31 * 1 + 5) + 7 = 1123.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + analysisRid.hashCode();
            hash = 31 * hash + artifactIssue.hashCode();
            result = hash;
            memoizedHashCode = hash;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ArtifactIssueError{"
                + "analysisRid: " + analysisRid
                + ", artifactIssue: " + artifactIssue + "}";
    }

    /**
     * Each argument passes through its null-checking setter, so a null fails before build() is
     * reached.
     */
    public static ArtifactIssueError of(
            @Safe ResourceIdentifier analysisRid,
            ArtifactIssue artifactIssue) {
        return builder()
                .analysisRid(analysisRid)
                .artifactIssue(artifactIssue)
                .build();
    }

    /**
     * Fields are checked in declaration order, so when both are absent missingFields is
     * [analysisRid, artifactIssue].
     */
    private static void validateFields(ResourceIdentifier analysisRid, ArtifactIssue artifactIssue) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, analysisRid, "analysisRid");
        missingFields = addFieldIfMissing(missingFields, artifactIssue, "artifactIssue");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only at the first null value, with room for both fields. A null result
     * means every field is present.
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
     * Only the first stage is exposed, so the types enforce the order analysisRid, artifactIssue,
     * build.
     */
    public static AnalysisRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface AnalysisRidStageBuilder {
        ArtifactIssueStageBuilder analysisRid(@Nonnull @Safe ResourceIdentifier analysisRid);
        Builder from(ArtifactIssueError other);
    }

    public interface ArtifactIssueStageBuilder {
        Completed_StageBuilder artifactIssue(@Nonnull ArtifactIssue artifactIssue);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ArtifactIssueError build();
    }

    /**
     * Narrows every stage's return type to Builder so DefaultBuilder can return itself from each
     * step. from() yields this type directly, since it sets both fields.
     */
    public interface Builder extends AnalysisRidStageBuilder, ArtifactIssueStageBuilder, Completed_StageBuilder {
        @Override
        Builder analysisRid(@Nonnull @Safe ResourceIdentifier analysisRid);
        @Override
        Builder from(ArtifactIssueError other);
        @Override
        Builder artifactIssue(@Nonnull ArtifactIssue artifactIssue);
        @Override
        @CheckReturnValue
        ArtifactIssueError build();
    }

    /**
     * Single-use builder whose fields stay null until set. Unknown JSON properties are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements AnalysisRidStageBuilder, ArtifactIssueStageBuilder, Builder {
        @Safe
        private ResourceIdentifier analysisRid;

        private ArtifactIssue artifactIssue;

        /**
         * Set by the first build(). Every setter and build() check it and fail after that.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(ArtifactIssueError other) {
            checkNotBuilt();
            analysisRid(other.getAnalysisRid());
            artifactIssue(other.getArtifactIssue());
            return this;
        }

        @Override
        @JsonSetter("analysisRid")
        public Builder analysisRid(@Nonnull @Safe ResourceIdentifier analysisRid) {
            checkNotBuilt();
            // A null fails here immediately, with this message, instead of later in the
            // constructor.
            this.analysisRid = Preconditions.checkNotNull(analysisRid, "analysisRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("artifactIssue")
        public Builder artifactIssue(@Nonnull ArtifactIssue artifactIssue) {
            checkNotBuilt();
            this.artifactIssue = Preconditions.checkNotNull(artifactIssue, "artifactIssue cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public ArtifactIssueError build() {
            // The flag is set before the constructor validates, so a build that throws still uses
            // up this builder.
            checkNotBuilt();
            _buildInvoked = true;
            return new ArtifactIssueError(this.analysisRid, this.artifactIssue);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
