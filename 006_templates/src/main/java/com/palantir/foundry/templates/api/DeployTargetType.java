/*
 * Models a string-backed set of deploy target kinds that keeps unrecognized names instead of
 * rejecting them. JSON and callers turn text into an instance through valueOf, which returns one
 * of three shared constants or builds a new UNKNOWN holder of the upper-cased text, and toString
 * writes that text back out. accept dispatches on the Value tag to a Visitor. The staged builder
 * interfaces make a caller give a handler for each known kind, in fixed order, then either an
 * unknown handler or throwOnUnknown, before build can be reached.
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

@Safe
@Immutable
public final class DeployTargetType {
    /**
     * These constants are the only instances with a known tag, and valueOf returns these same
     * objects, so known kinds compare by identity.
     */
    public static final DeployTargetType FOLDER = new DeployTargetType(Value.FOLDER, "FOLDER");

    public static final DeployTargetType PROJECT = new DeployTargetType(Value.PROJECT, "PROJECT");

    public static final DeployTargetType EXISTING = new DeployTargetType(Value.EXISTING, "EXISTING");

    /**
     * Private, so instances come only from the constants and valueOf; string is the upper-cased
     * name that toString, equals and hashCode use.
     */
    private DeployTargetType(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known kinds are equal only when they are the same object, which holds because valueOf
        // never builds new known instances; UNKNOWN instances compare by text, so
        // valueOf("bucket") equals valueOf("BUCKET") since both store "BUCKET".
        return this == other || value == Value.UNKNOWN && other instanceof DeployTargetType && string.equals(((DeployTargetType) other).string);
    }

    @Override
    public int hashCode() {
        // Hashing on the text agrees with equals, because equal unknown instances share the same
        // text.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DeployTargetType valueOf(@Safe @Nonnull String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "FOLDER":
                return FOLDER;
            case "PROJECT":
                return PROJECT;
            case "EXISTING":
                return EXISTING;
            default:
                return new DeployTargetType(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Each call runs exactly one visitor method; UNKNOWN and any unlisted tag both reach
     * visitUnknown with the stored upper-cased text.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case FOLDER:
                return visitor.visitFolder();
            case PROJECT:
                return visitor.visitProject();
            case EXISTING:
                return visitor.visitExisting();
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Has one method per known kind plus visitUnknown, which receives the unrecognized name so
     * callers can still handle it.
     */
    public interface Visitor<T> {
        T visitFolder();

        T visitProject();

        T visitExisting();

        T visitUnknown(String unknownType);

        /**
         * Starts the staged chain, in which each stage interface exposes only the next setter, so
         * the compiler rejects skipped or reordered handlers.
         */
        static <T> FolderStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<T>();
        }
    }

    /**
     * One mutable object plays every stage and returns itself from each setter; the stage
     * interfaces, not runtime checks, ensure all four fields are set before build.
     */
    private static final class VisitorBuilder<T> implements FolderStageVisitorBuilder<T>, ProjectStageVisitorBuilder<T>, ExistingStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> folderVisitor;

        private Supplier<T> projectVisitor;

        private Supplier<T> existingVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public ProjectStageVisitorBuilder<T> visitFolder(@Nonnull Supplier<T> folderVisitor) {
            Preconditions.checkNotNull(folderVisitor, "folderVisitor cannot be null");
            this.folderVisitor = folderVisitor;
            return this;
        }

        @Override
        public ExistingStageVisitorBuilder<T> visitProject(@Nonnull Supplier<T> projectVisitor) {
            Preconditions.checkNotNull(projectVisitor, "projectVisitor cannot be null");
            this.projectVisitor = projectVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitExisting(@Nonnull Supplier<T> existingVisitor) {
            Preconditions.checkNotNull(existingVisitor, "existingVisitor cannot be null");
            this.existingVisitor = existingVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType  -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The visitor built after this call throws SafeIllegalArgumentException for an unknown
            // name, carrying the name as a safe argument, instead of returning a value.
            this.unknownVisitor = unknownType-> {
            throw new SafeIllegalArgumentException("Unknown variant of the 'DeployTargetType' union",
                    SafeArg.of("unknownType", unknownType));
        };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copying the fields into locals makes the returned visitor keep the handlers present
            // when build ran, unaffected by later assignments on this builder.
            Supplier<T> folderVisitor = this.folderVisitor;
            Supplier<T> projectVisitor = this.projectVisitor;
            Supplier<T> existingVisitor = this.existingVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {                
                @Override
                public T visitFolder() {
                    return folderVisitor.get();
                }

                @Override
                public T visitProject() {
                    return projectVisitor.get();
                }

                @Override
                public T visitExisting() {
                    return existingVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface FolderStageVisitorBuilder<T> {
        ProjectStageVisitorBuilder<T> visitFolder(@Nonnull Supplier<T> folderVisitor);
    }

    public interface ProjectStageVisitorBuilder<T> {
        ExistingStageVisitorBuilder<T> visitProject(@Nonnull Supplier<T> projectVisitor);
    }

    public interface ExistingStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitExisting(@Nonnull Supplier<T> existingVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    /**
     * Returns the same shared unmodifiable list on every call, so callers cannot change it.
     */
    public static List<DeployTargetType> values() {
        return values;
    }

    /**
     * Holds only the three known constants, never UNKNOWN instances; it is declared after them,
     * and because static fields initialize in textual order, the constants already exist when the
     * list is built.
     */
    private static final List<DeployTargetType> values = Collections.unmodifiableList(Arrays.asList(FOLDER, PROJECT, EXISTING));

    private final Value value;

    private final String string;

    /**
     * Tag read by the switch in accept; UNKNOWN marks instances that valueOf built from
     * unrecognized text.
     */
    public enum Value {
        FOLDER, PROJECT, EXISTING, UNKNOWN
    }
}
