/*
 * Models a request type as an open set of named values: seven fixed constants plus an UNKNOWN case
 * that keeps any other name. Strings are read through valueOf, which upper-cases them and maps
 * them to a shared constant or a fresh UNKNOWN instance, and are written back through toString,
 * which Jackson uses for both directions. Callers branch on the kind either by switching on get()
 * or by passing a Visitor to accept. Visitors can be built through a chain of stage interfaces,
 * all served by one VisitorBuilder object. That chain forces a handler for every kind, in
 * declaration order, before build is reachable.
 */
package com.palantir.foundry.build2.api;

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
 * Different types of requests to resolve inputs.
 */
@Safe
@Immutable
public final class ResolveInputRequestType {
    /**
     * Selects the branch in accept and is what get() exposes; it is UNKNOWN for every name that
     * valueOf does not recognise.
     */
    private final ResolveInputRequestType.Value value;

    /**
     * Upper-cased name used for serialization, hashing and UNKNOWN equality; for known kinds it
     * matches the enum constant name.
     */
    private final String string;

    /**
     * Private so that instances come only from the static constants or from the UNKNOWN branch of
     * valueOf.
     */
    private ResolveInputRequestType(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Lets callers switch on the enum directly instead of using a visitor, but such a switch must
     * handle UNKNOWN itself.
     */
    public ResolveInputRequestType.Value get() {
        return this.value;
    }

    /**
     * Serves as the JSON form, so a constant is written as its upper-case name, for example
     * INPUT_ADDED becomes "INPUT_ADDED".
     */
    @JsonValue
    @Override
    public String toString() {
        return this.string;
    }

    /**
     * Known kinds are singletons that valueOf always returns, so identity is enough for them.
     * UNKNOWN instances are created per call and are therefore compared by their upper-cased
     * string, which makes valueOf("foo") equal to valueOf("FOO").
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || (this.value == Value.UNKNOWN
                        && other instanceof ResolveInputRequestType
                        && string.equals(((ResolveInputRequestType) other).string));
    }

    /**
     * Hashing the string keeps hashCode consistent with equals, because equal UNKNOWN instances
     * share the same string.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }

    /**
     * Jackson passes the raw JSON string here, and a null argument fails the precondition check.
     * Any other string yields an instance rather than an error, so new kinds sent by a peer
     * deserialize as UNKNOWN instead of failing.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ResolveInputRequestType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps case mapping independent of the JVM default locale, so "job_started"
        // reliably matches JOB_STARTED.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "JOB_STARTED":
                return JOB_STARTED;

            case "INPUT_ADDED":
                return INPUT_ADDED;

            case "SCOPE_REFRESHED":
                return SCOPE_REFRESHED;

            case "STALENESS_CHECK":
                return STALENESS_CHECK;

            case "PROVENANCE_CHECK":
                return PROVENANCE_CHECK;

            case "RUNTIME":
                return RUNTIME;

            case "VALIDATION":
                return VALIDATION;

            // Keeps the upper-cased form rather than the input, so "custom_kind" is later
            // serialized back as "CUSTOM_KIND".
            default:
                return new ResolveInputRequestType(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Java initializes static fields in textual order, so these constants exist before the values
     * list below is built, even though valueOf appears above them.
     */
    public static final ResolveInputRequestType JOB_STARTED =
            new ResolveInputRequestType(Value.JOB_STARTED, "JOB_STARTED");

    public static final ResolveInputRequestType INPUT_ADDED =
            new ResolveInputRequestType(Value.INPUT_ADDED, "INPUT_ADDED");

    public static final ResolveInputRequestType SCOPE_REFRESHED =
            new ResolveInputRequestType(Value.SCOPE_REFRESHED, "SCOPE_REFRESHED");

    public static final ResolveInputRequestType STALENESS_CHECK =
            new ResolveInputRequestType(Value.STALENESS_CHECK, "STALENESS_CHECK");

    public static final ResolveInputRequestType PROVENANCE_CHECK =
            new ResolveInputRequestType(Value.PROVENANCE_CHECK, "PROVENANCE_CHECK");

    /**
     * Still accepted by valueOf and listed in values(), so older payloads naming this kind keep
     * deserializing to a known constant.
     */
    @Deprecated
    public static final ResolveInputRequestType RUNTIME = new ResolveInputRequestType(Value.RUNTIME, "RUNTIME");

    @Deprecated
    public static final ResolveInputRequestType VALIDATION =
            new ResolveInputRequestType(Value.VALIDATION, "VALIDATION");

    /**
     * Dispatches on value to the matching visitor method. UNKNOWN, and any enum constant without
     * its own case, reaches visitUnknown with the stored upper-cased string.
     */
    public <T> T accept(ResolveInputRequestType.Visitor<T> visitor) {
        switch (this.value) {
            case JOB_STARTED:
                return visitor.visitJobStarted();

            case INPUT_ADDED:
                return visitor.visitInputAdded();

            case SCOPE_REFRESHED:
                return visitor.visitScopeRefreshed();

            case STALENESS_CHECK:
                return visitor.visitStalenessCheck();

            case PROVENANCE_CHECK:
                return visitor.visitProvenanceCheck();

            case RUNTIME:
                return visitor.visitRuntime();

            case VALIDATION:
                return visitor.visitValidation();

            // Grouped with default so that every unmatched value funnels into the single unknown
            // handler.
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * {@link Visitor} visits the subtypes of {@link ResolveInputRequestType} and returns a value of type T. To
     * construct a visitor, use {@link Visitor#builder}.
     */
    public interface Visitor<T> {
        /**
         * Each visit method takes no argument, because a known kind carries no data beyond its
         * identity.
         */
        T visitJobStarted();

        T visitInputAdded();

        T visitScopeRefreshed();

        T visitStalenessCheck();

        T visitProvenanceCheck();

        @Deprecated
        T visitRuntime();

        @Deprecated
        T visitValidation();

        /**
         * Receives the upper-cased name, for example "NEW_KIND" for an input of "new_kind".
         */
        T visitUnknown(String unknownValue);

        /**
         * Returns a builder {@link ResolveInputRequestType.Visitor} which requires the same explicit number of
         * visitor methods as the number of types as {@link ResolveInputRequestType} has. Unknown types are either
         * passed to the function given to {@link UnknownStageVisitorBuilder#visitUnknown} or rejected when
         * {@link UnknownStageVisitorBuilder#throwOnUnknown()} was chosen.
         *
         * @return a builder {@link Visitor}
         */
        static <T> ResolveInputRequestType.JobStartedStageVisitorBuilder<T> builder() {
            // Each call returns a fresh mutable builder, so separate visitors never share handler
            // fields.
            return new VisitorBuilder<>();
        }
    }

    /**
     * One object implements every stage interface and returns itself from each step. The stage
     * return types are what enforce call order: each step exposes only the next handler, and build
     * becomes reachable only after the unknown case is settled.
     */
    private static final class VisitorBuilder<T>
            implements ResolveInputRequestType.JobStartedStageVisitorBuilder<T>,
                    ResolveInputRequestType.InputAddedStageVisitorBuilder<T>,
                    ResolveInputRequestType.ScopeRefreshedStageVisitorBuilder<T>,
                    ResolveInputRequestType.StalenessCheckStageVisitorBuilder<T>,
                    ResolveInputRequestType.ProvenanceCheckStageVisitorBuilder<T>,
                    ResolveInputRequestType.RuntimeStageVisitorBuilder<T>,
                    ResolveInputRequestType.ValidationStageVisitorBuilder<T>,
                    ResolveInputRequestType.UnknownStageVisitorBuilder<T>,
                    ResolveInputRequestType.Completed_StageVisitorBuilder<T> {
        /**
         * Holds a handler set during its stage. It stays null until that stage runs, but the typed
         * chain cannot reach build before every field is assigned.
         */
        private Supplier<T> jobStartedVisitor;

        private Supplier<T> inputAddedVisitor;

        private Supplier<T> scopeRefreshedVisitor;

        private Supplier<T> stalenessCheckVisitor;

        private Supplier<T> provenanceCheckVisitor;

        private Supplier<T> runtimeVisitor;

        private Supplier<T> validationVisitor;

        /**
         * Set either to the caller's function or to the throwing handler from throwOnUnknown; only
         * one of the two stage calls can follow visitValidation.
         */
        private Function<@Safe String, T> unknownVisitor;

        /**
         * Every stage method rejects a null handler immediately, so a missing handler fails while
         * building rather than later, when a value is visited.
         */
        @Override
        public ResolveInputRequestType.InputAddedStageVisitorBuilder<T> visitJobStarted(
                @Nonnull Supplier<T> jobStartedVisitor) {
            Preconditions.checkNotNull(jobStartedVisitor, "jobStartedVisitor cannot be null");
            this.jobStartedVisitor = jobStartedVisitor;
            return this;
        }

        @Override
        public ResolveInputRequestType.ScopeRefreshedStageVisitorBuilder<T> visitInputAdded(
                @Nonnull Supplier<T> inputAddedVisitor) {
            Preconditions.checkNotNull(inputAddedVisitor, "inputAddedVisitor cannot be null");
            this.inputAddedVisitor = inputAddedVisitor;
            return this;
        }

        @Override
        public ResolveInputRequestType.StalenessCheckStageVisitorBuilder<T> visitScopeRefreshed(
                @Nonnull Supplier<T> scopeRefreshedVisitor) {
            Preconditions.checkNotNull(scopeRefreshedVisitor, "scopeRefreshedVisitor cannot be null");
            this.scopeRefreshedVisitor = scopeRefreshedVisitor;
            return this;
        }

        @Override
        public ResolveInputRequestType.ProvenanceCheckStageVisitorBuilder<T> visitStalenessCheck(
                @Nonnull Supplier<T> stalenessCheckVisitor) {
            Preconditions.checkNotNull(stalenessCheckVisitor, "stalenessCheckVisitor cannot be null");
            this.stalenessCheckVisitor = stalenessCheckVisitor;
            return this;
        }

        @Override
        public ResolveInputRequestType.RuntimeStageVisitorBuilder<T> visitProvenanceCheck(
                @Nonnull Supplier<T> provenanceCheckVisitor) {
            Preconditions.checkNotNull(provenanceCheckVisitor, "provenanceCheckVisitor cannot be null");
            this.provenanceCheckVisitor = provenanceCheckVisitor;
            return this;
        }

        @Override
        public ResolveInputRequestType.ValidationStageVisitorBuilder<T> visitRuntime(
                @Nonnull Supplier<T> runtimeVisitor) {
            Preconditions.checkNotNull(runtimeVisitor, "runtimeVisitor cannot be null");
            this.runtimeVisitor = runtimeVisitor;
            return this;
        }

        @Override
        public ResolveInputRequestType.UnknownStageVisitorBuilder<T> visitValidation(
                @Nonnull Supplier<T> validationVisitor) {
            Preconditions.checkNotNull(validationVisitor, "validationVisitor cannot be null");
            this.validationVisitor = validationVisitor;
            return this;
        }

        /**
         * Like throwOnUnknown, this is the last choice before build; both return the completed
         * stage.
         */
        @Override
        public ResolveInputRequestType.Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        /**
         * Use this when unrecognised kinds should fail loudly. Visiting UNKNOWN then throws
         * SafeIllegalArgumentException, carrying the unknown name as a loggable safe argument.
         */
        @Override
        public ResolveInputRequestType.Completed_StageVisitorBuilder<T> throwOnUnknown() {
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'ResolveInputRequestType' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        /**
         * Copies the handlers into local variables that the anonymous visitor captures. If a
         * caller holding an earlier stage reference later reassigns a field on this builder,
         * visitors already built keep their original handlers.
         */
        @Override
        public ResolveInputRequestType.Visitor<T> build() {
            Supplier<T> jobStartedVisitor = this.jobStartedVisitor;
            Supplier<T> inputAddedVisitor = this.inputAddedVisitor;
            Supplier<T> scopeRefreshedVisitor = this.scopeRefreshedVisitor;
            Supplier<T> stalenessCheckVisitor = this.stalenessCheckVisitor;
            Supplier<T> provenanceCheckVisitor = this.provenanceCheckVisitor;
            Supplier<T> runtimeVisitor = this.runtimeVisitor;
            Supplier<T> validationVisitor = this.validationVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // Each method simply invokes the captured handler, so a handler runs again on every
            // visit rather than being cached.
            return new ResolveInputRequestType.Visitor<T>() {
                @Override
                public T visitJobStarted() {
                    return jobStartedVisitor.get();
                }

                @Override
                public T visitInputAdded() {
                    return inputAddedVisitor.get();
                }

                @Override
                public T visitScopeRefreshed() {
                    return scopeRefreshedVisitor.get();
                }

                @Override
                public T visitStalenessCheck() {
                    return stalenessCheckVisitor.get();
                }

                @Override
                public T visitProvenanceCheck() {
                    return provenanceCheckVisitor.get();
                }

                @Override
                public T visitRuntime() {
                    return runtimeVisitor.get();
                }

                @Override
                public T visitValidation() {
                    return validationVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * The stage interfaces are declared in the same order as the Value constants, which fixes the
     * order in which the builder chain asks for handlers.
     */
    public interface JobStartedStageVisitorBuilder<T> {
        ResolveInputRequestType.InputAddedStageVisitorBuilder<T> visitJobStarted(@Nonnull Supplier<T> jobStartedVisitor);
    }

    public interface InputAddedStageVisitorBuilder<T> {
        ResolveInputRequestType.ScopeRefreshedStageVisitorBuilder<T> visitInputAdded(@Nonnull Supplier<T> inputAddedVisitor);
    }

    public interface ScopeRefreshedStageVisitorBuilder<T> {
        ResolveInputRequestType.StalenessCheckStageVisitorBuilder<T> visitScopeRefreshed(@Nonnull Supplier<T> scopeRefreshedVisitor);
    }

    public interface StalenessCheckStageVisitorBuilder<T> {
        ResolveInputRequestType.ProvenanceCheckStageVisitorBuilder<T> visitStalenessCheck(@Nonnull Supplier<T> stalenessCheckVisitor);
    }

    public interface ProvenanceCheckStageVisitorBuilder<T> {
        ResolveInputRequestType.RuntimeStageVisitorBuilder<T> visitProvenanceCheck(@Nonnull Supplier<T> provenanceCheckVisitor);
    }

    public interface RuntimeStageVisitorBuilder<T> {
        ResolveInputRequestType.ValidationStageVisitorBuilder<T> visitRuntime(@Nonnull Supplier<T> runtimeVisitor);
    }

    public interface ValidationStageVisitorBuilder<T> {
        ResolveInputRequestType.UnknownStageVisitorBuilder<T> visitValidation(@Nonnull Supplier<T> validationVisitor);
    }

    /**
     * The only stage with two exits, letting the caller either supply a fallback function or
     * choose to throw.
     */
    public interface UnknownStageVisitorBuilder<T> {
        ResolveInputRequestType.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        ResolveInputRequestType.Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Terminal stage, reachable only after all eight cases have been decided.
     */
    public interface Completed_StageVisitorBuilder<T> {
        ResolveInputRequestType.Visitor<T> build();
    }

    /**
     * The closed set of kinds used for switching. UNKNOWN stands for any unrecognised name and has
     * no matching static constant.
     */
    public static enum Value {
        JOB_STARTED,
        INPUT_ADDED,
        SCOPE_REFRESHED,
        STALENESS_CHECK,
        PROVENANCE_CHECK,

        @Deprecated
        RUNTIME,

        @Deprecated
        VALIDATION,

        /**
         * Never passed to visitJobStarted and the other typed handlers; accept routes it only to
         * visitUnknown.
         */
        UNKNOWN;
    }

    /**
     * Holds the seven known constants in declaration order and leaves out UNKNOWN. It must stay
     * below the constants, because at this point it reads their already-initialized values.
     */
    private static final List<ResolveInputRequestType> values =
            Collections.unmodifiableList(Arrays.asList(
                    ResolveInputRequestType.JOB_STARTED,
                    ResolveInputRequestType.INPUT_ADDED,
                    ResolveInputRequestType.SCOPE_REFRESHED,
                    ResolveInputRequestType.STALENESS_CHECK,
                    ResolveInputRequestType.PROVENANCE_CHECK,
                    ResolveInputRequestType.RUNTIME,
                    ResolveInputRequestType.VALIDATION));

    /**
     * Returns the same unmodifiable list on every call, so callers cannot add or remove entries.
     */
    public static List<ResolveInputRequestType> values() {
        return values;
    }
}
