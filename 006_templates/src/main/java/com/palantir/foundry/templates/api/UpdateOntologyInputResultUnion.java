/*
 * Represents the three known outcomes of updating an ontology input, plus a catch-all for tags
 * this code does not recognise. Each outcome is a private wrapper class that implements Base, and
 * the outer class holds one wrapper and forwards JSON, equality and visiting to it. When reading,
 * Jackson uses the "type" property to pick the wrapper whose @JsonTypeName matches, falls back to
 * UnknownWrapper when none does, and passes the result to the delegating constructor. When
 * writing, @JsonValue exposes that wrapper, which emits "type" first and then its payload under a
 * field with the same name.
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

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * What updating one ontology input did.
 * Wire form: {"type": "<variant>", "<variant>": <payload>}. A variant this code does not know is
 * kept with its properties, so it writes back unchanged and visits as visitUnknown.
 */
@Safe
public final class UpdateOntologyInputResultUnion {
    /**
     * The selected variant; equals, hashCode, toString, accept and JSON output all forward to it.
     */
    private final Base value;

    /**
     * Jackson first deserializes a Base through the type annotations and then calls this. Being
     * private, it leaves the three factories as the only way for code to build a value.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private UpdateOntologyInputResultUnion(@Nonnull Base value) {
        this.value = value;
    }

    /**
     * Jackson uses this private getter because of the annotation, so the output is exactly the
     * wrapper's own JSON.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * A null payload throws NullPointerException from the wrapper's checkNotNull.
     */
    public static UpdateOntologyInputResultUnion updated(Updated value) {
        return new UpdateOntologyInputResultUnion(new UpdatedWrapper(value));
    }

    public static UpdateOntologyInputResultUnion skippedNamespaceNotInScope(SkippedNamespaceNotInScope value) {
        return new UpdateOntologyInputResultUnion(new SkippedNamespaceNotInScopeWrapper(value));
    }

    public static UpdateOntologyInputResultUnion skippedOntologyArtifactMappedToDifferentOntologyRid(SkippedOntologyArtifactMappedToDifferentOntologyRid value) {
        return new UpdateOntologyInputResultUnion(new SkippedOntologyArtifactMappedToDifferentOntologyRidWrapper(value));
    }

    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    /**
     * Wrappers of different classes are never equal, so updated and skipped variants with equal
     * payloads still differ.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof UpdateOntologyInputResultUnion && value.equals(((UpdateOntologyInputResultUnion) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "UpdateOntologyInputResultUnion{value: " + value + "}";
    }

    /**
     * Implementations must handle every variant; visitUnknown gets only the tag, because the
     * unknown payload is not passed to visitors.
     */
    public interface Visitor<T> {
        T visitUpdated(Updated value);

        T visitSkippedNamespaceNotInScope(SkippedNamespaceNotInScope value);

        T visitSkippedOntologyArtifactMappedToDifferentOntologyRid(SkippedOntologyArtifactMappedToDifferentOntologyRid value);

        T visitUnknown(@Safe String unknownType);
    }

    /**
     * With EXISTING_PROPERTY and visible=true, Jackson reads "type" to choose the class but leaves
     * it in the input, so UnknownWrapper's creator can still receive it. On output Jackson adds no
     * tag of its own, which is why each wrapper defines getType. ignoreUnknown lets a known
     * wrapper skip fields other than its payload.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({@JsonSubTypes.Type(UpdatedWrapper.class), @JsonSubTypes.Type(SkippedNamespaceNotInScopeWrapper.class), @JsonSubTypes.Type(SkippedOntologyArtifactMappedToDifferentOntologyRidWrapper.class)})
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("updated")
    private static final class UpdatedWrapper implements Base {
        private final Updated value;

        @JsonCreator
        private UpdatedWrapper(@JsonSetter("updated") @Nonnull Updated value) {
            Preconditions.checkNotNull(value, "updated cannot be null");
            this.value = value;
        }

        /**
         * index 0 puts the tag first, giving {"type":"updated","updated":{...}}.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "updated";
        }

        @JsonProperty("updated")
        private Updated getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitUpdated(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof UpdatedWrapper && value.equals(((UpdatedWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "UpdatedWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("skippedNamespaceNotInScope")
    private static final class SkippedNamespaceNotInScopeWrapper implements Base {
        private final SkippedNamespaceNotInScope value;

        @JsonCreator
        private SkippedNamespaceNotInScopeWrapper(@JsonSetter("skippedNamespaceNotInScope") @Nonnull SkippedNamespaceNotInScope value) {
            Preconditions.checkNotNull(value, "skippedNamespaceNotInScope cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "skippedNamespaceNotInScope";
        }

        @JsonProperty("skippedNamespaceNotInScope")
        private SkippedNamespaceNotInScope getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitSkippedNamespaceNotInScope(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof SkippedNamespaceNotInScopeWrapper && value.equals(((SkippedNamespaceNotInScopeWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "SkippedNamespaceNotInScopeWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("skippedOntologyArtifactMappedToDifferentOntologyRid")
    private static final class SkippedOntologyArtifactMappedToDifferentOntologyRidWrapper implements Base {
        private final SkippedOntologyArtifactMappedToDifferentOntologyRid value;

        @JsonCreator
        private SkippedOntologyArtifactMappedToDifferentOntologyRidWrapper(@JsonSetter("skippedOntologyArtifactMappedToDifferentOntologyRid") @Nonnull SkippedOntologyArtifactMappedToDifferentOntologyRid value) {
            Preconditions.checkNotNull(value, "skippedOntologyArtifactMappedToDifferentOntologyRid cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "skippedOntologyArtifactMappedToDifferentOntologyRid";
        }

        @JsonProperty("skippedOntologyArtifactMappedToDifferentOntologyRid")
        private SkippedOntologyArtifactMappedToDifferentOntologyRid getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitSkippedOntologyArtifactMappedToDifferentOntologyRid(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof SkippedOntologyArtifactMappedToDifferentOntologyRidWrapper && value.equals(((SkippedOntologyArtifactMappedToDifferentOntologyRidWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "SkippedOntologyArtifactMappedToDifferentOntologyRidWrapper{value: " + value + "}";
        }
    }

    /**
     * Id.NONE turns off the inherited Base type handling for this class, so Jackson treats it as a
     * plain bean reached only through defaultImpl.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    private static final class UnknownWrapper implements Base {
        private final String type;

        /**
         * Collects every field except "type" through put, in arrival order. For example,
         * {"type":"later","later":{"x":1}} stores later → {x=1}.
         */
        private final Map<String, Object> value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") String type) {
            this(type, new LinkedHashMap<>());
        }

        /**
         * A null type throws here, so input whose tag resolves to null fails instead of becoming
         * an unknown variant.
         */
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
         * Writes each stored field back at the top level, next to "type", so an unknown variant
         * round-trips.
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
        public boolean equals(@Nullable Object other) {
            return this == other
                    || (other instanceof UnknownWrapper
                            && type.equals(((UnknownWrapper) other).type)
                            && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Combines both fields, so values with equal type and map get equal hashes, which
            // matches equals.
            return 31 * type.hashCode() + value.hashCode();
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
