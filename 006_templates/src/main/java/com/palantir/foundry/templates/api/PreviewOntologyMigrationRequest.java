/*
 * Holds the source ontology, target ontology and template instance identifiers for an ontology
 * migration preview, with all three required. builder() returns a staged interface chain that
 * accepts the source, then the target, then the template instance, and only then exposes build(),
 * so code using it cannot skip a field. Each stage is implemented by one DefaultBuilder, which
 * Jackson also uses for JSON, where fields may come in any order. build() passes the fields to the
 * private constructor, which rejects any that are null, and the combined hash is cached after
 * first use.
 */
package com.palantir.foundry.templates.api;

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
 * Jackson calls DefaultBuilder's setters directly, bypassing the stage order; fields absent from
 * the JSON stay null until build() reports them.
 */
@Safe
@JsonDeserialize(
        builder = PreviewOntologyMigrationRequest.DefaultBuilder.class)
public final class PreviewOntologyMigrationRequest {
    private final OntologyRid sourceOntologyRid;

    private final OntologyRid targetOntologyRid;

    private final TemplateInstanceRid templateInstanceRid;

    /**
     * Zero means the hash has not been computed; a real hash of zero is simply recomputed on each
     * call.
     */
    private int memoizedHashCode;

    private PreviewOntologyMigrationRequest(
            OntologyRid sourceOntologyRid,
            OntologyRid targetOntologyRid,
            TemplateInstanceRid templateInstanceRid) {
        validateFields(sourceOntologyRid, targetOntologyRid, templateInstanceRid);
        this.sourceOntologyRid = sourceOntologyRid;
        this.targetOntologyRid = targetOntologyRid;
        this.templateInstanceRid = templateInstanceRid;
    }

    @JsonProperty("sourceOntologyRid")
    public OntologyRid getSourceOntologyRid() {
        return this.sourceOntologyRid;
    }

    @JsonProperty("targetOntologyRid")
    public OntologyRid getTargetOntologyRid() {
        return this.targetOntologyRid;
    }

    @JsonProperty("templateInstanceRid")
    public TemplateInstanceRid getTemplateInstanceRid() {
        return this.templateInstanceRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PreviewOntologyMigrationRequest
                && equalTo((PreviewOntologyMigrationRequest) other));
    }

    private boolean equalTo(PreviewOntologyMigrationRequest other) {
        // Two nonzero cached hashes that differ prove inequality without comparing the three
        // fields.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return sourceOntologyRid.equals(other.sourceOntologyRid)
                && targetOntologyRid.equals(other.targetOntologyRid)
                && templateInstanceRid.equals(other.templateInstanceRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the three field hashes with multiplier 31; for field hashes 1, 2 and 3 this
            // gives 31*1+1=32, then 31*32+2=994, then 31*994+3=30817.
            int hash = 1;
            hash = 31 * hash + sourceOntologyRid.hashCode();
            hash = 31 * hash + targetOntologyRid.hashCode();
            hash = 31 * hash + templateInstanceRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "PreviewOntologyMigrationRequest{"
                + "sourceOntologyRid: " + sourceOntologyRid
                + ", targetOntologyRid: " + targetOntologyRid
                + ", templateInstanceRid: " + templateInstanceRid
                + "}";
    }

    /**
     * Walks the stages in their required order, so a null argument throws at the first setter it
     * reaches.
     */
    public static PreviewOntologyMigrationRequest of(
            OntologyRid sourceOntologyRid,
            OntologyRid targetOntologyRid,
            TemplateInstanceRid templateInstanceRid) {
        return builder()
                .sourceOntologyRid(sourceOntologyRid)
                .targetOntologyRid(targetOntologyRid)
                .templateInstanceRid(templateInstanceRid)
                .build();
    }

    private static void validateFields(
            OntologyRid sourceOntologyRid,
            OntologyRid targetOntologyRid,
            TemplateInstanceRid templateInstanceRid) {
        List<String> missingFields = null;
        // Each missing field appends its name in order; JSON carrying only sourceOntologyRid ends
        // with missingFields = [targetOntologyRid, templateInstanceRid].
        missingFields = addFieldIfMissing(missingFields, sourceOntologyRid, "sourceOntologyRid");
        missingFields = addFieldIfMissing(missingFields, targetOntologyRid, "targetOntologyRid");
        missingFields = addFieldIfMissing(missingFields, templateInstanceRid, "templateInstanceRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity three matches the number of required fields, the most that can be
                // missing.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * The returned object is a DefaultBuilder, but typed as the first stage so the caller must set
     * sourceOntologyRid next.
     */
    public static SourceOntologyRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface SourceOntologyRidStageBuilder {
        TargetOntologyRidStageBuilder sourceOntologyRid(@Nonnull OntologyRid sourceOntologyRid);

        /**
         * Returns the full Builder, since copying from an existing request sets all three fields
         * and can go straight to build().
         */
        Builder from(PreviewOntologyMigrationRequest other);
    }

    public interface TargetOntologyRidStageBuilder {
        TemplateInstanceRidStageBuilder targetOntologyRid(@Nonnull OntologyRid targetOntologyRid);
    }

    public interface TemplateInstanceRidStageBuilder {
        Completed_StageBuilder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        PreviewOntologyMigrationRequest build();
    }

    /**
     * Combines every stage and narrows each return type to Builder, so DefaultBuilder can serve
     * each stage by returning itself.
     */
    public interface Builder extends SourceOntologyRidStageBuilder, TargetOntologyRidStageBuilder,
            TemplateInstanceRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder sourceOntologyRid(@Nonnull OntologyRid sourceOntologyRid);

        @Override
        Builder from(PreviewOntologyMigrationRequest other);

        @Override
        Builder targetOntologyRid(@Nonnull OntologyRid targetOntologyRid);

        @Override
        Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        @Override
        @CheckReturnValue
        PreviewOntologyMigrationRequest build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private OntologyRid sourceOntologyRid;

        private OntologyRid targetOntologyRid;

        private TemplateInstanceRid templateInstanceRid;

        private DefaultBuilder() {}

        /**
         * Copies through the null-checking setters, so the copied values pass the same checks as
         * direct calls.
         */
        @Override
        public Builder from(PreviewOntologyMigrationRequest other) {
            checkNotBuilt();
            sourceOntologyRid(other.getSourceOntologyRid());
            targetOntologyRid(other.getTargetOntologyRid());
            templateInstanceRid(other.getTemplateInstanceRid());
            return this;
        }

        @Override
        @JsonSetter("sourceOntologyRid")
        public Builder sourceOntologyRid(@Nonnull OntologyRid sourceOntologyRid) {
            checkNotBuilt();
            // A null argument throws here, before the constructor's missing-field check, with a
            // message naming this field.
            this.sourceOntologyRid = Preconditions.checkNotNull(sourceOntologyRid, "sourceOntologyRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("targetOntologyRid")
        public Builder targetOntologyRid(@Nonnull OntologyRid targetOntologyRid) {
            checkNotBuilt();
            this.targetOntologyRid = Preconditions.checkNotNull(targetOntologyRid, "targetOntologyRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("templateInstanceRid")
        public Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid) {
            checkNotBuilt();
            this.templateInstanceRid = Preconditions.checkNotNull(templateInstanceRid, "templateInstanceRid cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public PreviewOntologyMigrationRequest build() {
            // Rejects a second build() call; each builder yields at most one request.
            checkNotBuilt();
            // Set before the constructor runs, so a build that fails validation still locks the
            // builder.
            _buildInvoked = true;
            return new PreviewOntologyMigrationRequest(sourceOntologyRid, targetOntologyRid, templateInstanceRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Starts false; build() sets it, and checkNotBuilt() then makes every setter and build()
         * throw.
         */
        boolean _buildInvoked;
    }
}
