/*
 * Holds a job status reason as one of ten known kinds, or as a kind this code does not know, in a
 * single value that Jackson reads and writes as a tagged JSON object. The outer class holds one
 * private Base wrapper and forwards accept, equals, hashCode and toString to it. Writing emits
 * that wrapper directly; reading builds the wrapper first, choosing its class from the "type" key.
 * Each known wrapper pairs a fixed type name with one non-null payload stored under a key of the
 * same name. Code builds values through the static factories and reaches a payload only by passing
 * a Visitor to accept.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Union written as {"type": "buildCanceledByUser", "buildCanceledByUser": {...}}. A type this version does not know is kept
 * with all its properties: it is written back as read, and accept() hands it to visitUnknown.
 */
public final class JobStatusReason {
    /**
     * Set once in the constructor and never null; it alone decides which kind of reason this is.
     */
    private final Base value;

    /**
     * Jackson reads the JSON object as a Base and hands the chosen wrapper to this constructor, so
     * no extra nesting level appears around the wrapper's own keys.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private JobStatusReason(@Nonnull Base value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    /**
     * Writing a reason writes its wrapper instead, the mirror of the delegating constructor, so a
     * value that is read and written again keeps the same shape.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * Each factory below builds the wrapper for its kind around the given payload. Passing null
     * fails in that wrapper's constructor, so a reason always carries a payload.
     */
    public static JobStatusReason buildCanceledByUser(BuildCanceledByUser value) {
        return new JobStatusReason(new BuildCanceledByUserWrapper(value));
    }

    public static JobStatusReason jobCanceledByUser(JobCanceledByUser value) {
        return new JobStatusReason(new JobCanceledByUserWrapper(value));
    }

    public static JobStatusReason jobDependencyCanceled(JobDependencyCanceled value) {
        return new JobStatusReason(new JobDependencyCanceledWrapper(value));
    }

    public static JobStatusReason jobDependencyFailed(JobDependencyFailed value) {
        return new JobStatusReason(new JobDependencyFailedWrapper(value));
    }

    public static JobStatusReason jobExceededMaxDuration(JobExceededMaxDuration value) {
        return new JobStatusReason(new JobExceededMaxDurationWrapper(value));
    }

    public static JobStatusReason jobExceededMaxInfraDuration(JobExceededMaxInfraDuration value) {
        return new JobStatusReason(new JobExceededMaxInfraDurationWrapper(value));
    }

    public static JobStatusReason jobGotSuperseded(JobGotSuperseded value) {
        return new JobStatusReason(new JobGotSupersededWrapper(value));
    }

    public static JobStatusReason jobInBuildFailedOrCanceled(JobInBuildFailedOrCanceled value) {
        return new JobStatusReason(new JobInBuildFailedOrCanceledWrapper(value));
    }

    public static JobStatusReason jobIsNotStale(JobIsNotStale value) {
        return new JobStatusReason(new JobIsNotStaleWrapper(value));
    }

    public static JobStatusReason jobOutputGotTrashed(JobOutputGotTrashed value) {
        return new JobStatusReason(new JobOutputGotTrashedWrapper(value));
    }

    /**
     * Delegates to the wrapper, which calls exactly one of the eleven Visitor methods. For
     * example, jobGotSuperseded(g).accept(v) returns v.visitJobGotSuperseded(g).
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Uses the wrapper's equality: the same wrapper class with equal payloads, or, for an
        // unknown kind, an equal type name and equal kept properties.
        return this == other || (other instanceof JobStatusReason && value.equals(((JobStatusReason) other).value));
    }

    @Override
    public int hashCode() {
        // For a known kind this is just the payload's hash. Reasons of different kinds whose
        // payloads hash alike collide but stay unequal, which hashing allows.
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "JobStatusReason{value: " + value + "}";
    }

    /**
     * A visitor must cover all ten known kinds and visitUnknown. The unknown case gets only the
     * type string, so properties kept for an unknown kind cannot be reached through this
     * interface.
     */
    public interface Visitor<T> {
        T visitBuildCanceledByUser(BuildCanceledByUser value);

        T visitJobCanceledByUser(JobCanceledByUser value);

        T visitJobDependencyCanceled(JobDependencyCanceled value);

        T visitJobDependencyFailed(JobDependencyFailed value);

        T visitJobExceededMaxDuration(JobExceededMaxDuration value);

        T visitJobExceededMaxInfraDuration(JobExceededMaxInfraDuration value);

        T visitJobGotSuperseded(JobGotSuperseded value);

        T visitJobInBuildFailedOrCanceled(JobInBuildFailedOrCanceled value);

        T visitJobIsNotStale(JobIsNotStale value);

        T visitJobOutputGotTrashed(JobOutputGotTrashed value);

        /**
         * Called for any type name outside the ten listed in Base, with that name exactly as it
         * was read.
         */
        T visitUnknown(@Safe String unknownType);
    }

    /**
     * The "type" key selects the wrapper. EXISTING_PROPERTY means the wrappers write that key
     * themselves through getType, and visible = true lets UnknownWrapper receive it. defaultImpl
     * sends any name not listed below, or an object with no "type", to UnknownWrapper, whose null
     * check then rejects the missing case.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // Ten names map to known wrappers, each through that wrapper's @JsonTypeName. Extra keys
        // in the object are skipped instead of failing the read, per the @JsonIgnoreProperties
        // below.
        @JsonSubTypes.Type(BuildCanceledByUserWrapper.class),
        @JsonSubTypes.Type(JobCanceledByUserWrapper.class),
        @JsonSubTypes.Type(JobDependencyCanceledWrapper.class),
        @JsonSubTypes.Type(JobDependencyFailedWrapper.class),
        @JsonSubTypes.Type(JobExceededMaxDurationWrapper.class),
        @JsonSubTypes.Type(JobExceededMaxInfraDurationWrapper.class),
        @JsonSubTypes.Type(JobGotSupersededWrapper.class),
        @JsonSubTypes.Type(JobInBuildFailedOrCanceledWrapper.class),
        @JsonSubTypes.Type(JobIsNotStaleWrapper.class),
        @JsonSubTypes.Type(JobOutputGotTrashedWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * Writes {"type": "buildCanceledByUser", "buildCanceledByUser": {...}}, with "type" first as
     * the property order fixes.
     */
    @JsonTypeName("buildCanceledByUser")
    @JsonPropertyOrder({"type", "buildCanceledByUser"})
    private static final class BuildCanceledByUserWrapper implements Base {
        private final BuildCanceledByUser value;

        // On read, Jackson passes the value of the "buildCanceledByUser" key; if the key is absent
        // or null, this check fails and the whole read fails with it.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private BuildCanceledByUserWrapper(@JsonProperty("buildCanceledByUser") @Nonnull BuildCanceledByUser value) {
            this.value = Preconditions.checkNotNull(value, "buildCanceledByUser cannot be null");
        }

        // The only source of "type" on output, since Jackson adds none under EXISTING_PROPERTY. It
        // must match the @JsonTypeName, or a written value reads back as UnknownWrapper.
        @JsonProperty("type")
        private String getType() {
            return "buildCanceledByUser";
        }

        @JsonProperty("buildCanceledByUser")
        private BuildCanceledByUser getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Hands the payload to its own visitor method and to no other.
            return visitor.visitBuildCanceledByUser(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Matches only another BuildCanceledByUserWrapper, so equal payloads under different
            // kinds never compare equal.
            return this == other || (other instanceof BuildCanceledByUserWrapper && value.equals(((BuildCanceledByUserWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "BuildCanceledByUserWrapper{value: " + value + "}";
        }
    }

    /**
     * Same shape and null rule as BuildCanceledByUserWrapper, with "jobCanceledByUser" as both the
     * type name and the payload key.
     */
    @JsonTypeName("jobCanceledByUser")
    @JsonPropertyOrder({"type", "jobCanceledByUser"})
    private static final class JobCanceledByUserWrapper implements Base {
        private final JobCanceledByUser value;

        // A missing or null "jobCanceledByUser" key fails the read here, so this wrapper never
        // holds null.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private JobCanceledByUserWrapper(@JsonProperty("jobCanceledByUser") @Nonnull JobCanceledByUser value) {
            this.value = Preconditions.checkNotNull(value, "jobCanceledByUser cannot be null");
        }

        // Must stay equal to the @JsonTypeName above so that output reads back into this wrapper.
        @JsonProperty("type")
        private String getType() {
            return "jobCanceledByUser";
        }

        @JsonProperty("jobCanceledByUser")
        private JobCanceledByUser getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitJobCanceledByUser(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof JobCanceledByUserWrapper && value.equals(((JobCanceledByUserWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "JobCanceledByUserWrapper{value: " + value + "}";
        }
    }

    /**
     * Written as {"type": "jobDependencyCanceled", "jobDependencyCanceled": {...}}; the
     * constructor, getType and getValue all rely on that one name.
     */
    @JsonTypeName("jobDependencyCanceled")
    @JsonPropertyOrder({"type", "jobDependencyCanceled"})
    private static final class JobDependencyCanceledWrapper implements Base {
        private final JobDependencyCanceled value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private JobDependencyCanceledWrapper(@JsonProperty("jobDependencyCanceled") @Nonnull JobDependencyCanceled value) {
            // Rejects null both from the factory and from a read where the "jobDependencyCanceled"
            // key is missing or null.
            this.value = Preconditions.checkNotNull(value, "jobDependencyCanceled cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "jobDependencyCanceled";
        }

        @JsonProperty("jobDependencyCanceled")
        private JobDependencyCanceled getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitJobDependencyCanceled(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof JobDependencyCanceledWrapper && value.equals(((JobDependencyCanceledWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "JobDependencyCanceledWrapper{value: " + value + "}";
        }
    }

    /**
     * Same pattern under the name "jobDependencyFailed"; that name is case-sensitive on read, and
     * any other spelling routes the object to UnknownWrapper.
     */
    @JsonTypeName("jobDependencyFailed")
    @JsonPropertyOrder({"type", "jobDependencyFailed"})
    private static final class JobDependencyFailedWrapper implements Base {
        private final JobDependencyFailed value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private JobDependencyFailedWrapper(@JsonProperty("jobDependencyFailed") @Nonnull JobDependencyFailed value) {
            // A null payload, from code or from JSON, stops construction here.
            this.value = Preconditions.checkNotNull(value, "jobDependencyFailed cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "jobDependencyFailed";
        }

        @JsonProperty("jobDependencyFailed")
        private JobDependencyFailed getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Always reaches visitJobDependencyFailed, whatever the payload holds.
            return visitor.visitJobDependencyFailed(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof JobDependencyFailedWrapper && value.equals(((JobDependencyFailedWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "JobDependencyFailedWrapper{value: " + value + "}";
        }
    }

    /**
     * Same pattern, with "jobExceededMaxDuration" as both the type name and the payload key.
     */
    @JsonTypeName("jobExceededMaxDuration")
    @JsonPropertyOrder({"type", "jobExceededMaxDuration"})
    private static final class JobExceededMaxDurationWrapper implements Base {
        private final JobExceededMaxDuration value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private JobExceededMaxDurationWrapper(@JsonProperty("jobExceededMaxDuration") @Nonnull JobExceededMaxDuration value) {
            // The check makes the "jobExceededMaxDuration" key required on read, even though other
            // extra keys are ignored.
            this.value = Preconditions.checkNotNull(value, "jobExceededMaxDuration cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "jobExceededMaxDuration";
        }

        @JsonProperty("jobExceededMaxDuration")
        private JobExceededMaxDuration getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitJobExceededMaxDuration(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof JobExceededMaxDurationWrapper && value.equals(((JobExceededMaxDurationWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Only the payload's hash; the kind is not mixed in, and equals relies on the wrapper
            // class check to keep kinds apart.
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "JobExceededMaxDurationWrapper{value: " + value + "}";
        }
    }

    /**
     * Same pattern under "jobExceededMaxInfraDuration"; this is a separate kind from
     * jobExceededMaxDuration and has its own visitor method.
     */
    @JsonTypeName("jobExceededMaxInfraDuration")
    @JsonPropertyOrder({"type", "jobExceededMaxInfraDuration"})
    private static final class JobExceededMaxInfraDurationWrapper implements Base {
        private final JobExceededMaxInfraDuration value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private JobExceededMaxInfraDurationWrapper(@JsonProperty("jobExceededMaxInfraDuration") @Nonnull JobExceededMaxInfraDuration value) {
            // A missing or null "jobExceededMaxInfraDuration" key fails the read here.
            this.value = Preconditions.checkNotNull(value, "jobExceededMaxInfraDuration cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "jobExceededMaxInfraDuration";
        }

        @JsonProperty("jobExceededMaxInfraDuration")
        private JobExceededMaxInfraDuration getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitJobExceededMaxInfraDuration(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof JobExceededMaxInfraDurationWrapper && value.equals(((JobExceededMaxInfraDurationWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            // Prints the wrapper name and the payload's toString, so the output holds whatever the
            // payload prints.
            return "JobExceededMaxInfraDurationWrapper{value: " + value + "}";
        }
    }

    /**
     * Written as {"type": "jobGotSuperseded", "jobGotSuperseded": {...}}, with the payload under
     * the same key as the type name.
     */
    @JsonTypeName("jobGotSuperseded")
    @JsonPropertyOrder({"type", "jobGotSuperseded"})
    private static final class JobGotSupersededWrapper implements Base {
        private final JobGotSuperseded value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private JobGotSupersededWrapper(@JsonProperty("jobGotSuperseded") @Nonnull JobGotSuperseded value) {
            // Null in, exception out; a reason of this kind always has a payload.
            this.value = Preconditions.checkNotNull(value, "jobGotSuperseded cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "jobGotSuperseded";
        }

        @JsonProperty("jobGotSuperseded")
        private JobGotSuperseded getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Hands the payload to visitJobGotSuperseded only.
            return visitor.visitJobGotSuperseded(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof JobGotSupersededWrapper && value.equals(((JobGotSupersededWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "JobGotSupersededWrapper{value: " + value + "}";
        }
    }

    /**
     * Same pattern under "jobInBuildFailedOrCanceled", used for the type name, the payload key and
     * the null-check message alike.
     */
    @JsonTypeName("jobInBuildFailedOrCanceled")
    @JsonPropertyOrder({"type", "jobInBuildFailedOrCanceled"})
    private static final class JobInBuildFailedOrCanceledWrapper implements Base {
        private final JobInBuildFailedOrCanceled value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private JobInBuildFailedOrCanceledWrapper(@JsonProperty("jobInBuildFailedOrCanceled") @Nonnull JobInBuildFailedOrCanceled value) {
            // A missing or null "jobInBuildFailedOrCanceled" key fails the read here.
            this.value = Preconditions.checkNotNull(value, "jobInBuildFailedOrCanceled cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "jobInBuildFailedOrCanceled";
        }

        @JsonProperty("jobInBuildFailedOrCanceled")
        private JobInBuildFailedOrCanceled getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitJobInBuildFailedOrCanceled(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Matches only a wrapper of this same class whose payload is equal.
            return this == other || (other instanceof JobInBuildFailedOrCanceledWrapper && value.equals(((JobInBuildFailedOrCanceledWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "JobInBuildFailedOrCanceledWrapper{value: " + value + "}";
        }
    }

    /**
     * Same pattern under "jobIsNotStale".
     */
    @JsonTypeName("jobIsNotStale")
    @JsonPropertyOrder({"type", "jobIsNotStale"})
    private static final class JobIsNotStaleWrapper implements Base {
        private final JobIsNotStale value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private JobIsNotStaleWrapper(@JsonProperty("jobIsNotStale") @Nonnull JobIsNotStale value) {
            // Rejects a null payload from either the factory or JSON.
            this.value = Preconditions.checkNotNull(value, "jobIsNotStale cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "jobIsNotStale";
        }

        @JsonProperty("jobIsNotStale")
        private JobIsNotStale getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Hands the payload to visitJobIsNotStale only.
            return visitor.visitJobIsNotStale(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof JobIsNotStaleWrapper && value.equals(((JobIsNotStaleWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "JobIsNotStaleWrapper{value: " + value + "}";
        }
    }

    /**
     * Same pattern under "jobOutputGotTrashed", the last of the ten known kinds listed in Base.
     */
    @JsonTypeName("jobOutputGotTrashed")
    @JsonPropertyOrder({"type", "jobOutputGotTrashed"})
    private static final class JobOutputGotTrashedWrapper implements Base {
        private final JobOutputGotTrashed value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private JobOutputGotTrashedWrapper(@JsonProperty("jobOutputGotTrashed") @Nonnull JobOutputGotTrashed value) {
            // A missing or null "jobOutputGotTrashed" key fails the read here.
            this.value = Preconditions.checkNotNull(value, "jobOutputGotTrashed cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "jobOutputGotTrashed";
        }

        @JsonProperty("jobOutputGotTrashed")
        private JobOutputGotTrashed getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Hands the payload to visitJobOutputGotTrashed only.
            return visitor.visitJobOutputGotTrashed(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof JobOutputGotTrashedWrapper && value.equals(((JobOutputGotTrashedWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "JobOutputGotTrashedWrapper{value: " + value + "}";
        }
    }

    /**
     * Holds a variant of a type this version does not know: its type and its other properties, as read.
     */
    @JsonPropertyOrder({"type"})
    private static final class UnknownWrapper implements Base {
        // Read from the input's "type" key, which visible = true on Base leaves in place for this
        // constructor.
        private final String type;

        // Filled by put after construction. Insertion order is kept, so the properties go back out
        // in the order they were read, after "type".
        private final Map<String, Object> value;

        // "type" is the only constructor property, so Jackson sends every other key of the object
        // to put.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") @Nonnull String type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            this.value = new LinkedHashMap<>();
        }

        @JsonProperty("type")
        private String getType() {
            return type;
        }

        // Writes each entry as a top-level key next to "type", restoring the flat object that was
        // read.
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        // Jackson calls this once per leftover key, and a key repeated in the input keeps its last
        // value. Values are Jackson's untyped forms, such as maps, lists, strings, numbers,
        // booleans or null.
        @JsonAnySetter
        private void put(String key, Object val) {
            value.put(key, val);
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Only the type name reaches the visitor; the kept properties do not.
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Needs both an equal type name and equal kept properties, so {"type":"x","a":1}
            // differs from {"type":"x","a":2}.
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Combines the type and the properties, so unknown kinds that differ only in their
            // properties usually hash apart.
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            // Shows the type and the kept properties in read order, as the LinkedHashMap prints
            // them.
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
