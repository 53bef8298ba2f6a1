/*
 * Holds a job spec selection as one of four known kinds, or as a kind this code does not know, in
 * a single value that Jackson reads and writes as a tagged JSON object. The outer class keeps one
 * private Base wrapper and forwards accept, equals, hashCode and toString to it. Writing emits
 * that wrapper directly; reading builds the wrapper first, choosing its class by the "type" key.
 * Each known wrapper pairs a fixed type name with one non-null payload stored under a key of that
 * name. Code builds values with the static factories and reaches the payload only through accept
 * and a Visitor.
 */
package com.palantir.foundry.build2.manager.api;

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
 * Union written as {"type": "connecting", "connecting": {...}}. A type this version does not know is kept
 * with all its properties: it is written back as read, and accept() hands it to visitUnknown.
 */
public final class JobSpecSelection {
    /**
     * Set once and never null; it alone decides which kind this selection is.
     */
    private final Base value;

    /**
     * Jackson first reads the whole JSON object as a Base, picking the wrapper by its "type"
     * value, then passes that wrapper here, so the outer object adds no nesting level of its own.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private JobSpecSelection(@Nonnull Base value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    /**
     * Writing a selection writes its wrapper in its place, the mirror of the delegating
     * constructor, so a value read and written again keeps the shape the wrapper's getters
     * produce.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * Each factory wraps its argument in the matching wrapper; a null argument fails that
     * wrapper's null check with an exception, so no selection is ever built without a payload.
     */
    public static JobSpecSelection connecting(ConnectingJobSpecSelection value) {
        return new JobSpecSelection(new ConnectingWrapper(value));
    }

    public static JobSpecSelection datasets(DatasetsJobSpecSelection value) {
        return new JobSpecSelection(new DatasetsWrapper(value));
    }

    public static JobSpecSelection jobSpecs(JobSpecsJobSpecSelection value) {
        return new JobSpecSelection(new JobSpecsWrapper(value));
    }

    public static JobSpecSelection upstream(UpstreamJobSpecSelection value) {
        return new JobSpecSelection(new UpstreamWrapper(value));
    }

    /**
     * Dispatch takes two hops: this object calls its wrapper, and the wrapper calls exactly one
     * visitor method with its payload. For example, upstream(u).accept(v) returns
     * v.visitUpstream(u).
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Equal only when the wrappers are equal: the same wrapper class with equal payloads, or,
        // for an unknown kind, the same type name and the same kept properties.
        return this == other || (other instanceof JobSpecSelection && value.equals(((JobSpecSelection) other).value));
    }

    @Override
    public int hashCode() {
        // For a known kind this is just the payload's hash, so equal selections hash alike, as
        // equals requires.
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "JobSpecSelection{value: " + value + "}";
    }

    /**
     * An implementation handles the four known kinds plus visitUnknown; the unknown case receives
     * only the type string, not the properties kept with it.
     */
    public interface Visitor<T> {
        T visitConnecting(ConnectingJobSpecSelection value);

        T visitDatasets(DatasetsJobSpecSelection value);

        T visitJobSpecs(JobSpecsJobSpecSelection value);

        T visitUpstream(UpstreamJobSpecSelection value);

        T visitUnknown(@Safe String unknownType);
    }

    /**
     * The type id is taken from the object's own "type" key. visible = true leaves that key in the
     * data so UnknownWrapper's constructor can receive it. Any name not listed below, or an object
     * with no "type" at all, goes to UnknownWrapper, whose null check then rejects the missing
     * case.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // Only these four names map to known wrappers, each through its @JsonTypeName. Keys a
        // wrapper does not declare are skipped rather than failing the read, as
        // @JsonIgnoreProperties below sets.
        @JsonSubTypes.Type(ConnectingWrapper.class),
        @JsonSubTypes.Type(DatasetsWrapper.class),
        @JsonSubTypes.Type(JobSpecsWrapper.class),
        @JsonSubTypes.Type(UpstreamWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * Written with "type" first and the payload under "connecting"; the constructor reads the
     * payload from that same key.
     */
    @JsonTypeName("connecting")
    @JsonPropertyOrder({"type", "connecting"})
    private static final class ConnectingWrapper implements Base {
        private final ConnectingJobSpecSelection value;

        // On read, Jackson passes the value of the "connecting" key; if that key is absent or
        // null, the check fails and the whole read fails with it.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private ConnectingWrapper(@JsonProperty("connecting") @Nonnull ConnectingJobSpecSelection value) {
            this.value = Preconditions.checkNotNull(value, "connecting cannot be null");
        }

        // With EXISTING_PROPERTY, Jackson writes no type id of its own, so this getter is the only
        // source of "type" on output. It must equal the @JsonTypeName above, or a written value
        // reads back as UnknownWrapper.
        @JsonProperty("type")
        private String getType() {
            return "connecting";
        }

        @JsonProperty("connecting")
        private ConnectingJobSpecSelection getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitConnecting(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Matches only another ConnectingWrapper, so a connecting value and a datasets value
            // never compare equal, even with equal payloads.
            return this == other || (other instanceof ConnectingWrapper && value.equals(((ConnectingWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "ConnectingWrapper{value: " + value + "}";
        }
    }

    /**
     * Same layout and rules as ConnectingWrapper, with "datasets" as both the type name and the
     * payload key.
     */
    @JsonTypeName("datasets")
    @JsonPropertyOrder({"type", "datasets"})
    private static final class DatasetsWrapper implements Base {
        private final DatasetsJobSpecSelection value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private DatasetsWrapper(@JsonProperty("datasets") @Nonnull DatasetsJobSpecSelection value) {
            this.value = Preconditions.checkNotNull(value, "datasets cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "datasets";
        }

        @JsonProperty("datasets")
        private DatasetsJobSpecSelection getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitDatasets(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof DatasetsWrapper && value.equals(((DatasetsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "DatasetsWrapper{value: " + value + "}";
        }
    }

    /**
     * Same layout and rules again, with "jobSpecs" as both the type name and the payload key; the
     * name is case-sensitive on read.
     */
    @JsonTypeName("jobSpecs")
    @JsonPropertyOrder({"type", "jobSpecs"})
    private static final class JobSpecsWrapper implements Base {
        private final JobSpecsJobSpecSelection value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private JobSpecsWrapper(@JsonProperty("jobSpecs") @Nonnull JobSpecsJobSpecSelection value) {
            this.value = Preconditions.checkNotNull(value, "jobSpecs cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "jobSpecs";
        }

        @JsonProperty("jobSpecs")
        private JobSpecsJobSpecSelection getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitJobSpecs(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof JobSpecsWrapper && value.equals(((JobSpecsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "JobSpecsWrapper{value: " + value + "}";
        }
    }

    /**
     * Written as {"type": "upstream", "upstream": {...}}; the constructor, getType and getValue
     * all rely on that one name.
     */
    @JsonTypeName("upstream")
    @JsonPropertyOrder({"type", "upstream"})
    private static final class UpstreamWrapper implements Base {
        private final UpstreamJobSpecSelection value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UpstreamWrapper(@JsonProperty("upstream") @Nonnull UpstreamJobSpecSelection value) {
            this.value = Preconditions.checkNotNull(value, "upstream cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "upstream";
        }

        @JsonProperty("upstream")
        private UpstreamJobSpecSelection getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitUpstream(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof UpstreamWrapper && value.equals(((UpstreamWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "UpstreamWrapper{value: " + value + "}";
        }
    }

    /**
     * Holds a variant of a type this version does not know: its type and its other properties, as read.
     */
    @JsonPropertyOrder({"type"})
    private static final class UnknownWrapper implements Base {
        // Comes from the input's "type" key, which visible = true on Base makes available to this
        // constructor.
        private final String type;

        // Filled by put after construction. A LinkedHashMap keeps keys in read order, so they are
        // written back in that order after "type".
        private final Map<String, Object> value;

        // Only "type" is a constructor property, so every other key of the object goes to put
        // instead.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") @Nonnull String type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            this.value = new LinkedHashMap<>();
        }

        @JsonProperty("type")
        private String getType() {
            return type;
        }

        // Each map entry is written as a top-level key beside "type", flattening the map back into
        // the object it came from.
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        // Jackson calls this once per key not bound elsewhere, and a repeated key overwrites the
        // earlier value. Values are whatever Jackson builds for untyped JSON, such as maps, lists,
        // strings, numbers, booleans or null.
        @JsonAnySetter
        private void put(String key, Object val) {
            value.put(key, val);
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Both the type name and every kept property must match, so {"type":"x","a":1} and
            // {"type":"x","a":2} are not equal.
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Mixes both fields, so different properties under the same type name usually hash
            // differently.
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
