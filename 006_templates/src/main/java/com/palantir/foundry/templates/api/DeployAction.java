/*
 * Models a deploy action as an open set of string-named values: seven fixed singletons, plus an
 * unknown case that keeps any other text. Jackson writes each action as its name through toString
 * and reads it back through valueOf. valueOf upper-cases the input and maps it to a singleton or
 * builds a new unknown instance. Callers branch on an action either through get() and the Value
 * enum, or through accept, which calls one Visitor method per case. The staged VisitorBuilder
 * assembles a Visitor from lambdas, one stage per case in a fixed order.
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
 * An action to be performed by the deployer.
 */
@Safe
@Immutable
public final class DeployAction {
    /**
     * Each known constant pairs its Value with the exact text valueOf matches after upper-casing.
     * The constructor is private, so these seven are the only instances whose value is not
     * UNKNOWN.
     */
    public static final DeployAction NONE = new DeployAction(Value.NONE, "NONE");

    public static final DeployAction DEPLOY_NEW = new DeployAction(Value.DEPLOY_NEW, "DEPLOY_NEW");

    public static final DeployAction UPDATE_EXISTING = new DeployAction(Value.UPDATE_EXISTING, "UPDATE_EXISTING");

    public static final DeployAction UPDATE_OVERRIDDEN = new DeployAction(Value.UPDATE_OVERRIDDEN, "UPDATE_OVERRIDDEN");

    public static final DeployAction DELETE = new DeployAction(Value.DELETE, "DELETE");

    public static final DeployAction EXCLUDED = new DeployAction(Value.EXCLUDED, "EXCLUDED");

    public static final DeployAction RESTORE = new DeployAction(Value.RESTORE, "RESTORE");

    /**
     * Lists only the seven known constants, in declaration order, and callers cannot modify it.
     * Unknown instances built by valueOf never appear here.
     */
    private static final List<DeployAction> values = Collections.unmodifiableList(
            Arrays.asList(
                    NONE,
                    DEPLOY_NEW,
                    UPDATE_EXISTING,
                    UPDATE_OVERRIDDEN,
                    DELETE,
                    EXCLUDED,
                    RESTORE));

    /**
     * Holds UNKNOWN for any name valueOf did not recognise; the name itself is then kept only in
     * string.
     */
    private final Value value;

    /**
     * Holds the name as written to JSON and returned by toString. For unknown actions it is the
     * upper-cased input, so "foo" read in comes back out as "FOO".
     */
    private final String string;

    private DeployAction(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Lets callers switch on the Value enum. Every unknown action reports UNKNOWN here, so its
     * name must be read from toString.
     */
    public Value get() {
        return this.value;
    }

    @JsonValue
    @Override
    public String toString() {
        return this.string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known actions are singletons and compare by identity alone. Two unknown actions are
        // equal when their stored names match, so two separate valueOf("foo") results are equal
        // even though they are distinct objects.
        return (this == other)
                || ((this.value == Value.UNKNOWN)
                && (other instanceof DeployAction)
                && this.string.equals(((DeployAction) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing on the name agrees with equals: identical references share a name, and equal
        // unknown instances have equal names by the rule above.
        return this.string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DeployAction valueOf(@Nonnull @Safe String value) {
        // Null is rejected before upper-casing, which would otherwise fail on it.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the upper-casing independent of the default locale. This makes
        // matching case-insensitive: "delete" and "Delete" both return the DELETE singleton.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "NONE":
                return NONE;
            case "DEPLOY_NEW":
                return DEPLOY_NEW;
            case "UPDATE_EXISTING":
                return UPDATE_EXISTING;
            case "UPDATE_OVERRIDDEN":
                return UPDATE_OVERRIDDEN;
            case "DELETE":
                return DELETE;
            case "EXCLUDED":
                return EXCLUDED;
            case "RESTORE":
                return RESTORE;
            default:
                // Any other text becomes a fresh unknown instance rather than an error, so
                // unrecognised names still deserialize. accept later routes them to visitUnknown.
                return new DeployAction(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Tests the stored Value against each known case in turn and calls the matching visitor
     * method. Only UNKNOWN is left at the end, and it goes to visitUnknown with the stored
     * upper-cased name.
     */
    public <T> T accept(Visitor<T> visitor) {
        if (Value.NONE.equals(this.value)) {
            return visitor.visitNone();
        }
        if (Value.DEPLOY_NEW.equals(this.value)) {
            return visitor.visitDeployNew();
        }
        if (Value.UPDATE_EXISTING.equals(this.value)) {
            return visitor.visitUpdateExisting();
        }
        if (Value.UPDATE_OVERRIDDEN.equals(this.value)) {
            return visitor.visitUpdateOverridden();
        }
        if (Value.DELETE.equals(this.value)) {
            return visitor.visitDelete();
        }
        if (Value.EXCLUDED.equals(this.value)) {
            return visitor.visitExcluded();
        }
        if (Value.RESTORE.equals(this.value)) {
            return visitor.visitRestore();
        }
        return visitor.visitUnknown(this.string);
    }

    /**
     * Returns the shared unmodifiable list, which holds only the known actions.
     */
    public static List<DeployAction> values() {
        return values;
    }

    /**
     * UNKNOWN has no matching constant; it marks the instances valueOf builds from unrecognised
     * text.
     */
    public enum Value {
        NONE,
        DEPLOY_NEW,
        UPDATE_EXISTING,
        UPDATE_OVERRIDDEN,
        DELETE,
        EXCLUDED,
        RESTORE,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitNone();

        T visitDeployNew();

        T visitUpdateExisting();

        T visitUpdateOverridden();

        T visitDelete();

        T visitExcluded();

        T visitRestore();

        T visitUnknown(String unknownType);

        /**
         * Starts the staged builder at its first stage, so handlers must be supplied in the order
         * the stage interfaces enforce.
         */
        static <T> NoneStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object implements every stage interface. Each setter stores its handler and
     * returns this, typed as the next stage. The compiler therefore allows only the sequence none,
     * deployNew, updateExisting, updateOverridden, delete, excluded, restore, then unknown or
     * throwOnUnknown, then build, and every field is set by the time build is reachable.
     */
    private static final class VisitorBuilder<T>
            implements NoneStageVisitorBuilder<T>,
            DeployNewStageVisitorBuilder<T>,
            UpdateExistingStageVisitorBuilder<T>,
            UpdateOverriddenStageVisitorBuilder<T>,
            DeleteStageVisitorBuilder<T>,
            ExcludedStageVisitorBuilder<T>,
            RestoreStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {
        private Supplier<T> noneVisitor;

        private Supplier<T> deployNewVisitor;

        private Supplier<T> updateExistingVisitor;

        private Supplier<T> updateOverriddenVisitor;

        private Supplier<T> deleteVisitor;

        private Supplier<T> excludedVisitor;

        private Supplier<T> restoreVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public DeployNewStageVisitorBuilder<T> visitNone(@Nonnull Supplier<T> noneVisitor) {
            // Each setter rejects a null handler, so a builder driven through the stages never
            // produces a visitor holding a null supplier.
            Preconditions.checkNotNull(noneVisitor, "noneVisitor cannot be null");
            this.noneVisitor = noneVisitor;
            return this;
        }

        @Override
        public UpdateExistingStageVisitorBuilder<T> visitDeployNew(@Nonnull Supplier<T> deployNewVisitor) {
            Preconditions.checkNotNull(deployNewVisitor, "deployNewVisitor cannot be null");
            this.deployNewVisitor = deployNewVisitor;
            return this;
        }

        @Override
        public UpdateOverriddenStageVisitorBuilder<T> visitUpdateExisting(@Nonnull Supplier<T> updateExistingVisitor) {
            Preconditions.checkNotNull(updateExistingVisitor, "updateExistingVisitor cannot be null");
            this.updateExistingVisitor = updateExistingVisitor;
            return this;
        }

        @Override
        public DeleteStageVisitorBuilder<T> visitUpdateOverridden(@Nonnull Supplier<T> updateOverriddenVisitor) {
            Preconditions.checkNotNull(updateOverriddenVisitor, "updateOverriddenVisitor cannot be null");
            this.updateOverriddenVisitor = updateOverriddenVisitor;
            return this;
        }

        @Override
        public ExcludedStageVisitorBuilder<T> visitDelete(@Nonnull Supplier<T> deleteVisitor) {
            Preconditions.checkNotNull(deleteVisitor, "deleteVisitor cannot be null");
            this.deleteVisitor = deleteVisitor;
            return this;
        }

        @Override
        public RestoreStageVisitorBuilder<T> visitExcluded(@Nonnull Supplier<T> excludedVisitor) {
            Preconditions.checkNotNull(excludedVisitor, "excludedVisitor cannot be null");
            this.excludedVisitor = excludedVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitRestore(@Nonnull Supplier<T> restoreVisitor) {
            Preconditions.checkNotNull(restoreVisitor, "restoreVisitor cannot be null");
            this.restoreVisitor = restoreVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownVisitor::apply;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Installs a handler that throws instead of returning. For example, accept on
            // valueOf("foo") then fails with a SafeIllegalArgumentException whose unknownType
            // argument is "FOO".
            this.unknownVisitor =
                    unknownType -> {
                        throw new SafeIllegalArgumentException(
                                "Unknown variant of the 'DeployAction' union",
                                SafeArg.of("unknownType", unknownType));
                    };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the fields into locals so the returned visitor captures the handlers as they
            // are now. Later assignments to this builder's fields do not reach a visitor already
            // built.
            Supplier<T> noneVisitor = this.noneVisitor;
            Supplier<T> deployNewVisitor = this.deployNewVisitor;
            Supplier<T> updateExistingVisitor = this.updateExistingVisitor;
            Supplier<T> updateOverriddenVisitor = this.updateOverriddenVisitor;
            Supplier<T> deleteVisitor = this.deleteVisitor;
            Supplier<T> excludedVisitor = this.excludedVisitor;
            Supplier<T> restoreVisitor = this.restoreVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {

                @Override
                public T visitNone() {
                    // Each method of the built visitor just calls the handler captured for its
                    // case, so results and exceptions come straight from the caller's lambdas.
                    return noneVisitor.get();
                }

                @Override
                public T visitDeployNew() {
                    return deployNewVisitor.get();
                }

                @Override
                public T visitUpdateExisting() {
                    return updateExistingVisitor.get();
                }

                @Override
                public T visitUpdateOverridden() {
                    return updateOverriddenVisitor.get();
                }

                @Override
                public T visitDelete() {
                    return deleteVisitor.get();
                }

                @Override
                public T visitExcluded() {
                    return excludedVisitor.get();
                }

                @Override
                public T visitRestore() {
                    return restoreVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface exposes one setter whose return type names the next stage, which is
     * what fixes the call order.
     */
    public interface NoneStageVisitorBuilder<T> {
        DeployNewStageVisitorBuilder<T> visitNone(@Nonnull Supplier<T> noneVisitor);
    }

    public interface DeployNewStageVisitorBuilder<T> {
        UpdateExistingStageVisitorBuilder<T> visitDeployNew(@Nonnull Supplier<T> deployNewVisitor);
    }

    public interface UpdateExistingStageVisitorBuilder<T> {
        UpdateOverriddenStageVisitorBuilder<T> visitUpdateExisting(@Nonnull Supplier<T> updateExistingVisitor);
    }

    public interface UpdateOverriddenStageVisitorBuilder<T> {
        DeleteStageVisitorBuilder<T> visitUpdateOverridden(@Nonnull Supplier<T> updateOverriddenVisitor);
    }

    public interface DeleteStageVisitorBuilder<T> {
        ExcludedStageVisitorBuilder<T> visitDelete(@Nonnull Supplier<T> deleteVisitor);
    }

    public interface ExcludedStageVisitorBuilder<T> {
        RestoreStageVisitorBuilder<T> visitExcluded(@Nonnull Supplier<T> excludedVisitor);
    }

    public interface RestoreStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitRestore(@Nonnull Supplier<T> restoreVisitor);
    }

    /**
     * The last handler stage offers a choice: supply a function for unrecognised names, or make
     * them throw.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * This stage is reached only after every handler is set, and it exposes build alone.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
