/*
 * Holds an immutable reply to an instance-deployment deletion, pairing the template instance
 * identifier with the deletion result, and both are required. Values can come in through of,
 * through a builder staged as template instance, then result, then build, or through Jackson using
 * the same DefaultBuilder. The private constructor checks both fields for null and throws one
 * exception naming every missing field. Equality and hashing cover both fields, and the hash is
 * computed once and cached in memoizedHashCode.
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
 * Response to a request to delete an instance deployment.
 */
@Safe
@JsonDeserialize(
    builder = DeleteDeployedTemplateInstanceResponse.DefaultBuilder.class
)
public final class DeleteDeployedTemplateInstanceResponse {
    private final TemplateInstanceRid templateInstanceRid;

    /**
     * Named result, and a local variable in hashCode shadows this name.
     */
    private final DeleteInstanceResult result;

    /**
     * Zero means the hash has not been computed yet; a genuine zero hash is recomputed on each
     * call.
     */
    private int memoizedHashCode;

    private DeleteDeployedTemplateInstanceResponse(TemplateInstanceRid templateInstanceRid,
            DeleteInstanceResult result) {
        validateFields(templateInstanceRid, result);
        this.templateInstanceRid = templateInstanceRid;
        this.result = result;
    }

    @JsonProperty("templateInstanceRid")
    public TemplateInstanceRid getTemplateInstanceRid() {
        return templateInstanceRid;
    }

    @JsonProperty("result")
    public DeleteInstanceResult getResult() {
        return result;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DeleteDeployedTemplateInstanceResponse && equalTo((DeleteDeployedTemplateInstanceResponse) other));
    }

    private boolean equalTo(DeleteDeployedTemplateInstanceResponse other) {
        // When both objects have cached hashes that differ, they cannot be equal, so the field
        // comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateInstanceRid.equals(other.templateInstanceRid) && result.equals(other.result);
    }

    @Override
    public int hashCode() {
        // The local result shadows the field here, so the field has to be read as this.result.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + templateInstanceRid.hashCode();
            // Here this.result is the field, while plain result would be the local int. Example:
            // field hashes 4 and 6 give 31 * (31 + 4) + 6 = 1091.
            hash = 31 * hash + this.result.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        // Here result is the field, since no local variable shadows it in this method.
        return "DeleteDeployedTemplateInstanceResponse{templateInstanceRid: " + templateInstanceRid + ", result: " + result + "}";
    }

    /**
     * A null argument fails at the builder setter's null check rather than in validateFields.
     */
    public static DeleteDeployedTemplateInstanceResponse of(TemplateInstanceRid templateInstanceRid,
            DeleteInstanceResult result) {
        return builder().templateInstanceRid(templateInstanceRid).result(result).build();
    }

    private static void validateFields(TemplateInstanceRid templateInstanceRid, DeleteInstanceResult result) {
        // Stays null until a field is found missing, so valid input builds no list, and both
        // fields are checked before the throw.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateInstanceRid, "templateInstanceRid");
        missingFields = addFieldIfMissing(missingFields, result, "result");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the two fields that can be missing.
                missingFields = new ArrayList<String>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the first stage, which forces templateInstanceRid or from before result and build.
     */
    public static TemplateInstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Unknown JSON properties are ignored; a JSON body that lacks either field builds with a null
     * and fails validation.
     */
    @JsonIgnoreProperties(
        ignoreUnknown = true
    )
    static final class DefaultBuilder implements TemplateInstanceRidStageBuilder, ResultStageBuilder, Builder {
        private TemplateInstanceRid templateInstanceRid;

        private DeleteInstanceResult result;

        /**
         * Set once build runs; after that, checkNotBuilt makes every method throw an illegal-state
         * error.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
        }

        @Override
        public Builder from(DeleteDeployedTemplateInstanceResponse other) {
            checkNotBuilt();
            // Copies through the setters, which repeat the null and not-built checks.
            templateInstanceRid(other.getTemplateInstanceRid());
            result(other.getResult());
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
        @JsonSetter("result")
        public Builder result(@Nonnull DeleteInstanceResult result) {
            checkNotBuilt();
            this.result = Preconditions.checkNotNull(result, "result cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public DeleteDeployedTemplateInstanceResponse build() {
            // The check runs before the flag is set, so a second build call throws instead of
            // creating a second object.
            checkNotBuilt();
            _buildInvoked = true;
            return new DeleteDeployedTemplateInstanceResponse(templateInstanceRid, result);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

    public interface TemplateInstanceRidStageBuilder {
        ResultStageBuilder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        Builder from(DeleteDeployedTemplateInstanceResponse other);
    }

    public interface ResultStageBuilder {
        Completed_StageBuilder result(@Nonnull DeleteInstanceResult result);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        DeleteDeployedTemplateInstanceResponse build();
    }

    /**
     * The type DefaultBuilder returns from every step, so all stage methods stay callable on the
     * same object.
     */
    public interface Builder extends TemplateInstanceRidStageBuilder, ResultStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        @Override
        Builder from(DeleteDeployedTemplateInstanceResponse other);

        @Override
        Builder result(@Nonnull DeleteInstanceResult result);

        @Override
        @CheckReturnValue
        DeleteDeployedTemplateInstanceResponse build();
    }
}
