/*
 * Holds one time-constraint specification, either frequency or interval, inside a private wrapper
 * and hands it to callers only through accept() and its Visitor. The factories are the way to
 * build one in code. Jackson reads the "type" property to choose a wrapper and writes the
 * wrapper's own properties as the whole JSON object. Unrecognized type names are parsed into
 * UnknownWrapper, which stores the rest of the object so it round-trips while visitors see just
 * the name.
 */
package com.palantir.foundry.build2.api.constraints;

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
 * Union written as {"type": "frequency", "frequency": {...}}. A type this version does not know is kept
 * with all its properties: it is written back as read, and accept() hands it to visitUnknown.
 */
public final class TimeConstraintSpec {
    private final Base value;

    /**
     * Delegating creator: the JSON object is resolved to a Base wrapper first and then wrapped
     * here.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private TimeConstraintSpec(@Nonnull Base value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * A null spec is rejected by the wrapper's constructor, so every built instance carries a
     * payload.
     */
    public static TimeConstraintSpec frequency(FrequencyTimeConstraintSpec value) {
        return new TimeConstraintSpec(new FrequencyWrapper(value));
    }

    public static TimeConstraintSpec interval(IntervalTimeConstraintSpec value) {
        return new TimeConstraintSpec(new IntervalWrapper(value));
    }

    /**
     * The Visitor makes callers cover frequency, interval and unknown, since the payload has no
     * public getter outside this path.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Delegates to the wrappers, whose equals also checks the class, so a frequency never
        // equals an interval.
        return this == other || (other instanceof TimeConstraintSpec && value.equals(((TimeConstraintSpec) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "TimeConstraintSpec{value: " + value + "}";
    }

    public interface Visitor<T> {
        T visitFrequency(FrequencyTimeConstraintSpec value);

        T visitInterval(IntervalTimeConstraintSpec value);

        /**
         * Called with the raw type string as read; the other properties are not passed.
         */
        T visitUnknown(@Safe String unknownType);
    }

    /**
     * Type resolution reads the existing "type" property and keeps it visible to creators. Names
     * other than frequency and interval fall to UnknownWrapper rather than failing.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        @JsonSubTypes.Type(FrequencyWrapper.class),
        @JsonSubTypes.Type(IntervalWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("frequency")
    @JsonPropertyOrder({"type", "frequency"})
    private static final class FrequencyWrapper implements Base {
        private final FrequencyTimeConstraintSpec value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private FrequencyWrapper(@JsonProperty("frequency") @Nonnull FrequencyTimeConstraintSpec value) {
            // Rejects {"type": "frequency"} with no "frequency" property, since the missing
            // creator property arrives as null.
            this.value = Preconditions.checkNotNull(value, "frequency cannot be null");
        }

        // Fixed type name for output; it does not depend on the JSON that was read.
        @JsonProperty("type")
        private String getType() {
            return "frequency";
        }

        @JsonProperty("frequency")
        private FrequencyTimeConstraintSpec getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitFrequency(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof FrequencyWrapper && value.equals(((FrequencyWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "FrequencyWrapper{value: " + value + "}";
        }
    }

    /**
     * Mirrors FrequencyWrapper, with the payload under "interval".
     */
    @JsonTypeName("interval")
    @JsonPropertyOrder({"type", "interval"})
    private static final class IntervalWrapper implements Base {
        private final IntervalTimeConstraintSpec value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private IntervalWrapper(@JsonProperty("interval") @Nonnull IntervalTimeConstraintSpec value) {
            // Same null rule: an interval entry without its payload fails to parse.
            this.value = Preconditions.checkNotNull(value, "interval cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "interval";
        }

        @JsonProperty("interval")
        private IntervalTimeConstraintSpec getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitInterval(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof IntervalWrapper && value.equals(((IntervalWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "IntervalWrapper{value: " + value + "}";
        }
    }

    /**
     * Holds a variant of a type this version does not know: its type and its other properties, as read.
     */
    @JsonPropertyOrder({"type"})
    private static final class UnknownWrapper implements Base {
        private final String type;

        // Holds every property except "type", in read order, for writing back unchanged.
        private final Map<String, Object> value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") @Nonnull String type) {
            // A missing "type" also routes here and arrives as null, so this check is where such
            // JSON fails.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            this.value = new LinkedHashMap<>();
        }

        @JsonProperty("type")
        private String getType() {
            return type;
        }

        // Entries are written flat beside "type", reproducing the shape and order they were read
        // in.
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        @JsonAnySetter
        private void put(String key, Object val) {
            // Later duplicates overwrite earlier ones, as Map.put does.
            value.put(key, val);
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Two unknown specs match only if both the type and the full property map match.
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Combines type and map, consistent with equals.
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
