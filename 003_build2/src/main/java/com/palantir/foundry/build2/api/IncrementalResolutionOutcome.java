/*
 * Wraps a fixed set of outcome names in a class that also tolerates names it does not know.
 * valueOf upper-cases its input and returns the shared constant for each of the six known names.
 * Any other name gets a new instance tagged Value.UNKNOWN that keeps the upper-cased text. Jackson
 * reads through valueOf and writes through toString, so unrecognized values survive a round trip.
 * Callers branch either by switching on get() or by passing a Visitor to accept. Visitor.builder()
 * starts a staged builder whose chain of return types forces every handler to be supplied, in a
 * fixed order, before build() becomes reachable.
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
 * A string enum where the possible values are exactly those accepted by {@link #valueOf},
 * i.e. a case-insensitive alias of the enum constant name except for unrecognized values
 * which yield objects for which {@link #get()} returns {@link Value#UNKNOWN}.
 */
@Safe
@Immutable
public final class IncrementalResolutionOutcome {

    /**
     * Each known constant is a singleton that valueOf hands back unchanged, so known values can be
     * compared by reference; its string equals the Value name exactly.
     */
    public static final IncrementalResolutionOutcome NO_INCREMENTAL_REQUESTED = new IncrementalResolutionOutcome(
            Value.NO_INCREMENTAL_REQUESTED, "NO_INCREMENTAL_REQUESTED");

    public static final IncrementalResolutionOutcome NO_CONSENSUS_ON_PRIOR_BUILD = new IncrementalResolutionOutcome(
            Value.NO_CONSENSUS_ON_PRIOR_BUILD, "NO_CONSENSUS_ON_PRIOR_BUILD");

    public static final IncrementalResolutionOutcome CONSENSUS_ON_INCOMPATIBLE_BUILD =
            new IncrementalResolutionOutcome(
                    Value.CONSENSUS_ON_INCOMPATIBLE_BUILD,
                    "CONSENSUS_ON_INCOMPATIBLE_BUILD");

    public static final IncrementalResolutionOutcome OUTPUT_HAS_BEEN_ALTERED = new IncrementalResolutionOutcome(
            Value.OUTPUT_HAS_BEEN_ALTERED, "OUTPUT_HAS_BEEN_ALTERED");

    public static final IncrementalResolutionOutcome CONSENSUS_OF_NEW_BUILD = new IncrementalResolutionOutcome(
            Value.CONSENSUS_OF_NEW_BUILD, "CONSENSUS_OF_NEW_BUILD");

    public static final IncrementalResolutionOutcome CONSENSUS_ON_INCREMENTAL = new IncrementalResolutionOutcome(
            Value.CONSENSUS_ON_INCREMENTAL, "CONSENSUS_ON_INCREMENTAL");

    /**
     * Lists the six known constants in the same order as the Value enum, leaving out UNKNOWN; the
     * unmodifiable wrapper stops callers from changing the shared list.
     */
    private static final List<IncrementalResolutionOutcome> values = Collections.unmodifiableList(Arrays.asList(
            NO_INCREMENTAL_REQUESTED,
            NO_CONSENSUS_ON_PRIOR_BUILD,
            CONSENSUS_ON_INCOMPATIBLE_BUILD,
            OUTPUT_HAS_BEEN_ALTERED,
            CONSENSUS_OF_NEW_BUILD,
            CONSENSUS_ON_INCREMENTAL
            ));

    /**
     * The tag that get() and accept switch on; it is UNKNOWN for every instance that valueOf
     * builds from unrecognized text.
     */
    private final Value value;

    /**
     * The upper-cased text. toString, JSON output, equals and hashCode all use it, and for unknown
     * instances it is the only thing that tells them apart.
     */
    private final String string;

    /**
     * Private, so instances come only from the constants above or from the default branch of
     * valueOf.
     */
    private IncrementalResolutionOutcome(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Returns an enum describing this {@link IncrementalResolutionOutcome}, and
     * guaranteeing that a switch statement over the possible values will be exhaustive.
     */
    public Value get() {
        // For unknown instances this returns UNKNOWN and drops the text; use toString or accept
        // when the unrecognized name itself is needed.
        return value;
    }

    /**
     * Returns a {@link String} representation of this enum.
     * This will match the constant name used to create it, though not necessarily with
     * the same case, e.g. {@code SomeEnum.valueOf("foo").toString()} evaluates to {@code "FOO"}.
     */
    @JsonValue
    @Override
    public String toString() {
        // Marked @JsonValue, so this text is the serialized form; valueOf("foo") is written as
        // "FOO" and reads back as an equal object.
        return string;
    }

    /**
     * Returns true if {@code other} is the same value, or if both are unknown values
     * with the same string representation.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // Known values match only by identity, which holds because valueOf never builds a second
        // copy of them. An unknown value matches another instance with the same text, so
        // valueOf("bar").equals(valueOf("BAR")) is true, since both hold "BAR".
        return this == other
                || (value == Value.UNKNOWN && other instanceof IncrementalResolutionOutcome
                        && string.equals(((IncrementalResolutionOutcome) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the text agrees with equals: two equal unknown instances hold the same string,
        // and therefore produce the same hash.
        return string.hashCode();
    }

    /**
     * DELEGATING mode makes Jackson pass the whole JSON string to this method, so deserialization
     * follows the same matching rules as direct calls.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static IncrementalResolutionOutcome valueOf(@Nonnull @Safe String value) {
        // A null argument throws here instead of failing later in toUpperCase.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps case folding the same whatever the default locale is; for example,
        // "consensus_on_incremental" becomes "CONSENSUS_ON_INCREMENTAL" and matches the case
        // below.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch(upperCasedValue) {
            case "NO_INCREMENTAL_REQUESTED": return NO_INCREMENTAL_REQUESTED;
            case "NO_CONSENSUS_ON_PRIOR_BUILD": return NO_CONSENSUS_ON_PRIOR_BUILD;
            case "CONSENSUS_ON_INCOMPATIBLE_BUILD": return CONSENSUS_ON_INCOMPATIBLE_BUILD;
            case "OUTPUT_HAS_BEEN_ALTERED": return OUTPUT_HAS_BEEN_ALTERED;
            case "CONSENSUS_OF_NEW_BUILD": return CONSENSUS_OF_NEW_BUILD;
            case "CONSENSUS_ON_INCREMENTAL": return CONSENSUS_ON_INCREMENTAL;
            // Every call with unrecognized text allocates a new instance, so two such results are
            // equal under equals but not the same object.
            default: return new IncrementalResolutionOutcome(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Pass in a visitor for this object, and the matching visitor method will be called with
     * an instance of {@code T}, depending on the visited type.
     */
    public <T> T accept(Visitor<T> visitor) {
        // The default branch is reached only for UNKNOWN; it passes the stored upper-cased text to
        // visitUnknown.
        switch(value) {
            case NO_INCREMENTAL_REQUESTED: return visitor.visitNoIncrementalRequested();
            case NO_CONSENSUS_ON_PRIOR_BUILD: return visitor.visitNoConsensusOnPriorBuild();
            case CONSENSUS_ON_INCOMPATIBLE_BUILD: return visitor.visitConsensusOnIncompatibleBuild();
            case OUTPUT_HAS_BEEN_ALTERED: return visitor.visitOutputHasBeenAltered();
            case CONSENSUS_OF_NEW_BUILD: return visitor.visitConsensusOfNewBuild();
            case CONSENSUS_ON_INCREMENTAL: return visitor.visitConsensusOnIncremental();
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns an unmodifiable list of the values known by this version of the codebase.
     */
    public static List<IncrementalResolutionOutcome> values() {
        // Returns the same shared list on every call; it never includes unknown instances, even
        // ones valueOf has already created.
        return values;
    }

    /**
     * The Java enum that callers switch on. UNKNOWN stands for any name that valueOf did not
     * recognize.
     */
    public enum Value {
        NO_INCREMENTAL_REQUESTED,

        NO_CONSENSUS_ON_PRIOR_BUILD,

        CONSENSUS_ON_INCOMPATIBLE_BUILD,

        OUTPUT_HAS_BEEN_ALTERED,

        CONSENSUS_OF_NEW_BUILD,

        CONSENSUS_ON_INCREMENTAL,

        /** An unrecognized value */
        UNKNOWN
    }

    /**
     * This visitor interface has one method for each known type/value,
     * as well as an {@link #visitUnknown} method for unrecognized values.
     */
    public interface Visitor<T> {

        /** Visit the type {@link Value#NO_INCREMENTAL_REQUESTED} */
        T visitNoIncrementalRequested();

        /** Visit the type {@link Value#NO_CONSENSUS_ON_PRIOR_BUILD} */
        T visitNoConsensusOnPriorBuild();

        /** Visit the type {@link Value#CONSENSUS_ON_INCOMPATIBLE_BUILD} */
        T visitConsensusOnIncompatibleBuild();

        /** Visit the type {@link Value#OUTPUT_HAS_BEEN_ALTERED} */
        T visitOutputHasBeenAltered();

        /** Visit the type {@link Value#CONSENSUS_OF_NEW_BUILD} */
        T visitConsensusOfNewBuild();

        /** Visit the type {@link Value#CONSENSUS_ON_INCREMENTAL} */
        T visitConsensusOnIncremental();

        /** A visitor method for an {@link String unknown value} unrecognized by this version of the codebase. */
        T visitUnknown(String unknownType);

        /**
         * Entry point of the staged builder: it returns a VisitorBuilder typed as the first stage,
         * so the first call must be visitNoIncrementalRequested.
         */
        static <T> NoIncrementalRequestedStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }

    }

    /**
     * One mutable object implements every stage interface. Each setter returns this object
     * narrowed to the next stage's type, so the compiler enforces the order in which handlers are
     * set.
     */
    private static final class VisitorBuilder<T> implements
            NoIncrementalRequestedStageVisitorBuilder<T>,
            NoConsensusOnPriorBuildStageVisitorBuilder<T>,
            ConsensusOnIncompatibleBuildStageVisitorBuilder<T>,
            OutputHasBeenAlteredStageVisitorBuilder<T>,
            ConsensusOfNewBuildStageVisitorBuilder<T>,
            ConsensusOnIncrementalStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {

        /**
         * Each field stays null until its stage is called; by the time build() is reachable
         * through the stage types, all seven have been set.
         */
        private Supplier<T> noIncrementalRequestedVisitor;
        private Supplier<T> noConsensusOnPriorBuildVisitor;
        private Supplier<T> consensusOnIncompatibleBuildVisitor;
        private Supplier<T> outputHasBeenAlteredVisitor;
        private Supplier<T> consensusOfNewBuildVisitor;
        private Supplier<T> consensusOnIncrementalVisitor;
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public NoConsensusOnPriorBuildStageVisitorBuilder<T> visitNoIncrementalRequested(
                @Nonnull Supplier<T> noIncrementalRequestedVisitor) {
            // Rejects a null handler while the visitor is being set up, rather than failing later
            // when a value is visited.
            Preconditions.checkNotNull(noIncrementalRequestedVisitor,
                    "noIncrementalRequestedVisitor cannot be null");
            this.noIncrementalRequestedVisitor = noIncrementalRequestedVisitor;
            return this;
        }

        @Override
        public ConsensusOnIncompatibleBuildStageVisitorBuilder<T> visitNoConsensusOnPriorBuild(
                @Nonnull Supplier<T> noConsensusOnPriorBuildVisitor) {
            Preconditions.checkNotNull(noConsensusOnPriorBuildVisitor,
                    "noConsensusOnPriorBuildVisitor cannot be null");
            this.noConsensusOnPriorBuildVisitor = noConsensusOnPriorBuildVisitor;
            return this;
        }

        @Override
        public OutputHasBeenAlteredStageVisitorBuilder<T> visitConsensusOnIncompatibleBuild(
                @Nonnull Supplier<T> consensusOnIncompatibleBuildVisitor) {
            Preconditions.checkNotNull(consensusOnIncompatibleBuildVisitor,
                    "consensusOnIncompatibleBuildVisitor cannot be null");
            this.consensusOnIncompatibleBuildVisitor = consensusOnIncompatibleBuildVisitor;
            return this;
        }

        @Override
        public ConsensusOfNewBuildStageVisitorBuilder<T> visitOutputHasBeenAltered(
                @Nonnull Supplier<T> outputHasBeenAlteredVisitor) {
            Preconditions.checkNotNull(outputHasBeenAlteredVisitor,
                    "outputHasBeenAlteredVisitor cannot be null");
            this.outputHasBeenAlteredVisitor = outputHasBeenAlteredVisitor;
            return this;
        }

        @Override
        public ConsensusOnIncrementalStageVisitorBuilder<T> visitConsensusOfNewBuild(
                @Nonnull Supplier<T> consensusOfNewBuildVisitor) {
            Preconditions.checkNotNull(consensusOfNewBuildVisitor,
                    "consensusOfNewBuildVisitor cannot be null");
            this.consensusOfNewBuildVisitor = consensusOfNewBuildVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitConsensusOnIncremental(
                @Nonnull Supplier<T> consensusOnIncrementalVisitor) {
            Preconditions.checkNotNull(consensusOnIncrementalVisitor,
                    "consensusOnIncrementalVisitor cannot be null");
            this.consensusOnIncrementalVisitor = consensusOnIncrementalVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // The lambda just forwards to the given function, so visitUnknown receives the
            // upper-cased unrecognized text.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The alternative to visitUnknown: the built visitor throws a
            // SafeIllegalArgumentException that carries the unrecognized text as a safe argument
            // whenever accept meets an unknown value.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'IncrementalResolutionOutcome' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copying the fields into locals lets the anonymous Visitor capture the handlers as
            // they are now, so later calls on this builder do not change a visitor that has
            // already been built.
            Supplier<T> noIncrementalRequestedVisitor = this.noIncrementalRequestedVisitor;
            Supplier<T> noConsensusOnPriorBuildVisitor = this.noConsensusOnPriorBuildVisitor;
            Supplier<T> consensusOnIncompatibleBuildVisitor = this.consensusOnIncompatibleBuildVisitor;
            Supplier<T> outputHasBeenAlteredVisitor = this.outputHasBeenAlteredVisitor;
            Supplier<T> consensusOfNewBuildVisitor = this.consensusOfNewBuildVisitor;
            Supplier<T> consensusOnIncrementalVisitor = this.consensusOnIncrementalVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // Each method of the built visitor simply invokes the matching handler and returns its
            // result.
            return new Visitor<T>() {
                @Override
                public T visitNoIncrementalRequested() {
                    return noIncrementalRequestedVisitor.get();
                }

                @Override
                public T visitNoConsensusOnPriorBuild() {
                    return noConsensusOnPriorBuildVisitor.get();
                }

                @Override
                public T visitConsensusOnIncompatibleBuild() {
                    return consensusOnIncompatibleBuildVisitor.get();
                }

                @Override
                public T visitOutputHasBeenAltered() {
                    return outputHasBeenAlteredVisitor.get();
                }

                @Override
                public T visitConsensusOfNewBuild() {
                    return consensusOfNewBuildVisitor.get();
                }

                @Override
                public T visitConsensusOnIncremental() {
                    return consensusOnIncrementalVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * The stage interfaces form a chain in which each method's return type is the next stage,
     * ending at Completed_StageVisitorBuilder.
     */
    public interface NoIncrementalRequestedStageVisitorBuilder<T> {
        NoConsensusOnPriorBuildStageVisitorBuilder<T> visitNoIncrementalRequested(
                @Nonnull Supplier<T> noIncrementalRequestedVisitor);
    }

    public interface NoConsensusOnPriorBuildStageVisitorBuilder<T> {
        ConsensusOnIncompatibleBuildStageVisitorBuilder<T> visitNoConsensusOnPriorBuild(
                @Nonnull Supplier<T> noConsensusOnPriorBuildVisitor);
    }

    public interface ConsensusOnIncompatibleBuildStageVisitorBuilder<T> {
        OutputHasBeenAlteredStageVisitorBuilder<T> visitConsensusOnIncompatibleBuild(
                @Nonnull Supplier<T> consensusOnIncompatibleBuildVisitor);
    }

    public interface OutputHasBeenAlteredStageVisitorBuilder<T> {
        ConsensusOfNewBuildStageVisitorBuilder<T> visitOutputHasBeenAltered(
                @Nonnull Supplier<T> outputHasBeenAlteredVisitor);
    }

    public interface ConsensusOfNewBuildStageVisitorBuilder<T> {
        ConsensusOnIncrementalStageVisitorBuilder<T> visitConsensusOfNewBuild(
                @Nonnull Supplier<T> consensusOfNewBuildVisitor);
    }

    public interface ConsensusOnIncrementalStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitConsensusOnIncremental(
                @Nonnull Supplier<T> consensusOnIncrementalVisitor);
    }

    /**
     * The last stage offers two ways to handle unrecognized values; either one leads to the stage
     * that exposes build().
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Reached only after every handler has been supplied; build() is its sole method.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
