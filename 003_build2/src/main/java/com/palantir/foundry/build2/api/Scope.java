/*
 * Holds exactly one of three scope variants or, once read from JSON, a variant whose type name has
 * no registered wrapper. Values are built through the three static factories and opened only
 * through accept, where the private wrapper calls the Visitor method for its own variant. On
 * reading, Jackson resolves "type" to a wrapper class, builds it, and passes it to the delegating
 * constructor; on writing, the wrapper's own properties become the whole JSON object. Equality and
 * hashing pass through to the wrapper, so two scopes match only when they hold the same variant
 * with equal contents.
 */
package com.palantir.foundry.build2.api;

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
 * Union written as {"type": "intersection", "intersection": {...}}. A type this version does not know is kept
 * with all its properties: it is written back as read, and accept() hands it to visitUnknown.
 */
public final class Scope {
    /**
     * Never null, since the factories and Jackson both pass through the constructor's check. Its
     * runtime class decides which Visitor method accept calls.
     */
    private final Base value;

    /**
     * Delegating mode makes Jackson read the whole object as a Base first, choosing the wrapper by
     * "type", and only then call this constructor with it.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private Scope(@Nonnull Base value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * A null argument is rejected inside the wrapper's constructor with "intersection cannot be
     * null". No factory builds the unknown variant; only reading JSON does.
     */
    public static Scope intersection(IntersectionScope value) {
        return new Scope(new IntersectionWrapper(value));
    }

    public static Scope union(UnionScope value) {
        return new Scope(new UnionWrapper(value));
    }

    public static Scope operation(OperationScope value) {
        return new Scope(new OperationWrapper(value));
    }

    /**
     * A visitor has to handle visitUnknown too. A scope read from JSON can carry any type name,
     * and names outside the three known ones land there.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Relies on the wrapper's equals, which also checks the wrapper class, so an intersection
        // and a union are never equal.
        return this == other || (other instanceof Scope && value.equals(((Scope) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "Scope{value: " + value + "}";
    }

    public interface Visitor<T> {
        T visitIntersection(IntersectionScope value);

        T visitUnion(UnionScope value);

        T visitOperation(OperationScope value);

        T visitUnknown(@Safe String unknownType);
    }

    /**
     * EXISTING_PROPERTY stops Jackson from writing a type id itself, because each wrapper writes
     * "type" through its own getter. visible = true keeps that property in the input so
     * UnknownWrapper's creator can bind it. defaultImpl sends every name not listed below to
     * UnknownWrapper; an object with no "type" goes there too and then fails its null check.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        @JsonSubTypes.Type(IntersectionWrapper.class),
        @JsonSubTypes.Type(UnionWrapper.class),
        @JsonSubTypes.Type(OperationWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * The creator binds only "intersection". If that property is missing or null, the constructor
     * gets null and throws, so a known type name never yields an empty wrapper.
     */
    @JsonTypeName("intersection")
    @JsonPropertyOrder({"type", "intersection"})
    private static final class IntersectionWrapper implements Base {
        private final IntersectionScope value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private IntersectionWrapper(@JsonProperty("intersection") @Nonnull IntersectionScope value) {
            this.value = Preconditions.checkNotNull(value, "intersection cannot be null");
        }

        // Used only on writing. The constant has to equal the @JsonTypeName above, or the written
        // value would read back as a different or unknown variant.
        @JsonProperty("type")
        private String getType() {
            return "intersection";
        }

        @JsonProperty("intersection")
        private IntersectionScope getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitIntersection(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof IntersectionWrapper && value.equals(((IntersectionWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "IntersectionWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("union")
    @JsonPropertyOrder({"type", "union"})
    private static final class UnionWrapper implements Base {
        private final UnionScope value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnionWrapper(@JsonProperty("union") @Nonnull UnionScope value) {
            this.value = Preconditions.checkNotNull(value, "union cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "union";
        }

        @JsonProperty("union")
        private UnionScope getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitUnion(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof UnionWrapper && value.equals(((UnionWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "UnionWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("operation")
    @JsonPropertyOrder({"type", "operation"})
    private static final class OperationWrapper implements Base {
        private final OperationScope value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private OperationWrapper(@JsonProperty("operation") @Nonnull OperationScope value) {
            this.value = Preconditions.checkNotNull(value, "operation cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "operation";
        }

        @JsonProperty("operation")
        private OperationScope getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitOperation(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof OperationWrapper && value.equals(((OperationWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "OperationWrapper{value: " + value + "}";
        }
    }

    /**
     * Holds a variant of a type this version does not know: its type and its other properties, as read.
     */
    @JsonPropertyOrder({"type"})
    private static final class UnknownWrapper implements Base {
        private final String type;

        // Holds every property except "type", kept in the order read, so writing it back keeps
        // that order.
        private final Map<String, Object> value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") @Nonnull String type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            this.value = new LinkedHashMap<>();
        }

        @JsonProperty("type")
        private String getType() {
            return type;
        }

        // Each entry is written as a top-level property after "type". For example, {"type": "x",
        // "x": {"a": 1}} reads into type "x" and map {x={a=1}}, and writes back with the same
        // content.
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        // Gets every property the creator does not bind, so unknown properties are kept here
        // rather than ignored. A repeated key keeps its last value.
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
            // Map.equals ignores entry order, so the same properties read in another order still
            // compare equal.
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
