/*
 * Models a lock state as an open set: two fixed constants plus any other string, kept upper-cased
 * as an unknown variant. valueOf parses text case-insensitively and serves as the Jackson creator,
 * while toString supplies the JSON form, so a value survives a round trip. accept dispatches on
 * the inner Value to a Visitor. The staged builder makes callers supply the locked, unlocked and
 * unknown handlers in that order before build can be called.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
import com.palantir.logsafe.Safe;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@Immutable
public final class DeployedTemplateInstanceLockState {

    public static final DeployedTemplateInstanceLockState LOCKED = new DeployedTemplateInstanceLockState(Value.LOCKED, "LOCKED");

    public static final DeployedTemplateInstanceLockState UNLOCKED = new DeployedTemplateInstanceLockState(Value.UNLOCKED, "UNLOCKED");

    /**
     * Holds only the two known constants; unknown instances made by valueOf are never added here.
     */
    private static final List<DeployedTemplateInstanceLockState> values = java.util.Collections.unmodifiableList(java.util.Arrays.asList(LOCKED, UNLOCKED));

    private final DeployedTemplateInstanceLockState.Value value;

    /**
     * Upper-cased text of the state; for the constants it matches the enum name, and for unknowns
     * it is whatever valueOf received.
     */
    private final String string;

    private DeployedTemplateInstanceLockState(DeployedTemplateInstanceLockState.Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public DeployedTemplateInstanceLockState.Value get() {
        return this.value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants compare by identity alone, since valueOf always hands back the same
        // singleton for them. Two UNKNOWN instances are equal when their text matches:
        // valueOf("paused") and valueOf("PAUSED") both hold "PAUSED" and so are equal.
        return this == other || (this.value == DeployedTemplateInstanceLockState.Value.UNKNOWN && other instanceof DeployedTemplateInstanceLockState && this.string.equals(((DeployedTemplateInstanceLockState) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the text keeps hashCode consistent with equals, because equal unknowns always
        // share the same string.
        return this.string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DeployedTemplateInstanceLockState valueOf(@Nonnull @Safe String value) {
        com.palantir.logsafe.Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the upper-casing independent of the default locale, so "locked" always
        // becomes "LOCKED" and matches the first case.
        String upperCasedValue = value.toUpperCase(java.util.Locale.ROOT);

        switch (upperCasedValue) {
            case "LOCKED":
                return LOCKED;
            case "UNLOCKED":
                return UNLOCKED;
        }

        // Unrecognised input does not fail. It becomes a fresh UNKNOWN carrying the upper-cased
        // text, so "paused" serialises back as "PAUSED" rather than in its original case.
        return new DeployedTemplateInstanceLockState(Value.UNKNOWN, upperCasedValue);
    }

    public <T> T accept(DeployedTemplateInstanceLockState.Visitor<T> visitor) {
        switch (this.value) {
            case LOCKED:
                return visitor.visitLocked();
            case UNLOCKED:
                return visitor.visitUnlocked();
        }

        // Only UNKNOWN reaches this point, and its original text is handed to the visitor.
        return visitor.visitUnknown(this.string);
    }

    public static List<DeployedTemplateInstanceLockState> values() {
        return values;
    }

    /**
     * UNKNOWN stands for any string outside the two named states.
     */
    public enum Value {
        LOCKED,
        UNLOCKED,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitLocked();

        T visitUnlocked();

        T visitUnknown(String unknownType);

        /**
         * Entry point of the staged builder, which always begins at the locked handler.
         */
        static <T> LockedStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }

    }

    public interface LockedStageVisitorBuilder<T> {

        UnlockedStageVisitorBuilder<T> visitLocked(@Nonnull Supplier<T> lockedVisitor);

    }

    public interface UnlockedStageVisitorBuilder<T> {

        UnknownStageVisitorBuilder<T> visitUnlocked(@Nonnull Supplier<T> unlockedVisitor);

    }

    public interface UnknownStageVisitorBuilder<T> {

        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();

    }

    public interface Completed_StageVisitorBuilder<T> {

        DeployedTemplateInstanceLockState.Visitor<T> build();

    }

    /**
     * A single mutable object implements every stage. Each setter returns this, typed as the next
     * stage, so the compiler enforces the call order and prevents build before all three handlers
     * are set.
     */
    private static final class VisitorBuilder<T> implements LockedStageVisitorBuilder<T>, UnlockedStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {

        private Supplier<T> lockedVisitor;

        private Supplier<T> unlockedVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @java.lang.Override
        public UnlockedStageVisitorBuilder<T> visitLocked(@Nonnull Supplier<T> lockedVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(lockedVisitor, "lockedVisitor cannot be null");
            this.lockedVisitor = lockedVisitor;
            return this;
        }

        @java.lang.Override
        public UnknownStageVisitorBuilder<T> visitUnlocked(@Nonnull Supplier<T> unlockedVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(unlockedVisitor, "unlockedVisitor cannot be null");
            this.unlockedVisitor = unlockedVisitor;
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> {
                return unknownVisitor.apply(unknownType);
            };
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // With this option, visiting an unknown state throws SafeIllegalArgumentException and
            // passes the unknown text as a safe argument.
            this.unknownVisitor = unknownType -> {
                throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException("Unknown variant of the 'DeployedTemplateInstanceLockState' union", com.palantir.logsafe.SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @java.lang.Override
        public DeployedTemplateInstanceLockState.Visitor<T> build() {
            // Copying the fields into locals means the returned visitor captures the handlers as
            // they are now. Later calls on the builder cannot change a visitor that has already
            // been built.
            Supplier<T> lockedVisitor = this.lockedVisitor;
            Supplier<T> unlockedVisitor = this.unlockedVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new DeployedTemplateInstanceLockState.Visitor<T>() {
                @java.lang.Override
                public T visitLocked() {
                    return lockedVisitor.get();
                }

                @java.lang.Override
                public T visitUnlocked() {
                    return unlockedVisitor.get();
                }

                @java.lang.Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }

    }

}
