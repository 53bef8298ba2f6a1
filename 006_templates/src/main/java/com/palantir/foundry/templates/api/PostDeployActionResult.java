/*
 * Tagged union of post-deploy action results with three known variants: failed, noOp and rid.
 * Factories wrap a payload in a private wrapper; on read Jackson chooses the wrapper from the
 * "type" property and passes it to the delegating constructor, and on write the @JsonValue getter
 * outputs that wrapper directly. accept() is the only way to branch on the variant, sending each
 * to its own Visitor method. A "type" with no registered wrapper is kept in UnknownWrapper, not
 * rejected.
 */
package com.palantir.foundry.templates.api;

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
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Unsafe;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The result of one post-deploy action.
 * Wire form: {"type": "<variant>", "<variant>": <payload>}. A variant this code does not know is
 * kept with its properties, so it writes back unchanged and visits as visitUnknown.
 */
@Unsafe
public final class PostDeployActionResult {
    /**
     * Holds one wrapper, whose class fixes both the written "type" and the Visitor method chosen.
     */
    private final Base value;

    /**
     * Jackson deserializes a Base first, using "type" to pick the wrapper, then wraps it here.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private PostDeployActionResult(@Nonnull Base value) {
        this.value = value;
    }

    /**
     * Emits the wrapper's properties as this object's JSON, e.g. {"type":"noOp","noOp":{...}}.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * Null payloads fail in the wrapper constructors, so no result built by these factories holds
     * null.
     */
    public static PostDeployActionResult failed(FailedTriggeringPostDeployAction value) {
        return new PostDeployActionResult(new FailedWrapper(value));
    }

    public static PostDeployActionResult noOp(NoOpPostDeployActionResult value) {
        return new PostDeployActionResult(new NoOpWrapper(value));
    }

    public static PostDeployActionResult rid(RidPostDeployActionResult value) {
        return new PostDeployActionResult(new RidWrapper(value));
    }

    /**
     * The wrapper picks the Visitor method for its variant, so callers never inspect the wrapper
     * class themselves.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Wrapper equality also checks the wrapper class, so results are equal only when both
        // variant and payload match.
        return this == other || (other instanceof PostDeployActionResult && value.equals(((PostDeployActionResult) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "PostDeployActionResult{value: " + value + "}";
    }

    /**
     * Implementations handle each known variant plus visitUnknown, which gets the type name but
     * not the stored properties.
     */
    public interface Visitor<T> {
        T visitFailed(FailedTriggeringPostDeployAction value);

        T visitNoOp(NoOpPostDeployActionResult value);

        T visitRid(RidPostDeployActionResult value);

        T visitUnknown(@Safe String unknownType);
    }

    /**
     * With EXISTING_PROPERTY the wrappers emit "type" themselves via getType(), so Jackson writes
     * no extra type field; visible=true leaves "type" readable by UnknownWrapper's creator; names
     * not listed here fall to UnknownWrapper through defaultImpl; ignoreUnknown skips extra
     * properties on known variants.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({@JsonSubTypes.Type(FailedWrapper.class), @JsonSubTypes.Type(NoOpWrapper.class), @JsonSubTypes.Type(RidWrapper.class)})
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * Must agree with getType() and the creator and getter property names, or a written "failed"
     * result would not read back into this wrapper.
     */
    @JsonTypeName("failed")
    private static final class FailedWrapper implements Base {
        private final FailedTriggeringPostDeployAction value;

        @JsonCreator
        private FailedWrapper(@JsonSetter("failed") @Nonnull FailedTriggeringPostDeployAction value) {
            // Fires for input like {"type":"failed"} with no "failed" key too, because the creator
            // is then given null.
            Preconditions.checkNotNull(value, "failed cannot be null");
            this.value = value;
        }

        /**
         * index = 0 puts "type" before the payload in the output.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "failed";
        }

        @JsonProperty("failed")
        private FailedTriggeringPostDeployAction getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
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
     * Same layout as FailedWrapper, with "noOp" as tag, payload property and Visitor route.
     */
    @JsonTypeName("noOp")
    private static final class NoOpWrapper implements Base {
        private final NoOpPostDeployActionResult value;

        @JsonCreator
        private NoOpWrapper(@JsonSetter("noOp") @Nonnull NoOpPostDeployActionResult value) {
            Preconditions.checkNotNull(value, "noOp cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "noOp";
        }

        @JsonProperty("noOp")
        private NoOpPostDeployActionResult getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitNoOp(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof NoOpWrapper && value.equals(((NoOpWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "NoOpWrapper{value: " + value + "}";
        }
    }

    /**
     * Same layout once more, using "rid" in all three places.
     */
    @JsonTypeName("rid")
    private static final class RidWrapper implements Base {
        private final RidPostDeployActionResult value;

        @JsonCreator
        private RidWrapper(@JsonSetter("rid") @Nonnull RidPostDeployActionResult value) {
            Preconditions.checkNotNull(value, "rid cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "rid";
        }

        @JsonProperty("rid")
        private RidPostDeployActionResult getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitRid(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof RidWrapper && value.equals(((RidWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "RidWrapper{value: " + value + "}";
        }
    }

    /**
     * Id.NONE cancels the type handling declared on Base, so this class is handled as a plain
     * object whose "type" comes from getType().
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        /**
         * Only "type" comes through this creator; the remaining properties are delivered one by
         * one to put().
         */
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") String type) {
            // Each instance gets its own LinkedHashMap, so put() can fill it and the properties
            // are written back in read order.
            this(type, new LinkedHashMap<>());
        }

        private UnknownWrapper(@Nonnull String type, @Nonnull Map<String, Object> value) {
            Preconditions.checkNotNull(type, "type cannot be null");
            Preconditions.checkNotNull(value, "value cannot be null");
            this.type = type;
            this.value = value;
        }

        @JsonProperty
        private String getType() {
            return type;
        }

        /**
         * Emits every stored property next to "type", so a result of an unknown kind writes out
         * with the same keys it came in with.
         */
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        @JsonAnySetter
        private void put(String key, Object val) {
            value.put(key, val);
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // The visitor is given just the type name; the stored properties are kept only for
            // writing back, equality and hashing.
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other
                    || (other instanceof UnknownWrapper
                            && type.equals(((UnknownWrapper) other).type)
                            && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Mixes in both fields compared by equals, so equal unknown results always share a
            // hash.
            return 31 * type.hashCode() + value.hashCode();
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
