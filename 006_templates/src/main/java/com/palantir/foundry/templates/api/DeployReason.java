/*
 * Models a deploy reason as an open set of string values: twelve shared constants plus a fallback
 * that keeps any other string. Jackson turns JSON text into an instance through valueOf and writes
 * it back out through toString. valueOf upper-cases the input and returns the matching shared
 * constant, or a fresh UNKNOWN-tagged instance that carries the upper-cased text. accept switches
 * on the Value tag to call one Visitor method. The staged builder makes callers give a handler for
 * each known value in a fixed order, then pick how unknowns are handled, before build returns a
 * Visitor.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instances come only from the constants below or from valueOf, because the constructor is
 * private. Every instance pairs a Value tag with the string used on the wire.
 */
@Safe
@Immutable
public final class DeployReason {
    /**
     * Each constant's string is exactly its enum name. That name is also the label valueOf matches
     * after upper-casing, so writing a constant out and reading it back yields the same shared
     * instance.
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason NONE = new DeployReason(
            Value.NONE, Value.NONE.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason FORCE_REDEPLOY = new DeployReason(
            Value.FORCE_REDEPLOY, Value.FORCE_REDEPLOY.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason NEW_ARTIFACT = new DeployReason(
            Value.NEW_ARTIFACT, Value.NEW_ARTIFACT.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason VERSION_CHANGED = new DeployReason(
            Value.VERSION_CHANGED,
            Value.VERSION_CHANGED.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason PARAMETER_CHANGED = new DeployReason(
            Value.PARAMETER_CHANGED,
            Value.PARAMETER_CHANGED.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason UPSTREAM_CHANGED = new DeployReason(
            Value.UPSTREAM_CHANGED,
            Value.UPSTREAM_CHANGED.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason PREVIOUS_DEPLOY_FAILED = new DeployReason(
            Value.PREVIOUS_DEPLOY_FAILED,
            Value.PREVIOUS_DEPLOY_FAILED.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason PREVIOUS_ARTIFACT_REMOVED_EXTERNALLY = new DeployReason(
            Value.PREVIOUS_ARTIFACT_REMOVED_EXTERNALLY,
            Value.PREVIOUS_ARTIFACT_REMOVED_EXTERNALLY.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason EXCLUDED = new DeployReason(
            Value.EXCLUDED, Value.EXCLUDED.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason ARTIFACT_MOVED = new DeployReason(
            Value.ARTIFACT_MOVED, Value.ARTIFACT_MOVED.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason FORCE_CREATE_NEW_RESOURCE = new DeployReason(
            Value.FORCE_CREATE_NEW_RESOURCE,
            Value.FORCE_CREATE_NEW_RESOURCE.name());
    @SuppressWarnings("checkstyle:MemberName")
    public static final DeployReason RESOURCE_OVERRIDDEN = new DeployReason(
            Value.RESOURCE_OVERRIDDEN,
            Value.RESOURCE_OVERRIDDEN.name());

    /**
     * Discriminator used by accept and get. It is UNKNOWN for any input that valueOf did not
     * recognise.
     */
    private final Value value;
    /**
     * Wire text. For a constant it is the enum name; for an unknown it is the upper-cased input,
     * which is the only place the original text survives.
     */
    private final String string;

    /**
     * Private, so that callers cannot build a known tag paired with a different string; valueOf is
     * the public way in.
     */
    private DeployReason(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * For unrecognised input this returns Value.UNKNOWN and drops the text. Use toString or accept
     * when the actual string matters.
     */
    public Value get() {
        return this.value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    /**
     * Known values compare by identity alone, which works because valueOf always hands back the
     * shared constant for them. Two UNKNOWN instances are equal when their upper-cased strings
     * match, even though each valueOf call makes a new object.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (this.value == Value.UNKNOWN
                        && other instanceof DeployReason
                        && this.string.equals(((DeployReason) other).string));
    }

    @Override
    public int hashCode() {
        // Hashes the string, so equal unknowns, which share their string, land in the same bucket.
        // This keeps the method consistent with equals.
        return this.string.hashCode();
    }

    /**
     * Delegating mode makes Jackson pass the whole JSON string value to this method.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DeployReason valueOf(@Nonnull @Safe String value) {
        // Fails fast on null, rather than letting toUpperCase throw a plain NullPointerException.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps case mapping independent of the JVM's default locale. For example,
        // "new_artifact" becomes "NEW_ARTIFACT" and matches below, so matching is
        // case-insensitive.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);

        switch (upperCasedValue) {
            case "NONE":
                return NONE;
            case "FORCE_REDEPLOY":
                return FORCE_REDEPLOY;
            case "NEW_ARTIFACT":
                return NEW_ARTIFACT;
            case "VERSION_CHANGED":
                return VERSION_CHANGED;
            case "PARAMETER_CHANGED":
                return PARAMETER_CHANGED;
            case "UPSTREAM_CHANGED":
                return UPSTREAM_CHANGED;
            case "PREVIOUS_DEPLOY_FAILED":
                return PREVIOUS_DEPLOY_FAILED;
            case "PREVIOUS_ARTIFACT_REMOVED_EXTERNALLY":
                return PREVIOUS_ARTIFACT_REMOVED_EXTERNALLY;
            case "EXCLUDED":
                return EXCLUDED;
            case "ARTIFACT_MOVED":
                return ARTIFACT_MOVED;
            case "FORCE_CREATE_NEW_RESOURCE":
                return FORCE_CREATE_NEW_RESOURCE;
            case "RESOURCE_OVERRIDDEN":
                return RESOURCE_OVERRIDDEN;
        }
        // No case matched, so a new instance is made on every call. For example, valueOf("bogus")
        // gives an instance with tag UNKNOWN and string "BOGUS", equal to another valueOf("BOGUS")
        // result but not the same object.
        return new DeployReason(Value.UNKNOWN, upperCasedValue);
    }

    /**
     * Calls exactly one visitor method chosen by the tag. The UNKNOWN case passes along the stored
     * upper-cased string, so the handler can see the unrecognised text.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (this.value) {
            case NONE:
                return visitor.visitNone();
            case FORCE_REDEPLOY:
                return visitor.visitForceRedeploy();
            case NEW_ARTIFACT:
                return visitor.visitNewArtifact();
            case VERSION_CHANGED:
                return visitor.visitVersionChanged();
            case PARAMETER_CHANGED:
                return visitor.visitParameterChanged();
            case UPSTREAM_CHANGED:
                return visitor.visitUpstreamChanged();
            case PREVIOUS_DEPLOY_FAILED:
                return visitor.visitPreviousDeployFailed();
            case PREVIOUS_ARTIFACT_REMOVED_EXTERNALLY:
                return visitor.visitPreviousArtifactRemovedExternally();
            case EXCLUDED:
                return visitor.visitExcluded();
            case ARTIFACT_MOVED:
                return visitor.visitArtifactMoved();
            case FORCE_CREATE_NEW_RESOURCE:
                return visitor.visitForceCreateNewResource();
            case RESOURCE_OVERRIDDEN:
                return visitor.visitResourceOverridden();
            case UNKNOWN:
                return visitor.visitUnknown(string);
        }
        // Needed because the compiler does not treat a switch over an enum as covering every path.
        // It is reached only if Value gains a constant that has no case above.
        throw new RuntimeException("Encountered unknown value: " + this.value);
    }

    /**
     * Holds only the twelve known constants; UNKNOWN instances are never included. The list is
     * unmodifiable.
     */
    public static List<DeployReason> values() {
        return values;
    }

    /**
     * Tag for each instance. UNKNOWN has no matching public constant and is never returned by
     * valueOf for a recognised name.
     */
    @SuppressWarnings("checkstyle:Indentation")
    public enum Value {
        NONE,
        FORCE_REDEPLOY,
        NEW_ARTIFACT,
        VERSION_CHANGED,
        PARAMETER_CHANGED,
        UPSTREAM_CHANGED,
        PREVIOUS_DEPLOY_FAILED,
        PREVIOUS_ARTIFACT_REMOVED_EXTERNALLY,
        EXCLUDED,
        ARTIFACT_MOVED,
        FORCE_CREATE_NEW_RESOURCE,
        RESOURCE_OVERRIDDEN,
        /** Any value that matches none of the known constants. */
        UNKNOWN
    };

    /**
     * Has one method per known value, each with no argument, plus visitUnknown, which receives the
     * upper-cased unrecognised string.
     */
    public interface Visitor<T> {
        T visitNone();

        T visitForceRedeploy();

        T visitNewArtifact();

        T visitVersionChanged();

        T visitParameterChanged();

        T visitUpstreamChanged();

        T visitPreviousDeployFailed();

        T visitPreviousArtifactRemovedExternally();

        T visitExcluded();

        T visitArtifactMoved();

        T visitForceCreateNewResource();

        T visitResourceOverridden();

        T visitUnknown(String unknownType);

        /**
         * Starts the staged chain at the NONE step. Each step returns the next step's interface,
         * so the chain reads in the same order as the Value constants.
         */
        static <T> NoneStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * Each stage interface exposes a single setter and returns the next stage type. A caller
     * therefore cannot skip a handler or reach build early without a compile error.
     */
    public interface NoneStageVisitorBuilder<T> {
        ForceRedeployStageVisitorBuilder<T> visitNone(@Nonnull Supplier<T> noneVisitor);
    }

    public interface ForceRedeployStageVisitorBuilder<T> {
        NewArtifactStageVisitorBuilder<T> visitForceRedeploy(@Nonnull Supplier<T> forceRedeployVisitor);
    }

    public interface NewArtifactStageVisitorBuilder<T> {
        VersionChangedStageVisitorBuilder<T> visitNewArtifact(@Nonnull Supplier<T> newArtifactVisitor);
    }

    public interface VersionChangedStageVisitorBuilder<T> {
        ParameterChangedStageVisitorBuilder<T> visitVersionChanged(@Nonnull Supplier<T> versionChangedVisitor);
    }

    public interface ParameterChangedStageVisitorBuilder<T> {
        UpstreamChangedStageVisitorBuilder<T> visitParameterChanged(@Nonnull Supplier<T> parameterChangedVisitor);
    }

    public interface UpstreamChangedStageVisitorBuilder<T> {
        PreviousDeployFailedStageVisitorBuilder<T> visitUpstreamChanged(@Nonnull Supplier<T> upstreamChangedVisitor);
    }

    public interface PreviousDeployFailedStageVisitorBuilder<T> {
        PreviousArtifactRemovedExternallyStageVisitorBuilder<T> visitPreviousDeployFailed(
                @Nonnull Supplier<T> previousDeployFailedVisitor);
    }

    public interface PreviousArtifactRemovedExternallyStageVisitorBuilder<T> {
        ExcludedStageVisitorBuilder<T> visitPreviousArtifactRemovedExternally(
                @Nonnull Supplier<T> previousArtifactRemovedExternallyVisitor);
    }

    public interface ExcludedStageVisitorBuilder<T> {
        ArtifactMovedStageVisitorBuilder<T> visitExcluded(@Nonnull Supplier<T> excludedVisitor);
    }

    public interface ArtifactMovedStageVisitorBuilder<T> {
        ForceCreateNewResourceStageVisitorBuilder<T> visitArtifactMoved(@Nonnull Supplier<T> artifactMovedVisitor);
    }

    public interface ForceCreateNewResourceStageVisitorBuilder<T> {
        ResourceOverriddenStageVisitorBuilder<T> visitForceCreateNewResource(
                @Nonnull Supplier<T> forceCreateNewResourceVisitor);
    }

    public interface ResourceOverriddenStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitResourceOverridden(@Nonnull Supplier<T> resourceOverriddenVisitor);
    }

    /**
     * Last choice before build: supply a handler for unrecognised strings, or use throwOnUnknown
     * to make accept throw on them.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Only reachable after every handler, including the unknown choice, has been set.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    /**
     * One mutable object plays every stage, and each setter returns this typed as the next stage.
     * Earlier stage references therefore point at the same builder and can still write to its
     * fields.
     */
    private static final class VisitorBuilder<T>
            implements NoneStageVisitorBuilder<T>,
                    ForceRedeployStageVisitorBuilder<T>,
                    NewArtifactStageVisitorBuilder<T>,
                    VersionChangedStageVisitorBuilder<T>,
                    ParameterChangedStageVisitorBuilder<T>,
                    UpstreamChangedStageVisitorBuilder<T>,
                    PreviousDeployFailedStageVisitorBuilder<T>,
                    PreviousArtifactRemovedExternallyStageVisitorBuilder<T>,
                    ExcludedStageVisitorBuilder<T>,
                    ArtifactMovedStageVisitorBuilder<T>,
                    ForceCreateNewResourceStageVisitorBuilder<T>,
                    ResourceOverriddenStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        /**
         * Filled in stage order by the setters below; build reads these fields.
         */
        private Supplier<T> noneVisitor;
        private Supplier<T> forceRedeployVisitor;
        private Supplier<T> newArtifactVisitor;
        private Supplier<T> versionChangedVisitor;
        private Supplier<T> parameterChangedVisitor;
        private Supplier<T> upstreamChangedVisitor;
        private Supplier<T> previousDeployFailedVisitor;
        private Supplier<T> previousArtifactRemovedExternallyVisitor;
        private Supplier<T> excludedVisitor;
        private Supplier<T> artifactMovedVisitor;
        private Supplier<T> forceCreateNewResourceVisitor;
        private Supplier<T> resourceOverriddenVisitor;
        private Function<@Safe String, T> unknownVisitor;

        private VisitorBuilder() {}

        @Override
        public ForceRedeployStageVisitorBuilder<T> visitNone(@Nonnull Supplier<T> noneVisitor) {
            // Rejects null here, so a missing handler shows up while building rather than later
            // inside accept.
            this.noneVisitor = Preconditions.checkNotNull(noneVisitor, "noneVisitor cannot be null");
            return this;
        }

        @Override
        public NewArtifactStageVisitorBuilder<T> visitForceRedeploy(@Nonnull Supplier<T> forceRedeployVisitor) {
            // Same null check and store as the other setters; only the target field and the
            // returned stage type differ.
            this.forceRedeployVisitor =
                    Preconditions.checkNotNull(forceRedeployVisitor, "forceRedeployVisitor cannot be null");
            return this;
        }

        @Override
        public VersionChangedStageVisitorBuilder<T> visitNewArtifact(@Nonnull Supplier<T> newArtifactVisitor) {
            this.newArtifactVisitor = Preconditions.checkNotNull(newArtifactVisitor, "newArtifactVisitor cannot be null");
            return this;
        }

        @Override
        public ParameterChangedStageVisitorBuilder<T> visitVersionChanged(@Nonnull Supplier<T> versionChangedVisitor) {
            this.versionChangedVisitor =
                    Preconditions.checkNotNull(versionChangedVisitor, "versionChangedVisitor cannot be null");
            return this;
        }

        @Override
        public UpstreamChangedStageVisitorBuilder<T> visitParameterChanged(
                @Nonnull Supplier<T> parameterChangedVisitor) {
            this.parameterChangedVisitor =
                    Preconditions.checkNotNull(parameterChangedVisitor, "parameterChangedVisitor cannot be null");
            return this;
        }

        @Override
        public PreviousDeployFailedStageVisitorBuilder<T> visitUpstreamChanged(
                @Nonnull Supplier<T> upstreamChangedVisitor) {
            this.upstreamChangedVisitor =
                    Preconditions.checkNotNull(upstreamChangedVisitor, "upstreamChangedVisitor cannot be null");
            return this;
        }

        @Override
        public PreviousArtifactRemovedExternallyStageVisitorBuilder<T> visitPreviousDeployFailed(
                @Nonnull Supplier<T> previousDeployFailedVisitor) {
            this.previousDeployFailedVisitor = Preconditions.checkNotNull(
                    previousDeployFailedVisitor, "previousDeployFailedVisitor cannot be null");
            return this;
        }

        @Override
        public ExcludedStageVisitorBuilder<T> visitPreviousArtifactRemovedExternally(
                @Nonnull Supplier<T> previousArtifactRemovedExternallyVisitor) {
            this.previousArtifactRemovedExternallyVisitor = Preconditions.checkNotNull(
                    previousArtifactRemovedExternallyVisitor,
                    "previousArtifactRemovedExternallyVisitor cannot be null");
            return this;
        }

        @Override
        public ArtifactMovedStageVisitorBuilder<T> visitExcluded(@Nonnull Supplier<T> excludedVisitor) {
            this.excludedVisitor = Preconditions.checkNotNull(excludedVisitor, "excludedVisitor cannot be null");
            return this;
        }

        @Override
        public ForceCreateNewResourceStageVisitorBuilder<T> visitArtifactMoved(
                @Nonnull Supplier<T> artifactMovedVisitor) {
            this.artifactMovedVisitor =
                    Preconditions.checkNotNull(artifactMovedVisitor, "artifactMovedVisitor cannot be null");
            return this;
        }

        @Override
        public ResourceOverriddenStageVisitorBuilder<T> visitForceCreateNewResource(
                @Nonnull Supplier<T> forceCreateNewResourceVisitor) {
            this.forceCreateNewResourceVisitor = Preconditions.checkNotNull(
                    forceCreateNewResourceVisitor, "forceCreateNewResourceVisitor cannot be null");
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitResourceOverridden(
                @Nonnull Supplier<T> resourceOverriddenVisitor) {
            this.resourceOverriddenVisitor = Preconditions.checkNotNull(
                    resourceOverriddenVisitor, "resourceOverriddenVisitor cannot be null");
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            // The argument is checked before it is captured, so a null handler fails here and not
            // on the first unknown value.
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Stores a wrapper lambda that forwards to the caller's function unchanged.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The stored handler always throws SafeIllegalArgumentException, tagging the
            // unrecognised text as a safe log argument. Calling accept on an unknown value with
            // this visitor therefore raises that exception.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'DeployReason' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies each field into a final local before building the anonymous class. The
            // returned visitor keeps the handlers that were set at this moment, so later setter
            // calls on the same builder do not change a visitor already built.
            final Supplier<T> noneVisitor = this.noneVisitor;
            final Supplier<T> forceRedeployVisitor = this.forceRedeployVisitor;
            final Supplier<T> newArtifactVisitor = this.newArtifactVisitor;
            final Supplier<T> versionChangedVisitor = this.versionChangedVisitor;
            final Supplier<T> parameterChangedVisitor = this.parameterChangedVisitor;
            final Supplier<T> upstreamChangedVisitor = this.upstreamChangedVisitor;
            final Supplier<T> previousDeployFailedVisitor = this.previousDeployFailedVisitor;
            final Supplier<T> previousArtifactRemovedExternallyVisitor = this.previousArtifactRemovedExternallyVisitor;
            final Supplier<T> excludedVisitor = this.excludedVisitor;
            final Supplier<T> artifactMovedVisitor = this.artifactMovedVisitor;
            final Supplier<T> forceCreateNewResourceVisitor = this.forceCreateNewResourceVisitor;
            final Supplier<T> resourceOverriddenVisitor = this.resourceOverriddenVisitor;
            final Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // A new visitor is made on each build call. Every method simply forwards to its
            // captured handler.
            return new Visitor<T>() {
                @Override
                public T visitNone() {
                    return noneVisitor.get();
                }

                @Override
                public T visitForceRedeploy() {
                    return forceRedeployVisitor.get();
                }

                @Override
                public T visitNewArtifact() {
                    return newArtifactVisitor.get();
                }

                @Override
                public T visitVersionChanged() {
                    return versionChangedVisitor.get();
                }

                @Override
                public T visitParameterChanged() {
                    return parameterChangedVisitor.get();
                }

                @Override
                public T visitUpstreamChanged() {
                    return upstreamChangedVisitor.get();
                }

                @Override
                public T visitPreviousDeployFailed() {
                    return previousDeployFailedVisitor.get();
                }

                @Override
                public T visitPreviousArtifactRemovedExternally() {
                    return previousArtifactRemovedExternallyVisitor.get();
                }

                @Override
                public T visitExcluded() {
                    return excludedVisitor.get();
                }

                @Override
                public T visitArtifactMoved() {
                    return artifactMovedVisitor.get();
                }

                @Override
                public T visitForceCreateNewResource() {
                    return forceCreateNewResourceVisitor.get();
                }

                @Override
                public T visitResourceOverridden() {
                    return resourceOverriddenVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    // Receives the string that accept passed from the UNKNOWN instance, i.e. the
                    // upper-cased input.
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Declared after the constants because static fields initialise in textual order. Placed above
     * them, the qualified references would read fields not yet assigned, and the list would hold
     * nulls.
     */
    private static final List<DeployReason> values = Collections.unmodifiableList(Arrays.asList(
            DeployReason.NONE,
            DeployReason.FORCE_REDEPLOY,
            DeployReason.NEW_ARTIFACT,
            DeployReason.VERSION_CHANGED,
            DeployReason.PARAMETER_CHANGED,
            DeployReason.UPSTREAM_CHANGED,
            DeployReason.PREVIOUS_DEPLOY_FAILED,
            DeployReason.PREVIOUS_ARTIFACT_REMOVED_EXTERNALLY,
            DeployReason.EXCLUDED,
            DeployReason.ARTIFACT_MOVED,
            DeployReason.FORCE_CREATE_NEW_RESOURCE,
            DeployReason.RESOURCE_OVERRIDDEN));
}
