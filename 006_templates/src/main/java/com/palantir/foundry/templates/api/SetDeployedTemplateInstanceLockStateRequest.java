/*
 * An immutable request value naming a template instance rid, the lock state to apply, and a
 * comment on the change, read from and written to JSON through Jackson. All three fields are
 * required and none has a default. `builder()` returns stages that force the order rid, then
 * lockState, then comment, then `build()`. Jackson uses the same DefaultBuilder, so a missing JSON
 * property leaves a null that the constructor's validation reports. Equality and hashing compare
 * all three fields by value, and the hash is cached in `memoizedHashCode`.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = SetDeployedTemplateInstanceLockStateRequest.DefaultBuilder.class)
public final class SetDeployedTemplateInstanceLockStateRequest {
    private final TemplateInstanceRid templateInstanceRid;
    private final DeployedTemplateInstanceLockState lockState;
    private final String lockStateChangeComment;
    /**
     * Zero means the hash is not computed yet. The field is not volatile, so threads may recompute
     * it, but they store the same value.
     */
    private int memoizedHashCode;

    private SetDeployedTemplateInstanceLockStateRequest(TemplateInstanceRid templateInstanceRid,
            DeployedTemplateInstanceLockState lockState, String lockStateChangeComment) {
        validateFields(templateInstanceRid, lockState, lockStateChangeComment);
        this.templateInstanceRid = templateInstanceRid;
        this.lockState = lockState;
        // No wrapping is needed here, since none of the fields is a collection.
        this.lockStateChangeComment = lockStateChangeComment;
    }

    @JsonProperty("templateInstanceRid")
    public TemplateInstanceRid getTemplateInstanceRid() {
        return templateInstanceRid;
    }

    @JsonProperty("lockState")
    public DeployedTemplateInstanceLockState getLockState() {
        return lockState;
    }

    @JsonProperty("lockStateChangeComment")
    @Unsafe
    public String getLockStateChangeComment() {
        return lockStateChangeComment;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof SetDeployedTemplateInstanceLockStateRequest
                && equalTo((SetDeployedTemplateInstanceLockStateRequest) other);
    }

    private boolean equalTo(SetDeployedTemplateInstanceLockStateRequest other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // All three fields are non-null after construction, so they are compared directly. The
        // comment string must match exactly, including case.
        return templateInstanceRid.equals(other.templateInstanceRid) && lockState.equals(other.lockState)
                && lockStateChangeComment.equals(other.lockStateChangeComment);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // This expands to 29791 + 961*h(rid) + 31*h(lockState) + h(comment), with int overflow
            // wrapping.
            hash = 31 * hash + templateInstanceRid.hashCode();
            hash = 31 * hash + lockState.hashCode();
            hash = 31 * hash + lockStateChangeComment.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The comment text is printed verbatim, which matches the `@Unsafe` on the class and on
        // its getter.
        return "SetDeployedTemplateInstanceLockStateRequest{templateInstanceRid: " + templateInstanceRid
                + ", lockState: " + lockState + ", lockStateChangeComment: " + lockStateChangeComment + "}";
    }

    public static SetDeployedTemplateInstanceLockStateRequest of(TemplateInstanceRid templateInstanceRid,
            DeployedTemplateInstanceLockState lockState, @Unsafe String lockStateChangeComment) {
        // The calls follow the stage order. A null argument fails in that setter's checkNotNull.
        return builder().templateInstanceRid(templateInstanceRid).lockState(lockState)
                .lockStateChangeComment(lockStateChangeComment).build();
    }

    private static void validateFields(TemplateInstanceRid templateInstanceRid,
            DeployedTemplateInstanceLockState lockState, String lockStateChangeComment) {
        // Every null is collected before anything is thrown. For example, JSON containing only
        // `lockState` gives missingFields `["templateInstanceRid", "lockStateChangeComment"]`.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateInstanceRid, "templateInstanceRid");
        missingFields = addFieldIfMissing(missingFields, lockState, "lockState");
        missingFields = addFieldIfMissing(missingFields, lockStateChangeComment, "lockStateChangeComment");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 3 matches the number of fields.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static TemplateInstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Each stage exposes one setter whose return type is the next stage. Only rid, lockState,
     * comment, build compiles. `from` jumps straight to the full Builder.
     */
    public interface TemplateInstanceRidStageBuilder {
        LockStateStageBuilder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        Builder from(SetDeployedTemplateInstanceLockStateRequest other);
    }

    public interface LockStateStageBuilder {
        LockStateChangeCommentStageBuilder lockState(@Nonnull DeployedTemplateInstanceLockState lockState);
    }

    public interface LockStateChangeCommentStageBuilder {
        Completed_StageBuilder lockStateChangeComment(@Nonnull @Unsafe String lockStateChangeComment);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        SetDeployedTemplateInstanceLockStateRequest build();
    }

    /**
     * This combines every stage, so after `from`, setters can be called again in any order to
     * override copied values.
     */
    public interface Builder extends TemplateInstanceRidStageBuilder, LockStateStageBuilder,
            LockStateChangeCommentStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        @Override
        Builder from(SetDeployedTemplateInstanceLockStateRequest other);

        @Override
        Builder lockState(@Nonnull DeployedTemplateInstanceLockState lockState);

        @Override
        Builder lockStateChangeComment(@Nonnull @Unsafe String lockStateChangeComment);

        @Override
        @CheckReturnValue
        SetDeployedTemplateInstanceLockStateRequest build();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * After `build()` sets this, every setter, `from` and `build()` throw
         * IllegalStateException.
         */
        boolean _buildInvoked;
        private TemplateInstanceRid templateInstanceRid;
        private DeployedTemplateInstanceLockState lockState;
        /**
         * Unlike the map fields elsewhere, these stay null until set. An unset field therefore
         * surfaces only as the constructor's missing-fields exception.
         */
        @Unsafe
        private String lockStateChangeComment;

        private DefaultBuilder() {}

        @Override
        public Builder from(SetDeployedTemplateInstanceLockStateRequest other) {
            checkNotBuilt();
            templateInstanceRid(other.getTemplateInstanceRid());
            lockState(other.getLockState());
            // A valid source has all three fields non-null, so these setter calls pass their
            // checks.
            lockStateChangeComment(other.getLockStateChangeComment());
            return this;
        }

        @Override
        @JsonSetter("templateInstanceRid")
        public Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid) {
            checkNotBuilt();
            this.templateInstanceRid = Preconditions.checkNotNull(templateInstanceRid,
                    "templateInstanceRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("lockState")
        public Builder lockState(@Nonnull DeployedTemplateInstanceLockState lockState) {
            checkNotBuilt();
            this.lockState = Preconditions.checkNotNull(lockState, "lockState cannot be null");
            return this;
        }

        @Override
        @JsonSetter("lockStateChangeComment")
        public Builder lockStateChangeComment(@Nonnull @Unsafe String lockStateChangeComment) {
            checkNotBuilt();
            this.lockStateChangeComment = Preconditions.checkNotNull(lockStateChangeComment,
                    "lockStateChangeComment cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public SetDeployedTemplateInstanceLockStateRequest build() {
            checkNotBuilt();
            // The flag is set before validation, so a `build()` that fails on missing fields still
            // locks the builder.
            _buildInvoked = true;
            return new SetDeployedTemplateInstanceLockStateRequest(templateInstanceRid, lockState,
                    lockStateChangeComment);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
