/*
 * Holds exactly one source-provenance variant out of fourteen known kinds, or else a variant of an
 * unrecognized kind, in a single private Base field that callers reach only through accept and a
 * Visitor. Callers build values with the static factory named after each kind. Jackson builds them
 * by handing the whole JSON object to Base, which picks a wrapper class from the "type" property
 * and falls back to UnknownWrapper for any other name. Writing reverses this: @JsonValue returns
 * the wrapper, and the wrapper emits "type" followed by its payload under a key equal to the type
 * name. Equality and hashing pass straight through to the wrapper.
 */
package com.palantir.foundry.build2.typed.api;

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
 * Union written as {"type": "authoring", "authoring": {...}}. A type this version does not know is kept
 * with all its properties: it is written back as read, and accept() hands it to visitUnknown. The variant keyed "unknown" is a known variant (visitUnknown(UnknownSourceProvenance)); a type
 * this version does not know goes to visitUnknown(String).
 */
public final class TypedSourceProvenance {
    private final Base value;

    /**
     * DELEGATING mode passes the entire JSON object to the Base deserializer, so the type lookup
     * and the payload null checks happen in the wrappers and not here.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private TypedSourceProvenance(@Nonnull Base value) {
        // Each factory and each Jackson path supplies a wrapper, and this check rejects null, so
        // no instance ever holds a null Base.
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    /**
     * This getter is private and used only by Jackson; it makes the wrapper's own properties the
     * JSON of this object, with no extra level of nesting.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * Each factory wraps its argument in the matching wrapper. A null argument fails in that
     * wrapper's constructor with a message naming the variant key, for example "authoring cannot
     * be null".
     */
    public static TypedSourceProvenance authoring(AuthoringSourceProvenance value) {
        return new TypedSourceProvenance(new AuthoringWrapper(value));
    }

    public static TypedSourceProvenance blacksmith(BlacksmithSourceProvenance value) {
        return new TypedSourceProvenance(new BlacksmithWrapper(value));
    }

    public static TypedSourceProvenance container(ContainerSourceProvenance value) {
        return new TypedSourceProvenance(new ContainerWrapper(value));
    }

    public static TypedSourceProvenance contour(ContourSourceProvenance value) {
        return new TypedSourceProvenance(new ContourWrapper(value));
    }

    public static TypedSourceProvenance eddiePipeline(EddiePipelineSourceProvenance value) {
        return new TypedSourceProvenance(new EddiePipelineWrapper(value));
    }

    public static TypedSourceProvenance edits(EditsSourceProvenance value) {
        return new TypedSourceProvenance(new EditsWrapper(value));
    }

    public static TypedSourceProvenance fusion(FusionSourceProvenance value) {
        return new TypedSourceProvenance(new FusionWrapper(value));
    }

    public static TypedSourceProvenance magritteExtract(MagritteExtractSourceProvenance value) {
        return new TypedSourceProvenance(new MagritteExtractWrapper(value));
    }

    public static TypedSourceProvenance magritteMediaExtract(MagritteMediaExtractSourceProvenance value) {
        return new TypedSourceProvenance(new MagritteMediaExtractWrapper(value));
    }

    public static TypedSourceProvenance magritteStreamingSync(MagritteStreamingSyncSourceProvenance value) {
        return new TypedSourceProvenance(new MagritteStreamingSyncWrapper(value));
    }

    public static TypedSourceProvenance magritteSync(MagritteSyncSourceProvenance value) {
        return new TypedSourceProvenance(new MagritteSyncWrapper(value));
    }

    public static TypedSourceProvenance modeling(ModelingSourceProvenance value) {
        return new TypedSourceProvenance(new ModelingWrapper(value));
    }

    /**
     * Builds the known "unknown" variant, which accept routes to
     * visitUnknown(UnknownSourceProvenance). No factory builds UnknownWrapper; only Jackson
     * creates it.
     */
    public static TypedSourceProvenance unknown(UnknownSourceProvenance value) {
        return new TypedSourceProvenance(new UnknownSourceProvenanceWrapper(value));
    }

    public static TypedSourceProvenance vector(VectorSourceProvenance value) {
        return new TypedSourceProvenance(new VectorWrapper(value));
    }

    /**
     * Double dispatch: the stored wrapper calls the single Visitor method for its kind and returns
     * that result unchanged. A new variant therefore needs a new Visitor method that every
     * implementation must supply.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Compares the wrappers, so equal payloads held under two different kinds are unequal
        // because the wrapper classes differ.
        return this == other || (other instanceof TypedSourceProvenance && value.equals(((TypedSourceProvenance) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "TypedSourceProvenance{value: " + value + "}";
    }

    /**
     * Has fifteen methods: one for each of the fourteen known kinds plus visitUnknown(String) for
     * unrecognized type names.
     */
    public interface Visitor<T> {
        T visitAuthoring(AuthoringSourceProvenance value);

        T visitBlacksmith(BlacksmithSourceProvenance value);

        T visitContainer(ContainerSourceProvenance value);

        T visitContour(ContourSourceProvenance value);

        T visitEddiePipeline(EddiePipelineSourceProvenance value);

        T visitEdits(EditsSourceProvenance value);

        T visitFusion(FusionSourceProvenance value);

        T visitMagritteExtract(MagritteExtractSourceProvenance value);

        T visitMagritteMediaExtract(MagritteMediaExtractSourceProvenance value);

        T visitMagritteStreamingSync(MagritteStreamingSyncSourceProvenance value);

        T visitMagritteSync(MagritteSyncSourceProvenance value);

        T visitModeling(ModelingSourceProvenance value);

        /**
         * Reached only through the known "unknown" key. It overloads the method below, and the
         * compiler picks between them by the argument type at each call site.
         */
        T visitUnknown(UnknownSourceProvenance value);

        T visitVector(VectorSourceProvenance value);

        /**
         * Receives only the type name; the other properties that UnknownWrapper keeps are not
         * passed to the visitor.
         */
        T visitUnknown(@Safe String unknownType);
    }

    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // On read, each listed wrapper is chosen when "type" equals its @JsonTypeName; for
        // example, "edits" selects EditsWrapper and "vector" selects VectorWrapper.
        @JsonSubTypes.Type(AuthoringWrapper.class),
        @JsonSubTypes.Type(BlacksmithWrapper.class),
        @JsonSubTypes.Type(ContainerWrapper.class),
        @JsonSubTypes.Type(ContourWrapper.class),
        @JsonSubTypes.Type(EddiePipelineWrapper.class),
        @JsonSubTypes.Type(EditsWrapper.class),
        @JsonSubTypes.Type(FusionWrapper.class),
        @JsonSubTypes.Type(MagritteExtractWrapper.class),
        @JsonSubTypes.Type(MagritteMediaExtractWrapper.class),
        @JsonSubTypes.Type(MagritteStreamingSyncWrapper.class),
        @JsonSubTypes.Type(MagritteSyncWrapper.class),
        @JsonSubTypes.Type(ModelingWrapper.class),
        @JsonSubTypes.Type(UnknownSourceProvenanceWrapper.class),
        @JsonSubTypes.Type(VectorWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * Chosen on read for "type": "authoring". The property order writes
     * {"type":"authoring","authoring":{...}} with the type first.
     */
    @JsonTypeName("authoring")
    @JsonPropertyOrder({"type", "authoring"})
    private static final class AuthoringWrapper implements Base {
        private final AuthoringSourceProvenance value;

        // PROPERTIES mode binds the payload from the "authoring" key. When that key is absent or
        // null, the argument reaches the check as null and the constructor throws, so no wrapper
        // is ever built without a payload.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private AuthoringWrapper(@JsonProperty("authoring") @Nonnull AuthoringSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "authoring cannot be null");
        }

        // A constant type id that must equal @JsonTypeName, so that a written value reads back
        // into this same wrapper class.
        @JsonProperty("type")
        private String getType() {
            return "authoring";
        }

        @JsonProperty("authoring")
        private AuthoringSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Hands the payload itself, not the wrapper, to the visitor.
            return visitor.visitAuthoring(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof AuthoringWrapper && value.equals(((AuthoringWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "AuthoringWrapper{value: " + value + "}";
        }
    }

    /**
     * Trace: {"type":"blacksmith","blacksmith":{...}} selects this class by its type name, binds
     * the inner object as the payload, and accept then calls visitBlacksmith with it.
     */
    @JsonTypeName("blacksmith")
    @JsonPropertyOrder({"type", "blacksmith"})
    private static final class BlacksmithWrapper implements Base {
        private final BlacksmithSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private BlacksmithWrapper(@JsonProperty("blacksmith") @Nonnull BlacksmithSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "blacksmith cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "blacksmith";
        }

        @JsonProperty("blacksmith")
        private BlacksmithSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitBlacksmith(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Equal only to another BlacksmithWrapper whose payload is equal by the payload's own
            // equals.
            return this == other || (other instanceof BlacksmithWrapper && value.equals(((BlacksmithWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // The hash is the payload's hash, which stays consistent with equals because equals
            // also compares only the payload.
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "BlacksmithWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("container")
    @JsonPropertyOrder({"type", "container"})
    private static final class ContainerWrapper implements Base {
        private final ContainerSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private ContainerWrapper(@JsonProperty("container") @Nonnull ContainerSourceProvenance value) {
            // The message names the JSON key, so a failed read points straight at the missing
            // "container" property.
            this.value = Preconditions.checkNotNull(value, "container cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "container";
        }

        @JsonProperty("container")
        private ContainerSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitContainer(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof ContainerWrapper && value.equals(((ContainerWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "ContainerWrapper{value: " + value + "}";
        }
    }

    /**
     * Chosen on read for "type": "contour"; the payload sits under the "contour" key.
     */
    @JsonTypeName("contour")
    @JsonPropertyOrder({"type", "contour"})
    private static final class ContourWrapper implements Base {
        private final ContourSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private ContourWrapper(@JsonProperty("contour") @Nonnull ContourSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "contour cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "contour";
        }

        @JsonProperty("contour")
        private ContourSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Calls visitContour, the only Visitor method this wrapper ever calls.
            return visitor.visitContour(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof ContourWrapper && value.equals(((ContourWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "ContourWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("eddiePipeline")
    @JsonPropertyOrder({"type", "eddiePipeline"})
    private static final class EddiePipelineWrapper implements Base {
        private final EddiePipelineSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private EddiePipelineWrapper(@JsonProperty("eddiePipeline") @Nonnull EddiePipelineSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "eddiePipeline cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "eddiePipeline";
        }

        @JsonProperty("eddiePipeline")
        private EddiePipelineSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitEddiePipeline(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Equal only to another EddiePipelineWrapper with an equal payload; a wrapper of any
            // other kind never matches, even if it holds the same payload object.
            return this == other || (other instanceof EddiePipelineWrapper && value.equals(((EddiePipelineWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "EddiePipelineWrapper{value: " + value + "}";
        }
    }

    /**
     * Trace: {"type":"edits","edits":{...}} becomes EditsWrapper, and writing it produces the same
     * two properties in the same order.
     */
    @JsonTypeName("edits")
    @JsonPropertyOrder({"type", "edits"})
    private static final class EditsWrapper implements Base {
        private final EditsSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private EditsWrapper(@JsonProperty("edits") @Nonnull EditsSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "edits cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            // Written as the first property because of @JsonPropertyOrder; without getType, the
            // output would carry no "type" and could not be read back.
            return "edits";
        }

        @JsonProperty("edits")
        private EditsSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitEdits(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof EditsWrapper && value.equals(((EditsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "EditsWrapper{value: " + value + "}";
        }
    }

    /**
     * Chosen on read for "type": "fusion"; the payload sits under the "fusion" key.
     */
    @JsonTypeName("fusion")
    @JsonPropertyOrder({"type", "fusion"})
    private static final class FusionWrapper implements Base {
        private final FusionSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private FusionWrapper(@JsonProperty("fusion") @Nonnull FusionSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "fusion cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "fusion";
        }

        @JsonProperty("fusion")
        private FusionSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitFusion(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof FusionWrapper && value.equals(((FusionWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // The payload's hash; together with the wrapper-level equals, this lets values of this
            // union serve as hash keys whenever the payload type supports that.
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "FusionWrapper{value: " + value + "}";
        }
    }

    /**
     * The type name is "magritteExtract"; it is distinct from "magritteMediaExtract" below, and
     * each string selects only its own wrapper.
     */
    @JsonTypeName("magritteExtract")
    @JsonPropertyOrder({"type", "magritteExtract"})
    private static final class MagritteExtractWrapper implements Base {
        private final MagritteExtractSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private MagritteExtractWrapper(@JsonProperty("magritteExtract") @Nonnull MagritteExtractSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "magritteExtract cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "magritteExtract";
        }

        @JsonProperty("magritteExtract")
        private MagritteExtractSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Routes to visitMagritteExtract; a media extract never reaches this method because it
            // uses its own wrapper.
            return visitor.visitMagritteExtract(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof MagritteExtractWrapper && value.equals(((MagritteExtractWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "MagritteExtractWrapper{value: " + value + "}";
        }
    }

    /**
     * Chosen on read for "type": "magritteMediaExtract"; the payload sits under the key of the
     * same name.
     */
    @JsonTypeName("magritteMediaExtract")
    @JsonPropertyOrder({"type", "magritteMediaExtract"})
    private static final class MagritteMediaExtractWrapper implements Base {
        private final MagritteMediaExtractSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private MagritteMediaExtractWrapper(@JsonProperty("magritteMediaExtract") @Nonnull MagritteMediaExtractSourceProvenance value) {
            // An absent or null "magritteMediaExtract" property fails here, so the whole read
            // fails rather than producing an empty variant.
            this.value = Preconditions.checkNotNull(value, "magritteMediaExtract cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "magritteMediaExtract";
        }

        @JsonProperty("magritteMediaExtract")
        private MagritteMediaExtractSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitMagritteMediaExtract(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof MagritteMediaExtractWrapper && value.equals(((MagritteMediaExtractWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "MagritteMediaExtractWrapper{value: " + value + "}";
        }
    }

    /**
     * The type name is "magritteStreamingSync"; it is kept separate from "magritteSync", and each
     * name maps to exactly one wrapper and one Visitor method.
     */
    @JsonTypeName("magritteStreamingSync")
    @JsonPropertyOrder({"type", "magritteStreamingSync"})
    private static final class MagritteStreamingSyncWrapper implements Base {
        private final MagritteStreamingSyncSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private MagritteStreamingSyncWrapper(@JsonProperty("magritteStreamingSync") @Nonnull MagritteStreamingSyncSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "magritteStreamingSync cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "magritteStreamingSync";
        }

        @JsonProperty("magritteStreamingSync")
        private MagritteStreamingSyncSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Routes to visitMagritteStreamingSync with the payload.
            return visitor.visitMagritteStreamingSync(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof MagritteStreamingSyncWrapper && value.equals(((MagritteStreamingSyncWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "MagritteStreamingSyncWrapper{value: " + value + "}";
        }
    }

    /**
     * Chosen on read for "type": "magritteSync"; the payload sits under the "magritteSync" key.
     */
    @JsonTypeName("magritteSync")
    @JsonPropertyOrder({"type", "magritteSync"})
    private static final class MagritteSyncWrapper implements Base {
        private final MagritteSyncSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private MagritteSyncWrapper(@JsonProperty("magritteSync") @Nonnull MagritteSyncSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "magritteSync cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "magritteSync";
        }

        @JsonProperty("magritteSync")
        private MagritteSyncSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitMagritteSync(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Equal only to another MagritteSyncWrapper with an equal payload.
            return this == other || (other instanceof MagritteSyncWrapper && value.equals(((MagritteSyncWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "MagritteSyncWrapper{value: " + value + "}";
        }
    }

    /**
     * Trace: {"type":"modeling","modeling":{...}} becomes ModelingWrapper, and accept calls
     * visitModeling with the inner object.
     */
    @JsonTypeName("modeling")
    @JsonPropertyOrder({"type", "modeling"})
    private static final class ModelingWrapper implements Base {
        private final ModelingSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private ModelingWrapper(@JsonProperty("modeling") @Nonnull ModelingSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "modeling cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "modeling";
        }

        @JsonProperty("modeling")
        private ModelingSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Hands the payload to visitModeling and returns the visitor's result unchanged.
            return visitor.visitModeling(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof ModelingWrapper && value.equals(((ModelingWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "ModelingWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("unknown")
    @JsonPropertyOrder({"type", "unknown"})
    private static final class UnknownSourceProvenanceWrapper implements Base {
        private final UnknownSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownSourceProvenanceWrapper(@JsonProperty("unknown") @Nonnull UnknownSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "unknown cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "unknown";
        }

        @JsonProperty("unknown")
        private UnknownSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // The argument is an UnknownSourceProvenance, so this call resolves to
            // visitUnknown(UnknownSourceProvenance) and not to the String overload.
            return visitor.visitUnknown(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof UnknownSourceProvenanceWrapper && value.equals(((UnknownSourceProvenanceWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            // The class name in this text tells this known variant apart from UnknownWrapper when
            // both appear in logs.
            return "UnknownSourceProvenanceWrapper{value: " + value + "}";
        }
    }

    /**
     * Chosen on read for "type": "vector"; the payload sits under the "vector" key.
     */
    @JsonTypeName("vector")
    @JsonPropertyOrder({"type", "vector"})
    private static final class VectorWrapper implements Base {
        private final VectorSourceProvenance value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private VectorWrapper(@JsonProperty("vector") @Nonnull VectorSourceProvenance value) {
            this.value = Preconditions.checkNotNull(value, "vector cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "vector";
        }

        @JsonProperty("vector")
        private VectorSourceProvenance getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Routes to visitVector with the payload.
            return visitor.visitVector(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof VectorWrapper && value.equals(((VectorWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "VectorWrapper{value: " + value + "}";
        }
    }

    /**
     * Holds a variant of a type this version does not know: its type and its other properties, as read.
     */
    @JsonPropertyOrder({"type"})
    private static final class UnknownWrapper implements Base {
        // The type name exactly as read, for example "someNewKind"; it is kept so the value can be
        // written back and reported to visitUnknown.
        private final String type;

        // Holds every property other than "type", in read order; it starts empty, and Jackson
        // fills it after the creator runs.
        private final Map<String, Object> value;

        // The creator takes only "type"; every other property of the object arrives through the
        // any-setter below.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") @Nonnull String type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            // LinkedHashMap keeps the properties in the order they were read, so the object is
            // written back with the same key order.
            this.value = new LinkedHashMap<>();
        }

        @JsonProperty("type")
        private String getType() {
            return type;
        }

        // The any-getter writes each map entry as a flat property beside "type", which rebuilds
        // the object as it was read.
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        @JsonAnySetter
        private void put(String key, Object val) {
            // A repeated key replaces the earlier value, so only the last occurrence is kept.
            value.put(key, val);
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Passes only the type name; visitors cannot see the retained properties.
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Equal only when the type name and every retained property match, with the map
            // compared entry by entry.
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Hashes the type and the map together, matching the two fields that equals compares.
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
