/*
 * Holds one record of a build event stream: an offset string plus six optional payloads, one per
 * build or job event kind. Instances are immutable and are made only through the nested Builder,
 * which Jackson also uses when reading JSON. The builder gathers values, build() passes them to
 * the private constructor, and validateFields rejects the call if any value is still null.
 * Equality and hashing cover all seven fields, and the hash is cached after its first computation.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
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

/**
 * Jackson reads JSON into a Builder and then calls its build method, so JSON input goes through
 * the same null checks as code that uses the builder directly.
 */
@JsonDeserialize(
    builder = BuildEvent.Builder.class)
@Unsafe
public final class BuildEvent {
    /**
     * The only field with no default in the builder, so it is the field most likely to be reported
     * missing by validateFields.
     */
    private final String offset;

    /**
     * Each payload field uses Optional.empty() rather than null for absence; validateFields does
     * not check how many payloads are present, so a record with none or several is accepted.
     */
    private final Optional<BuildStartedEvent> buildStartedEvent;

    private final Optional<BuildFinishedEvent> buildFinishedEvent;

    private final Optional<BuildDeletedEvent> buildDeletedEvent;

    private final Optional<JobCreatedEvent> jobCreatedEvent;

    private final Optional<JobStatusChangedEvent> jobStatusChangedEvent;

    private final Optional<JobDeletedEvent> jobDeletedEvent;

    /**
     * Zero means "not yet computed"; the field is written lazily by hashCode and read by equalTo,
     * so it is not part of the object's value.
     */
    private int memoizedHashCode;

    private BuildEvent(
            String offset,
            Optional<BuildStartedEvent> buildStartedEvent,
            Optional<BuildFinishedEvent> buildFinishedEvent,
            Optional<BuildDeletedEvent> buildDeletedEvent,
            Optional<JobCreatedEvent> jobCreatedEvent,
            Optional<JobStatusChangedEvent> jobStatusChangedEvent,
            Optional<JobDeletedEvent> jobDeletedEvent) {
        // Validation runs before any field is assigned, so a constructor that throws never leaves
        // a partly filled instance behind.
        validateFields(
                offset,
                buildStartedEvent,
                buildFinishedEvent,
                buildDeletedEvent,
                jobCreatedEvent,
                jobStatusChangedEvent,
                jobDeletedEvent);
        this.offset = offset;
        this.buildStartedEvent = buildStartedEvent;
        this.buildFinishedEvent = buildFinishedEvent;
        this.buildDeletedEvent = buildDeletedEvent;
        this.jobCreatedEvent = jobCreatedEvent;
        this.jobStatusChangedEvent = jobStatusChangedEvent;
        this.jobDeletedEvent = jobDeletedEvent;
    }

    @JsonProperty("offset")
    @Safe
    public String getOffset() {
        return offset;
    }

    @JsonProperty("buildStartedEvent")
    public Optional<BuildStartedEvent> getBuildStartedEvent() {
        return buildStartedEvent;
    }

    @JsonProperty("buildFinishedEvent")
    public Optional<BuildFinishedEvent> getBuildFinishedEvent() {
        return buildFinishedEvent;
    }

    @JsonProperty("buildDeletedEvent")
    public Optional<BuildDeletedEvent> getBuildDeletedEvent() {
        return buildDeletedEvent;
    }

    @JsonProperty("jobCreatedEvent")
    public Optional<JobCreatedEvent> getJobCreatedEvent() {
        return jobCreatedEvent;
    }

    @JsonProperty("jobStatusChangedEvent")
    public Optional<JobStatusChangedEvent> getJobStatusChangedEvent() {
        return jobStatusChangedEvent;
    }

    @JsonProperty("jobDeletedEvent")
    public Optional<JobDeletedEvent> getJobDeletedEvent() {
        return jobDeletedEvent;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The identity check comes first; any non-BuildEvent, including null, fails the instanceof
        // test and gives false.
        return (this == other) || ((other instanceof BuildEvent) && equalTo((BuildEvent) other));
    }

    private boolean equalTo(BuildEvent other) {
        // If both hashes are already cached and differ, the objects cannot be equal, so the
        // field-by-field comparison is skipped; a zero on either side means "unknown" and forces
        // the full comparison.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Each field is compared directly; this is safe because validateFields guarantees none of
        // them is null.
        return offset.equals(other.offset)
            && buildStartedEvent.equals(other.buildStartedEvent)
            && buildFinishedEvent.equals(other.buildFinishedEvent)
            && buildDeletedEvent.equals(other.buildDeletedEvent)
            && jobCreatedEvent.equals(other.jobCreatedEvent)
            && jobStatusChangedEvent.equals(other.jobStatusChangedEvent)
            && jobDeletedEvent.equals(other.jobDeletedEvent);
    }

    @Override
    public int hashCode() {
        // The standard 31-multiplier fold over the seven fields, in declaration order; for
        // example, with hash starting at 1 the offset step gives 31 + offset.hashCode(). If the
        // folded result is itself 0, it is never cached and is recomputed on every call.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + offset.hashCode();
            hash = 31 * hash + buildStartedEvent.hashCode();
            hash = 31 * hash + buildFinishedEvent.hashCode();
            hash = 31 * hash + buildDeletedEvent.hashCode();
            hash = 31 * hash + jobCreatedEvent.hashCode();
            hash = 31 * hash + jobStatusChangedEvent.hashCode();
            hash = 31 * hash + jobDeletedEvent.hashCode();
            result = hash;
            // Caching the result here is what lets equalTo use the shortcut above on later
            // comparisons.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The output includes every payload, which is why this method carries the same @Unsafe
        // marker as the class.
        return "BuildEvent{"
            + "offset: " + offset
            + ", buildStartedEvent: " + buildStartedEvent
            + ", buildFinishedEvent: " + buildFinishedEvent
            + ", buildDeletedEvent: " + buildDeletedEvent
            + ", jobCreatedEvent: " + jobCreatedEvent
            + ", jobStatusChangedEvent: " + jobStatusChangedEvent
            + ", jobDeletedEvent: " + jobDeletedEvent
            + "}";
    }

    /**
     * Collects the name of every null argument before throwing, so one exception lists all missing
     * fields rather than only the first.
     */
    private static void validateFields(
            String offset,
            Optional<BuildStartedEvent> buildStartedEvent,
            Optional<BuildFinishedEvent> buildFinishedEvent,
            Optional<BuildDeletedEvent> buildDeletedEvent,
            Optional<JobCreatedEvent> jobCreatedEvent,
            Optional<JobStatusChangedEvent> jobStatusChangedEvent,
            Optional<JobDeletedEvent> jobDeletedEvent) {
        // The list stays null until the first missing field, so the common case of valid input
        // allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, offset, "offset");
        missingFields = addFieldIfMissing(missingFields, buildStartedEvent, "buildStartedEvent");
        missingFields = addFieldIfMissing(missingFields, buildFinishedEvent, "buildFinishedEvent");
        missingFields = addFieldIfMissing(missingFields, buildDeletedEvent, "buildDeletedEvent");
        missingFields = addFieldIfMissing(missingFields, jobCreatedEvent, "jobCreatedEvent");
        missingFields = addFieldIfMissing(missingFields, jobStatusChangedEvent, "jobStatusChangedEvent");
        missingFields = addFieldIfMissing(missingFields, jobDeletedEvent, "jobDeletedEvent");
        // A non-null list means at least one field was missing; the names travel as a safe log
        // argument.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when fieldValue is present, otherwise returns a list (new if prev was
     * null) with fieldName appended; callers must keep the returned reference.
     */
    private static List<String> addFieldIfMissing(
            List<String> prev,
            Object fieldValue,
            String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity seven matches the number of fields checked, so the list never needs to
                // grow.
                missingFields = new ArrayList<>(7);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are skipped rather than failing deserialization, so input may carry
     * fields this class does not model.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Left null until offset() is called; building without setting it makes validateFields
         * throw.
         */
        @Safe
        private String offset;

        private Optional<BuildStartedEvent> buildStartedEvent = Optional.empty();

        private Optional<BuildFinishedEvent> buildFinishedEvent = Optional.empty();

        private Optional<BuildDeletedEvent> buildDeletedEvent = Optional.empty();

        private Optional<JobCreatedEvent> jobCreatedEvent = Optional.empty();

        private Optional<JobStatusChangedEvent> jobStatusChangedEvent = Optional.empty();

        private Optional<JobDeletedEvent> jobDeletedEvent = Optional.empty();

        /**
         * Set once by build(); every setter and build() itself then fail through checkNotBuilt,
         * making each builder single-use.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all seven values from an existing instance, so a caller can then override a few
         * setters and build a modified copy.
         */
        public Builder from(BuildEvent other) {
            checkNotBuilt();
            offset(other.getOffset());
            buildStartedEvent(other.getBuildStartedEvent());
            buildFinishedEvent(other.getBuildFinishedEvent());
            buildDeletedEvent(other.getBuildDeletedEvent());
            jobCreatedEvent(other.getJobCreatedEvent());
            jobStatusChangedEvent(other.getJobStatusChangedEvent());
            jobDeletedEvent(other.getJobDeletedEvent());
            return this;
        }

        @JsonSetter(
                value = "offset")
        public Builder offset(@Nonnull @Safe String offset) {
            checkNotBuilt();
            // A null offset is rejected here at once, not deferred to build time.
            this.offset = Preconditions.checkNotNull(offset, "offset cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for this property leaves the field at its Optional.empty()
         * default instead of passing null to this setter.
         */
        @JsonSetter(
                value = "buildStartedEvent",
                nulls = Nulls.SKIP)
        public Builder buildStartedEvent(@Nonnull Optional<BuildStartedEvent> buildStartedEvent) {
            checkNotBuilt();
            this.buildStartedEvent =
                    Preconditions.checkNotNull(buildStartedEvent, "buildStartedEvent cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present value; passing null here throws rather than
         * producing an empty Optional.
         */
        public Builder buildStartedEvent(@Nonnull BuildStartedEvent buildStartedEvent) {
            checkNotBuilt();
            this.buildStartedEvent = Optional.of(Preconditions.checkNotNull(buildStartedEvent, "buildStartedEvent cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "buildFinishedEvent",
                nulls = Nulls.SKIP)
        public Builder buildFinishedEvent(@Nonnull Optional<BuildFinishedEvent> buildFinishedEvent) {
            checkNotBuilt();
            this.buildFinishedEvent =
                    Preconditions.checkNotNull(buildFinishedEvent, "buildFinishedEvent cannot be null");
            return this;
        }

        public Builder buildFinishedEvent(@Nonnull BuildFinishedEvent buildFinishedEvent) {
            checkNotBuilt();
            this.buildFinishedEvent = Optional.of(Preconditions.checkNotNull(buildFinishedEvent, "buildFinishedEvent cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "buildDeletedEvent",
                nulls = Nulls.SKIP)
        public Builder buildDeletedEvent(@Nonnull Optional<BuildDeletedEvent> buildDeletedEvent) {
            checkNotBuilt();
            this.buildDeletedEvent =
                    Preconditions.checkNotNull(buildDeletedEvent, "buildDeletedEvent cannot be null");
            return this;
        }

        public Builder buildDeletedEvent(@Nonnull BuildDeletedEvent buildDeletedEvent) {
            checkNotBuilt();
            this.buildDeletedEvent = Optional.of(Preconditions.checkNotNull(buildDeletedEvent, "buildDeletedEvent cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "jobCreatedEvent",
                nulls = Nulls.SKIP)
        public Builder jobCreatedEvent(@Nonnull Optional<JobCreatedEvent> jobCreatedEvent) {
            checkNotBuilt();
            this.jobCreatedEvent =
                    Preconditions.checkNotNull(jobCreatedEvent, "jobCreatedEvent cannot be null");
            return this;
        }

        public Builder jobCreatedEvent(@Nonnull JobCreatedEvent jobCreatedEvent) {
            checkNotBuilt();
            this.jobCreatedEvent = Optional.of(Preconditions.checkNotNull(jobCreatedEvent, "jobCreatedEvent cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "jobStatusChangedEvent",
                nulls = Nulls.SKIP)
        public Builder jobStatusChangedEvent(@Nonnull Optional<JobStatusChangedEvent> jobStatusChangedEvent) {
            checkNotBuilt();
            this.jobStatusChangedEvent =
                    Preconditions.checkNotNull(jobStatusChangedEvent, "jobStatusChangedEvent cannot be null");
            return this;
        }

        public Builder jobStatusChangedEvent(@Nonnull JobStatusChangedEvent jobStatusChangedEvent) {
            checkNotBuilt();
            this.jobStatusChangedEvent = Optional.of(Preconditions.checkNotNull(jobStatusChangedEvent, "jobStatusChangedEvent cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "jobDeletedEvent",
                nulls = Nulls.SKIP)
        public Builder jobDeletedEvent(@Nonnull Optional<JobDeletedEvent> jobDeletedEvent) {
            checkNotBuilt();
            this.jobDeletedEvent =
                    Preconditions.checkNotNull(jobDeletedEvent, "jobDeletedEvent cannot be null");
            return this;
        }

        public Builder jobDeletedEvent(@Nonnull JobDeletedEvent jobDeletedEvent) {
            checkNotBuilt();
            this.jobDeletedEvent = Optional.of(Preconditions.checkNotNull(jobDeletedEvent, "jobDeletedEvent cannot be null"));
            return this;
        }

        /**
         * Callers must use the returned instance, as the annotation enforces; the builder cannot
         * be used again afterwards.
         */
        @CheckReturnValue
        public BuildEvent build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so the builder is spent even if
            // validateFields throws.
            _buildInvoked = true;
            return new BuildEvent(
                    offset,
                    buildStartedEvent,
                    buildFinishedEvent,
                    buildDeletedEvent,
                    jobCreatedEvent,
                    jobStatusChangedEvent,
                    jobDeletedEvent);
        }

        /**
         * Throws an illegal-state exception once build() has been called, whichever method
         * triggers the check.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
