/*
 * An open set of schema audit event kinds: six fixed constants plus an UNKNOWN form that carries
 * any other string, so an unlisted value still deserializes. valueOf upper-cases its input with
 * the root locale and returns the matching shared constant, or builds a new unknown instance.
 * toString gives that string back as the JSON form. accept dispatches on the inner Value to a
 * Visitor. Visitor.builder() walks a chain of stage interfaces that forces one handler per kind,
 * in a fixed order, before build() becomes reachable.
 */
package com.palantir.foundry.schemas.audit;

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
public final class SchemaAuditEvent {
    /**
     * The only instances with a known Value; valueOf hands out these same objects, so known kinds
     * can be compared by identity.
     */
    public static final SchemaAuditEvent CARRY_OVER_SCHEMA =
            new SchemaAuditEvent(Value.CARRY_OVER_SCHEMA, "CARRY_OVER_SCHEMA");
    public static final SchemaAuditEvent DELETE_SCHEMA = new SchemaAuditEvent(Value.DELETE_SCHEMA, "DELETE_SCHEMA");
    public static final SchemaAuditEvent GET_SCHEMA = new SchemaAuditEvent(Value.GET_SCHEMA, "GET_SCHEMA");
    public static final SchemaAuditEvent GET_SCHEMA_VERSION_IDS =
            new SchemaAuditEvent(Value.GET_SCHEMA_VERSION_IDS, "GET_SCHEMA_VERSION_IDS");
    public static final SchemaAuditEvent GET_SCHEMA_UPDATE_EVENTS =
            new SchemaAuditEvent(Value.GET_SCHEMA_UPDATE_EVENTS, "GET_SCHEMA_UPDATE_EVENTS");
    public static final SchemaAuditEvent PUT_SCHEMA = new SchemaAuditEvent(Value.PUT_SCHEMA, "PUT_SCHEMA");

    /**
     * Same order as the constants above, with no unknown entries; the unmodifiable wrapper makes
     * mutation attempts through this list throw.
     */
    private static final List<SchemaAuditEvent> values = Collections.unmodifiableList(Arrays.asList(
            CARRY_OVER_SCHEMA, DELETE_SCHEMA, GET_SCHEMA, GET_SCHEMA_VERSION_IDS, GET_SCHEMA_UPDATE_EVENTS, PUT_SCHEMA));

    /**
     * Selects the branch taken in accept; it is UNKNOWN for every string that valueOf does not
     * recognise.
     */
    private final Value value;
    /**
     * Wire form, always upper case when built by valueOf; for unknown kinds it is the only thing
     * that tells instances apart.
     */
    private final String string;

    /**
     * Private, so instances come only from the constants and from valueOf's unknown branch.
     */
    private SchemaAuditEvent(Value value, String string) {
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

    /**
     * A known constant equals only itself, which suffices because valueOf never builds a second
     * copy of one. Two unknowns are equal when their strings match, e.g. valueOf("archive") and
     * valueOf("ARCHIVE") both hold "ARCHIVE" and compare equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (value == Value.UNKNOWN
                        && other instanceof SchemaAuditEvent
                        && string.equals(((SchemaAuditEvent) other).string));
    }

    /**
     * Hashing the string agrees with equals: equal unknowns share a string, and known constants
     * are equal only to themselves.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static SchemaAuditEvent valueOf(@Safe @Nonnull String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps case mapping independent of the default locale, so e.g. "get_schema"
        // always becomes "GET_SCHEMA" and returns the GET_SCHEMA constant.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "CARRY_OVER_SCHEMA":
                return CARRY_OVER_SCHEMA;
            case "DELETE_SCHEMA":
                return DELETE_SCHEMA;
            case "GET_SCHEMA":
                return GET_SCHEMA;
            case "GET_SCHEMA_VERSION_IDS":
                return GET_SCHEMA_VERSION_IDS;
            case "GET_SCHEMA_UPDATE_EVENTS":
                return GET_SCHEMA_UPDATE_EVENTS;
            case "PUT_SCHEMA":
                return PUT_SCHEMA;
            default:
                // A fresh object on each call, holding the upper-cased text, so toString returns
                // "ARCHIVE" even when the input was "archive".
                return new SchemaAuditEvent(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Calls exactly one visitor method, chosen by value; the UNKNOWN case falls through to default
     * and receives the stored string.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case CARRY_OVER_SCHEMA:
                return visitor.visitCarryOverSchema();
            case DELETE_SCHEMA:
                return visitor.visitDeleteSchema();
            case GET_SCHEMA:
                return visitor.visitGetSchema();
            case GET_SCHEMA_VERSION_IDS:
                return visitor.visitGetSchemaVersionIds();
            case GET_SCHEMA_UPDATE_EVENTS:
                return visitor.visitGetSchemaUpdateEvents();
            case PUT_SCHEMA:
                return visitor.visitPutSchema();
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the shared list of known kinds; unknown instances never appear in it.
     */
    public static List<SchemaAuditEvent> values() {
        return values;
    }

    /**
     * UNKNOWN has no matching constant and stands for any unrecognised string.
     */
    public enum Value {
        CARRY_OVER_SCHEMA,
        DELETE_SCHEMA,
        GET_SCHEMA,
        GET_SCHEMA_VERSION_IDS,
        GET_SCHEMA_UPDATE_EVENTS,
        PUT_SCHEMA,
        UNKNOWN
    }

    /**
     * One method per known kind plus a fallback that receives the unrecognised string.
     */
    public interface Visitor<T> {
        T visitCarryOverSchema();

        T visitDeleteSchema();

        T visitGetSchema();

        T visitGetSchemaVersionIds();

        T visitGetSchemaUpdateEvents();

        T visitPutSchema();

        T visitUnknown(String unknownType);

        /**
         * Returns the first stage; each stage's single method returns the next, so handlers must
         * be supplied in declaration order.
         */
        static <T> CarryOverSchemaStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * A single mutable object implements every stage. Each setter stores its handler and returns
     * this, typed as the next stage, so the compiler enforces the order: carry over, delete, get
     * schema, version ids, update events, put, then unknown handling, then build.
     */
    private static final class VisitorBuilder<T>
            implements CarryOverSchemaStageVisitorBuilder<T>,
                    DeleteSchemaStageVisitorBuilder<T>,
                    GetSchemaStageVisitorBuilder<T>,
                    GetSchemaVersionIdsStageVisitorBuilder<T>,
                    GetSchemaUpdateEventsStageVisitorBuilder<T>,
                    PutSchemaStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        /**
         * All fields are null until their stage runs; the stage chain guarantees every one is set
         * before build is reachable through the typed interfaces.
         */
        private Supplier<T> carryOverSchemaVisitor;
        private Supplier<T> deleteSchemaVisitor;
        private Supplier<T> getSchemaVisitor;
        private Supplier<T> getSchemaVersionIdsVisitor;
        private Supplier<T> getSchemaUpdateEventsVisitor;
        private Supplier<T> putSchemaVisitor;
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public DeleteSchemaStageVisitorBuilder<T> visitCarryOverSchema(
                @Nonnull Supplier<T> carryOverSchemaVisitor) {
            // Rejecting null here makes a missing handler fail while the visitor is being built,
            // not later when accept dispatches to it.
            Preconditions.checkNotNull(carryOverSchemaVisitor, "carryOverSchemaVisitor cannot be null");
            this.carryOverSchemaVisitor = carryOverSchemaVisitor;
            return this;
        }

        @Override
        public GetSchemaStageVisitorBuilder<T> visitDeleteSchema(@Nonnull Supplier<T> deleteSchemaVisitor) {
            Preconditions.checkNotNull(deleteSchemaVisitor, "deleteSchemaVisitor cannot be null");
            this.deleteSchemaVisitor = deleteSchemaVisitor;
            return this;
        }

        @Override
        public GetSchemaVersionIdsStageVisitorBuilder<T> visitGetSchema(@Nonnull Supplier<T> getSchemaVisitor) {
            Preconditions.checkNotNull(getSchemaVisitor, "getSchemaVisitor cannot be null");
            this.getSchemaVisitor = getSchemaVisitor;
            return this;
        }

        @Override
        public GetSchemaUpdateEventsStageVisitorBuilder<T> visitGetSchemaVersionIds(
                @Nonnull Supplier<T> getSchemaVersionIdsVisitor) {
            Preconditions.checkNotNull(getSchemaVersionIdsVisitor, "getSchemaVersionIdsVisitor cannot be null");
            this.getSchemaVersionIdsVisitor = getSchemaVersionIdsVisitor;
            return this;
        }

        @Override
        public PutSchemaStageVisitorBuilder<T> visitGetSchemaUpdateEvents(
                @Nonnull Supplier<T> getSchemaUpdateEventsVisitor) {
            Preconditions.checkNotNull(getSchemaUpdateEventsVisitor, "getSchemaUpdateEventsVisitor cannot be null");
            this.getSchemaUpdateEventsVisitor = getSchemaUpdateEventsVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitPutSchema(@Nonnull Supplier<T> putSchemaVisitor) {
            Preconditions.checkNotNull(putSchemaVisitor, "putSchemaVisitor cannot be null");
            this.putSchemaVisitor = putSchemaVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // The stored function forwards the unknown string to the caller's function unchanged.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Instead of returning a value, this handler throws SafeIllegalArgumentException with
            // the unknown string attached as a safe argument, so accept on an unknown kind throws.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'SchemaAuditEvent' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copying into locals means the returned visitor captures the handlers as they are
            // now; later writes to the builder's fields do not reach a visitor already built.
            Supplier<T> carryOverSchemaVisitor = this.carryOverSchemaVisitor;
            Supplier<T> deleteSchemaVisitor = this.deleteSchemaVisitor;
            Supplier<T> getSchemaVisitor = this.getSchemaVisitor;
            Supplier<T> getSchemaVersionIdsVisitor = this.getSchemaVersionIdsVisitor;
            Supplier<T> getSchemaUpdateEventsVisitor = this.getSchemaUpdateEventsVisitor;
            Supplier<T> putSchemaVisitor = this.putSchemaVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // Each method only calls its captured handler; a new visitor is created on every build
            // call.
            return new Visitor<T>() {
                @Override
                public T visitCarryOverSchema() {
                    return carryOverSchemaVisitor.get();
                }

                @Override
                public T visitDeleteSchema() {
                    return deleteSchemaVisitor.get();
                }

                @Override
                public T visitGetSchema() {
                    return getSchemaVisitor.get();
                }

                @Override
                public T visitGetSchemaVersionIds() {
                    return getSchemaVersionIdsVisitor.get();
                }

                @Override
                public T visitGetSchemaUpdateEvents() {
                    return getSchemaUpdateEventsVisitor.get();
                }

                @Override
                public T visitPutSchema() {
                    return putSchemaVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface exposes one method, and its return type names the next stage.
     */
    public interface CarryOverSchemaStageVisitorBuilder<T> {
        DeleteSchemaStageVisitorBuilder<T> visitCarryOverSchema(@Nonnull Supplier<T> carryOverSchemaVisitor);
    }

    public interface DeleteSchemaStageVisitorBuilder<T> {
        GetSchemaStageVisitorBuilder<T> visitDeleteSchema(@Nonnull Supplier<T> deleteSchemaVisitor);
    }

    public interface GetSchemaStageVisitorBuilder<T> {
        GetSchemaVersionIdsStageVisitorBuilder<T> visitGetSchema(@Nonnull Supplier<T> getSchemaVisitor);
    }

    public interface GetSchemaVersionIdsStageVisitorBuilder<T> {
        GetSchemaUpdateEventsStageVisitorBuilder<T> visitGetSchemaVersionIds(
                @Nonnull Supplier<T> getSchemaVersionIdsVisitor);
    }

    public interface GetSchemaUpdateEventsStageVisitorBuilder<T> {
        PutSchemaStageVisitorBuilder<T> visitGetSchemaUpdateEvents(
                @Nonnull Supplier<T> getSchemaUpdateEventsVisitor);
    }

    public interface PutSchemaStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitPutSchema(@Nonnull Supplier<T> putSchemaVisitor);
    }

    /**
     * The final choice: supply a handler for unrecognised strings, or have them throw.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Reached only after every handler is set; build may be called more than once.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
