/*
 * Holds one asynchronous task record as an immutable value: four required fields (userId, traceId,
 * createdAtTimestamp, attemptNumber) and five Optional fields, among them an update request, a
 * sync request and two processing timestamps. Instances come only from DefaultBuilder, either
 * through the staged builder() chain in code or through Jackson, which feeds JSON properties to
 * the builder's setters and then calls build(). build() checks the primitive attemptNumber itself,
 * and the private constructor checks every object field for null. A failure in either check lists
 * the missing field names in one SafeIllegalArgumentException. The hash code is computed lazily
 * and cached, and equals uses the cached values to reject mismatches early.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = AsyncTaskV1.DefaultBuilder.class)
public final class AsyncTaskV1 {
    private final String userId;

    /**
     * After construction this and the other Optional fields are never null; an absent value is
     * held as Optional.empty(), which is what equals, hashCode and toString rely on.
     */
    private final Optional<UpdateDeployedTemplateRequest> updateDeployedTemplateRequest;

    private final Optional<SyncDeployedTemplateRequest> syncDeployedTemplateRequest;

    private final String traceId;

    private final SafeLong createdAtTimestamp;

    private final Optional<SafeLong> processingStartedTimestamp;

    private final Optional<SafeLong> heartbeatTimestamp;

    /**
     * Being a primitive, this field cannot be caught by the null checks in validateFields, so
     * DefaultBuilder tracks separately whether it was ever set.
     */
    private final int attemptNumber;

    private final Optional<String> createdByServiceNodeId;

    /**
     * Zero means "not yet computed". The field is not volatile, so a thread that sees 0 simply
     * recomputes; the result is the same each time because every input field is final. If the real
     * hash happens to be 0, it is recomputed on every call.
     */
    private int memoizedHashCode;

    private AsyncTaskV1(
            String userId,
            Optional<UpdateDeployedTemplateRequest> updateDeployedTemplateRequest,
            Optional<SyncDeployedTemplateRequest> syncDeployedTemplateRequest,
            String traceId,
            SafeLong createdAtTimestamp,
            Optional<SafeLong> processingStartedTimestamp,
            Optional<SafeLong> heartbeatTimestamp,
            int attemptNumber,
            Optional<String> createdByServiceNodeId) {
        // Validation runs before any assignment, so a null required value throws before a partly
        // filled object can exist; attemptNumber is left out because an int cannot be null.
        validateFields(
                userId,
                updateDeployedTemplateRequest,
                syncDeployedTemplateRequest,
                traceId,
                createdAtTimestamp,
                processingStartedTimestamp,
                heartbeatTimestamp,
                createdByServiceNodeId);
        this.userId = userId;
        this.updateDeployedTemplateRequest = updateDeployedTemplateRequest;
        this.syncDeployedTemplateRequest = syncDeployedTemplateRequest;
        this.traceId = traceId;
        this.createdAtTimestamp = createdAtTimestamp;
        this.processingStartedTimestamp = processingStartedTimestamp;
        this.heartbeatTimestamp = heartbeatTimestamp;
        this.attemptNumber = attemptNumber;
        this.createdByServiceNodeId = createdByServiceNodeId;
    }

    /**
     * Required.
     */
    @JsonProperty("userId")
    @Safe
    public String getUserId() {
        return userId;
    }

    @JsonProperty("updateDeployedTemplateRequest")
    public Optional<UpdateDeployedTemplateRequest> getUpdateDeployedTemplateRequest() {
        return updateDeployedTemplateRequest;
    }

    @JsonProperty("syncDeployedTemplateRequest")
    public Optional<SyncDeployedTemplateRequest> getSyncDeployedTemplateRequest() {
        return syncDeployedTemplateRequest;
    }

    @JsonProperty("traceId")
    @Safe
    public String getTraceId() {
        return traceId;
    }

    @JsonProperty("createdAtTimestamp")
    @Safe
    public SafeLong getCreatedAtTimestamp() {
        return createdAtTimestamp;
    }

    @JsonProperty("processingStartedTimestamp")
    @Safe
    public Optional<SafeLong> getProcessingStartedTimestamp() {
        return processingStartedTimestamp;
    }

    @JsonProperty("heartbeatTimestamp")
    @Safe
    public Optional<SafeLong> getHeartbeatTimestamp() {
        return heartbeatTimestamp;
    }

    @JsonProperty("attemptNumber")
    @Safe
    public int getAttemptNumber() {
        return attemptNumber;
    }

    /**
     * The identifier of the service node which created the AsyncTask.
     */
    @JsonProperty("createdByServiceNodeId")
    @Unsafe
    public Optional<String> getCreatedByServiceNodeId() {
        return createdByServiceNodeId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Identity is checked first as a cheap shortcut; instanceof also handles a null argument
        // by returning false.
        return this == other || (other instanceof AsyncTaskV1 && equalTo((AsyncTaskV1) other));
    }

    private boolean equalTo(AsyncTaskV1 other) {
        // Equal objects always have equal hashes, so two already-cached, differing hashes prove
        // inequality without comparing fields. If either side is still 0, uncomputed or a genuine
        // zero, the full comparison below decides.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional.equals compares contained values, so two empty Optionals match and an empty one
        // never matches a present one.
        return userId.equals(other.userId)
                && updateDeployedTemplateRequest.equals(other.updateDeployedTemplateRequest)
                && syncDeployedTemplateRequest.equals(other.syncDeployedTemplateRequest)
                && traceId.equals(other.traceId)
                && createdAtTimestamp.equals(other.createdAtTimestamp)
                && processingStartedTimestamp.equals(other.processingStartedTimestamp)
                && heartbeatTimestamp.equals(other.heartbeatTimestamp)
                && attemptNumber == other.attemptNumber
                && createdByServiceNodeId.equals(other.createdByServiceNodeId);
    }

    @Override
    public int hashCode() {
        // The value is read into a local once, so the method returns a consistent result even if
        // another thread writes the field meanwhile.
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier fold in field order: starting at 1, after userId the value is
            // 31 + userId.hashCode(), and each later step multiplies by 31 and adds the next
            // field's hash, wrapping silently on int overflow.
            int hash = 1;
            hash = 31 * hash + userId.hashCode();
            hash = 31 * hash + updateDeployedTemplateRequest.hashCode();
            hash = 31 * hash + syncDeployedTemplateRequest.hashCode();
            hash = 31 * hash + traceId.hashCode();
            hash = 31 * hash + createdAtTimestamp.hashCode();
            hash = 31 * hash + processingStartedTimestamp.hashCode();
            hash = 31 * hash + heartbeatTimestamp.hashCode();
            // The int is added directly as its own hash, so for example attemptNumber 3
            // contributes 3 at this step.
            hash = 31 * hash + attemptNumber;
            hash = 31 * hash + createdByServiceNodeId.hashCode();
            result = hash;
            // Cached for later calls and for the early-exit check in equalTo.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Every field is printed, including createdByServiceNodeId, which is marked @Unsafe; that
        // is why this method carries @Unsafe too and its output should be treated as such when
        // logged.
        return "AsyncTaskV1{"
                + "userId: " + userId
                + ", updateDeployedTemplateRequest: " + updateDeployedTemplateRequest
                + ", syncDeployedTemplateRequest: " + syncDeployedTemplateRequest
                + ", traceId: " + traceId
                + ", createdAtTimestamp: " + createdAtTimestamp
                + ", processingStartedTimestamp: " + processingStartedTimestamp
                + ", heartbeatTimestamp: " + heartbeatTimestamp
                + ", attemptNumber: " + attemptNumber
                + ", createdByServiceNodeId: " + createdByServiceNodeId
                + '}';
    }

    private static void validateFields(
            String userId,
            Optional<UpdateDeployedTemplateRequest> updateDeployedTemplateRequest,
            Optional<SyncDeployedTemplateRequest> syncDeployedTemplateRequest,
            String traceId,
            SafeLong createdAtTimestamp,
            Optional<SafeLong> processingStartedTimestamp,
            Optional<SafeLong> heartbeatTimestamp,
            Optional<String> createdByServiceNodeId) {
        // The list stays null until something is missing, so the common all-present path allocates
        // nothing.
        List<String> missingFields = null;
        // The call order fixes the order of names in the exception; for example, if userId and
        // traceId were both null, missingFields would be ["userId", "traceId"].
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        missingFields = addFieldIfMissing(
                missingFields, updateDeployedTemplateRequest, "updateDeployedTemplateRequest");
        missingFields = addFieldIfMissing(missingFields, syncDeployedTemplateRequest, "syncDeployedTemplateRequest");
        missingFields = addFieldIfMissing(missingFields, traceId, "traceId");
        missingFields = addFieldIfMissing(missingFields, createdAtTimestamp, "createdAtTimestamp");
        missingFields = addFieldIfMissing(missingFields, processingStartedTimestamp, "processingStartedTimestamp");
        missingFields = addFieldIfMissing(missingFields, heartbeatTimestamp, "heartbeatTimestamp");
        missingFields = addFieldIfMissing(missingFields, createdByServiceNodeId, "createdByServiceNodeId");
        // All missing fields are reported together rather than failing on the first one found.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; otherwise it creates the list on first
     * need, sized 8 to match the eight object fields checked above, and appends the name.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(8);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * The returned DefaultBuilder is typed as the first stage, so at compile time callers must
     * supply userId, traceId, createdAtTimestamp and attemptNumber in that order before build()
     * and the optional setters become reachable.
     */
    public static UserIdStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * userId is required.
     */
    public interface UserIdStageBuilder {
        TraceIdStageBuilder userId(@Nonnull @Safe String userId);

        /**
         * Copying an existing instance fills every required field at once, so this skips the
         * remaining stages and returns the full Builder.
         */
        Builder from(AsyncTaskV1 other);
    }

    public interface TraceIdStageBuilder {
        CreatedAtTimestampStageBuilder traceId(@Nonnull @Safe String traceId);
    }

    public interface CreatedAtTimestampStageBuilder {
        AttemptNumberStageBuilder createdAtTimestamp(@Nonnull @Safe SafeLong createdAtTimestamp);
    }

    public interface AttemptNumberStageBuilder {
        Completed_StageBuilder attemptNumber(@Nonnull @Safe int attemptNumber);
    }

    /**
     * Final stage: optional setters may be called in any order and any number of times, and a
     * later call overwrites an earlier value for the same field.
     */
    public interface Completed_StageBuilder {
        /**
         * Returns an immutable instance of {@link AsyncTaskV1} initialized from the state of this builder.
         */
        @CheckReturnValue
        AsyncTaskV1 build();

        /**
         * The Optional overload replaces the stored value outright, so passing Optional.empty()
         * clears an earlier setting; the plain overload below wraps a non-null value in
         * Optional.of.
         */
        Completed_StageBuilder updateDeployedTemplateRequest(
                @Nonnull Optional<UpdateDeployedTemplateRequest> updateDeployedTemplateRequest);

        Completed_StageBuilder updateDeployedTemplateRequest(
                @Nonnull UpdateDeployedTemplateRequest updateDeployedTemplateRequest);

        Completed_StageBuilder syncDeployedTemplateRequest(
                @Nonnull Optional<SyncDeployedTemplateRequest> syncDeployedTemplateRequest);

        Completed_StageBuilder syncDeployedTemplateRequest(
                @Nonnull SyncDeployedTemplateRequest syncDeployedTemplateRequest);

        Completed_StageBuilder processingStartedTimestamp(
                @Nonnull Optional<@Safe SafeLong> processingStartedTimestamp);

        Completed_StageBuilder processingStartedTimestamp(@Nonnull @Safe SafeLong processingStartedTimestamp);

        Completed_StageBuilder heartbeatTimestamp(@Nonnull Optional<@Safe SafeLong> heartbeatTimestamp);

        Completed_StageBuilder heartbeatTimestamp(@Nonnull @Safe SafeLong heartbeatTimestamp);

        /**
         * The identifier of the service node which created the AsyncTask.
         */
        Completed_StageBuilder createdByServiceNodeId(@Nonnull Optional<@Unsafe String> createdByServiceNodeId);

        /**
         * The identifier of the service node which created the AsyncTask.
         */
        Completed_StageBuilder createdByServiceNodeId(@Nonnull @Unsafe String createdByServiceNodeId);
    }

    /**
     * Each stage method is overridden here to return Builder, so the single DefaultBuilder object
     * can play every stage; casting is never needed because each stage return type is a supertype
     * of Builder.
     */
    public interface Builder
            extends UserIdStageBuilder,
                    TraceIdStageBuilder,
                    CreatedAtTimestampStageBuilder,
                    AttemptNumberStageBuilder,
                    Completed_StageBuilder {
        /**
         * userId is required.
         */
        @Override
        Builder userId(@Nonnull @Safe String userId);

        @Override
        Builder from(AsyncTaskV1 other);

        @Override
        Builder traceId(@Nonnull @Safe String traceId);

        @Override
        Builder createdAtTimestamp(@Nonnull @Safe SafeLong createdAtTimestamp);

        @Override
        Builder attemptNumber(@Nonnull @Safe int attemptNumber);

        /**
         * Returns an immutable instance of {@link AsyncTaskV1} initialized from the state of this builder.
         */
        @Override
        @CheckReturnValue
        AsyncTaskV1 build();

        @Override
        Builder updateDeployedTemplateRequest(
                @Nonnull Optional<UpdateDeployedTemplateRequest> updateDeployedTemplateRequest);

        @Override
        Builder updateDeployedTemplateRequest(@Nonnull UpdateDeployedTemplateRequest updateDeployedTemplateRequest);

        @Override
        Builder syncDeployedTemplateRequest(
                @Nonnull Optional<SyncDeployedTemplateRequest> syncDeployedTemplateRequest);

        @Override
        Builder syncDeployedTemplateRequest(@Nonnull SyncDeployedTemplateRequest syncDeployedTemplateRequest);

        @Override
        Builder processingStartedTimestamp(@Nonnull Optional<@Safe SafeLong> processingStartedTimestamp);

        @Override
        Builder processingStartedTimestamp(@Nonnull @Safe SafeLong processingStartedTimestamp);

        @Override
        Builder heartbeatTimestamp(@Nonnull Optional<@Safe SafeLong> heartbeatTimestamp);

        @Override
        Builder heartbeatTimestamp(@Nonnull @Safe SafeLong heartbeatTimestamp);

        /**
         * The identifier of the service node which created the AsyncTask.
         */
        @Override
        Builder createdByServiceNodeId(@Nonnull Optional<@Unsafe String> createdByServiceNodeId);

        /**
         * The identifier of the service node which created the AsyncTask.
         */
        @Override
        Builder createdByServiceNodeId(@Nonnull @Unsafe String createdByServiceNodeId);
    }

    /**
     * JSON properties with no matching setter are ignored instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build(); every setter and build() itself checks it through checkNotBuilt, which
         * makes each builder single-use.
         */
        boolean _buildInvoked;

        /**
         * Required object fields start as null; if one is never set, for example when a JSON
         * document omits it, the constructor's validateFields reports it.
         */
        @Safe
        private String userId;

        /**
         * Optional fields start empty, so an omitted JSON property or an unused setter yields
         * Optional.empty() in the built object.
         */
        private Optional<UpdateDeployedTemplateRequest> updateDeployedTemplateRequest = Optional.empty();

        private Optional<SyncDeployedTemplateRequest> syncDeployedTemplateRequest = Optional.empty();

        @Safe
        private String traceId;

        @Safe
        private SafeLong createdAtTimestamp;

        private Optional<@Safe SafeLong> processingStartedTimestamp = Optional.empty();

        private Optional<@Safe SafeLong> heartbeatTimestamp = Optional.empty();

        /**
         * Defaults to 0, which is also a legal value, so the value alone cannot show whether it
         * was set.
         */
        @Safe
        private int attemptNumber;

        private Optional<@Unsafe String> createdByServiceNodeId = Optional.empty();

        /**
         * Distinguishes an explicit attemptNumber of 0 from one that was never set; only the
         * attemptNumber setter turns it on.
         */
        private boolean _attemptNumberInitialized = false;

        private DefaultBuilder() {}

        /**
         * Goes through the public setters, so checkNotBuilt and the null checks apply to each
         * copied value; the Optional getters feed the Optional overloads, replacing whatever this
         * builder held. A null argument fails with NullPointerException at the first getter call.
         */
        @Override
        public Builder from(AsyncTaskV1 other) {
            checkNotBuilt();
            userId(other.getUserId());
            updateDeployedTemplateRequest(other.getUpdateDeployedTemplateRequest());
            syncDeployedTemplateRequest(other.getSyncDeployedTemplateRequest());
            traceId(other.getTraceId());
            createdAtTimestamp(other.getCreatedAtTimestamp());
            processingStartedTimestamp(other.getProcessingStartedTimestamp());
            heartbeatTimestamp(other.getHeartbeatTimestamp());
            attemptNumber(other.getAttemptNumber());
            createdByServiceNodeId(other.getCreatedByServiceNodeId());
            return this;
        }

        @Override
        @JsonSetter("userId")
        public Builder userId(@Nonnull @Safe String userId) {
            checkNotBuilt();
            // Null is rejected at the call with a field-specific message, before reaching the
            // constructor check.
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, an explicit JSON null does not call this setter, so the field keeps its
         * current value, Optional.empty() unless it was set earlier, instead of failing the null
         * check.
         */
        @Override
        @JsonSetter(
                value = "updateDeployedTemplateRequest",
                nulls = Nulls.SKIP)
        public Builder updateDeployedTemplateRequest(
                @Nonnull Optional<UpdateDeployedTemplateRequest> updateDeployedTemplateRequest) {
            checkNotBuilt();
            this.updateDeployedTemplateRequest = Preconditions.checkNotNull(
                    updateDeployedTemplateRequest, "updateDeployedTemplateRequest cannot be null");
            return this;
        }

        @Override
        public Builder updateDeployedTemplateRequest(
                @Nonnull UpdateDeployedTemplateRequest updateDeployedTemplateRequest) {
            checkNotBuilt();
            this.updateDeployedTemplateRequest = Optional.of(
                    Preconditions.checkNotNull(updateDeployedTemplateRequest, "updateDeployedTemplateRequest cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "syncDeployedTemplateRequest",
                nulls = Nulls.SKIP)
        public Builder syncDeployedTemplateRequest(
                @Nonnull Optional<SyncDeployedTemplateRequest> syncDeployedTemplateRequest) {
            checkNotBuilt();
            this.syncDeployedTemplateRequest = Preconditions.checkNotNull(
                    syncDeployedTemplateRequest, "syncDeployedTemplateRequest cannot be null");
            return this;
        }

        @Override
        public Builder syncDeployedTemplateRequest(@Nonnull SyncDeployedTemplateRequest syncDeployedTemplateRequest) {
            checkNotBuilt();
            this.syncDeployedTemplateRequest = Optional.of(
                    Preconditions.checkNotNull(syncDeployedTemplateRequest, "syncDeployedTemplateRequest cannot be null"));
            return this;
        }

        @Override
        @JsonSetter("traceId")
        public Builder traceId(@Nonnull @Safe String traceId) {
            checkNotBuilt();
            this.traceId = Preconditions.checkNotNull(traceId, "traceId cannot be null");
            return this;
        }

        @Override
        @JsonSetter("createdAtTimestamp")
        public Builder createdAtTimestamp(@Nonnull @Safe SafeLong createdAtTimestamp) {
            checkNotBuilt();
            this.createdAtTimestamp = Preconditions.checkNotNull(
                    createdAtTimestamp, "createdAtTimestamp cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "processingStartedTimestamp",
                nulls = Nulls.SKIP)
        public Builder processingStartedTimestamp(@Nonnull Optional<@Safe SafeLong> processingStartedTimestamp) {
            checkNotBuilt();
            this.processingStartedTimestamp = Preconditions.checkNotNull(
                    processingStartedTimestamp, "processingStartedTimestamp cannot be null");
            return this;
        }

        @Override
        public Builder processingStartedTimestamp(@Nonnull @Safe SafeLong processingStartedTimestamp) {
            checkNotBuilt();
            this.processingStartedTimestamp = Optional.of(Preconditions.checkNotNull(
                    processingStartedTimestamp, "processingStartedTimestamp cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "heartbeatTimestamp",
                nulls = Nulls.SKIP)
        public Builder heartbeatTimestamp(@Nonnull Optional<@Safe SafeLong> heartbeatTimestamp) {
            checkNotBuilt();
            this.heartbeatTimestamp =
                    Preconditions.checkNotNull(heartbeatTimestamp, "heartbeatTimestamp cannot be null");
            return this;
        }

        @Override
        public Builder heartbeatTimestamp(@Nonnull @Safe SafeLong heartbeatTimestamp) {
            checkNotBuilt();
            this.heartbeatTimestamp =
                    Optional.of(Preconditions.checkNotNull(heartbeatTimestamp, "heartbeatTimestamp cannot be null"));
            return this;
        }

        @Override
        @JsonSetter("attemptNumber")
        public Builder attemptNumber(@Safe int attemptNumber) {
            checkNotBuilt();
            this.attemptNumber = attemptNumber;
            this._attemptNumberInitialized = true;
            return this;
        }

        @Override
        @JsonSetter(
                value = "createdByServiceNodeId",
                nulls = Nulls.SKIP)
        public Builder createdByServiceNodeId(@Nonnull Optional<@Unsafe String> createdByServiceNodeId) {
            checkNotBuilt();
            this.createdByServiceNodeId = Preconditions.checkNotNull(
                    createdByServiceNodeId, "createdByServiceNodeId cannot be null");
            return this;
        }

        @Override
        public Builder createdByServiceNodeId(@Nonnull @Unsafe String createdByServiceNodeId) {
            checkNotBuilt();
            this.createdByServiceNodeId = Optional.of(
                    Preconditions.checkNotNull(createdByServiceNodeId, "createdByServiceNodeId cannot be null"));
            return this;
        }

        /**
         * Only primitive fields need this check, because object fields are null-checked later by
         * the constructor; attemptNumber is currently the only one.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _attemptNumberInitialized, "attemptNumber");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Inside DefaultBuilder this method hides the outer addFieldIfMissing of the same name, so
         * the call above resolves here with its boolean argument. The list is sized 1 because only
         * one primitive field is tracked.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        /**
         * Returns an immutable instance of {@link AsyncTaskV1} initialized from the state of this builder.
         */
        @Override
        @CheckReturnValue
        public AsyncTaskV1 build() {
            // The built flag is set before validation, so even a build() that throws for missing
            // fields leaves this builder unusable; a fresh builder is needed to retry.
            checkNotBuilt();
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            // The constructor's validateFields checks the object fields here, so a missing userId,
            // traceId or createdAtTimestamp still surfaces as SafeIllegalArgumentException from
            // build().
            return new AsyncTaskV1(
                    userId,
                    updateDeployedTemplateRequest,
                    syncDeployedTemplateRequest,
                    traceId,
                    createdAtTimestamp,
                    processingStartedTimestamp,
                    heartbeatTimestamp,
                    attemptNumber,
                    createdByServiceNodeId);
        }

        /**
         * Fails with an illegal-state error carrying the message "Build has already been called";
         * every setter, from() and build() call this first, before changing any state.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
