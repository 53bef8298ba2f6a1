/*
 * Models an open set of artifact issue kinds that is serialized to and from a JSON string. Seven
 * known kinds are shared singleton instances. valueOf upper-cases the incoming text and returns
 * the matching singleton, or wraps any other text in a new instance tagged UNKNOWN, so
 * unrecognized values survive a round trip. accept dispatches on the tag to a Visitor.
 * Visitor.builder starts a staged builder whose interfaces require every handler to be supplied in
 * a fixed order before build can be called.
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

/** The possible types of issue that might be encountered when processing an artifact. */
@Safe
@Immutable
public final class ArtifactIssueType {
    /**
     * Each known constant pairs its Value tag with the wire string that toString emits and that
     * valueOf's switch matches; if the two spellings differ, that kind is read back as UNKNOWN.
     */
    public static final ArtifactIssueType UNSUPPORTED = new ArtifactIssueType(Value.UNSUPPORTED, "UNSUPPORTED");

    public static final ArtifactIssueType FAILED_FETCHING_PREVIEW =
            new ArtifactIssueType(Value.FAILED_FETCHING_PREVIEW, "FAILED_FETCHING_PREVIEW");

    public static final ArtifactIssueType CORRUPT = new ArtifactIssueType(Value.CORRUPT, "CORRUPT");

    public static final ArtifactIssueType INCOMPLETE = new ArtifactIssueType(Value.INCOMPLETE, "INCOMPLETE");

    public static final ArtifactIssueType PERMISSION_DENIED =
            new ArtifactIssueType(Value.PERMISSION_DENIED, "PERMISSION_DENIED");

    public static final ArtifactIssueType FAILED_CHECKS = new ArtifactIssueType(Value.FAILED_CHECKS, "FAILED_CHECKS");

    public static final ArtifactIssueType DEPRECATED = new ArtifactIssueType(Value.DEPRECATED, "DEPRECATED");

    /**
     * Holds only the seven known constants, in declaration order; UNKNOWN instances are never
     * added, and the list is read-only, so callers of values() cannot change it.
     */
    private static final List<ArtifactIssueType> values = Collections.unmodifiableList(Arrays.asList(
            UNSUPPORTED,
            FAILED_FETCHING_PREVIEW,
            CORRUPT,
            INCOMPLETE,
            PERMISSION_DENIED,
            FAILED_CHECKS,
            DEPRECATED));

    /**
     * Tag that accept uses to pick a visitor method; it is UNKNOWN for any instance built from
     * unrecognized text.
     */
    private final Value value;

    /**
     * Upper-cased wire form; for UNKNOWN instances it is the only field that tells them apart.
     */
    private final String string;

    /**
     * Private, so the constants above and valueOf's default branch are the only ways to create an
     * instance.
     */
    private ArtifactIssueType(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Lets callers switch on the tag directly; every unrecognized value reports UNKNOWN here, not
     * its text.
     */
    public ArtifactIssueType.Value get() {
        return value;
    }

    /**
     * Jackson serializes the object as this bare string: CORRUPT becomes "CORRUPT", and an unknown
     * instance read from "foo" becomes "FOO".
     */
    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants are singletons, so identity is enough for them; two UNKNOWN instances
        // are equal when their upper-cased strings match, so valueOf("foo") equals valueOf("FOO")
        // even though they are separate objects.
        return this == other
                || (value == ArtifactIssueType.Value.UNKNOWN
                        && other instanceof ArtifactIssueType
                        && string.equals(((ArtifactIssueType) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the string agrees with equals in both cases, because equal UNKNOWN instances
        // share a string and each known constant is equal only to itself.
        return string.hashCode();
    }

    /** Handles values not defined within this version of the definition, but are present in serialized data */
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    public static ArtifactIssueType valueOf(@Safe @Nonnull String value) {
        // A null input fails here with a logsafe error rather than later inside toUpperCase.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT makes the case mapping independent of the default locale, so "corrupt" or
        // "Corrupt" resolves to CORRUPT on any machine.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "UNSUPPORTED":
                return UNSUPPORTED;

            case "FAILED_FETCHING_PREVIEW":
                return FAILED_FETCHING_PREVIEW;

            case "CORRUPT":
                return CORRUPT;

            case "INCOMPLETE":
                return INCOMPLETE;

            case "PERMISSION_DENIED":
                return PERMISSION_DENIED;

            case "FAILED_CHECKS":
                return FAILED_CHECKS;

            case "DEPRECATED":
                return DEPRECATED;

            default:
                // Text that matches no known name, the empty string included, yields a new
                // instance rather than an error, so data carrying kinds not listed here still
                // deserializes; the stored string is the upper-cased form.
                return new ArtifactIssueType(ArtifactIssueType.Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Routes each tag to its single visitor method and returns that method's result, so callers
     * handle every kind without switching on Value themselves.
     */
    public <T> T accept(ArtifactIssueType.Visitor<T> visitor) {
        switch (value) {
            case UNSUPPORTED:
                return visitor.visitUnsupported();

            case FAILED_FETCHING_PREVIEW:
                return visitor.visitFailedFetchingPreview();

            case CORRUPT:
                return visitor.visitCorrupt();

            case INCOMPLETE:
                return visitor.visitIncomplete();

            case PERMISSION_DENIED:
                return visitor.visitPermissionDenied();

            case FAILED_CHECKS:
                return visitor.visitFailedChecks();

            case DEPRECATED:
                return visitor.visitDeprecated();

            // Only UNKNOWN reaches this branch, and its upper-cased text is passed on to the
            // visitor.
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the same shared unmodifiable list on every call.
     */
    public static List<ArtifactIssueType> values() {
        return values;
    }

    /** An enum for distinguishing between types of {@link ArtifactIssueType}. */
    public enum Value {
        UNSUPPORTED,

        FAILED_FETCHING_PREVIEW,

        CORRUPT,

        INCOMPLETE,

        PERMISSION_DENIED,

        FAILED_CHECKS,

        DEPRECATED,

        /**
         * No public constant carries this tag; only valueOf's default branch creates instances
         * with it.
         */
        UNKNOWN;
    }

    /**
     * Implementations handle each known kind with a no-argument method and receive the stored text
     * for unrecognized kinds.
     */
    public interface Visitor<T> {
        T visitUnsupported();

        T visitFailedFetchingPreview();

        T visitCorrupt();

        T visitIncomplete();

        T visitPermissionDenied();

        T visitFailedChecks();

        T visitDeprecated();

        T visitUnknown(@Safe String unknownType);

        /**
         * Starts the staged chain at the unsupported handler; the return type exposes only that
         * one method.
         */
        public static <T> UnsupportedStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object serves as every stage, and each setter returns this typed as the next
     * stage interface, so the compiler allows the calls only in order: unsupported, failed
     * fetching preview, corrupt, incomplete, permission denied, failed checks, deprecated, then
     * visitUnknown or throwOnUnknown, then build.
     */
    private static final class VisitorBuilder<T>
            implements UnsupportedStageVisitorBuilder<T>,
                    FailedFetchingPreviewStageVisitorBuilder<T>,
                    CorruptStageVisitorBuilder<T>,
                    IncompleteStageVisitorBuilder<T>,
                    PermissionDeniedStageVisitorBuilder<T>,
                    FailedChecksStageVisitorBuilder<T>,
                    DeprecatedStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        /**
         * Fields start null and are filled one per stage; reaching build through the stage types
         * ensures all eight are set.
         */
        private Supplier<T> unsupportedVisitor;

        private Supplier<T> failedFetchingPreviewVisitor;

        private Supplier<T> corruptVisitor;

        private Supplier<T> incompleteVisitor;

        private Supplier<T> permissionDeniedVisitor;

        private Supplier<T> failedChecksVisitor;

        private Supplier<T> deprecatedVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @java.lang.Override
        public FailedFetchingPreviewStageVisitorBuilder<T> visitUnsupported(@Nonnull Supplier<T> unsupportedVisitor) {
            // A null handler is rejected when it is registered, so it fails while the visitor is
            // being assembled rather than when the visitor is first used.
            Preconditions.checkNotNull(unsupportedVisitor, "unsupportedVisitor cannot be null");
            this.unsupportedVisitor = unsupportedVisitor;
            return this;
        }

        @java.lang.Override
        public CorruptStageVisitorBuilder<T> visitFailedFetchingPreview(
                @Nonnull Supplier<T> failedFetchingPreviewVisitor) {
            Preconditions.checkNotNull(failedFetchingPreviewVisitor, "failedFetchingPreviewVisitor cannot be null");
            this.failedFetchingPreviewVisitor = failedFetchingPreviewVisitor;
            return this;
        }

        @java.lang.Override
        public IncompleteStageVisitorBuilder<T> visitCorrupt(@Nonnull Supplier<T> corruptVisitor) {
            Preconditions.checkNotNull(corruptVisitor, "corruptVisitor cannot be null");
            this.corruptVisitor = corruptVisitor;
            return this;
        }

        @java.lang.Override
        public PermissionDeniedStageVisitorBuilder<T> visitIncomplete(@Nonnull Supplier<T> incompleteVisitor) {
            Preconditions.checkNotNull(incompleteVisitor, "incompleteVisitor cannot be null");
            this.incompleteVisitor = incompleteVisitor;
            return this;
        }

        @java.lang.Override
        public FailedChecksStageVisitorBuilder<T> visitPermissionDenied(
                @Nonnull Supplier<T> permissionDeniedVisitor) {
            Preconditions.checkNotNull(permissionDeniedVisitor, "permissionDeniedVisitor cannot be null");
            this.permissionDeniedVisitor = permissionDeniedVisitor;
            return this;
        }

        @java.lang.Override
        public DeprecatedStageVisitorBuilder<T> visitFailedChecks(@Nonnull Supplier<T> failedChecksVisitor) {
            Preconditions.checkNotNull(failedChecksVisitor, "failedChecksVisitor cannot be null");
            this.failedChecksVisitor = failedChecksVisitor;
            return this;
        }

        @java.lang.Override
        public UnknownStageVisitorBuilder<T> visitDeprecated(@Nonnull Supplier<T> deprecatedVisitor) {
            Preconditions.checkNotNull(deprecatedVisitor, "deprecatedVisitor cannot be null");
            this.deprecatedVisitor = deprecatedVisitor;
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Wraps the caller's function in a lambda that forwards the unknown text to it
            // unchanged.
            this.unknownVisitor = unknownType -> {
                return unknownVisitor.apply(unknownType);
            };
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Used instead of visitUnknown; the resulting visitor throws only when accept meets an
            // UNKNOWN instance, and it records the text as a safe log argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'ArtifactIssueType' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @java.lang.Override
        public Visitor<T> build() {
            // Copies the fields into locals so the returned visitor keeps the handlers as they are
            // now; if the same builder object is changed later through a retained stage reference,
            // visitors already built keep their old handlers.
            Supplier<T> unsupportedVisitor = this.unsupportedVisitor;
            Supplier<T> failedFetchingPreviewVisitor = this.failedFetchingPreviewVisitor;
            Supplier<T> corruptVisitor = this.corruptVisitor;
            Supplier<T> incompleteVisitor = this.incompleteVisitor;
            Supplier<T> permissionDeniedVisitor = this.permissionDeniedVisitor;
            Supplier<T> failedChecksVisitor = this.failedChecksVisitor;
            Supplier<T> deprecatedVisitor = this.deprecatedVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // Each method calls the matching stored handler, so accept returns whatever that
            // handler produces.
            return new Visitor<T>() {
                @java.lang.Override
                public T visitUnsupported() {
                    return unsupportedVisitor.get();
                }

                @java.lang.Override
                public T visitFailedFetchingPreview() {
                    return failedFetchingPreviewVisitor.get();
                }

                @java.lang.Override
                public T visitCorrupt() {
                    return corruptVisitor.get();
                }

                @java.lang.Override
                public T visitIncomplete() {
                    return incompleteVisitor.get();
                }

                @java.lang.Override
                public T visitPermissionDenied() {
                    return permissionDeniedVisitor.get();
                }

                @java.lang.Override
                public T visitFailedChecks() {
                    return failedChecksVisitor.get();
                }

                @java.lang.Override
                public T visitDeprecated() {
                    return deprecatedVisitor.get();
                }

                @java.lang.Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface exposes a single method whose return type is the next stage, and this
     * is what fixes the call order.
     */
    public interface UnsupportedStageVisitorBuilder<T> {
        /** The type is not supported. */
        FailedFetchingPreviewStageVisitorBuilder<T> visitUnsupported(@Nonnull Supplier<T> unsupportedVisitor);
    }

    public interface FailedFetchingPreviewStageVisitorBuilder<T> {
        /** There was an error fetching a preview. */
        CorruptStageVisitorBuilder<T> visitFailedFetchingPreview(@Nonnull Supplier<T> failedFetchingPreviewVisitor);
    }

    public interface CorruptStageVisitorBuilder<T> {
        /** The artifact is corrupted. */
        IncompleteStageVisitorBuilder<T> visitCorrupt(@Nonnull Supplier<T> corruptVisitor);
    }

    public interface IncompleteStageVisitorBuilder<T> {
        /** The artifact is incomplete. */
        PermissionDeniedStageVisitorBuilder<T> visitIncomplete(@Nonnull Supplier<T> incompleteVisitor);
    }

    public interface PermissionDeniedStageVisitorBuilder<T> {
        /** The required permissions are not set correctly for this artifact. */
        FailedChecksStageVisitorBuilder<T> visitPermissionDenied(@Nonnull Supplier<T> permissionDeniedVisitor);
    }

    public interface FailedChecksStageVisitorBuilder<T> {
        /** Checks have detected an issue with this artifact. */
        DeprecatedStageVisitorBuilder<T> visitFailedChecks(@Nonnull Supplier<T> failedChecksVisitor);
    }

    public interface DeprecatedStageVisitorBuilder<T> {
        /** The artifact is in a deprecated state. */
        UnknownStageVisitorBuilder<T> visitDeprecated(@Nonnull Supplier<T> deprecatedVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        /**
         * Last required stage: supply a handler that receives the upper-cased unrecognized text.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Reachable only after all handlers are set; build can be called more than once, and each call
     * returns a new visitor over the current handlers.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
