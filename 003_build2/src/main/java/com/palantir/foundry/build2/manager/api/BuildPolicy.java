/*
 * Holds one build policy out of six variants (always, never, and, or, frequency, time) behind a
 * private wrapper, and exposes it only through accept(), which calls the Visitor method matching
 * the wrapper. Static factories build instances in code. Jackson reads the "type" property to
 * choose a wrapper and writes the chosen wrapper as the entire JSON object, with "type" first. A
 * type name outside the six is read into UnknownWrapper, which keeps the remaining properties so
 * the policy is written back as received, while visitors learn only the name.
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
import com.palantir.foundry.build2.policy.api.AlwaysBuildPolicy;
import com.palantir.foundry.build2.policy.api.AndBuildPolicy;
import com.palantir.foundry.build2.policy.api.FrequencyBuildPolicy;
import com.palantir.foundry.build2.policy.api.NeverBuildPolicy;
import com.palantir.foundry.build2.policy.api.OrBuildPolicy;
import com.palantir.foundry.build2.policy.api.TimeBuildPolicy;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Union written as {"type": "always", "always": {...}}. A type this version does not know is kept
 * with all its properties: it is written back as read, and accept() hands it to visitUnknown.
 */
public final class BuildPolicy {
    /**
     * Set once and never null, so equals, hashCode and accept never need a null check.
     */
    private final Base value;

    /**
     * Receives the Base that Jackson built from the whole JSON object. The constructor is private,
     * so Jackson and the factories are the only ways in.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private BuildPolicy(@Nonnull Base value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    /**
     * Serializes the wrapper in place of this object, so the JSON has no outer level for
     * BuildPolicy itself.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * Every factory wraps its argument in the matching wrapper, whose check throws on null with a
     * message naming the variant.
     */
    public static BuildPolicy always(AlwaysBuildPolicy value) {
        return new BuildPolicy(new AlwaysWrapper(value));
    }

    public static BuildPolicy never(NeverBuildPolicy value) {
        return new BuildPolicy(new NeverWrapper(value));
    }

    /**
     * and and or take their own policy types, and this class does not look inside them, so any
     * nesting they hold is left to those types.
     */
    public static BuildPolicy and(AndBuildPolicy value) {
        return new BuildPolicy(new AndWrapper(value));
    }

    public static BuildPolicy or(OrBuildPolicy value) {
        return new BuildPolicy(new OrWrapper(value));
    }

    public static BuildPolicy frequency(FrequencyBuildPolicy value) {
        return new BuildPolicy(new FrequencyWrapper(value));
    }

    public static BuildPolicy time(TimeBuildPolicy value) {
        return new BuildPolicy(new TimeWrapper(value));
    }

    /**
     * One call, one Visitor method: the wrapper picks it, so no switch over variants is needed,
     * and a new variant would add a Visitor method all implementations must supply.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Equal when both wrap equal Base values. Each wrapper's equals checks its own class, so
        // policies of different variants are never equal.
        return this == other || (other instanceof BuildPolicy && value.equals(((BuildPolicy) other).value));
    }

    @Override
    public int hashCode() {
        // For known variants this is the payload's hash; for unknown ones it is a hash of type
        // plus properties.
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "BuildPolicy{value: " + value + "}";
    }

    /**
     * Implementations must handle all seven methods, with visitUnknown as the fallback for type
     * names not listed in Base.
     */
    public interface Visitor<T> {
        T visitAlways(AlwaysBuildPolicy value);

        T visitNever(NeverBuildPolicy value);

        T visitAnd(AndBuildPolicy value);

        T visitOr(OrBuildPolicy value);

        T visitFrequency(FrequencyBuildPolicy value);

        T visitTime(TimeBuildPolicy value);

        T visitUnknown(@Safe String unknownType);
    }

    /**
     * The type id is an existing property left visible, so UnknownWrapper's constructor can still
     * receive it. defaultImpl sends unlisted type names to UnknownWrapper instead of failing the
     * whole parse.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // Each class here carries its own @JsonTypeName, and a JSON type must match one of these
        // six names exactly to reach a known wrapper.
        @JsonSubTypes.Type(AlwaysWrapper.class),
        @JsonSubTypes.Type(NeverWrapper.class),
        @JsonSubTypes.Type(AndWrapper.class),
        @JsonSubTypes.Type(OrWrapper.class),
        @JsonSubTypes.Type(FrequencyWrapper.class),
        @JsonSubTypes.Type(TimeWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("always")
    @JsonPropertyOrder({"type", "always"})
    private static final class AlwaysWrapper implements Base {
        private final AlwaysBuildPolicy value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private AlwaysWrapper(@JsonProperty("always") @Nonnull AlwaysBuildPolicy value) {
            // A null or missing "always" property fails here, so the variant cannot be read
            // without its payload.
            this.value = Preconditions.checkNotNull(value, "always cannot be null");
        }

        // Type comes from a constant, not stored input, so writing always emits "always".
        @JsonProperty("type")
        private String getType() {
            return "always";
        }

        @JsonProperty("always")
        private AlwaysBuildPolicy getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitAlways(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof AlwaysWrapper && value.equals(((AlwaysWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "AlwaysWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("never")
    @JsonPropertyOrder({"type", "never"})
    private static final class NeverWrapper implements Base {
        private final NeverBuildPolicy value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private NeverWrapper(@JsonProperty("never") @Nonnull NeverBuildPolicy value) {
            // Same rule for "never": the payload object must be present.
            this.value = Preconditions.checkNotNull(value, "never cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "never";
        }

        @JsonProperty("never")
        private NeverBuildPolicy getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitNever(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof NeverWrapper && value.equals(((NeverWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "NeverWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("and")
    @JsonPropertyOrder({"type", "and"})
    private static final class AndWrapper implements Base {
        private final AndBuildPolicy value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private AndWrapper(@JsonProperty("and") @Nonnull AndBuildPolicy value) {
            // Rejects an "and" entry without its payload, like the other wrappers.
            this.value = Preconditions.checkNotNull(value, "and cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "and";
        }

        @JsonProperty("and")
        private AndBuildPolicy getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitAnd(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof AndWrapper && value.equals(((AndWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "AndWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("or")
    @JsonPropertyOrder({"type", "or"})
    private static final class OrWrapper implements Base {
        private final OrBuildPolicy value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private OrWrapper(@JsonProperty("or") @Nonnull OrBuildPolicy value) {
            // A missing "or" payload, as in {"type": "or"}, arrives as null and fails this check.
            this.value = Preconditions.checkNotNull(value, "or cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "or";
        }

        @JsonProperty("or")
        private OrBuildPolicy getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitOr(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof OrWrapper && value.equals(((OrWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "OrWrapper{value: " + value + "}";
        }
    }

    /**
     * The frequency and time wrappers follow the same pattern: a constant type name, with the
     * payload under the property named for the variant.
     */
    @JsonTypeName("frequency")
    @JsonPropertyOrder({"type", "frequency"})
    private static final class FrequencyWrapper implements Base {
        private final FrequencyBuildPolicy value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private FrequencyWrapper(@JsonProperty("frequency") @Nonnull FrequencyBuildPolicy value) {
            this.value = Preconditions.checkNotNull(value, "frequency cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "frequency";
        }

        @JsonProperty("frequency")
        private FrequencyBuildPolicy getValue() {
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

    @JsonTypeName("time")
    @JsonPropertyOrder({"type", "time"})
    private static final class TimeWrapper implements Base {
        private final TimeBuildPolicy value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private TimeWrapper(@JsonProperty("time") @Nonnull TimeBuildPolicy value) {
            this.value = Preconditions.checkNotNull(value, "time cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "time";
        }

        @JsonProperty("time")
        private TimeBuildPolicy getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Hands over the TimeBuildPolicy unchanged; visitTime is the only Visitor method this
            // wrapper calls.
            return visitor.visitTime(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof TimeWrapper && value.equals(((TimeWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "TimeWrapper{value: " + value + "}";
        }
    }

    /**
     * Holds a variant of a type this version does not know: its type and its other properties, as read.
     */
    @JsonPropertyOrder({"type"})
    private static final class UnknownWrapper implements Base {
        // Stores the type exactly as read, so writing back keeps an unrecognized name unchanged.
        private final String type;

        // Properties other than "type", in read order; Jackson's untyped values such as maps and
        // lists land here.
        private final Map<String, Object> value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") @Nonnull String type) {
            // JSON with no "type" at all also reaches this class via defaultImpl, with null here,
            // so the check turns it into a parse failure.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            // Starts empty; Jackson fills it through put() after the constructor runs.
            this.value = new LinkedHashMap<>();
        }

        @JsonProperty("type")
        private String getType() {
            return type;
        }

        // @JsonAnyGetter writes the entries as top-level properties after "type", restoring the
        // flat object.
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        @JsonAnySetter
        private void put(String key, Object val) {
            // A key seen twice keeps the later value.
            value.put(key, val);
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // The stored properties are not passed on, so visitors get just the name.
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Matches on both the type and every stored property.
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Objects.hash over type and map, consistent with equals.
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
