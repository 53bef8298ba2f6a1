/*
 * A JSON union for a metric's update operation that registers no variants, so every value read
 * goes through the fallback UnknownWrapper. Jackson delegates the whole object to Base. Its type
 * info reads the existing "type" member and, finding no matching subtype, builds UnknownWrapper,
 * which takes "type" in its constructor and collects every other member through the any-setter. On
 * write, the any-getter puts those members back beside "type", so the object goes out with the
 * members it came in with. Callers see the variant only through accept.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nullable;

/**
 * What a MetricUpdate does to its metric. The driver sends no metrics, so this version knows no
 * variant by name: a received operation is kept whole, with its "type" and fields, and sent on unchanged.
 */
public final class MetricUpdateOperation {
    private final Base value;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private MetricUpdateOperation(Base value) {
        this.value = value;
    }

    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * Dispatches to the wrapped variant; since UnknownWrapper is the only implementation, this
     * always ends in visitUnknown with the type name.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof MetricUpdateOperation && value.equals(((MetricUpdateOperation) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "MetricUpdateOperation{value: " + value + "}";
    }

    public interface Visitor<T> {
        /** A variant this version does not know; the name comes from the "type" field. */
        T visitUnknown(String unknownType);
    }

    /**
     * EXISTING_PROPERTY with visible=true leaves "type" in the input for the wrapper's
     * constructor. With the subtype list empty, defaultImpl receives every type name.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            property = "type",
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({

    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /** Keeps a variant this version does not know, with all its fields, so it is sent on unchanged. */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.EXISTING_PROPERTY, visible = true)
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        @JsonCreator
        private UnknownWrapper(@JsonProperty("type") String type) {
            // An object without "type" reaches the constructor as null and fails here, so accept,
            // equals and hashCode can rely on a name.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            // Starts empty and is filled member by member through put. A repeated key keeps its
            // last value, and HashMap does not keep the input order for output.
            this.value = new HashMap<>();
        }

        @JsonProperty
        private String getType() {
            return type;
        }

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
        public boolean equals(@Nullable Object other) {
            return this == other
                    || (other instanceof UnknownWrapper
                            && type.equals(((UnknownWrapper) other).type)
                            && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares.
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
