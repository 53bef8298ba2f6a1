/*
 * Holds one resolution payload behind the private Base interface and exposes it only through
 * accept and a Visitor. Jackson reads and writes the outer value by delegating to Base, whose
 * annotations choose a wrapper from the "type" property. Each known wrapper writes that property
 * itself and puts its payload under a key of the same name. Any other type becomes an
 * UnknownWrapper that keeps the rest of the object in a map. Equality and hashing pass through to
 * the wrapper, so equal values hold the same variant with equal payloads.
 */
package com.palantir.foundry.schemas.api;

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
 * How rows that share a primary key are treated: the key is unique, or duplicates are resolved.
 * Wire form: {"type": "<variant>", "<variant>": <payload>}. A variant this code does not know is
 * kept with its properties, so it writes back unchanged and visits as visitUnknown.
 */
@Unsafe
public final class PrimaryKeyResolution {
    private final Base value;

    /**
     * DELEGATING mode has Jackson read the whole JSON object as a Base and hand it here, so the
     * outer class adds no layer to the wire form.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private PrimaryKeyResolution(@Nonnull Base value) {
        this.value = value;
    }

    /**
     * This is the counterpart of the delegating creator: the wrapper is written in place of this
     * object.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * The wrapper constructor rejects a null payload, so unique(null) throws here.
     */
    public static PrimaryKeyResolution unique(PrimaryKeyResolutionUnique value) {
        return new PrimaryKeyResolution(new UniqueWrapper(value));
    }

    public static PrimaryKeyResolution duplicate(PrimaryKeyResolutionDuplicate value) {
        return new PrimaryKeyResolution(new DuplicateWrapper(value));
    }

    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PrimaryKeyResolution && value.equals(((PrimaryKeyResolution) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "PrimaryKeyResolution{value: " + value + "}";
    }

    public interface Visitor<T> {
        T visitUnique(PrimaryKeyResolutionUnique value);

        T visitDuplicate(PrimaryKeyResolutionDuplicate value);

        T visitUnknown(@Safe String unknownType);
    }

    /**
     * EXISTING_PROPERTY means Jackson reads "type" to choose the subtype but does not write it;
     * each wrapper's getType does that. visible = true keeps "type" in the stream for
     * UnknownWrapper's constructor, and ignoreUnknown lets the known wrappers skip it. For
     * example, {"type":"unique","unique":{}} picks UniqueWrapper by its JsonTypeName.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({@JsonSubTypes.Type(UniqueWrapper.class), @JsonSubTypes.Type(DuplicateWrapper.class)})
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("unique")
    private static final class UniqueWrapper implements Base {
        private final PrimaryKeyResolutionUnique value;

        /**
         * Jackson binds the "unique" property to this argument; when that property is absent, the
         * argument arrives as null and the check throws.
         */
        @JsonCreator
        private UniqueWrapper(@JsonSetter("unique") @Nonnull PrimaryKeyResolutionUnique value) {
            Preconditions.checkNotNull(value, "unique cannot be null");
            this.value = value;
        }

        /**
         * index = 0 writes type before the payload.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "unique";
        }

        @JsonProperty("unique")
        private PrimaryKeyResolutionUnique getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitUnique(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof UniqueWrapper && value.equals(((UniqueWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "UniqueWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("duplicate")
    private static final class DuplicateWrapper implements Base {
        private final PrimaryKeyResolutionDuplicate value;

        @JsonCreator
        private DuplicateWrapper(@JsonSetter("duplicate") @Nonnull PrimaryKeyResolutionDuplicate value) {
            Preconditions.checkNotNull(value, "duplicate cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "duplicate";
        }

        @JsonProperty("duplicate")
        private PrimaryKeyResolutionDuplicate getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitDuplicate(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof DuplicateWrapper && value.equals(((DuplicateWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "DuplicateWrapper{value: " + value + "}";
        }
    }

    /**
     * Id.NONE overrides Base's type handling. When Jackson falls back to this class it builds it
     * as a plain bean and writes no type id beyond what getType gives.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        /**
         * Takes only "type"; every other property then goes through put into the initially empty
         * map.
         */
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") String type) {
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

        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        /**
         * For {"type":"later","later":{}} the map ends as {later={}}, and the any-getter writes it
         * back beside type, so the object round-trips unchanged.
         */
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
            // Type and every retained property must match, even though the visitor sees only the
            // type.
            return this == other
                    || (other instanceof UnknownWrapper
                            && type.equals(((UnknownWrapper) other).type)
                            && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return 31 * type.hashCode() + value.hashCode();
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
