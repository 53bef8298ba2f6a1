/*
 * Immutable value holding one required OntologyRid, created through of(), the staged builder, or
 * Jackson, which deserializes through DefaultBuilder. Every path ends in build(), which passes the
 * builder's field to the private constructor, where validateFields rejects a null RID with
 * SafeIllegalArgumentException. Equality, hashing and toString all derive from that single field.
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
        builder = SkippedOntologyArtifactMappedToDifferentOntologyRid.DefaultBuilder.class)
public final class SkippedOntologyArtifactMappedToDifferentOntologyRid {
    /**
     * Never null once constructed, because the constructor validates before assigning; equals and
     * hashCode dereference it without checks.
     */
    private final OntologyRid ontologyRid;

    private SkippedOntologyArtifactMappedToDifferentOntologyRid(OntologyRid ontologyRid) {
        // Validation runs before assignment so a null never lands in the field. Jackson reaches
        // this with null when the JSON lacks ontologyRid, since the setter is then never called.
        validateFields(ontologyRid);
        this.ontologyRid = ontologyRid;
    }

    @JsonProperty("ontologyRid")
    public OntologyRid getOntologyRid() {
        return ontologyRid;
    }

    @SuppressWarnings("checkstyle:hiddenfield")
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof SkippedOntologyArtifactMappedToDifferentOntologyRid
                        && equalTo((SkippedOntologyArtifactMappedToDifferentOntologyRid) other));
    }

    private boolean equalTo(SkippedOntologyArtifactMappedToDifferentOntologyRid other) {
        return ontologyRid.equals(other.ontologyRid);
    }

    @Override
    public int hashCode() {
        return ontologyRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "SkippedOntologyArtifactMappedToDifferentOntologyRid{" + "ontologyRid: " + ontologyRid + "}";
    }

    /**
     * Shorthand for the one-stage builder; a null argument fails in the setter's checkNotNull
     * before build() is reached.
     */
    public static SkippedOntologyArtifactMappedToDifferentOntologyRid of(OntologyRid ontologyRid) {
        return builder().ontologyRid(ontologyRid).build();
    }

    /**
     * Collects the names of null fields and throws once with the whole list; here the list can
     * only ever be [ontologyRid].
     */
    private static void validateFields(OntologyRid ontologyRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, ontologyRid, "ontologyRid");
        if (null != missingFields) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only on the first missing field, so a null return means nothing was
     * missing and the caller skips the throw.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (null == fieldValue) {
            if (null == missingFields) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static OntologyRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: the RID must be set, or from() used, before build() becomes reachable through
     * the returned types.
     */
    public interface OntologyRidStageBuilder {
        Completed_StageBuilder ontologyRid(@Nonnull OntologyRid ontologyRid);

        Builder from(SkippedOntologyArtifactMappedToDifferentOntologyRid other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        SkippedOntologyArtifactMappedToDifferentOntologyRid build();
    }

    /**
     * Joins both stages so every setter returns a type that also offers build(); DefaultBuilder is
     * the only implementation here.
     */
    public interface Builder extends OntologyRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder ontologyRid(@Nonnull OntologyRid ontologyRid);

        @Override
        Builder from(SkippedOntologyArtifactMappedToDifferentOntologyRid other);

        @Override
        @CheckReturnValue
        SkippedOntologyArtifactMappedToDifferentOntologyRid build();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private OntologyRid ontologyRid;

        /**
         * Set by build(); afterwards every setter and build() itself fail the state check in
         * checkNotBuilt, so one builder yields at most one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(SkippedOntologyArtifactMappedToDifferentOntologyRid other) {
            checkNotBuilt();
            // Copies through the setter so the not-built and null checks still apply.
            ontologyRid(other.getOntologyRid());
            return this;
        }

        @Override
        @JsonSetter("ontologyRid")
        public Builder ontologyRid(@Nonnull OntologyRid ontologyRid) {
            checkNotBuilt();
            this.ontologyRid = Preconditions.checkNotNull(ontologyRid, "ontologyRid cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public SkippedOntologyArtifactMappedToDifferentOntologyRid build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new SkippedOntologyArtifactMappedToDifferentOntologyRid(ontologyRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
