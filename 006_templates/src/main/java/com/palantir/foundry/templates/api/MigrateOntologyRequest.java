/*
 * Carries three required identifiers as an immutable request body: a source ontology, a target
 * ontology and a template instance. Jackson reads it through DefaultBuilder. The staged interfaces
 * force the setters in the order source, target, template instance before build becomes reachable,
 * while from copies all three from an existing request in one step. Whatever the path, build hands
 * the values to the constructor, whose validateFields reports every null field in one exception.
 * The hash is computed lazily and cached, and equalTo uses that cache as a quick negative check.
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

@Safe
@JsonDeserialize(
        builder = MigrateOntologyRequest.DefaultBuilder.class
)
public final class MigrateOntologyRequest {
    private final OntologyRid sourceOntologyRid;

    private final OntologyRid targetOntologyRid;

    private final TemplateInstanceRid templateInstanceRid;

    private MigrateOntologyRequest(OntologyRid sourceOntologyRid, OntologyRid targetOntologyRid, TemplateInstanceRid templateInstanceRid) {
        // Validation precedes assignment, so no instance with a null field is ever created.
        // Jackson input missing one or more keys arrives here with those fields still null.
        validateFields(sourceOntologyRid, targetOntologyRid, templateInstanceRid);
        this.sourceOntologyRid = sourceOntologyRid;
        this.targetOntologyRid = targetOntologyRid;
        this.templateInstanceRid = templateInstanceRid;
    }

    @JsonProperty("sourceOntologyRid")
    public OntologyRid getSourceOntologyRid() {
        return sourceOntologyRid;
    }

    @JsonProperty("targetOntologyRid")
    public OntologyRid getTargetOntologyRid() {
        return targetOntologyRid;
    }

    @JsonProperty("templateInstanceRid")
    public TemplateInstanceRid getTemplateInstanceRid() {
        return templateInstanceRid;
    }

    public boolean equals(@Nullable Object other) {
        return this == other
            || (other instanceof MigrateOntologyRequest && equalTo((MigrateOntologyRequest) other));
    }

    private boolean equalTo(MigrateOntologyRequest other) {
        // Only when both hashes are already cached and differ can the objects be declared unequal
        // without comparing fields. Zero means not yet computed, so it cannot be used for the
        // shortcut.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return sourceOntologyRid.equals(other.sourceOntologyRid)
            && targetOntologyRid.equals(other.targetOntologyRid)
            && templateInstanceRid.equals(other.templateInstanceRid);
    }

    /**
     * Zero doubles as the not-computed marker. Concurrent callers can at worst each compute the
     * same value, because the inputs are final fields.
     */
    private int memoizedHashCode;

    public int hashCode() {
        int result = memoizedHashCode;
        // A true hash of 0 looks uncached and is recomputed on every call, which still yields the
        // correct result.
        if (result == 0) {
            int hash = 1;
            // With field hashes a, b and c, the result is 31 * (31 * (31 + a) + b) + c, in int
            // arithmetic that wraps on overflow.
            hash = 31 * hash + sourceOntologyRid.hashCode();
            hash = 31 * hash + targetOntologyRid.hashCode();
            hash = 31 * hash + templateInstanceRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    public String toString() {
        return "MigrateOntologyRequest{"
                +"sourceOntologyRid: " + sourceOntologyRid
                + ", targetOntologyRid: " + targetOntologyRid
                + ", templateInstanceRid: " + templateInstanceRid
            + "}";
    }

    /**
     * A null argument fails at the first setter that receives it, before build or validateFields
     * run.
     */
    public static MigrateOntologyRequest of(OntologyRid sourceOntologyRid, OntologyRid targetOntologyRid, TemplateInstanceRid templateInstanceRid) {
        return builder()
            .sourceOntologyRid(sourceOntologyRid)
            .targetOntologyRid(targetOntologyRid)
            .templateInstanceRid(templateInstanceRid)
            .build();
    }

    private static void validateFields(OntologyRid sourceOntologyRid, OntologyRid targetOntologyRid, TemplateInstanceRid templateInstanceRid) {
        // Collects every missing name so one exception lists them all. For example, it reports
        // [sourceOntologyRid, templateInstanceRid] when both are null.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, sourceOntologyRid, "sourceOntologyRid");
        missingFields = addFieldIfMissing(missingFields, targetOntologyRid, "targetOntologyRid");
        missingFields = addFieldIfMissing(missingFields, templateInstanceRid, "templateInstanceRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 3 covers the worst case of all fields missing.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * The return type exposes only sourceOntologyRid and from, so plain callers must set fields in
     * declaration order, although the object behind it is a full Builder.
     */
    public static MigrateOntologyRequest.SourceOntologyRidStageBuilder builder() {
        return new MigrateOntologyRequest.DefaultBuilder();
    }

    public interface SourceOntologyRidStageBuilder {
        MigrateOntologyRequest.TargetOntologyRidStageBuilder sourceOntologyRid(@Nonnull OntologyRid sourceOntologyRid);

        /**
         * Offered only at the first stage and returning the full Builder, it lets a caller copy a
         * request and then override any field in any order.
         */
        MigrateOntologyRequest.Builder from(MigrateOntologyRequest other);
    }

    public interface TargetOntologyRidStageBuilder {
        MigrateOntologyRequest.TemplateInstanceRidStageBuilder targetOntologyRid(@Nonnull OntologyRid targetOntologyRid);
    }

    public interface TemplateInstanceRidStageBuilder {
        MigrateOntologyRequest.Completed_StageBuilder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        MigrateOntologyRequest build();
    }

    /**
     * Joins all stages, so anything typed as Builder, such as the result of from, allows every
     * method at any time.
     */
    public static interface Builder extends MigrateOntologyRequest.SourceOntologyRidStageBuilder, MigrateOntologyRequest.TargetOntologyRidStageBuilder, MigrateOntologyRequest.TemplateInstanceRidStageBuilder, MigrateOntologyRequest.Completed_StageBuilder {
        @Override
        MigrateOntologyRequest.Builder sourceOntologyRid(@Nonnull OntologyRid sourceOntologyRid);

        @Override
        MigrateOntologyRequest.Builder from(MigrateOntologyRequest other);

        @Override
        MigrateOntologyRequest.Builder targetOntologyRid(@Nonnull OntologyRid targetOntologyRid);

        @Override
        MigrateOntologyRequest.Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        @Override
        @CheckReturnValue
        MigrateOntologyRequest build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements MigrateOntologyRequest.Builder {
        private OntologyRid sourceOntologyRid;

        private OntologyRid targetOntologyRid;

        private TemplateInstanceRid templateInstanceRid;

        /**
         * Makes the builder single-use: after build, every setter, from and build fail the
         * checkState.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {

        }

        @Override
        public MigrateOntologyRequest.Builder from(MigrateOntologyRequest other) {
            checkNotBuilt();
            // Goes through the public setters, so from also fails on an already-built builder. The
            // copied values are non-null because the source request passed validation.
            sourceOntologyRid(other.getSourceOntologyRid());
            targetOntologyRid(other.getTargetOntologyRid());
            templateInstanceRid(other.getTemplateInstanceRid());
            return this;
        }

        @Override
        @JsonSetter("sourceOntologyRid")
        public MigrateOntologyRequest.Builder sourceOntologyRid(@Nonnull OntologyRid sourceOntologyRid) {
            checkNotBuilt();
            // Null is rejected at set time, so an explicit JSON null fails here; only absent keys
            // reach validateFields.
            this.sourceOntologyRid = Preconditions.checkNotNull(sourceOntologyRid, "sourceOntologyRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("targetOntologyRid")
        public MigrateOntologyRequest.Builder targetOntologyRid(@Nonnull OntologyRid targetOntologyRid) {
            checkNotBuilt();
            this.targetOntologyRid = Preconditions.checkNotNull(targetOntologyRid, "targetOntologyRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("templateInstanceRid")
        public MigrateOntologyRequest.Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid) {
            checkNotBuilt();
            this.templateInstanceRid = Preconditions.checkNotNull(templateInstanceRid, "templateInstanceRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public MigrateOntologyRequest build() {
            checkNotBuilt();
            // Set before construction, so even if the constructor throws for missing fields, the
            // builder cannot be reused.
            _buildInvoked = true;
            return new MigrateOntologyRequest(sourceOntologyRid, targetOntologyRid, templateInstanceRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
