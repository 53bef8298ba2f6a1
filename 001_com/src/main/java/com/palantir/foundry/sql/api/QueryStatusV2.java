/*
 * Tagged union for the second query API's status, with the same JSON shape and dispatch as the
 * first API's status type. Here the ready and running payloads are the V2 types, while the
 * canceled and failed payloads reuse the first API's types. Factories wrap a payload, Jackson
 * reads and writes the single `Base` field whole, and `accept` sends the payload to one `Visitor`
 * method. Any unlisted "type" becomes an `UnknownWrapper` that keeps its fields for writing back.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Status of a query of the second query API. A ready status lists the tickets of its result streams;
 * a running one names the query to poll.
 */
public final class QueryStatusV2 {
    /**
     * Only the factories and the delegating creator set this field. `equals`, `hashCode` and
     * `toString` defer to it.
     */
    private final Base value;

    /**
     * Jackson reads the whole object as `Base`, lets the type rules on `Base` choose the wrapper,
     * then calls this constructor with it.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private QueryStatusV2(Base value) {
        this.value = value;
    }

    /**
     * The output is the wrapper's own object, for example {"type":"failed","failed":{...}}, with
     * no added nesting.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    public static QueryStatusV2 canceled(CanceledQueryStatus value) {
        return new QueryStatusV2(new CanceledWrapper(value));
    }

    public static QueryStatusV2 failed(FailedQueryStatus value) {
        return new QueryStatusV2(new FailedWrapper(value));
    }

    /**
     * Takes the V2 ready payload, which is the variant that differs from the first API.
     */
    public static QueryStatusV2 ready(ReadyQueryStatusV2 value) {
        return new QueryStatusV2(new ReadyWrapper(value));
    }

    public static QueryStatusV2 running(RunningQueryStatusV2 value) {
        return new QueryStatusV2(new RunningWrapper(value));
    }

    /**
     * Callers must handle all four variants plus `visitUnknown`, so a status with a new name can't
     * slip past as one of the known ones.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Equal only for wrappers of the same class whose payloads are equal.
        return this == other || (other instanceof QueryStatusV2 && value.equals(((QueryStatusV2) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "QueryStatusV2{value: " + value + "}";
    }

    /**
     * A new variant added here forces every implementation to change, because each method is
     * abstract.
     */
    public interface Visitor<T> {
        T visitCanceled(CanceledQueryStatus value);

        T visitFailed(FailedQueryStatus value);

        T visitReady(ReadyQueryStatusV2 value);

        T visitRunning(RunningQueryStatusV2 value);

        /** A variant this version does not know; the name comes from the "type" field. */
        T visitUnknown(String unknownType);
    }

    /**
     * `defaultImpl` makes any unlisted "type" read as `UnknownWrapper` instead of throwing.
     * `visible = true` keeps "type" available to that class's creator. `EXISTING_PROPERTY` leaves
     * the writing of "type" to each wrapper's `getType`.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            property = "type",
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // Each class listed here registers its `@JsonTypeName` as a value Jackson recognizes for
        // "type".
        @JsonSubTypes.Type(CanceledWrapper.class),
        @JsonSubTypes.Type(FailedWrapper.class),
        @JsonSubTypes.Type(ReadyWrapper.class),
        @JsonSubTypes.Type(RunningWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * "canceled" must match `getType`'s return value and the payload property name for a round
     * trip to keep the variant.
     */
    @JsonTypeName("canceled")
    private static final class CanceledWrapper implements Base {
        private final CanceledQueryStatus value;

        @JsonCreator
        private CanceledWrapper(@JsonSetter("canceled") @Nonnull CanceledQueryStatus value) {
            // A null or absent "canceled" payload fails construction here.
            Preconditions.checkNotNull(value, "canceled cannot be null");
            this.value = value;
        }

        /**
         * `index = 0` places "type" first in the written JSON.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "canceled";
        }

        @JsonProperty("canceled")
        private CanceledQueryStatus getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitCanceled(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof CanceledWrapper && value.equals(((CanceledWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "CanceledWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("failed")
    private static final class FailedWrapper implements Base {
        private final FailedQueryStatus value;

        @JsonCreator
        private FailedWrapper(@JsonSetter("failed") @Nonnull FailedQueryStatus value) {
            // Rejects a null failed payload, whether it comes from a factory call or from JSON.
            Preconditions.checkNotNull(value, "failed cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "failed";
        }

        @JsonProperty("failed")
        private FailedQueryStatus getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Only `visitFailed` receives this payload.
            return visitor.visitFailed(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof FailedWrapper && value.equals(((FailedWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "FailedWrapper{value: " + value + "}";
        }
    }

    /**
     * The same name, "ready", is used for the type, the getter and the payload property.
     */
    @JsonTypeName("ready")
    private static final class ReadyWrapper implements Base {
        private final ReadyQueryStatusV2 value;

        @JsonCreator
        private ReadyWrapper(@JsonSetter("ready") @Nonnull ReadyQueryStatusV2 value) {
            // A ready status with no payload is rejected, so `visitReady` never receives null.
            Preconditions.checkNotNull(value, "ready cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "ready";
        }

        @JsonProperty("ready")
        private ReadyQueryStatusV2 getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Passes the `ReadyQueryStatusV2` itself to the visitor.
            return visitor.visitReady(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof ReadyWrapper && value.equals(((ReadyWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "ReadyWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("running")
    private static final class RunningWrapper implements Base {
        private final RunningQueryStatusV2 value;

        @JsonCreator
        private RunningWrapper(@JsonSetter("running") @Nonnull RunningQueryStatusV2 value) {
            // Rejects a null running payload.
            Preconditions.checkNotNull(value, "running cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "running";
        }

        @JsonProperty("running")
        private RunningQueryStatusV2 getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // `visitRunning` receives the V2 running payload.
            return visitor.visitRunning(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof RunningWrapper && value.equals(((RunningWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "RunningWrapper{value: " + value + "}";
        }
    }

    /** Keeps a variant this version does not know, with all its fields, so it is sent on unchanged. */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.EXISTING_PROPERTY, visible = true)
    private static final class UnknownWrapper implements Base {
        /**
         * The unrecognized "type" value, kept so it can be written back and given to
         * `visitUnknown`.
         */
        private final String type;

        /**
         * Gathers every property except "type", in a `HashMap` that `put` fills during reading.
         */
        private final Map<String, Object> value;

        @JsonCreator
        private UnknownWrapper(@JsonProperty("type") String type) {
            // An object whose type comes through as null fails here.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            this.value = new HashMap<>();
        }

        @JsonProperty
        private String getType() {
            return type;
        }

        @JsonAnyGetter
        private Map<String, Object> getValue() {
            // `@JsonAnyGetter` writes each map entry as a top-level property, next to "type".
            return value;
        }

        @JsonAnySetter
        private void put(String key, Object val) {
            // Called once per leftover JSON property; a later duplicate key replaces the earlier
            // value.
            value.put(key, val);
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Gives visitors the name only; the kept fields stay internal.
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Equal only when both the type name and every kept field match.
            return this == other
                    || (other instanceof UnknownWrapper
                            && type.equals(((UnknownWrapper) other).type)
                            && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that `equals` uses.
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
