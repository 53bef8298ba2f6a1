/*
 * Holds one statistic value as a tagged union behind the private Base interface, so that Jackson
 * reads and writes it as a single JSON object. When reading, the "type" property picks one of
 * three wrapper classes. A name with no matching wrapper goes to UnknownWrapper, which keeps every
 * other field. When writing, the wrapper is emitted directly. Callers never see the wrappers: they
 * branch on the variant through accept and a Visitor, and each wrapper calls exactly one visitor
 * method with its payload.
 */
package shadow.palantir.driver.com.palantir.foundry.stats.service.api;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * A statistic's value: exact, or an estimate (generic, or a mean with a standard deviation).
 * On the wire: {"type": "<variant>", "<variant>": {...}}. A variant this code does not
 * know is kept as it arrived and reaches {@link Visitor#visitUnknown}.
 */
public final class Value {
    /**
     * The chosen wrapper; every public way to get a Value sets it through the private constructor.
     */
    private final Base value;

    /**
     * Delegating creator: Jackson first reads the whole JSON object as a Base, choosing the
     * wrapper by "type", and only then wraps it here.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private Value(Base value) {
        this.value = value;
    }

    /**
     * Writing a Value writes its wrapper in place, so the output has no extra level, e.g.
     * {"type":"exactValue","exactValue":{...}}.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * A null argument fails in the wrapper's constructor through checkNotNull, so a Value built
     * here always carries a payload.
     */
    public static Value exactValue(ExactValue value) {
        return new Value(new ExactValueWrapper(value));
    }

    public static Value approximateGenericValue(ApproximateGenericValue value) {
        return new Value(new ApproximateGenericValueWrapper(value));
    }

    public static Value approximateGaussianValue(ApproximateGaussianValue value) {
        return new Value(new ApproximateGaussianValueWrapper(value));
    }

    /**
     * Each wrapper forwards to its own visitor method, so no instanceof chain is needed and a new
     * variant must add both a wrapper and a Visitor method.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both hold the same wrapper class with equal payloads, since each
        // wrapper's equals checks its own class.
        return this == other || (other instanceof Value && value.equals(((Value) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "Value{value: " + value + '}';
    }

    /**
     * visitUnknown gets only the type name; the fields kept by UnknownWrapper are not passed to
     * the visitor.
     */
    public interface Visitor<T> {
        T visitExactValue(ExactValue value);

        T visitApproximateGenericValue(ApproximateGenericValue value);

        T visitApproximateGaussianValue(ApproximateGaussianValue value);

        T visitUnknown(String unknownType);
    }

    /**
     * EXISTING_PROPERTY with visible=true makes "type" both the discriminator and an ordinary
     * property, which UnknownWrapper's creator reads. Type names that match no listed subtype fall
     * to defaultImpl instead of failing.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
            visible = true, defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // The name each subtype answers to comes from its @JsonTypeName, which must match the
        // string that its getType returns.
        @JsonSubTypes.Type(ExactValueWrapper.class),
        @JsonSubTypes.Type(ApproximateGenericValueWrapper.class),
        @JsonSubTypes.Type(ApproximateGaussianValueWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("exactValue")
    private static final class ExactValueWrapper implements Base {
        private final ExactValue value;

        /**
         * Only the property named after the variant is bound; "type" and any extra fields are
         * skipped because Base ignores unknown properties.
         */
        @JsonCreator
        private ExactValueWrapper(@JsonProperty("exactValue") @Nonnull ExactValue value) {
            Preconditions.checkNotNull(value, "exactValue cannot be null");
            this.value = value;
        }

        /**
         * index 0 writes "type" before the payload, so readers see the discriminator first.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "exactValue";
        }

        @JsonProperty("exactValue")
        private ExactValue getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitExactValue(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof ExactValueWrapper && value.equals(((ExactValueWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "ExactValueWrapper{value: " + value + '}';
        }
    }

    @JsonTypeName("approximateGenericValue")
    private static final class ApproximateGenericValueWrapper implements Base {
        private final ApproximateGenericValue value;

        @JsonCreator
        private ApproximateGenericValueWrapper(@JsonProperty("approximateGenericValue") @Nonnull ApproximateGenericValue value) {
            Preconditions.checkNotNull(value, "approximateGenericValue cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "approximateGenericValue";
        }

        @JsonProperty("approximateGenericValue")
        private ApproximateGenericValue getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitApproximateGenericValue(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof ApproximateGenericValueWrapper && value.equals(((ApproximateGenericValueWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "ApproximateGenericValueWrapper{value: " + value + '}';
        }
    }

    @JsonTypeName("approximateGaussianValue")
    private static final class ApproximateGaussianValueWrapper implements Base {
        private final ApproximateGaussianValue value;

        @JsonCreator
        private ApproximateGaussianValueWrapper(@JsonProperty("approximateGaussianValue") @Nonnull ApproximateGaussianValue value) {
            Preconditions.checkNotNull(value, "approximateGaussianValue cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "approximateGaussianValue";
        }

        @JsonProperty("approximateGaussianValue")
        private ApproximateGaussianValue getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitApproximateGaussianValue(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof ApproximateGaussianValueWrapper && value.equals(((ApproximateGaussianValueWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "ApproximateGaussianValueWrapper{value: " + value + '}';
        }
    }

    /**
     * Id.NONE keeps the Base type handling from applying again to this fallback class, so Jackson
     * reads it as a plain object.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        /**
         * Jackson builds the object from "type" here and then calls put once for each remaining
         * property.
         */
        @JsonCreator
        private UnknownWrapper(@JsonProperty("type") String type) {
            this(type, new HashMap<>());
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
         * Writes every stored field back beside "type", so an unknown variant is written out with
         * the same fields it was read with.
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
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(Object other) {
            // Two unknown values are equal only when both the type name and all stored fields
            // match.
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + '}';
        }
    }
}
