/*
 * A value object with final fields for one asynchronous task record: its identifiers, scheduling
 * and heartbeat timestamps, attempt count and the wrapped GenericTaskV1, read and written as JSON
 * through Jackson. Only DefaultBuilder calls the private constructor. Callers walk the staged
 * interfaces from taskRid through task, while Jackson calls the same @JsonSetter methods on a new
 * builder and then build(). build() first checks that the primitive attemptNumber was set. The
 * constructor then null-checks every reference field and reports all missing names at once. A
 * builder yields at most one instance, and any call after build() fails.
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
@JsonDeserialize(builder = AsyncTaskV3.DefaultBuilder.class)
public final class AsyncTaskV3 {
    private final TaskRid taskRid;

    private final String userId;

    private final String traceId;

    /**
     * Required, unlike the two Optional timestamps that follow, which may be empty.
     */
    private final SafeLong processableFromTimestamp;

    private final Optional<SafeLong> processingStartedTimestamp;

    private final Optional<SafeLong> heartbeatTimestamp;

    /**
     * Primitive, so the null scan in validateFields can't see it; the builder tracks whether it
     * was set with a separate flag.
     */
    private final int attemptNumber;

    private final Optional<String> createdByServiceNodeId;

    private final GenericTaskV1 task;

    /**
     * Cache for hashCode(), where 0 means not yet computed, so a hash that really comes to 0 is
     * recomputed on every call. It is a plain int, so racing threads may each compute it, but they
     * all compute the same value.
     */
    private int memoizedHashCode;

    private AsyncTaskV3(
            TaskRid taskRid,
            String userId,
            String traceId,
            SafeLong processableFromTimestamp,
            Optional<SafeLong> processingStartedTimestamp,
            Optional<SafeLong> heartbeatTimestamp,
            int attemptNumber,
            Optional<String> createdByServiceNodeId,
            GenericTaskV1 task) {
        // Runs before any assignment, so a missing required field stops construction with one
        // exception naming every missing field.
        validateFields(taskRid, userId, traceId, processableFromTimestamp, processingStartedTimestamp,
                heartbeatTimestamp, createdByServiceNodeId, task);
        this.taskRid = taskRid;
        this.userId = userId;
        this.traceId = traceId;
        this.processableFromTimestamp = processableFromTimestamp;
        this.processingStartedTimestamp = processingStartedTimestamp;
        this.heartbeatTimestamp = heartbeatTimestamp;
        this.attemptNumber = attemptNumber;
        this.createdByServiceNodeId = createdByServiceNodeId;
        this.task = task;
    }

    @JsonProperty("taskRid")
    public TaskRid getTaskRid() {
        return taskRid;
    }

    @JsonProperty("userId")
    @Safe
    public String getUserId() {
        return userId;
    }

    @JsonProperty("traceId")
    @Safe
    public String getTraceId() {
        return traceId;
    }

    @JsonProperty("processableFromTimestamp")
    @Safe
    public SafeLong getProcessableFromTimestamp() {
        return processableFromTimestamp;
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

    @JsonProperty("createdByServiceNodeId")
    @Unsafe
    public Optional<String> getCreatedByServiceNodeId() {
        return createdByServiceNodeId;
    }

    @JsonProperty("task")
    public GenericTaskV1 getTask() {
        return task;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof AsyncTaskV3 && equalTo((AsyncTaskV3) other));
    }

    private boolean equalTo(AsyncTaskV3 other) {
        // Shortcut: when both hashes are already cached and differ, the objects can't be equal, so
        // the field-by-field comparison is skipped. A 0 on either side means not cached and forces
        // the full check.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares all nine fields. Optional.equals treats two empties as equal and otherwise
        // compares contents; attemptNumber is compared with == as a primitive.
        return this.taskRid.equals(other.taskRid) && this.userId.equals(other.userId)
                && this.traceId.equals(other.traceId)
                && this.processableFromTimestamp.equals(other.processableFromTimestamp)
                && this.processingStartedTimestamp.equals(other.processingStartedTimestamp)
                && this.heartbeatTimestamp.equals(other.heartbeatTimestamp) && this.attemptNumber == other.attemptNumber
                && this.createdByServiceNodeId.equals(other.createdByServiceNodeId) && this.task.equals(other.task);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the fields with the 31 multiplier, starting from 1, and int overflow wraps
            // silently. For example, with field hashes a and b the first two steps give 31*(31*1 +
            // a) + b = 961 + 31a + b.
            int hash = 1;
            hash = 31 * hash + taskRid.hashCode();
            hash = 31 * hash + userId.hashCode();
            hash = 31 * hash + traceId.hashCode();
            hash = 31 * hash + processableFromTimestamp.hashCode();
            hash = 31 * hash + processingStartedTimestamp.hashCode();
            hash = 31 * hash + heartbeatTimestamp.hashCode();
            hash = 31 * hash + attemptNumber;
            hash = 31 * hash + createdByServiceNodeId.hashCode();
            hash = 31 * hash + task.hashCode();
            result = hash;
            // Stored only after the full value is computed, and int writes are atomic, so another
            // thread sees either 0 or the final hash.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field, including the unsafe createdByServiceNodeId, hence @Unsafe on this
        // method; empty optionals print as Optional.empty.
        return "AsyncTaskV3{"
                + "taskRid: " + taskRid
                + ", userId: " + userId
                + ", traceId: " + traceId
                + ", processableFromTimestamp: " + processableFromTimestamp
                + ", processingStartedTimestamp: " + processingStartedTimestamp
                + ", heartbeatTimestamp: " + heartbeatTimestamp
                + ", attemptNumber: " + attemptNumber
                + ", createdByServiceNodeId: " + createdByServiceNodeId
                + ", task: " + task + "}";
    }

    /**
     * Collects the names of every null argument in declaration order before throwing, so one
     * failure names every gap. attemptNumber isn't passed, since an int can't be null. The
     * Optional fields are checked as well; through the builder they start empty and their setters
     * reject null.
     */
    private static void validateFields(
            TaskRid taskRid,
            String userId,
            String traceId,
            SafeLong processableFromTimestamp,
            Optional<SafeLong> processingStartedTimestamp,
            Optional<SafeLong> heartbeatTimestamp,
            Optional<String> createdByServiceNodeId,
            GenericTaskV1 task) {
        // Stays null until the first missing field, so the path where every field is present
        // allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, taskRid, "taskRid");
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        missingFields = addFieldIfMissing(missingFields, traceId, "traceId");
        missingFields = addFieldIfMissing(missingFields, processableFromTimestamp, "processableFromTimestamp");
        missingFields = addFieldIfMissing(missingFields, processingStartedTimestamp, "processingStartedTimestamp");
        missingFields = addFieldIfMissing(missingFields, heartbeatTimestamp, "heartbeatTimestamp");
        missingFields = addFieldIfMissing(missingFields, createdByServiceNodeId, "createdByServiceNodeId");
        missingFields = addFieldIfMissing(missingFields, task, "task");
        if (missingFields != null) {
            // For example, JSON with attemptNumber but lacking userId and task gives missingFields
            // [userId, task]. Only the field names go into the SafeArg, never the values.
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is non-null. Otherwise it appends the name, creating
     * the list on first use with capacity 8, one slot per checked field. Callers must reassign the
     * result.
     */
    @SuppressWarnings("CheckReturnValue")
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
     * Returns the builder typed as its first stage, so the compiler makes callers set taskRid,
     * userId, traceId, processableFromTimestamp, attemptNumber and task in that order before
     * build() is reachable.
     */
    public static TaskRidStageBuilder builder() {
        return new AsyncTaskV3.DefaultBuilder();
    }

    /**
     * from() is the other entry: it copies every field of an existing instance and returns the
     * full Builder, since every required field is then set.
     */
    public interface TaskRidStageBuilder {
        UserIdStageBuilder taskRid(@Nonnull TaskRid taskRid);

        Builder from(AsyncTaskV3 other);
    }

    public interface UserIdStageBuilder {
        TraceIdStageBuilder userId(@Nonnull @Safe String userId);
    }

    public interface TraceIdStageBuilder {
        ProcessableFromTimestampStageBuilder traceId(@Nonnull @Safe String traceId);
    }

    public interface ProcessableFromTimestampStageBuilder {
        AttemptNumberStageBuilder processableFromTimestamp(@Nonnull @Safe SafeLong processableFromTimestamp);
    }

    public interface AttemptNumberStageBuilder {
        TaskStageBuilder attemptNumber(@Nonnull @Safe int attemptNumber);
    }

    public interface TaskStageBuilder {
        Completed_StageBuilder task(@Nonnull GenericTaskV1 task);
    }

    /**
     * Final stage, reached only after all required setters. The optional fields may be set here in
     * any order, as an Optional or as a bare value that gets wrapped, and build() may be called
     * without them.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        AsyncTaskV3 build();

        Completed_StageBuilder processingStartedTimestamp(
                @Nonnull Optional<@Safe SafeLong> processingStartedTimestamp);

        Completed_StageBuilder processingStartedTimestamp(@Nonnull @Safe SafeLong processingStartedTimestamp);

        Completed_StageBuilder heartbeatTimestamp(@Nonnull Optional<@Safe SafeLong> heartbeatTimestamp);

        Completed_StageBuilder heartbeatTimestamp(@Nonnull @Safe SafeLong heartbeatTimestamp);

        Completed_StageBuilder createdByServiceNodeId(@Nonnull Optional<@Unsafe String> createdByServiceNodeId);

        Completed_StageBuilder createdByServiceNodeId(@Nonnull @Unsafe String createdByServiceNodeId);
    }

    /**
     * Union of all stages in which every method returns Builder, so code holding it (for example,
     * the result of from()) can call any setter in any order. Required fields are then checked
     * only when build() runs.
     */
    public interface Builder extends TaskRidStageBuilder, UserIdStageBuilder, TraceIdStageBuilder,
            ProcessableFromTimestampStageBuilder, AttemptNumberStageBuilder, TaskStageBuilder, Completed_StageBuilder {
        @Override
        Builder taskRid(@Nonnull TaskRid taskRid);

        @Override
        Builder from(AsyncTaskV3 other);

        @Override
        Builder userId(@Nonnull @Safe String userId);

        @Override
        Builder traceId(@Nonnull @Safe String traceId);

        @Override
        Builder processableFromTimestamp(@Nonnull @Safe SafeLong processableFromTimestamp);

        @Override
        Builder attemptNumber(@Nonnull @Safe int attemptNumber);

        @Override
        Builder task(@Nonnull GenericTaskV1 task);

        @Override
        @CheckReturnValue
        AsyncTaskV3 build();

        @Override
        Builder processingStartedTimestamp(@Nonnull Optional<@Safe SafeLong> processingStartedTimestamp);

        @Override
        Builder processingStartedTimestamp(@Nonnull @Safe SafeLong processingStartedTimestamp);

        @Override
        Builder heartbeatTimestamp(@Nonnull Optional<@Safe SafeLong> heartbeatTimestamp);

        @Override
        Builder heartbeatTimestamp(@Nonnull @Safe SafeLong heartbeatTimestamp);

        @Override
        Builder createdByServiceNodeId(@Nonnull Optional<@Unsafe String> createdByServiceNodeId);

        @Override
        Builder createdByServiceNodeId(@Nonnull @Unsafe String createdByServiceNodeId);
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    @SuppressWarnings("HiddenField")
    static final class DefaultBuilder implements TaskRidStageBuilder, UserIdStageBuilder, TraceIdStageBuilder,
            ProcessableFromTimestampStageBuilder, AttemptNumberStageBuilder, TaskStageBuilder, Completed_StageBuilder,
            Builder {
        private TaskRid taskRid;

        @Safe
        private String userId;

        @Safe
        private String traceId;

        @Safe
        private SafeLong processableFromTimestamp;

        /**
         * Optional fields start empty, so they may be left unset. Required reference fields start
         * null and are caught by the AsyncTaskV3 constructor.
         */
        private Optional<@Safe SafeLong> processingStartedTimestamp = Optional.empty();

        private Optional<@Safe SafeLong> heartbeatTimestamp = Optional.empty();

        @Safe
        private int attemptNumber;

        /**
         * Records whether attemptNumber was set, since 0 is both the int default and a possible
         * value; build() checks it.
         */
        private boolean _attemptNumberInitialized = false;

        private Optional<@Unsafe String> createdByServiceNodeId = Optional.empty();

        private GenericTaskV1 task;

        /**
         * Set by the first build() call. Every setter and build() check it through
         * checkNotBuilt(), so one builder yields at most one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        /**
         * @return this builder for use in a chained invocation
         */
        @Override
        public Builder from(AsyncTaskV3 other) {
            // Goes through the public setters, so each copied value gets the same null check and
            // attemptNumber() also sets its initialized flag.
            checkNotBuilt();
            taskRid(other.getTaskRid());
            userId(other.getUserId());
            traceId(other.getTraceId());
            processableFromTimestamp(other.getProcessableFromTimestamp());
            processingStartedTimestamp(other.getProcessingStartedTimestamp());
            heartbeatTimestamp(other.getHeartbeatTimestamp());
            attemptNumber(other.getAttemptNumber());
            createdByServiceNodeId(other.getCreatedByServiceNodeId());
            task(other.getTask());
            return this;
        }

        /**
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter("taskRid")
        public Builder taskRid(@Nonnull TaskRid taskRid) {
            checkNotBuilt();
            // Rejects null at once, including an explicit JSON null, with a named message rather
            // than leaving it for the missing-field check in build().
            this.taskRid = Preconditions.checkNotNull(taskRid, "taskRid cannot be null");
            return this;
        }

        /**
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter("userId")
        public Builder userId(@Nonnull @Safe String userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        /**
         * The id of the trace
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter("traceId")
        public Builder traceId(@Nonnull @Safe String traceId) {
            checkNotBuilt();
            this.traceId = Preconditions.checkNotNull(traceId, "traceId cannot be null");
            return this;
        }

        /**
         * The timestamp from which this task can be processed.
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter("processableFromTimestamp")
        public Builder processableFromTimestamp(@Nonnull @Safe SafeLong processableFromTimestamp) {
            checkNotBuilt();
            this.processableFromTimestamp = Preconditions.checkNotNull(processableFromTimestamp,
                    "processableFromTimestamp cannot be null");
            return this;
        }

        /**
         * The timestamp when this task started processing, if it has.
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter(
                value = "processingStartedTimestamp",
                nulls = Nulls.SKIP)
        public Builder processingStartedTimestamp(@Nonnull Optional<@Safe SafeLong> processingStartedTimestamp) {
            // Because of Nulls.SKIP, Jackson skips this call for a JSON null, so the field keeps
            // its empty default instead of failing the null check below. heartbeatTimestamp and
            // createdByServiceNodeId work the same way.
            checkNotBuilt();
            this.processingStartedTimestamp = Preconditions.checkNotNull(processingStartedTimestamp,
                    "processingStartedTimestamp cannot be null");
            return this;
        }

        /**
         * The timestamp when this task started processing, if it has.
         * @return this builder for use in a chained invocation
         */
        @Override
        public Builder processingStartedTimestamp(@Nonnull @Safe SafeLong processingStartedTimestamp) {
            checkNotBuilt();
            // Bare-value overload: wraps the value in Optional.of after the null check, so passing
            // null throws instead of meaning empty; the Optional overload is the way to set empty.
            this.processingStartedTimestamp = Optional.of(Preconditions.checkNotNull(processingStartedTimestamp,
                    "processingStartedTimestamp cannot be null"));
            return this;
        }

        /**
         * The timestamp of the last heartbeat update.
         * @return this builder for use in a chained invocation
         */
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

        /**
         * The timestamp of the last heartbeat update.
         * @return this builder for use in a chained invocation
         */
        @Override
        public Builder heartbeatTimestamp(@Nonnull @Safe SafeLong heartbeatTimestamp) {
            checkNotBuilt();
            this.heartbeatTimestamp = Optional.of(Preconditions.checkNotNull(heartbeatTimestamp,
                    "heartbeatTimestamp cannot be null"));
            return this;
        }

        /**
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter("attemptNumber")
        public Builder attemptNumber(@Safe int attemptNumber) {
            checkNotBuilt();
            this.attemptNumber = attemptNumber;
            // The int needs no null check; this flag is what lets build() tell an unset value from
            // an explicit 0.
            this._attemptNumberInitialized = true;
            return this;
        }

        /**
         * The service node that created the Task.
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter(
                value = "createdByServiceNodeId",
                nulls = Nulls.SKIP)
        public Builder createdByServiceNodeId(@Nonnull Optional<@Unsafe String> createdByServiceNodeId) {
            checkNotBuilt();
            this.createdByServiceNodeId = Preconditions.checkNotNull(createdByServiceNodeId,
                    "createdByServiceNodeId cannot be null");
            return this;
        }

        /**
         * The service node that created the Task.
         * @return this builder for use in a chained invocation
         */
        @Override
        public Builder createdByServiceNodeId(@Nonnull @Unsafe String createdByServiceNodeId) {
            checkNotBuilt();
            this.createdByServiceNodeId = Optional.of(Preconditions.checkNotNull(createdByServiceNodeId,
                    "createdByServiceNodeId cannot be null"));
            return this;
        }

        /**
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter("task")
        public Builder task(@Nonnull GenericTaskV1 task) {
            checkNotBuilt();
            this.task = Preconditions.checkNotNull(task, "task cannot be null");
            return this;
        }

        /**
         * Checks the primitive fields, which the constructor's null scan can't see; here that is
         * only attemptNumber. It runs in build() before the constructor, so a missing
         * attemptNumber is reported alone even if reference fields are also missing.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _attemptNumberInitialized, "attemptNumber");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Same lazy-list pattern as the outer helper, but keyed on a flag; capacity 1 matches the
         * single primitive field.
         */
        @SuppressWarnings("CheckReturnValue")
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

        @Override
        @CheckReturnValue
        public AsyncTaskV3 build() {
            checkNotBuilt();
            // Marked before validation, so a build() that throws still uses up the builder, and a
            // retry fails with "Build has already been called".
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new AsyncTaskV3(
                    taskRid,
                    userId,
                    traceId,
                    processableFromTimestamp,
                    processingStartedTimestamp,
                    heartbeatTimestamp,
                    attemptNumber,
                    createdByServiceNodeId,
                    task);
        }

        private void checkNotBuilt() {
            // Fails with a state exception carrying this message once _buildInvoked is set.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
