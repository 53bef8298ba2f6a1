/*
 * Tagged union of post-deploy actions with three known variants. Each static factory wraps its
 * payload in a private wrapper; on read Jackson picks the wrapper by the "type" property and hands
 * it to the delegating constructor, and on write the @JsonValue getter emits the wrapper itself,
 * so the outer object adds no JSON layer. Callers tell variants apart only through accept(), which
 * routes to the matching Visitor method. Adding a variant takes a wrapper class, a factory, a
 * @JsonSubTypes entry and a Visitor method; a type name with no wrapper is read into
 * UnknownWrapper instead of failing.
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
 * An action run after a template deploy.
 * Wire form: {"type": "<variant>", "<variant>": <payload>}. A variant this code does not know is
 * kept with its properties, so it writes back unchanged and visits as visitUnknown.
 */
@Unsafe
public final class PostDeployAction {
    /**
     * Exactly one wrapper; its class decides both the "type" written out and which Visitor method
     * accept() calls.
     */
    private final Base value;

    /**
     * Jackson first reads a Base, choosing the wrapper class from "type", and passes it here
     * whole.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private PostDeployAction(@Nonnull Base value) {
        this.value = value;
    }

    /**
     * Output is the wrapper's own properties, e.g. {"type":"buildDatasets","buildDatasets":{...}}.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * A null payload fails in the wrapper's constructor, so these factories never produce an
     * action holding null.
     */
    public static PostDeployAction buildDatasets(BuildDatasetsAction value) {
        return new PostDeployAction(new BuildDatasetsWrapper(value));
    }

    public static PostDeployAction buildVectorWorkbookNodes(BuildVectorWorkbookNodesAction value) {
        return new PostDeployAction(new BuildVectorWorkbookNodesWrapper(value));
    }

    public static PostDeployAction runBuildSchedules(RunBuildSchedulesAction value) {
        return new PostDeployAction(new RunBuildSchedulesWrapper(value));
    }

    public <T> T accept(Visitor<T> visitor) {
        // Double dispatch: the wrapper calls the one Visitor method for its variant, so the caller
        // needs no instanceof checks.
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Delegates to the wrapper's equals, which also requires the same wrapper class, so two
        // actions are equal only for the same variant with equal payloads.
        return this == other || (other instanceof PostDeployAction && value.equals(((PostDeployAction) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "PostDeployAction{value: " + value + "}";
    }

    /**
     * Every implementation must also handle visitUnknown, which receives only the type name and
     * none of the stored properties.
     */
    public interface Visitor<T> {
        T visitBuildDatasets(BuildDatasetsAction value);

        T visitBuildVectorWorkbookNodes(BuildVectorWorkbookNodesAction value);

        T visitRunBuildSchedules(RunBuildSchedulesAction value);

        T visitUnknown(@Safe String unknownType);
    }

    /**
     * EXISTING_PROPERTY means each wrapper writes "type" itself through getType(), so Jackson adds
     * no second type field; visible=true keeps "type" available to UnknownWrapper's creator;
     * defaultImpl sends any type name not listed below to UnknownWrapper; ignoreUnknown lets a
     * known variant carry extra properties without failing the read.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({@JsonSubTypes.Type(BuildDatasetsWrapper.class), @JsonSubTypes.Type(BuildVectorWorkbookNodesWrapper.class), @JsonSubTypes.Type(RunBuildSchedulesWrapper.class)})
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * This name must match getType() and the property names used by the creator and getter, or a
     * written action would not read back as this variant.
     */
    @JsonTypeName("buildDatasets")
    private static final class BuildDatasetsWrapper implements Base {
        private final BuildDatasetsAction value;

        @JsonCreator
        private BuildDatasetsWrapper(@JsonSetter("buildDatasets") @Nonnull BuildDatasetsAction value) {
            // Also catches input such as {"type":"buildDatasets"} with no "buildDatasets" key,
            // since the creator then receives null.
            Preconditions.checkNotNull(value, "buildDatasets cannot be null");
            this.value = value;
        }

        /**
         * index = 0 writes "type" as the first field, ahead of the payload.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "buildDatasets";
        }

        @JsonProperty("buildDatasets")
        private BuildDatasetsAction getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitBuildDatasets(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof BuildDatasetsWrapper && value.equals(((BuildDatasetsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "BuildDatasetsWrapper{value: " + value + "}";
        }
    }

    /**
     * Same shape as BuildDatasetsWrapper, keyed by "buildVectorWorkbookNodes" for the tag, the
     * payload property and the Visitor method.
     */
    @JsonTypeName("buildVectorWorkbookNodes")
    private static final class BuildVectorWorkbookNodesWrapper implements Base {
        private final BuildVectorWorkbookNodesAction value;

        @JsonCreator
        private BuildVectorWorkbookNodesWrapper(@JsonSetter("buildVectorWorkbookNodes") @Nonnull BuildVectorWorkbookNodesAction value) {
            Preconditions.checkNotNull(value, "buildVectorWorkbookNodes cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "buildVectorWorkbookNodes";
        }

        @JsonProperty("buildVectorWorkbookNodes")
        private BuildVectorWorkbookNodesAction getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitBuildVectorWorkbookNodes(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof BuildVectorWorkbookNodesWrapper && value.equals(((BuildVectorWorkbookNodesWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "BuildVectorWorkbookNodesWrapper{value: " + value + "}";
        }
    }

    /**
     * Same shape again, keyed by "runBuildSchedules" in all three places.
     */
    @JsonTypeName("runBuildSchedules")
    private static final class RunBuildSchedulesWrapper implements Base {
        private final RunBuildSchedulesAction value;

        @JsonCreator
        private RunBuildSchedulesWrapper(@JsonSetter("runBuildSchedules") @Nonnull RunBuildSchedulesAction value) {
            Preconditions.checkNotNull(value, "runBuildSchedules cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "runBuildSchedules";
        }

        @JsonProperty("runBuildSchedules")
        private RunBuildSchedulesAction getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitRunBuildSchedules(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof RunBuildSchedulesWrapper && value.equals(((RunBuildSchedulesWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "RunBuildSchedulesWrapper{value: " + value + "}";
        }
    }

    /**
     * Id.NONE switches off the type handling inherited from Base, so this class is read and
     * written as a plain object, with "type" coming from getType().
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        /**
         * Jackson passes only "type" to this creator; every other property then arrives through
         * put().
         */
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") String type) {
            // A fresh LinkedHashMap per instance, so put() can fill it and the properties write
            // back in the order they were read.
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
         * Writes each stored property beside "type", so an action of an unknown kind serializes
         * again with the same keys it was read with.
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
            // Only the type name reaches the visitor; the stored properties serve writing back,
            // equality and hashing.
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
            // Combines both fields that equals compares, so two unknown actions with equal type
            // and properties hash alike.
            return 31 * type.hashCode() + value.hashCode();
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
