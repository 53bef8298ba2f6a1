/*
 * Builds, throws and recognizes the schema errors this service reports through Conjure. Each
 * ErrorType constant pairs the INVALID_ARGUMENT code with a Schema-prefixed name. For each error
 * there is a factory that wraps that type and its parameters in a ServiceException, and a second
 * overload that also chains a cause. The throwIf methods call those factories only when their
 * boolean is true, so a check and its error fit in one statement. On the receiving side, the is
 * methods compare a RemoteException's error name with a constant's name, so that string is the
 * only link between the code that throws and the code that catches.
 */
package com.palantir.foundry.schemas.api;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.ri.ResourceIdentifier;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.jetbrains.annotations.Contract;

/**
 * Holds only static members. Every error here uses ErrorType.Code.INVALID_ARGUMENT, so all of them
 * share the same client-error status (400 in Conjure), and a caller can tell them apart only by
 * error name.
 */
public final class SchemaErrors {
    /**
     * The second argument is the wire name, in Namespace:Name form. isBatchRequestTooLarge
     * compares against this string, so renaming the Java field is harmless, but changing the
     * string breaks any receiver that matches on it.
     */
    public static final ErrorType BATCH_REQUEST_TOO_LARGE =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:BatchRequestTooLarge");
    /**
     * Paired with collidingFieldSchemaNames, which sends the colliding names as a nested set so
     * each group of clashing names stays together.
     */
    public static final ErrorType COLLIDING_FIELD_SCHEMA_NAMES =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:CollidingFieldSchemaNames");
    public static final ErrorType DELETION_COLUMN_INVALID_TYPE =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:DeletionColumnInvalidType");
    /**
     * Used with a column name and the full primary key column list, so the receiver sees both
     * sides of the clash.
     */
    public static final ErrorType DELETION_COLUMN_IS_PRIMARY_KEY_COLUMN =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:DeletionColumnIsPrimaryKeyColumn");
    public static final ErrorType DELETION_COLUMN_NOT_PRESENT =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:DeletionColumnNotPresent");
    public static final ErrorType INVALID_ARGUMENTS =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:InvalidArguments");
    public static final ErrorType INVALID_FIELD_SCHEMA =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:InvalidFieldSchema");
    public static final ErrorType PRIMARY_KEY_COMPONENT_DUPLICATED =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:PrimaryKeyComponentDuplicated");
    public static final ErrorType PRIMARY_KEY_COMPONENT_INVALID_TYPE =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:PrimaryKeyComponentInvalidType");
    public static final ErrorType PRIMARY_KEY_COMPONENT_NOT_PRESENT =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:PrimaryKeyComponentNotPresent");
    public static final ErrorType PRIMARY_KEY_COMPONENT_NULLABLE =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:PrimaryKeyComponentNullable");
    /**
     * The one error built with no arguments; primaryKeyEmpty attaches only the type.
     */
    public static final ErrorType PRIMARY_KEY_EMPTY =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:PrimaryKeyEmpty");
    public static final ErrorType PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_INVALID_TYPE =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:PrimaryKeyResolutionStrategyColumnInvalidType");
    /**
     * The call is split across lines for length only; the value is still a single Namespace:Name
     * string, like the others.
     */
    public static final ErrorType PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_IS_PRIMARY_KEY_COLUMN =
            ErrorType.create(
                    ErrorType.Code.INVALID_ARGUMENT,
                    "Schema:PrimaryKeyResolutionStrategyColumnIsPrimaryKeyColumn");
    public static final ErrorType PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_NOT_PRESENT =
            ErrorType.create(
                    ErrorType.Code.INVALID_ARGUMENT, "Schema:PrimaryKeyResolutionStrategyColumnNotPresent");
    public static final ErrorType UNKNOWN_PRIMARY_KEY_RESOLUTION =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:UnknownPrimaryKeyResolution");
    public static final ErrorType UNKNOWN_PRIMARY_KEY_RESOLUTION_STRATEGY =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:UnknownPrimaryKeyResolutionStrategy");
    public static final ErrorType UNKNOWN_SCHEMA_EVENT =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:UnknownSchemaEvent");
    /**
     * Shares INVALID_ARGUMENT with the rest, so a caller cannot detect this case from the status
     * code alone and has to use isViewNotFound.
     */
    public static final ErrorType VIEW_NOT_FOUND =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Schema:ViewNotFound");

    /**
     * The private constructor stops instantiation, so the class works only as a holder of static
     * factories, throw helpers and matchers.
     */
    private SchemaErrors() {}

    /**
     * Both sizes are attached as SafeArgs, so log-safety tooling treats them as loggable. For a
     * request of 1200 against a limit of 1000, the exception carries requestSize=1200 and
     * maxRequestSize=1000. The method only builds and returns the exception; throwing it is left
     * to the caller or to throwIfBatchRequestTooLarge.
     */
    public static ServiceException batchRequestTooLarge(@Safe int requestSize, @Safe int maxRequestSize) {
        return new ServiceException(
                BATCH_REQUEST_TOO_LARGE,
                SafeArg.of("requestSize", requestSize),
                SafeArg.of("maxRequestSize", maxRequestSize));
    }

    /**
     * Same arguments as the overload above, plus a cause handed to ServiceException's cause-taking
     * constructor so the underlying stack trace is chained. The cause parameter is marked
     * nullable.
     */
    public static ServiceException batchRequestTooLarge(
            @Nullable Throwable cause, @Safe int requestSize, @Safe int maxRequestSize) {
        return new ServiceException(
                BATCH_REQUEST_TOO_LARGE,
                cause,
                SafeArg.of("requestSize", requestSize),
                SafeArg.of("maxRequestSize", maxRequestSize));
    }

    /**
     * The nested set is passed through as one UnsafeArg under the key names, without flattening,
     * so each inner set stays a separate group in the error's parameters.
     */
    public static ServiceException collidingFieldSchemaNames(Set<Set<@Unsafe String>> names) {
        return new ServiceException(COLLIDING_FIELD_SCHEMA_NAMES, UnsafeArg.of("names", names));
    }

    public static ServiceException collidingFieldSchemaNames(
            @Nullable Throwable cause, Set<Set<@Unsafe String>> names) {
        return new ServiceException(COLLIDING_FIELD_SCHEMA_NAMES, cause, UnsafeArg.of("names", names));
    }

    /**
     * The field type goes out as a SafeArg and the column name as an UnsafeArg.
     * primaryKeyComponentInvalidType and primaryKeyResolutionStrategyColumnInvalidType make the
     * same split.
     */
    public static ServiceException deletionColumnInvalidType(
            @Safe FoundryFieldType type, @Unsafe String column) {
        return new ServiceException(
                DELETION_COLUMN_INVALID_TYPE, SafeArg.of("type", type), UnsafeArg.of("column", column));
    }

    public static ServiceException deletionColumnInvalidType(
            @Nullable Throwable cause, @Safe FoundryFieldType type, @Unsafe String column) {
        return new ServiceException(
                DELETION_COLUMN_INVALID_TYPE, cause, SafeArg.of("type", type), UnsafeArg.of("column", column));
    }

    /**
     * Both the offending column and the whole primaryKeyColumns list are unsafe. The list is
     * attached as a single argument rather than one argument per column.
     */
    public static ServiceException deletionColumnIsPrimaryKeyColumn(
            @Unsafe String column, List<@Unsafe String> primaryKeyColumns) {
        return new ServiceException(
                DELETION_COLUMN_IS_PRIMARY_KEY_COLUMN,
                UnsafeArg.of("column", column),
                UnsafeArg.of("primaryKeyColumns", primaryKeyColumns));
    }

    public static ServiceException deletionColumnIsPrimaryKeyColumn(
            @Nullable Throwable cause, @Unsafe String column, List<@Unsafe String> primaryKeyColumns) {
        return new ServiceException(
                DELETION_COLUMN_IS_PRIMARY_KEY_COLUMN,
                cause,
                UnsafeArg.of("column", column),
                UnsafeArg.of("primaryKeyColumns", primaryKeyColumns));
    }

    /**
     * A single unsafe column argument. The primary key and resolution-strategy "not present"
     * errors use the same shape.
     */
    public static ServiceException deletionColumnNotPresent(@Unsafe String column) {
        return new ServiceException(DELETION_COLUMN_NOT_PRESENT, UnsafeArg.of("column", column));
    }

    public static ServiceException deletionColumnNotPresent(@Nullable Throwable cause, @Unsafe String column) {
        return new ServiceException(DELETION_COLUMN_NOT_PRESENT, cause, UnsafeArg.of("column", column));
    }

    /**
     * subtype and names are safe, while name is an unsafe list of arbitrary objects. They are
     * separate arguments, and nothing here checks that names and name have equal length or line up
     * by index.
     */
    public static ServiceException invalidArguments(
            @Safe InvalidArgumentsSubtype subtype, List<@Safe String> names, List<@Unsafe Object> name) {
        return new ServiceException(
                INVALID_ARGUMENTS,
                SafeArg.of("subtype", subtype),
                SafeArg.of("names", names),
                UnsafeArg.of("name", name));
    }

    /**
     * Argument order after the cause matches the overload above, so the two differ only in the
     * chained cause.
     */
    public static ServiceException invalidArguments(
            @Nullable Throwable cause,
            @Safe InvalidArgumentsSubtype subtype,
            List<@Safe String> names,
            List<@Unsafe Object> name) {
        return new ServiceException(
                INVALID_ARGUMENTS,
                cause,
                SafeArg.of("subtype", subtype),
                SafeArg.of("names", names),
                UnsafeArg.of("name", name));
    }

    /**
     * SafeArg and UnsafeArg each wrap the Optional itself, not its contents. An empty invalidField
     * or name is still attached as an argument whose value is an empty Optional, rather than being
     * left out.
     */
    public static ServiceException invalidFieldSchema(
            @Safe InvalidFieldSchemaSubtype subtype,
            @Safe String type,
            Optional<@Safe String> invalidField,
            Optional<@Unsafe String> name) {
        return new ServiceException(
                INVALID_FIELD_SCHEMA,
                SafeArg.of("subtype", subtype),
                SafeArg.of("type", type),
                SafeArg.of("invalidField", invalidField),
                UnsafeArg.of("name", name));
    }

    public static ServiceException invalidFieldSchema(
            @Nullable Throwable cause,
            @Safe InvalidFieldSchemaSubtype subtype,
            @Safe String type,
            Optional<@Safe String> invalidField,
            Optional<@Unsafe String> name) {
        return new ServiceException(
                INVALID_FIELD_SCHEMA,
                cause,
                SafeArg.of("subtype", subtype),
                SafeArg.of("type", type),
                SafeArg.of("invalidField", invalidField),
                UnsafeArg.of("name", name));
    }

    /**
     * Carries the column as given and its normalized form as two unsafe arguments, so the receiver
     * can see both spellings side by side.
     */
    public static ServiceException primaryKeyComponentDuplicated(
            @Unsafe String column, @Unsafe String normalizedColumn) {
        return new ServiceException(
                PRIMARY_KEY_COMPONENT_DUPLICATED,
                UnsafeArg.of("column", column),
                UnsafeArg.of("normalizedColumn", normalizedColumn));
    }

    public static ServiceException primaryKeyComponentDuplicated(
            @Nullable Throwable cause, @Unsafe String column, @Unsafe String normalizedColumn) {
        return new ServiceException(
                PRIMARY_KEY_COMPONENT_DUPLICATED,
                cause,
                UnsafeArg.of("column", column),
                UnsafeArg.of("normalizedColumn", normalizedColumn));
    }

    /**
     * Same safe-type and unsafe-column split as deletionColumnInvalidType, but under the
     * PRIMARY_KEY_COMPONENT_INVALID_TYPE name, so only the error name tells the two apart.
     */
    public static ServiceException primaryKeyComponentInvalidType(
            @Safe FoundryFieldType type, @Unsafe String column) {
        return new ServiceException(
                PRIMARY_KEY_COMPONENT_INVALID_TYPE, SafeArg.of("type", type), UnsafeArg.of("column", column));
    }

    public static ServiceException primaryKeyComponentInvalidType(
            @Nullable Throwable cause, @Safe FoundryFieldType type, @Unsafe String column) {
        return new ServiceException(
                PRIMARY_KEY_COMPONENT_INVALID_TYPE, cause, SafeArg.of("type", type), UnsafeArg.of("column", column));
    }

    /**
     * Takes just the column name that was looked up, as an unsafe argument.
     */
    public static ServiceException primaryKeyComponentNotPresent(@Unsafe String column) {
        return new ServiceException(PRIMARY_KEY_COMPONENT_NOT_PRESENT, UnsafeArg.of("column", column));
    }

    public static ServiceException primaryKeyComponentNotPresent(@Nullable Throwable cause, @Unsafe String column) {
        return new ServiceException(PRIMARY_KEY_COMPONENT_NOT_PRESENT, cause, UnsafeArg.of("column", column));
    }

    /**
     * Takes only the column; the nullability that triggered the error is not itself carried as an
     * argument.
     */
    public static ServiceException primaryKeyComponentNullable(@Unsafe String column) {
        return new ServiceException(PRIMARY_KEY_COMPONENT_NULLABLE, UnsafeArg.of("column", column));
    }

    public static ServiceException primaryKeyComponentNullable(@Nullable Throwable cause, @Unsafe String column) {
        return new ServiceException(PRIMARY_KEY_COMPONENT_NULLABLE, cause, UnsafeArg.of("column", column));
    }

    /**
     * The only factory with no arguments, so the resulting ServiceException carries just the error
     * type.
     */
    public static ServiceException primaryKeyEmpty() {
        return new ServiceException(PRIMARY_KEY_EMPTY);
    }

    /**
     * Adds only a cause; there are still no arguments.
     */
    public static ServiceException primaryKeyEmpty(@Nullable Throwable cause) {
        return new ServiceException(PRIMARY_KEY_EMPTY, cause);
    }

    /**
     * Mirrors primaryKeyComponentInvalidType but reports the resolution-strategy column instead of
     * a key component.
     */
    public static ServiceException primaryKeyResolutionStrategyColumnInvalidType(
            @Safe FoundryFieldType type, @Unsafe String column) {
        return new ServiceException(
                PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_INVALID_TYPE,
                SafeArg.of("type", type),
                UnsafeArg.of("column", column));
    }

    public static ServiceException primaryKeyResolutionStrategyColumnInvalidType(
            @Nullable Throwable cause, @Safe FoundryFieldType type, @Unsafe String column) {
        return new ServiceException(
                PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_INVALID_TYPE,
                cause,
                SafeArg.of("type", type),
                UnsafeArg.of("column", column));
    }

    /**
     * Same arguments and keys as deletionColumnIsPrimaryKeyColumn; a receiver has to use the error
     * name to know which column role clashed.
     */
    public static ServiceException primaryKeyResolutionStrategyColumnIsPrimaryKeyColumn(
            @Unsafe String column, List<@Unsafe String> primaryKeyColumns) {
        return new ServiceException(
                PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_IS_PRIMARY_KEY_COLUMN,
                UnsafeArg.of("column", column),
                UnsafeArg.of("primaryKeyColumns", primaryKeyColumns));
    }

    public static ServiceException primaryKeyResolutionStrategyColumnIsPrimaryKeyColumn(
            @Nullable Throwable cause, @Unsafe String column, List<@Unsafe String> primaryKeyColumns) {
        return new ServiceException(
                PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_IS_PRIMARY_KEY_COLUMN,
                cause,
                UnsafeArg.of("column", column),
                UnsafeArg.of("primaryKeyColumns", primaryKeyColumns));
    }

    /**
     * Only the missing column name is attached, as an unsafe argument.
     */
    public static ServiceException primaryKeyResolutionStrategyColumnNotPresent(@Unsafe String column) {
        return new ServiceException(
                PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_NOT_PRESENT, UnsafeArg.of("column", column));
    }

    public static ServiceException primaryKeyResolutionStrategyColumnNotPresent(
            @Nullable Throwable cause, @Unsafe String column) {
        return new ServiceException(
                PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_NOT_PRESENT, cause, UnsafeArg.of("column", column));
    }

    /**
     * The whole PrimaryKeyResolution value is attached as one unsafe argument, so how it appears
     * in logs depends on that type's own string form.
     */
    public static ServiceException unknownPrimaryKeyResolution(@Unsafe PrimaryKeyResolution primaryKeyResolution) {
        return new ServiceException(
                UNKNOWN_PRIMARY_KEY_RESOLUTION, UnsafeArg.of("primaryKeyResolution", primaryKeyResolution));
    }

    public static ServiceException unknownPrimaryKeyResolution(
            @Nullable Throwable cause, @Unsafe PrimaryKeyResolution primaryKeyResolution) {
        return new ServiceException(
                UNKNOWN_PRIMARY_KEY_RESOLUTION, cause, UnsafeArg.of("primaryKeyResolution", primaryKeyResolution));
    }

    /**
     * The argument key is primaryKeyResolution, the same key unknownPrimaryKeyResolution uses. The
     * key alone therefore does not tell these two errors apart; the error name does.
     */
    public static ServiceException unknownPrimaryKeyResolutionStrategy(
            @Unsafe PrimaryKeyResolutionStrategy primaryKeyResolution) {
        return new ServiceException(
                UNKNOWN_PRIMARY_KEY_RESOLUTION_STRATEGY,
                UnsafeArg.of("primaryKeyResolution", primaryKeyResolution));
    }

    public static ServiceException unknownPrimaryKeyResolutionStrategy(
            @Nullable Throwable cause, @Unsafe PrimaryKeyResolutionStrategy primaryKeyResolution) {
        return new ServiceException(
                UNKNOWN_PRIMARY_KEY_RESOLUTION_STRATEGY,
                cause,
                UnsafeArg.of("primaryKeyResolution", primaryKeyResolution));
    }

    /**
     * Here type is a plain String marked safe, so the unrecognized event type string goes out as a
     * SafeArg, unlike the column names elsewhere.
     */
    public static ServiceException unknownSchemaEvent(@Safe String type) {
        return new ServiceException(UNKNOWN_SCHEMA_EVENT, SafeArg.of("type", type));
    }

    public static ServiceException unknownSchemaEvent(@Nullable Throwable cause, @Safe String type) {
        return new ServiceException(UNKNOWN_SCHEMA_EVENT, cause, SafeArg.of("type", type));
    }

    /**
     * datasetRid and endTransactionRid are safe resource identifiers, while branchId is unsafe.
     * endTransactionRid is optional, and an empty Optional is still attached as an argument.
     */
    public static ServiceException viewNotFound(
            @Safe ResourceIdentifier datasetRid,
            Optional<@Safe ResourceIdentifier> endTransactionRid,
            @Unsafe String branchId) {
        return new ServiceException(
                VIEW_NOT_FOUND,
                SafeArg.of("datasetRid", datasetRid),
                SafeArg.of("endTransactionRid", endTransactionRid),
                UnsafeArg.of("branchId", branchId));
    }

    public static ServiceException viewNotFound(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier datasetRid,
            Optional<@Safe ResourceIdentifier> endTransactionRid,
            @Unsafe String branchId) {
        return new ServiceException(
                VIEW_NOT_FOUND,
                cause,
                SafeArg.of("datasetRid", datasetRid),
                SafeArg.of("endTransactionRid", endTransactionRid),
                UnsafeArg.of("branchId", branchId));
    }

    /**
     * The Contract tells static analysis that a true first argument never returns normally, so
     * code after the call can treat the condition as false. All arguments are evaluated before the
     * call even when shouldThrow is false. Example: with size 1200 and a limit of 1000, passing
     * size > 1000 throws; with size 800 it returns with no effect.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfBatchRequestTooLarge(boolean shouldThrow, @Safe int requestSize, @Safe int maxRequestSize) {
        if (shouldThrow) {
            throw batchRequestTooLarge(requestSize, maxRequestSize);
        }
    }

    /**
     * The Unsafe annotation sits on the parameter here, not on the inner String, but the value
     * reaches the same UnsafeArg through collidingFieldSchemaNames.
     */
    @Contract("true, _ -> fail")
    public static void throwIfCollidingFieldSchemaNames(boolean shouldThrow, @Unsafe Set<Set<String>> names) {
        if (shouldThrow) {
            throw collidingFieldSchemaNames(names);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfDeletionColumnInvalidType(
            boolean shouldThrow, @Safe FoundryFieldType type, @Unsafe String column) {
        if (shouldThrow) {
            throw deletionColumnInvalidType(type, column);
        }
    }

    /**
     * When shouldThrow is true, the column and the list reach the exception unchanged through
     * deletionColumnIsPrimaryKeyColumn.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfDeletionColumnIsPrimaryKeyColumn(
            boolean shouldThrow, @Unsafe String column, @Unsafe List<String> primaryKeyColumns) {
        if (shouldThrow) {
            throw deletionColumnIsPrimaryKeyColumn(column, primaryKeyColumns);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfDeletionColumnNotPresent(boolean shouldThrow, @Unsafe String column) {
        if (shouldThrow) {
            throw deletionColumnNotPresent(column);
        }
    }

    /**
     * Delegates to the cause-free invalidArguments overload, so the thrown exception never has a
     * chained cause. The same holds for every throwIf method.
     */
    @Contract("true, _, _, _ -> fail")
    public static void throwIfInvalidArguments(
            boolean shouldThrow,
            @Safe InvalidArgumentsSubtype subtype,
            @Safe List<String> names,
            @Unsafe List<Object> name) {
        if (shouldThrow) {
            throw invalidArguments(subtype, names, name);
        }
    }

    /**
     * Both Optionals pass through unchanged, so an empty one still becomes an argument when this
     * throws.
     */
    @Contract("true, _, _, _, _ -> fail")
    public static void throwIfInvalidFieldSchema(
            boolean shouldThrow,
            @Safe InvalidFieldSchemaSubtype subtype,
            @Safe String type,
            @Safe Optional<String> invalidField,
            @Unsafe Optional<String> name) {
        if (shouldThrow) {
            throw invalidFieldSchema(subtype, type, invalidField, name);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfPrimaryKeyComponentDuplicated(
            boolean shouldThrow, @Unsafe String column, @Unsafe String normalizedColumn) {
        if (shouldThrow) {
            throw primaryKeyComponentDuplicated(column, normalizedColumn);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfPrimaryKeyComponentInvalidType(
            boolean shouldThrow, @Safe FoundryFieldType type, @Unsafe String column) {
        if (shouldThrow) {
            throw primaryKeyComponentInvalidType(type, column);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfPrimaryKeyComponentNotPresent(boolean shouldThrow, @Unsafe String column) {
        if (shouldThrow) {
            throw primaryKeyComponentNotPresent(column);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfPrimaryKeyComponentNullable(boolean shouldThrow, @Unsafe String column) {
        if (shouldThrow) {
            throw primaryKeyComponentNullable(column);
        }
    }

    /**
     * The only throwIf method with just the flag, matching the argument-free primaryKeyEmpty.
     */
    @Contract("true -> fail")
    public static void throwIfPrimaryKeyEmpty(boolean shouldThrow) {
        if (shouldThrow) {
            throw primaryKeyEmpty();
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfPrimaryKeyResolutionStrategyColumnInvalidType(
            boolean shouldThrow, @Safe FoundryFieldType type, @Unsafe String column) {
        if (shouldThrow) {
            throw primaryKeyResolutionStrategyColumnInvalidType(type, column);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfPrimaryKeyResolutionStrategyColumnIsPrimaryKeyColumn(
            boolean shouldThrow, @Unsafe String column, @Unsafe List<String> primaryKeyColumns) {
        if (shouldThrow) {
            throw primaryKeyResolutionStrategyColumnIsPrimaryKeyColumn(column, primaryKeyColumns);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfPrimaryKeyResolutionStrategyColumnNotPresent(
            boolean shouldThrow, @Unsafe String column) {
        if (shouldThrow) {
            throw primaryKeyResolutionStrategyColumnNotPresent(column);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfUnknownPrimaryKeyResolution(
            boolean shouldThrow, @Unsafe PrimaryKeyResolution primaryKeyResolution) {
        if (shouldThrow) {
            throw unknownPrimaryKeyResolution(primaryKeyResolution);
        }
    }

    /**
     * The value is forwarded under the primaryKeyResolution key, as in the factory it calls.
     */
    @Contract("true, _ -> fail")
    public static void throwIfUnknownPrimaryKeyResolutionStrategy(
            boolean shouldThrow, @Unsafe PrimaryKeyResolutionStrategy primaryKeyResolution) {
        if (shouldThrow) {
            throw unknownPrimaryKeyResolutionStrategy(primaryKeyResolution);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfUnknownSchemaEvent(boolean shouldThrow, @Safe String type) {
        if (shouldThrow) {
            throw unknownSchemaEvent(type);
        }
    }

    /**
     * The Contract lists four positions: the flag plus the three identifiers forwarded to
     * viewNotFound.
     */
    @Contract("true, _, _, _ -> fail")
    public static void throwIfViewNotFound(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid,
            @Safe Optional<ResourceIdentifier> endTransactionRid,
            @Unsafe String branchId) {
        if (shouldThrow) {
            throw viewNotFound(datasetRid, endTransactionRid, branchId);
        }
    }

    /**
     * Matches only on the error name string, not on code or status, since every error here shares
     * INVALID_ARGUMENT. A null remoteException makes Preconditions throw at once with this
     * message. Calling equals on the constant's name means a null error name gives false instead
     * of a NullPointerException. For example, a remote error named Schema:BatchRequestTooLarge
     * returns true, and Schema:ViewNotFound returns false.
     */
    public static boolean isBatchRequestTooLarge(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return BATCH_REQUEST_TOO_LARGE.name().equals(remoteException.getError().errorName());
    }

    /**
     * Returns true for any remote error with this name, whatever parameters it carries; the names
     * argument is not inspected.
     */
    public static boolean isCollidingFieldSchemaNames(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return COLLIDING_FIELD_SCHEMA_NAMES.name().equals(remoteException.getError().errorName());
    }

    public static boolean isDeletionColumnInvalidType(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return DELETION_COLUMN_INVALID_TYPE.name().equals(remoteException.getError().errorName());
    }

    public static boolean isDeletionColumnIsPrimaryKeyColumn(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // The chained layout is formatting only; this is the same name comparison as the shorter
        // matchers.
        return DELETION_COLUMN_IS_PRIMARY_KEY_COLUMN
                .name()
                .equals(remoteException.getError().errorName());
    }

    public static boolean isDeletionColumnNotPresent(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return DELETION_COLUMN_NOT_PRESENT.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidArguments(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_ARGUMENTS.name().equals(remoteException.getError().errorName());
    }

    /**
     * Checks only the top-level name, so all InvalidFieldSchemaSubtype values match alike; a
     * caller that needs the subtype has to read it from the error's parameters.
     */
    public static boolean isInvalidFieldSchema(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_FIELD_SCHEMA.name().equals(remoteException.getError().errorName());
    }

    public static boolean isPrimaryKeyComponentDuplicated(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PRIMARY_KEY_COMPONENT_DUPLICATED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isPrimaryKeyComponentInvalidType(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PRIMARY_KEY_COMPONENT_INVALID_TYPE.name().equals(remoteException.getError().errorName());
    }

    public static boolean isPrimaryKeyComponentNotPresent(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PRIMARY_KEY_COMPONENT_NOT_PRESENT.name().equals(remoteException.getError().errorName());
    }

    public static boolean isPrimaryKeyComponentNullable(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PRIMARY_KEY_COMPONENT_NULLABLE.name().equals(remoteException.getError().errorName());
    }

    /**
     * Works the same as the others even though this error carries no arguments, since only the
     * name is compared.
     */
    public static boolean isPrimaryKeyEmpty(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PRIMARY_KEY_EMPTY.name().equals(remoteException.getError().errorName());
    }

    public static boolean isPrimaryKeyResolutionStrategyColumnInvalidType(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_INVALID_TYPE
                .name()
                .equals(remoteException.getError().errorName());
    }

    public static boolean isPrimaryKeyResolutionStrategyColumnIsPrimaryKeyColumn(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_IS_PRIMARY_KEY_COLUMN
                .name()
                .equals(remoteException.getError().errorName());
    }

    public static boolean isPrimaryKeyResolutionStrategyColumnNotPresent(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PRIMARY_KEY_RESOLUTION_STRATEGY_COLUMN_NOT_PRESENT
                .name()
                .equals(remoteException.getError().errorName());
    }

    public static boolean isUnknownPrimaryKeyResolution(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UNKNOWN_PRIMARY_KEY_RESOLUTION.name().equals(remoteException.getError().errorName());
    }

    /**
     * Distinct from isUnknownPrimaryKeyResolution only by the name string, because both errors use
     * the same argument key.
     */
    public static boolean isUnknownPrimaryKeyResolutionStrategy(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UNKNOWN_PRIMARY_KEY_RESOLUTION_STRATEGY
                .name()
                .equals(remoteException.getError().errorName());
    }

    public static boolean isUnknownSchemaEvent(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UNKNOWN_SCHEMA_EVENT.name().equals(remoteException.getError().errorName());
    }

    /**
     * Detects a missing view by name alone; the dataset and transaction identifiers sent with the
     * error are not examined here.
     */
    public static boolean isViewNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return VIEW_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }
}
