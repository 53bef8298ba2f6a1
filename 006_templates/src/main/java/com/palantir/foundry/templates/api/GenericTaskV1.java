/*
 * Holds a tagged union of task payloads with one known variant and a fallback. A GenericTaskV1
 * wraps a private Base, and Jackson chooses the Base subtype from the "type" property. The known
 * name is read into UpdateDeployedTemplateRequestWrapper and any other name into UnknownWrapper.
 * On writing, the JsonValue getter emits that wrapper, giving the same object shape back. Callers
 * reach the payload only through accept, which calls the Visitor method that matches the wrapped
 * subtype.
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
 * The work of an asynchronous task.
 * Wire form: {"type": "<variant>", "<variant>": <payload>}. A variant this code does not know is
 * kept with its properties, so it writes back unchanged and visits as visitUnknown.
 */
@Unsafe
public final class GenericTaskV1 {
    private final Base value;

    /**
     * With a delegating creator, the whole JSON object is first read as a Base, which picks the
     * subtype, and the result is then wrapped.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private GenericTaskV1(@Nonnull Base value) {
        this.value = value;
    }

    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * This is the only public factory, so an unknown variant can come only from reading JSON.
     */
    public static GenericTaskV1 updateDeployedTemplateRequest(AsyncUpdateDeployedTemplateRequest value) {
        return new GenericTaskV1(new UpdateDeployedTemplateRequestWrapper(value));
    }

    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GenericTaskV1 && value.equals(((GenericTaskV1) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "GenericTaskV1{value: " + value + "}";
    }

    public interface Visitor<T> {
        T visitUpdateDeployedTemplateRequest(AsyncUpdateDeployedTemplateRequest value);

        T visitUnknown(@Safe String unknownType);
    }

    /**
     * EXISTING_PROPERTY with visible set leaves "type" in the input for the chosen subtype, so
     * UnknownWrapper's creator receives the type name. defaultImpl sends every type name not
     * listed in JsonSubTypes to UnknownWrapper. ignoreUnknown lets the known wrapper skip
     * properties it does not declare.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({@JsonSubTypes.Type(UpdateDeployedTemplateRequestWrapper.class)})
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("updateDeployedTemplateRequest")
    private static final class UpdateDeployedTemplateRequestWrapper implements Base {
        private final AsyncUpdateDeployedTemplateRequest value;

        @JsonCreator
        private UpdateDeployedTemplateRequestWrapper(@JsonSetter("updateDeployedTemplateRequest") @Nonnull AsyncUpdateDeployedTemplateRequest value) {
            Preconditions.checkNotNull(value, "updateDeployedTemplateRequest cannot be null");
            this.value = value;
        }

        /**
         * index 0 makes "type" the first property written, ahead of the payload.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "updateDeployedTemplateRequest";
        }

        @JsonProperty("updateDeployedTemplateRequest")
        private AsyncUpdateDeployedTemplateRequest getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitUpdateDeployedTemplateRequest(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof UpdateDeployedTemplateRequestWrapper && value.equals(((UpdateDeployedTemplateRequestWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "UpdateDeployedTemplateRequestWrapper{value: " + value + "}";
        }
    }

    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    private static final class UnknownWrapper implements Base {
        /**
         * The type name is kept so that the variant writes back under the same name.
         */
        private final String type;

        /**
         * Holds every property other than type, so the payload is written back even though this
         * code does not know its shape.
         */
        private final Map<String, Object> value;

        /**
         * The creator takes only the type; each other property then arrives through put.
         */
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") String type) {
            // A LinkedHashMap keeps properties in the order they were read, so they are written
            // back in that order.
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
         * Each map entry is written as a top-level property beside "type", which gives back the
         * shape that was read.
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
            // The visitor receives only the type name and none of the stored properties.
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
            // Combines the type and map hashes, the same two fields that equals compares.
            return 31 * type.hashCode() + value.hashCode();
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
