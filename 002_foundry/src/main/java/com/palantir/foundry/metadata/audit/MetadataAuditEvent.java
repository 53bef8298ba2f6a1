/*
 * Models an open set of metadata audit event names as a string-backed value: thirteen predefined
 * singleton constants plus an UNKNOWN kind that covers any other name. valueOf uppercases its
 * input and returns either the matching singleton or a fresh UNKNOWN instance holding the
 * uppercased text. Jackson reads values through valueOf and writes them through toString, so JSON
 * carries only the bare string. Callers branch by switching on get() or by calling accept with a
 * Visitor. Visitors can be assembled through a staged builder whose types require one handler per
 * known event, in a fixed order, and then a choice for unknown names.
 */
package com.palantir.foundry.metadata.audit;

import static com.palantir.logsafe.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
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
 * The class is final and its constructor private, so instances come only from the constants below
 * and from valueOf. Both fields are final and are set once, which matches the Immutable marker.
 */
@Safe
@Immutable
public final class MetadataAuditEvent {

    // BEGIN metadata audit events

    public static final MetadataAuditEvent GET_EVENTS =
            new MetadataAuditEvent(Value.GET_EVENTS, "GET_EVENTS");

    /**
     * Each constant's string must match its Value name and its case label in valueOf exactly.
     * Otherwise JSON written from the constant would read back as an UNKNOWN instance instead of
     * the constant.
     */
    public static final MetadataAuditEvent DELETE_DATASET_METADATA =
            new MetadataAuditEvent(Value.DELETE_DATASET_METADATA, "DELETE_DATASET_METADATA");

    public static final MetadataAuditEvent GET_DATASET_METADATA =
            new MetadataAuditEvent(Value.GET_DATASET_METADATA, "GET_DATASET_METADATA");

    public static final MetadataAuditEvent PUT_DATASET_METADATA =
            new MetadataAuditEvent(Value.PUT_DATASET_METADATA, "PUT_DATASET_METADATA");

    public static final MetadataAuditEvent DELETE_TRANSACTION_METADATA =
            new MetadataAuditEvent(Value.DELETE_TRANSACTION_METADATA, "DELETE_TRANSACTION_METADATA");

    public static final MetadataAuditEvent DELETE_TRANSACTION_METADATAS =
            new MetadataAuditEvent(Value.DELETE_TRANSACTION_METADATAS, "DELETE_TRANSACTION_METADATAS");

    public static final MetadataAuditEvent GET_TRANSACTION_METADATA =
            new MetadataAuditEvent(Value.GET_TRANSACTION_METADATA, "GET_TRANSACTION_METADATA");

    /**
     * The string is split over two lines only for length; it is still the exact Value name, which
     * valueOf matches after uppercasing.
     */
    public static final MetadataAuditEvent GET_TRANSACTION_METADATA_FOR_ALL_NAMESPACES =
            new MetadataAuditEvent(Value.GET_TRANSACTION_METADATA_FOR_ALL_NAMESPACES,
            "GET_TRANSACTION_METADATA_FOR_ALL_NAMESPACES");

    public static final MetadataAuditEvent PUT_TRANSACTION_METADATA =
            new MetadataAuditEvent(Value.PUT_TRANSACTION_METADATA, "PUT_TRANSACTION_METADATA");

    public static final MetadataAuditEvent DELETE_DATASET_VIEW_METADATA =
            new MetadataAuditEvent(Value.DELETE_DATASET_VIEW_METADATA, "DELETE_DATASET_VIEW_METADATA");

    public static final MetadataAuditEvent GET_DATASET_VIEW_METADATA =
            new MetadataAuditEvent(Value.GET_DATASET_VIEW_METADATA, "GET_DATASET_VIEW_METADATA");

    public static final MetadataAuditEvent PUT_DATASET_VIEW_METADATA =
            new MetadataAuditEvent(Value.PUT_DATASET_VIEW_METADATA, "PUT_DATASET_VIEW_METADATA");

    public static final MetadataAuditEvent DELETE_NAMESPACED_TRANSACTION_METADATA =
            new MetadataAuditEvent(Value.DELETE_NAMESPACED_TRANSACTION_METADATA,
            "DELETE_NAMESPACED_TRANSACTION_METADATA");

    // END metadata audit-events

    private final Value value;
    /**
     * For known events this is the Value name; for UNKNOWN instances it is the uppercased input to
     * valueOf. toString, hashCode, equality between unknowns and visitUnknown all read it.
     */
    private final String string;

    /**
     * No checks are made here, since its only callers are the constant initialisers and valueOf's
     * default branch, each passing a non-null Value and string.
     */
    private MetadataAuditEvent(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Returns UNKNOWN for every name outside the thirteen constants, so a switch on this result
     * needs an UNKNOWN or default branch. The unrecognised text itself is then reachable only
     * through toString.
     */
    public Value get() {
        return this.value;
    }

    /**
     * Marked as the JSON value, so serialising emits this bare string. An unknown read from
     * "list_things" is written back as "LIST_THINGS", because valueOf stores the uppercased form.
     */
    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    /**
     * A known constant equals only itself, which is enough because valueOf never builds a second
     * instance for a known name. Two UNKNOWN instances are equal when their stored strings match:
     * two separate calls to valueOf("foo") give distinct objects that compare equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (this.value == Value.UNKNOWN
                && other instanceof MetadataAuditEvent && this.string.equals(((MetadataAuditEvent) other).string));
    }

    /**
     * Hashes the stored string, consistent with equals: equal UNKNOWN instances share a string and
     * therefore a hash, and each constant hashes its own fixed name.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }

    /**
     * Jackson calls this in delegating mode with the raw JSON string. Matching ignores case
     * because the input is uppercased first, so "get_events" and "Get_Events" both return the
     * GET_EVENTS singleton, and == holds against the constant.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static MetadataAuditEvent valueOf(@Nonnull @Safe String value) {
        // Null input is rejected here with a logsafe exception, before any string method is called
        // on it.
        checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the uppercasing independent of the JVM default locale. Under a locale
        // with different case rules, such as Turkish, the i in "get_events" would become a dotted
        // capital and miss its case label.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "GET_EVENTS":
                return GET_EVENTS;
            case "DELETE_DATASET_METADATA":
                return DELETE_DATASET_METADATA;
            case "GET_DATASET_METADATA":
                return GET_DATASET_METADATA;
            case "PUT_DATASET_METADATA":
                return PUT_DATASET_METADATA;
            case "DELETE_TRANSACTION_METADATA":
                return DELETE_TRANSACTION_METADATA;
            case "DELETE_TRANSACTION_METADATAS":
                return DELETE_TRANSACTION_METADATAS;
            case "GET_TRANSACTION_METADATA":
                return GET_TRANSACTION_METADATA;
            case "GET_TRANSACTION_METADATA_FOR_ALL_NAMESPACES":
                return GET_TRANSACTION_METADATA_FOR_ALL_NAMESPACES;
            case "PUT_TRANSACTION_METADATA":
                return PUT_TRANSACTION_METADATA;
            case "DELETE_DATASET_VIEW_METADATA":
                return DELETE_DATASET_VIEW_METADATA;
            case "GET_DATASET_VIEW_METADATA":
                return GET_DATASET_VIEW_METADATA;
            case "PUT_DATASET_VIEW_METADATA":
                return PUT_DATASET_VIEW_METADATA;
            case "DELETE_NAMESPACED_TRANSACTION_METADATA":
                return DELETE_NAMESPACED_TRANSACTION_METADATA;
            default:
                // Any unmatched text becomes a new UNKNOWN instance on each call rather than an
                // error, so unfamiliar event names still parse and are written back unchanged
                // apart from case.
                return new MetadataAuditEvent(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches on the Value field, not on the string, so exactly one visit method runs and its
     * result is returned. An exception thrown by the chosen handler propagates to the caller.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (this.value) {
            case GET_EVENTS:
                return visitor.visitGetEvents();
            case DELETE_DATASET_METADATA:
                return visitor.visitDeleteDatasetMetadata();
            case GET_DATASET_METADATA:
                return visitor.visitGetDatasetMetadata();
            case PUT_DATASET_METADATA:
                return visitor.visitPutDatasetMetadata();
            case DELETE_TRANSACTION_METADATA:
                return visitor.visitDeleteTransactionMetadata();
            case DELETE_TRANSACTION_METADATAS:
                return visitor.visitDeleteTransactionMetadatas();
            case GET_TRANSACTION_METADATA:
                return visitor.visitGetTransactionMetadata();
            case GET_TRANSACTION_METADATA_FOR_ALL_NAMESPACES:
                return visitor.visitGetTransactionMetadataForAllNamespaces();
            case PUT_TRANSACTION_METADATA:
                return visitor.visitPutTransactionMetadata();
            case DELETE_DATASET_VIEW_METADATA:
                return visitor.visitDeleteDatasetViewMetadata();
            case GET_DATASET_VIEW_METADATA:
                return visitor.visitGetDatasetViewMetadata();
            case PUT_DATASET_VIEW_METADATA:
                return visitor.visitPutDatasetViewMetadata();
            case DELETE_NAMESPACED_TRANSACTION_METADATA:
                return visitor.visitDeleteNamespacedTransactionMetadata();
            // Only UNKNOWN reaches this branch, since every other Value has its own case above.
            // The handler receives the stored, already uppercased text.
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * A new entry here also needs a case in accept: without one it would fall into accept's
     * default branch and be reported through visitUnknown as if unrecognised.
     */
    public enum Value {
        // BEGIN metadata audit-event Value s
        GET_EVENTS,
        DELETE_DATASET_METADATA,
        GET_DATASET_METADATA,
        PUT_DATASET_METADATA,
        DELETE_TRANSACTION_METADATA,
        DELETE_TRANSACTION_METADATAS,
        GET_TRANSACTION_METADATA,
        GET_TRANSACTION_METADATA_FOR_ALL_NAMESPACES,
        PUT_TRANSACTION_METADATA,
        DELETE_DATASET_VIEW_METADATA,
        GET_DATASET_VIEW_METADATA,
        PUT_DATASET_VIEW_METADATA,
        /**
         * UNKNOWN has no constant and stays out of VALUES, because it stands for every name
         * valueOf does not match.
         */
        DELETE_NAMESPACED_TRANSACTION_METADATA,
        // END metadata audit-event Value s
        UNKNOWN
    }

    /**
     * This visitor interface is used when branching on the {@link MetadataAuditEvent} object.
     */
    public interface Visitor<T> {
        // BEGIN metadata audit-event Visitor
        T visitGetEvents();

        T visitDeleteDatasetMetadata();

        T visitGetDatasetMetadata();

        T visitPutDatasetMetadata();

        T visitDeleteTransactionMetadata();

        T visitDeleteTransactionMetadatas();

        T visitGetTransactionMetadata();

        T visitGetTransactionMetadataForAllNamespaces();

        T visitPutTransactionMetadata();

        T visitDeleteDatasetViewMetadata();

        T visitGetDatasetViewMetadata();

        T visitPutDatasetViewMetadata();

        /**
         * None of these methods has a default body, so adding one makes every direct
         * implementation fail to compile until it handles the new event.
         */
        T visitDeleteNamespacedTransactionMetadata();

        // END metadata audit-event Visitor

        T visitUnknown(String unknownType);

        /**
         * Entry point of the staged builder. The returned type exposes only visitGetEvents, and
         * each stage method returns the next stage, so the compiler rejects a chain that skips or
         * reorders a handler. Example: builder().visitGetEvents(a).visitDeleteDatasetMetadata(b)
         * continues through all thirteen events, then calls visitUnknown(f) or throwOnUnknown(),
         * and ends with build().
         */
        static <T> GetEventsStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }

    }

    /**
     * Returns the shared unmodifiable list of the thirteen known constants in declaration order.
     * UNKNOWN instances made by valueOf never appear in it, and attempts to add or remove elements
     * throw UnsupportedOperationException.
     */
    public static List<MetadataAuditEvent> values() {
        return VALUES;
    }

    /**
     * Must stay declared after the constants. Static fields initialise in textual order, so moving
     * this above them would fill the list with nulls.
     */
    private static final List<MetadataAuditEvent> VALUES = Collections.unmodifiableList(
            Arrays.asList(
                    // BEGIN metadata audit-event VALUES
                    GET_EVENTS,
                    DELETE_DATASET_METADATA,
                    GET_DATASET_METADATA,
                    PUT_DATASET_METADATA,
                    DELETE_TRANSACTION_METADATA,
                    DELETE_TRANSACTION_METADATAS,
                    GET_TRANSACTION_METADATA,
                    GET_TRANSACTION_METADATA_FOR_ALL_NAMESPACES,
                    PUT_TRANSACTION_METADATA,
                    DELETE_DATASET_VIEW_METADATA,
                    GET_DATASET_VIEW_METADATA,
                    PUT_DATASET_VIEW_METADATA,
                    DELETE_NAMESPACED_TRANSACTION_METADATA
                    // END metadata audit-event VALUES

            ));

    /**
     * A single mutable object implements every stage interface and returns itself from each step,
     * so the staging exists only in the declared return types that callers see.
     */
    private static final class VisitorBuilder<T> implements
        // BEGIN metadata audit-event VisitorBuilder
        GetEventsStageVisitorBuilder<T>,
        DeleteDatasetMetadataStageVisitorBuilder<T>,
        GetDatasetMetadataStageVisitorBuilder<T>,
        PutDatasetMetadataStageVisitorBuilder<T>,
        DeleteTransactionMetadataStageVisitorBuilder<T>,
        DeleteTransactionMetadatasStageVisitorBuilder<T>,
        GetTransactionMetadataStageVisitorBuilder<T>,
        GetTransactionMetadataForAllNamespacesStageVisitorBuilder<T>,
        PutTransactionMetadataStageVisitorBuilder<T>,
        DeleteDatasetViewMetadataStageVisitorBuilder<T>,
        GetDatasetViewMetadataStageVisitorBuilder<T>,
        PutDatasetViewMetadataStageVisitorBuilder<T>,
        DeleteNamespacedTransactionMetadataStageVisitorBuilder<T>,
        // END metadata audit-event VisitorBuilder
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {

        // BEGIN metadata audit-event Variant Field
        private Supplier<T> getEventsVisitor;

        /**
         * Each handler field stays null until its stage method runs. The typed chain requires
         * every one of them to be set before build becomes callable.
         */
        private Supplier<T> deleteDatasetMetadataVisitor;

        private Supplier<T> getDatasetMetadataVisitor;

        private Supplier<T> putDatasetMetadataVisitor;

        private Supplier<T> deleteTransactionMetadataVisitor;

        private Supplier<T> deleteTransactionMetadatasVisitor;

        private Supplier<T> getTransactionMetadataVisitor;

        private Supplier<T> getTransactionMetadataForAllNamespacesVisitor;

        private Supplier<T> putTransactionMetadataVisitor;

        private Supplier<T> deleteDatasetViewMetadataVisitor;

        private Supplier<T> getDatasetViewMetadataVisitor;

        private Supplier<T> putDatasetViewMetadataVisitor;

        private Supplier<T> deleteNamespacedTransactionMetadataVisitor;

        // END metadata audit-event Variant Field

        private Function<@Safe String, T> unknownVisitor;

        // BEGIN metadata audit-event StageVisitorBuilder Method
        @Override
        public DeleteDatasetMetadataStageVisitorBuilder<T> visitGetEvents(@Nonnull Supplier<T> getEventsVisitor) {
            // Rejecting null at each stage means the built Visitor never checks its handlers when
            // it dispatches.
            checkNotNull(getEventsVisitor, "getEventsVisitor cannot be null");
            this.getEventsVisitor = getEventsVisitor;
            return this;
        }

        @Override
        public GetDatasetMetadataStageVisitorBuilder<T> visitDeleteDatasetMetadata(@Nonnull Supplier<T>
                deleteDatasetMetadataVisitor) {
            checkNotNull(deleteDatasetMetadataVisitor, "deleteDatasetMetadataVisitor cannot be null");
            this.deleteDatasetMetadataVisitor = deleteDatasetMetadataVisitor;
            return this;
        }

        @Override
        public PutDatasetMetadataStageVisitorBuilder<T> visitGetDatasetMetadata(@Nonnull Supplier<T>
                getDatasetMetadataVisitor) {
            checkNotNull(getDatasetMetadataVisitor, "getDatasetMetadataVisitor cannot be null");
            this.getDatasetMetadataVisitor = getDatasetMetadataVisitor;
            return this;
        }

        @Override
        public DeleteTransactionMetadataStageVisitorBuilder<T> visitPutDatasetMetadata(@Nonnull Supplier<T>
                putDatasetMetadataVisitor) {
            checkNotNull(putDatasetMetadataVisitor, "putDatasetMetadataVisitor cannot be null");
            this.putDatasetMetadataVisitor = putDatasetMetadataVisitor;
            return this;
        }

        @Override
        public DeleteTransactionMetadatasStageVisitorBuilder<T> visitDeleteTransactionMetadata(@Nonnull Supplier<T>
                deleteTransactionMetadataVisitor) {
            checkNotNull(deleteTransactionMetadataVisitor, "deleteTransactionMetadataVisitor cannot be null");
            this.deleteTransactionMetadataVisitor = deleteTransactionMetadataVisitor;
            return this;
        }

        @Override
        public GetTransactionMetadataStageVisitorBuilder<T> visitDeleteTransactionMetadatas(@Nonnull Supplier<T>
                deleteTransactionMetadatasVisitor) {
            checkNotNull(deleteTransactionMetadatasVisitor, "deleteTransactionMetadatasVisitor cannot be null");
            this.deleteTransactionMetadatasVisitor = deleteTransactionMetadatasVisitor;
            return this;
        }

        /**
         * The return type jumps to the all-namespaces stage, so the call order follows these stage
         * types, not the order of names in any other list.
         */
        @Override
        public GetTransactionMetadataForAllNamespacesStageVisitorBuilder<T> visitGetTransactionMetadata(@Nonnull
                Supplier<T> getTransactionMetadataVisitor) {
            checkNotNull(getTransactionMetadataVisitor, "getTransactionMetadataVisitor cannot be null");
            this.getTransactionMetadataVisitor = getTransactionMetadataVisitor;
            return this;
        }

        @Override
        public PutTransactionMetadataStageVisitorBuilder<T> visitGetTransactionMetadataForAllNamespaces(@Nonnull
                Supplier<T> getTransactionMetadataForAllNamespacesVisitor) {
            checkNotNull(getTransactionMetadataForAllNamespacesVisitor,
                    "getTransactionMetadataForAllNamespacesVisitor cannot be null");
            this.getTransactionMetadataForAllNamespacesVisitor = getTransactionMetadataForAllNamespacesVisitor;
            return this;
        }

        @Override
        public DeleteDatasetViewMetadataStageVisitorBuilder<T> visitPutTransactionMetadata(@Nonnull Supplier<T>
                putTransactionMetadataVisitor) {
            checkNotNull(putTransactionMetadataVisitor, "putTransactionMetadataVisitor cannot be null");
            this.putTransactionMetadataVisitor = putTransactionMetadataVisitor;
            return this;
        }

        @Override
        public GetDatasetViewMetadataStageVisitorBuilder<T> visitDeleteDatasetViewMetadata(@Nonnull Supplier<T>
                deleteDatasetViewMetadataVisitor) {
            checkNotNull(deleteDatasetViewMetadataVisitor, "deleteDatasetViewMetadataVisitor cannot be null");
            this.deleteDatasetViewMetadataVisitor = deleteDatasetViewMetadataVisitor;
            return this;
        }

        @Override
        public PutDatasetViewMetadataStageVisitorBuilder<T> visitGetDatasetViewMetadata(@Nonnull Supplier<T>
                getDatasetViewMetadataVisitor) {
            checkNotNull(getDatasetViewMetadataVisitor, "getDatasetViewMetadataVisitor cannot be null");
            this.getDatasetViewMetadataVisitor = getDatasetViewMetadataVisitor;
            return this;
        }

        @Override
        public DeleteNamespacedTransactionMetadataStageVisitorBuilder<T> visitPutDatasetViewMetadata(@Nonnull
                Supplier<T> putDatasetViewMetadataVisitor) {
            checkNotNull(putDatasetViewMetadataVisitor, "putDatasetViewMetadataVisitor cannot be null");
            this.putDatasetViewMetadataVisitor = putDatasetViewMetadataVisitor;
            return this;
        }

        /**
         * Last known-event stage: it hands over to the unknown stage, where the caller must pick
         * visitUnknown or throwOnUnknown before build is offered.
         */
        @Override
        public UnknownStageVisitorBuilder<T> visitDeleteNamespacedTransactionMetadata(@Nonnull
                Supplier<T> deleteNamespacedTransactionMetadataVisitor) {
            checkNotNull(deleteNamespacedTransactionMetadataVisitor,
                    "deleteNamespacedTransactionMetadataVisitor cannot be null");
            this.deleteNamespacedTransactionMetadataVisitor = deleteNamespacedTransactionMetadataVisitor;
            return this;
        }
        // END metadata audit-event StageVisitorBuilder Method

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            // The function is then wrapped in a lambda that only forwards its argument, so calls
            // behave as if the function were stored directly.
            checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        /**
         * An alternative to visitUnknown for callers with no fallback. Both lead to the same
         * completed stage, differing only in the stored unknown handler.
         */
        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The exception carries the unrecognised name as a safe log argument. For example,
            // accept on valueOf("foo") with such a visitor throws with unknownType FOO.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'MetadataAuditEvent' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        /**
         * Copies each handler field into a final local before creating the anonymous Visitor. The
         * result keeps the handlers present at this moment instead of reading the builder's fields
         * on every visit.
         */
        @Override
        public Visitor<T> build() {

            // BEGIN metadata audit-event build
            final Supplier<T> getEventsVisitor = this.getEventsVisitor;

            final Supplier<T> deleteDatasetMetadataVisitor = this.deleteDatasetMetadataVisitor;

            final Supplier<T> getDatasetMetadataVisitor = this.getDatasetMetadataVisitor;

            final Supplier<T> putDatasetMetadataVisitor = this.putDatasetMetadataVisitor;

            final Supplier<T> deleteTransactionMetadataVisitor = this.deleteTransactionMetadataVisitor;

            final Supplier<T> deleteTransactionMetadatasVisitor = this.deleteTransactionMetadatasVisitor;

            final Supplier<T> getTransactionMetadataVisitor = this.getTransactionMetadataVisitor;

            final Supplier<T> getTransactionMetadataForAllNamespacesVisitor =
                    this.getTransactionMetadataForAllNamespacesVisitor;

            final Supplier<T> putTransactionMetadataVisitor = this.putTransactionMetadataVisitor;

            final Supplier<T> deleteDatasetViewMetadataVisitor = this.deleteDatasetViewMetadataVisitor;

            final Supplier<T> getDatasetViewMetadataVisitor = this.getDatasetViewMetadataVisitor;

            final Supplier<T> putDatasetViewMetadataVisitor = this.putDatasetViewMetadataVisitor;

            final Supplier<T> deleteNamespacedTransactionMetadataVisitor =
                    this.deleteNamespacedTransactionMetadataVisitor;

            // END metadata audit-event build

            final Function<@Safe String, T> unknownVisitor = this.unknownVisitor;

            // Each method only calls its captured handler. A Supplier runs anew on every visit, so
            // a handler with side effects repeats them each time accept is called.
            return new Visitor<T>() {
                @java.lang.Override
                public T visitGetEvents() {
                    return getEventsVisitor.get();
                }

                @java.lang.Override
                public T visitDeleteDatasetMetadata() {
                    return deleteDatasetMetadataVisitor.get();
                }

                @java.lang.Override
                public T visitGetDatasetMetadata() {
                    return getDatasetMetadataVisitor.get();
                }

                @java.lang.Override
                public T visitPutDatasetMetadata() {
                    return putDatasetMetadataVisitor.get();
                }

                @java.lang.Override
                public T visitDeleteTransactionMetadata() {
                    return deleteTransactionMetadataVisitor.get();
                }

                @java.lang.Override
                public T visitDeleteTransactionMetadatas() {
                    return deleteTransactionMetadatasVisitor.get();
                }

                @java.lang.Override
                public T visitGetTransactionMetadata() {
                    return getTransactionMetadataVisitor.get();
                }

                @java.lang.Override
                public T visitGetTransactionMetadataForAllNamespaces() {
                    return getTransactionMetadataForAllNamespacesVisitor.get();
                }

                @java.lang.Override
                public T visitPutTransactionMetadata() {
                    return putTransactionMetadataVisitor.get();
                }

                @java.lang.Override
                public T visitDeleteDatasetViewMetadata() {
                    return deleteDatasetViewMetadataVisitor.get();
                }

                @java.lang.Override
                public T visitGetDatasetViewMetadata() {
                    return getDatasetViewMetadataVisitor.get();
                }

                @java.lang.Override
                public T visitPutDatasetViewMetadata() {
                    return putDatasetViewMetadataVisitor.get();
                }

                @java.lang.Override
                public T visitDeleteNamespacedTransactionMetadata() {
                    return deleteNamespacedTransactionMetadataVisitor.get();
                }

                @java.lang.Override
                public T visitUnknown(String unknownType) {
                    // Receives the string from accept's default branch; for instances made by
                    // valueOf it is already uppercase.
                    return unknownVisitor.apply(unknownType);
                }

            };
        }
    }

    // BEGIN metadata audit-event StageVisitorBuilder Interface
    public interface GetEventsStageVisitorBuilder<T> {
        /**
         * Each stage interface declares a single method returning the next stage type, chaining
         * from the GET_EVENTS handler through to the unknown stage.
         */
        DeleteDatasetMetadataStageVisitorBuilder<T> visitGetEvents(@Nonnull Supplier<T> getEventsVisitor);
    }

    public interface DeleteDatasetMetadataStageVisitorBuilder<T> {
        GetDatasetMetadataStageVisitorBuilder<T> visitDeleteDatasetMetadata(@Nonnull Supplier<T>
                deleteDatasetMetadataVisitor);
    }

    public interface GetDatasetMetadataStageVisitorBuilder<T> {
        PutDatasetMetadataStageVisitorBuilder<T> visitGetDatasetMetadata(@Nonnull Supplier<T> getDatasetMetadataVisitor);
    }

    public interface PutDatasetMetadataStageVisitorBuilder<T> {
        DeleteTransactionMetadataStageVisitorBuilder<T> visitPutDatasetMetadata(@Nonnull Supplier<T>
                putDatasetMetadataVisitor);
    }

    public interface DeleteTransactionMetadataStageVisitorBuilder<T> {
        DeleteTransactionMetadatasStageVisitorBuilder<T> visitDeleteTransactionMetadata(@Nonnull Supplier<T>
                deleteTransactionMetadataVisitor);
    }

    public interface DeleteTransactionMetadatasStageVisitorBuilder<T> {
        GetTransactionMetadataStageVisitorBuilder<T> visitDeleteTransactionMetadatas(@Nonnull Supplier<T>
                deleteTransactionMetadatasVisitor);
    }

    public interface GetTransactionMetadataStageVisitorBuilder<T> {
        GetTransactionMetadataForAllNamespacesStageVisitorBuilder<T> visitGetTransactionMetadata(@Nonnull
                Supplier<T> getTransactionMetadataVisitor);
    }

    public interface GetTransactionMetadataForAllNamespacesStageVisitorBuilder<T> {
        PutTransactionMetadataStageVisitorBuilder<T> visitGetTransactionMetadataForAllNamespaces(@Nonnull
                Supplier<T> getTransactionMetadataForAllNamespacesVisitor);
    }

    public interface PutTransactionMetadataStageVisitorBuilder<T> {
        DeleteDatasetViewMetadataStageVisitorBuilder<T> visitPutTransactionMetadata(@Nonnull Supplier<T>
                putTransactionMetadataVisitor);
    }

    public interface DeleteDatasetViewMetadataStageVisitorBuilder<T> {
        GetDatasetViewMetadataStageVisitorBuilder<T> visitDeleteDatasetViewMetadata(@Nonnull Supplier<T>
                deleteDatasetViewMetadataVisitor);
    }

    public interface GetDatasetViewMetadataStageVisitorBuilder<T> {
        PutDatasetViewMetadataStageVisitorBuilder<T> visitGetDatasetViewMetadata(@Nonnull Supplier<T>
                getDatasetViewMetadataVisitor);
    }

    public interface PutDatasetViewMetadataStageVisitorBuilder<T> {
        DeleteNamespacedTransactionMetadataStageVisitorBuilder<T> visitPutDatasetViewMetadata(@Nonnull Supplier<T>
                putDatasetViewMetadataVisitor);
    }

    public interface DeleteNamespacedTransactionMetadataStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitDeleteNamespacedTransactionMetadata(@Nonnull Supplier<T>
                deleteNamespacedTransactionMetadataVisitor);
    }
    // END metadata audit-event StageVisitorBuilder Interface

    public interface UnknownStageVisitorBuilder<T> {

        /**
         * The function receives the unrecognised event name as stored, that is, uppercased by
         * valueOf.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * Throws a {@link SafeIllegalArgumentException} when visiting an unrecognized variant of this object.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Final stage: reaching it means, by the types alone, that every known-event handler and an
     * unknown handler were supplied.
     */
    public interface Completed_StageVisitorBuilder<T> {
        /**
         * Each call returns a new Visitor that holds the handlers present at the time of the call.
         */
        Visitor<T> build();
    }
}
