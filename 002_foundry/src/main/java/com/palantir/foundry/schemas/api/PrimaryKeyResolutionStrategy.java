/*
 * Holds one of three strategy payloads, or an unrecognised one, as a private Base wrapper; accept
 * hands the payload to the matching Visitor method, which is the only way callers read it. Jackson
 * treats the outer value as its wrapper in both directions and picks the wrapper class from the
 * "type" property listed in JsonSubTypes, with the payload under the key named by that type.
 * Unknown types land in UnknownWrapper with their other properties kept in a map, so they survive
 * a read and write but reach the visitor only as a name.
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
 * Which of the rows that share a primary key wins.
 * Wire form: {"type": "<variant>", "<variant>": <payload>}. A variant this code does not know is
 * kept with its properties, so it writes back unchanged and visits as visitUnknown.
 */
@Unsafe
public final class PrimaryKeyResolutionStrategy {
    /**
     * This is the sole state. The wrapper's class is the variant, so there is no separate tag
     * field to keep in step.
     */
    private final Base value;

    /**
     * The constructor is private, so values come only from the three factories or from Jackson,
     * which first builds a Base from the whole object.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private PrimaryKeyResolutionStrategy(@Nonnull Base value) {
        this.value = value;
    }

    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * CustomStrategyWrapper checks the payload for null. A CustomStrategy keeps arbitrary
     * properties, so the JSON is {"type":"customStrategy","customStrategy":{...its keys...}}.
     */
    public static PrimaryKeyResolutionStrategy customStrategy(CustomStrategy value) {
        return new PrimaryKeyResolutionStrategy(new CustomStrategyWrapper(value));
    }

    public static PrimaryKeyResolutionStrategy latestWins(LatestWinsStrategy value) {
        return new PrimaryKeyResolutionStrategy(new LatestWinsWrapper(value));
    }

    /**
     * The factory name, the JsonTypeName, the getType string and the payload key all read
     * latestWinsMultipleColumns. They must stay the same for a value to read back as the same
     * variant.
     */
    public static PrimaryKeyResolutionStrategy latestWinsMultipleColumns(LatestWinsMultipleColumnsStrategy value) {
        return new PrimaryKeyResolutionStrategy(new LatestWinsMultipleColumnsWrapper(value));
    }

    /**
     * Each wrapper calls its own visit method, so callers handle every variant without casting; an
     * unknown type calls visitUnknown.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PrimaryKeyResolutionStrategy && value.equals(((PrimaryKeyResolutionStrategy) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "PrimaryKeyResolutionStrategy{value: " + value + "}";
    }

    public interface Visitor<T> {
        T visitCustomStrategy(CustomStrategy value);

        T visitLatestWins(LatestWinsStrategy value);

        T visitLatestWinsMultipleColumns(LatestWinsMultipleColumnsStrategy value);

        T visitUnknown(@Safe String unknownType);
    }

    /**
     * A listed JsonTypeName picks that wrapper; any other type, or an object with no "type", falls
     * to defaultImpl. In the no-type case UnknownWrapper's constructor then throws on the null
     * type.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({@JsonSubTypes.Type(CustomStrategyWrapper.class), @JsonSubTypes.Type(LatestWinsWrapper.class), @JsonSubTypes.Type(LatestWinsMultipleColumnsWrapper.class)})
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("customStrategy")
    private static final class CustomStrategyWrapper implements Base {
        private final CustomStrategy value;

        /**
         * A strategy object without the "customStrategy" key binds null here and throws.
         */
        @JsonCreator
        private CustomStrategyWrapper(@JsonSetter("customStrategy") @Nonnull CustomStrategy value) {
            Preconditions.checkNotNull(value, "customStrategy cannot be null");
            this.value = value;
        }

        /**
         * Written as the first property, since EXISTING_PROPERTY leaves writing the type to the
         * class.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "customStrategy";
        }

        @JsonProperty("customStrategy")
        private CustomStrategy getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitCustomStrategy(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof CustomStrategyWrapper && value.equals(((CustomStrategyWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "CustomStrategyWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("latestWins")
    private static final class LatestWinsWrapper implements Base {
        private final LatestWinsStrategy value;

        @JsonCreator
        private LatestWinsWrapper(@JsonSetter("latestWins") @Nonnull LatestWinsStrategy value) {
            Preconditions.checkNotNull(value, "latestWins cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "latestWins";
        }

        /**
         * The test expects {"type":"latestWins","latestWins":{"orderingColumn":"updated"}} for
         * LatestWinsStrategy.of("updated").
         */
        @JsonProperty("latestWins")
        private LatestWinsStrategy getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitLatestWins(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof LatestWinsWrapper && value.equals(((LatestWinsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "LatestWinsWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("latestWinsMultipleColumns")
    private static final class LatestWinsMultipleColumnsWrapper implements Base {
        private final LatestWinsMultipleColumnsStrategy value;

        @JsonCreator
        private LatestWinsMultipleColumnsWrapper(@JsonSetter("latestWinsMultipleColumns") @Nonnull LatestWinsMultipleColumnsStrategy value) {
            Preconditions.checkNotNull(value, "latestWinsMultipleColumns cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "latestWinsMultipleColumns";
        }

        @JsonProperty("latestWinsMultipleColumns")
        private LatestWinsMultipleColumnsStrategy getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitLatestWinsMultipleColumns(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof LatestWinsMultipleColumnsWrapper && value.equals(((LatestWinsMultipleColumnsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "LatestWinsMultipleColumnsWrapper{value: " + value + "}";
        }
    }

    /**
     * Under Id.NONE this is a plain bean: there is no second type lookup when Jackson falls back
     * here, and no type id is written other than getType's.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        /**
         * type arrives here because Base sets visible = true; without it the unknown name would be
         * lost and the null check would throw.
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
         * Any property other than type lands here in JSON order, since LinkedHashMap keeps
         * insertion order; the any-getter writes them back in that order.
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
            // Unlike the known wrappers, equality needs both the type name and the full map, since
            // the map is all the payload there is.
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
