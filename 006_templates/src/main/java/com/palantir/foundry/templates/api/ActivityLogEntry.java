/*
 * Holds one immutable activity log record: the activity, the instance or manifest resource, the
 * template rid with its resulting and optional previous version, a timestamp, a user id and an
 * optional comment. Instances come only from DefaultBuilder. The static builder() hands out a
 * chain of stage interfaces that forces the six required setters in a fixed order before the
 * optional comment and previousVersion setters and build() become reachable. Jackson deserializes
 * through the same builder, calling its setters in whatever order the JSON gives, so the private
 * constructor re-checks the fields and reports all missing names at once. Equality and hashing
 * cover all eight fields, and the hash is cached after first use.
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
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = ActivityLogEntry.DefaultBuilder.class)
public final class ActivityLogEntry {
    private final Activity activity;

    private final Optional<String> comment;

    private final ResourceIdentifier instanceOrManifestRid;

    private final Optional<TemplateVersion> previousVersion;

    private final TemplateVersion resultingVersion;

    private final TemplateRid templateRid;

    private final SafeLong timestamp;

    private final String userId;

    /**
     * Only DefaultBuilder.build calls this constructor; validateFields runs before any assignment,
     * so a call with missing values throws before the object holds any state.
     */
    private ActivityLogEntry(
            Activity activity,
            Optional<String> comment,
            ResourceIdentifier instanceOrManifestRid,
            Optional<TemplateVersion> previousVersion,
            TemplateVersion resultingVersion,
            TemplateRid templateRid,
            SafeLong timestamp,
            String userId) {
        validateFields(activity, comment, instanceOrManifestRid, previousVersion, resultingVersion, templateRid,
                timestamp, userId);
        this.activity = activity;
        this.comment = comment;
        this.instanceOrManifestRid = instanceOrManifestRid;
        this.previousVersion = previousVersion;
        this.resultingVersion = resultingVersion;
        this.templateRid = templateRid;
        this.timestamp = timestamp;
        this.userId = userId;
    }

    @JsonProperty("activity")
    public Activity getActivity() {
        return this.activity;
    }

    @JsonProperty("comment")
    @Unsafe
    public Optional<String> getComment() {
        return this.comment;
    }

    @JsonProperty("instanceOrManifestRid")
    @Safe
    public ResourceIdentifier getInstanceOrManifestRid() {
        return this.instanceOrManifestRid;
    }

    @JsonProperty("previousVersion")
    public Optional<TemplateVersion> getPreviousVersion() {
        return this.previousVersion;
    }

    @JsonProperty("resultingVersion")
    public TemplateVersion getResultingVersion() {
        return this.resultingVersion;
    }

    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return this.templateRid;
    }

    @JsonProperty("timestamp")
    @Safe
    public SafeLong getTimestamp() {
        return this.timestamp;
    }

    @JsonProperty("userId")
    @Safe
    public String getUserId() {
        return this.userId;
    }

    /**
     * This instance is equal to all instances of {@code ActivityLogEntry} that have equal attribute values.
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof ActivityLogEntry
                && equalTo((ActivityLogEntry) another);
    }

    /**
     * Lazily cached hash where 0 means not yet computed, so an entry whose hash happens to be 0
     * recomputes it on every call; the cache is never compared as a field.
     */
    private int memoizedHashCode;

    private boolean equalTo(ActivityLogEntry another) {
        // Shortcut: when both hashes are already cached and differ, the entries cannot be equal,
        // so the field comparison is skipped; a zero cache on either side falls through to the
        // full comparison.
        if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
            return false;
        }
        // Calling equals directly on every field works because validateFields guarantees none is
        // null; the Optionals compare their contents, so two empty comments count as equal.
        return activity.equals(another.activity)
                && comment.equals(another.comment)
                && instanceOrManifestRid.equals(another.instanceOrManifestRid)
                && previousVersion.equals(another.previousVersion)
                && resultingVersion.equals(another.resultingVersion)
                && templateRid.equals(another.templateRid)
                && timestamp.equals(another.timestamp)
                && userId.equals(another.userId);
    }

    /**
     * Returns a hash code value based on the attribute values of this object.
     */
    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            // A 31-multiplier fold over the fields in declaration order, starting from 1; int
            // arithmetic wraps on overflow, which is harmless here, and reordering these lines
            // changes the hash values but not the agreement with equals.
            h = 1;
            h = 31 * h + activity.hashCode();
            h = 31 * h + comment.hashCode();
            h = 31 * h + instanceOrManifestRid.hashCode();
            h = 31 * h + previousVersion.hashCode();
            h = 31 * h + resultingVersion.hashCode();
            h = 31 * h + templateRid.hashCode();
            h = 31 * h + timestamp.hashCode();
            h = 31 * h + userId.hashCode();
            // Stored only after the full fold, so a reader sees either 0, meaning compute again,
            // or the finished value.
            memoizedHashCode = h;
        }
        return h;
    }

    /**
     * Prints the immutable value {@code ActivityLogEntry} with attribute values.
     */
    @Override
    @Unsafe
    public String toString() {
        // Prints every field, including the free-text comment, so the result carries the same
        // @Unsafe marking as the method; Optionals print in their Optional[...] or Optional.empty
        // form.
        return "ActivityLogEntry{"
                + "activity: " + activity + ", "
                + "comment: " + comment + ", "
                + "instanceOrManifestRid: " + instanceOrManifestRid + ", "
                + "previousVersion: " + previousVersion + ", "
                + "resultingVersion: " + resultingVersion + ", "
                + "templateRid: " + templateRid + ", "
                + "timestamp: " + timestamp + ", "
                + "userId: " + userId
                + "}";
    }

    /**
     * Collects the names of every null argument instead of failing on the first, so one exception
     * lists them all; a JSON body lacking activity and userId reaches here with both null and
     * throws with missingFields = [activity, userId].
     */
    private static void validateFields(
            Activity activity,
            Optional<String> comment,
            ResourceIdentifier instanceOrManifestRid,
            Optional<TemplateVersion> previousVersion,
            TemplateVersion resultingVersion,
            TemplateRid templateRid,
            SafeLong timestamp,
            String userId) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, activity, "activity");

        // comment and previousVersion start as Optional.empty() in the builder, and their setters
        // reject null, so through the builder these two checks do not fire; they still hold the
        // constructor's own rule that no field is null.
        missingFields = addFieldIfMissing(missingFields, comment, "comment");

        missingFields = addFieldIfMissing(missingFields, instanceOrManifestRid, "instanceOrManifestRid");

        missingFields = addFieldIfMissing(missingFields, previousVersion, "previousVersion");

        missingFields = addFieldIfMissing(missingFields, resultingVersion, "resultingVersion");

        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");

        missingFields = addFieldIfMissing(missingFields, timestamp, "timestamp");

        missingFields = addFieldIfMissing(missingFields, userId, "userId");

        // A null list means every field was present; a non-null list holds at least one name.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Threads one list through the successive calls: it stays null while nothing is missing, so a
     * valid entry allocates nothing, and it is created on the first null with capacity 8, one slot
     * per field.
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
     * The returned object is a full DefaultBuilder, but it is typed as the first stage, so callers
     * must start with activity or from.
     */
    public static ActivityStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Each stage exposes only the next required setter and returns the following stage, so
     * skipping or reordering a required field fails at compile time; the order is activity,
     * instanceOrManifestRid, resultingVersion, templateRid, timestamp, userId.
     */
    public interface ActivityStageBuilder {
        InstanceOrManifestRidStageBuilder activity(@Nonnull Activity activity);

        /**
         * from returns the full Builder and skips the stages, because copying an existing entry
         * sets every required field at once.
         */
        Builder from(ActivityLogEntry other);
    }

    public interface InstanceOrManifestRidStageBuilder {
        ResultingVersionStageBuilder instanceOrManifestRid(
                @Nonnull @Safe ResourceIdentifier instanceOrManifestRid);
    }

    public interface ResultingVersionStageBuilder {
        TemplateRidStageBuilder resultingVersion(@Nonnull TemplateVersion resultingVersion);
    }

    public interface TemplateRidStageBuilder {
        TimestampStageBuilder templateRid(@Nonnull TemplateRid templateRid);
    }

    public interface TimestampStageBuilder {
        UserIdStageBuilder timestamp(@Nonnull @Safe SafeLong timestamp);
    }

    public interface UserIdStageBuilder {
        Completed_StageBuilder userId(@Nonnull @Safe String userId);
    }

    /**
     * Reached only after userId; the two optional fields may be set in any order, more than once
     * or not at all before build().
     */
    public interface Completed_StageBuilder {
        /**
         * Initializes the value for the {@link ActivityLogEntry#getComment() comment} attribute.
         */
        Completed_StageBuilder comment(@Nonnull Optional<@Unsafe String> comment);

        /**
         * Initializes the optional value {@link ActivityLogEntry#getComment() comment} to comment.
         */
        Completed_StageBuilder comment(@Nonnull @Unsafe String comment);

        /**
         * Initializes the value for the {@link ActivityLogEntry#getPreviousVersion() previousVersion} attribute.
         */
        Completed_StageBuilder previousVersion(@Nonnull Optional<TemplateVersion> previousVersion);

        /**
         * Initializes the optional value {@link ActivityLogEntry#getPreviousVersion() previousVersion} to
         * previousVersion.
         */
        Completed_StageBuilder previousVersion(@Nonnull TemplateVersion previousVersion);

        /**
         * Builds a new {@link ActivityLogEntry ActivityLogEntry}.
         *
         * @return An immutable instance of ActivityLogEntry
         */
        @CheckReturnValue
        ActivityLogEntry build();
    }

    /**
     * Mutable, single-use builder behind every stage; unknown JSON properties are ignored, so
     * payloads with extra fields still deserialize.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build(); afterwards every setter and build itself fail through checkNotBuilt, so
         * one builder yields at most one instance.
         */
        boolean _buildInvoked;

        private Activity activity;

        /**
         * The optional fields start empty, so an unset comment or previousVersion builds as
         * Optional.empty(); the required fields start null and are caught by validateFields.
         */
        private Optional<@Unsafe String> comment = Optional.empty();

        @Safe
        private ResourceIdentifier instanceOrManifestRid;

        private Optional<TemplateVersion> previousVersion = Optional.empty();

        private TemplateVersion resultingVersion;

        private TemplateRid templateRid;

        @Safe
        private SafeLong timestamp;

        @Safe
        private String userId;

        private DefaultBuilder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code ActivityLogEntry} instance.
         * Regular attribute values will be replaced with those from the given instance.
         *
         * @param instance The instance from which to copy values
         * @return A reference to this Builder
         */
        @Override
        public Builder from(ActivityLogEntry instance) {
            // Checked first so a spent builder is rejected before any field is touched; each
            // setter below also re-checks and null-checks the copied value.
            checkNotBuilt();
            activity(instance.getActivity());
            comment(instance.getComment());
            instanceOrManifestRid(instance.getInstanceOrManifestRid());
            previousVersion(instance.getPreviousVersion());
            resultingVersion(instance.getResultingVersion());
            templateRid(instance.getTemplateRid());
            timestamp(instance.getTimestamp());
            userId(instance.getUserId());
            return this;
        }

        /**
         * Initializes the value for the {@link ActivityLogEntry#getActivity() activity} attribute.
         */
        @Override
        @JsonSetter("activity")
        public Builder activity(@Nonnull Activity activity) {
            checkNotBuilt();
            // A null passed by a caller fails here and names the field; a required property that
            // is absent from JSON never calls the setter and is reported by validateFields
            // instead.
            this.activity = Preconditions.checkNotNull(activity, "activity cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link ActivityLogEntry#getComment() comment} attribute.
         */
        @Override
        @JsonSetter(value = "comment", nulls = Nulls.SKIP)
        public Builder comment(@Nonnull Optional<@Unsafe String> comment) {
            // Nulls.SKIP makes Jackson skip this setter for an explicit JSON null and keep the
            // empty default; without it, "comment": null would reach the null check below and
            // throw.
            checkNotBuilt();
            this.comment = Preconditions.checkNotNull(comment, "comment cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link ActivityLogEntry#getComment() comment} to comment.
         */
        @Override
        public Builder comment(@Nonnull @Unsafe String comment) {
            checkNotBuilt();
            // The String overload wraps the value; a null string throws here and does not become
            // an empty Optional.
            this.comment = Optional.of(Preconditions.checkNotNull(comment, "comment cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link ActivityLogEntry#getInstanceOrManifestRid()
         * instanceOrManifestRid} attribute.
         */
        @Override
        @JsonSetter("instanceOrManifestRid")
        public Builder instanceOrManifestRid(
                @Nonnull @Safe ResourceIdentifier instanceOrManifestRid) {
            checkNotBuilt();
            this.instanceOrManifestRid = Preconditions.checkNotNull(instanceOrManifestRid, "instanceOrManifestRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link ActivityLogEntry#getPreviousVersion() previousVersion} attribute.
         */
        @Override
        @JsonSetter(value = "previousVersion", nulls = Nulls.SKIP)
        public Builder previousVersion(@Nonnull Optional<TemplateVersion> previousVersion) {
            checkNotBuilt();
            this.previousVersion = Preconditions.checkNotNull(previousVersion, "previousVersion cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link ActivityLogEntry#getPreviousVersion() previousVersion} to
         * previousVersion.
         */
        @Override
        public Builder previousVersion(@Nonnull TemplateVersion previousVersion) {
            checkNotBuilt();
            this.previousVersion = Optional.of(Preconditions.checkNotNull(previousVersion, "previousVersion cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link ActivityLogEntry#getResultingVersion() resultingVersion} attribute.
         */
        @Override
        @JsonSetter("resultingVersion")
        public Builder resultingVersion(
                @Nonnull TemplateVersion resultingVersion) {
            checkNotBuilt();
            this.resultingVersion = Preconditions.checkNotNull(resultingVersion, "resultingVersion cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link ActivityLogEntry#getTemplateRid() templateRid} attribute.
         */
        @Override
        @JsonSetter("templateRid")
        public Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link ActivityLogEntry#getTimestamp() timestamp} attribute.
         */
        @Override
        @JsonSetter("timestamp")
        public Builder timestamp(@Nonnull @Safe SafeLong timestamp) {
            checkNotBuilt();
            this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link ActivityLogEntry#getUserId() userId} attribute.
         */
        @Override
        @JsonSetter("userId")
        public Builder userId(@Nonnull @Safe String userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        /**
         * Builds a new {@link ActivityLogEntry ActivityLogEntry}.
         *
         * @return An immutable instance of ActivityLogEntry
         */
        @CheckReturnValue
        @Override
        public ActivityLogEntry build() {
            // Guards against a second build on the same builder.
            checkNotBuilt();
            // The flag is set before the constructor runs, so even a build that throws for missing
            // fields leaves this builder unusable.
            _buildInvoked = true;
            return new ActivityLogEntry(
                    activity,
                    comment,
                    instanceOrManifestRid,
                    previousVersion,
                    resultingVersion,
                    templateRid,
                    timestamp,
                    userId);
        }

        /**
         * Shared guard at the top of every mutator and of build; once build has been called it
         * throws an illegal-state exception.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

    /**
     * Combines all stages and narrows each method to return Builder, so DefaultBuilder can
     * implement every stage and code holding a Builder, such as the result of from(), can chain
     * setters in any order.
     */
    public interface Builder extends ActivityStageBuilder, InstanceOrManifestRidStageBuilder, ResultingVersionStageBuilder, TemplateRidStageBuilder, TimestampStageBuilder, UserIdStageBuilder, Completed_StageBuilder {
        @Override
        Builder activity(@Nonnull Activity activity);

        @Override
        Builder from(ActivityLogEntry other);

        @Override
        Builder instanceOrManifestRid(
                @Nonnull @Safe ResourceIdentifier instanceOrManifestRid);

        @Override
        Builder resultingVersion(
                @Nonnull TemplateVersion resultingVersion);

        @Override
        Builder templateRid(@Nonnull TemplateRid templateRid);

        @Override
        Builder timestamp(@Nonnull @Safe SafeLong timestamp);

        @Override
        Builder userId(@Nonnull @Safe String userId);

        @Override
        Builder comment(@Nonnull Optional<@Unsafe String> comment);

        @Override
        Builder comment(@Nonnull @Unsafe String comment);

        @Override
        Builder previousVersion(@Nonnull Optional<TemplateVersion> previousVersion);

        @Override
        Builder previousVersion(@Nonnull TemplateVersion previousVersion);

        @Override
        @CheckReturnValue
        ActivityLogEntry build();
    }
}
