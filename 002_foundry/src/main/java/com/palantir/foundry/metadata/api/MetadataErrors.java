/*
 * Declares the metadata service's named error types and, for each one, three kinds of helper.
 * Factories build a ServiceException that carries the error type and its arguments. throwIf guards
 * throw that exception when a flag is true. isX predicates recognise the same error on the
 * receiving side from a RemoteException. Server code raises errors through the factories or
 * guards, and a client that gets the failure back tests it with the predicates, which compare only
 * the error name string. The class holds nothing but immutable constants, so no state is shared
 * and the helpers can be called in any order.
 */
package com.palantir.foundry.metadata.api;

import static com.palantir.logsafe.Preconditions.checkNotNull;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.foundry.schemas.api.DatasetAndBranchId;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.ri.ResourceIdentifier;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.jetbrains.annotations.Contract;

/**
 * Static holder only: the private constructor below and the final modifier stop instantiation and
 * subclassing, so every member is reached through the class name.
 */
public final class MetadataErrors {
    /**
     * ErrorType.create pairs a Conjure error code, which sets the HTTP status family
     * (INVALID_ARGUMENT is a 400), with a namespaced name. isBranchNotFound compares against that
     * name string exactly, so renaming it stops clients from recognising errors sent by servers
     * that still use the old name.
     */
    public static final ErrorType BRANCH_NOT_FOUND = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:BranchNotFound");
    /**
     * The name differs from BRANCH_NOT_FOUND only by the plural. Because the predicates use exact
     * string equality, isBranchNotFound does not match this type, and isBranchesNotFound does not
     * match that one.
     */
    public static final ErrorType BRANCHES_NOT_FOUND = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:BranchesNotFound");
    public static final ErrorType COMPASS_DELETED_DATASET = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:CompassDeletedDataset");
    public static final ErrorType DATASET_METADATA_NAMESPACE_COUNT_EXCEEDED = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:DatasetMetadataNamespaceCountExceeded");
    public static final ErrorType DATASET_METADATA_VERSION_COUNT_EXCEEDED = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:DatasetMetadataVersionCountExceeded");
    /**
     * It is named as a not-found error but is built with INVALID_ARGUMENT, so it is sent as a 400.
     * A client cannot tell it apart from the other 400 types by status alone and must use
     * isDatasetNotFound.
     */
    public static final ErrorType DATASET_NOT_FOUND = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:DatasetNotFound");
    public static final ErrorType DATASET_VIEW_METADATA_NAMESPACE_COUNT_EXCEEDED = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:DatasetViewMetadataNamespaceCountExceeded");
    /**
     * INVALID_ARGUMENTS is the only type here whose factories also take an
     * InvalidArgumentsSubtype, which is recorded as a safe argument so log readers can tell which
     * kind of invalid input occurred.
     */
    public static final ErrorType INVALID_ARGUMENTS = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:InvalidArguments");
    public static final ErrorType LATEST_TRANSACTIONS_NOT_FOUND = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:LatestTransactionsNotFound");
    public static final ErrorType OLD_VERSION_METADATA_DENIED = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:OldVersionMetadataDenied");
    /**
     * PERMISSION_DENIED maps to a 403. Together with PERMISSION_DENIED_ON_VIEW, these are the only
     * two constants in this block that do not use INVALID_ARGUMENT or NOT_FOUND.
     */
    public static final ErrorType PERMISSION_DENIED = ErrorType.create(ErrorType.Code.PERMISSION_DENIED,
            "Metadata:PermissionDenied");
    public static final ErrorType PERMISSION_DENIED_ON_VIEW = ErrorType.create(ErrorType.Code.PERMISSION_DENIED,
            "Metadata:PermissionDeniedOnView");
    public static final ErrorType TOO_LARGE = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:TooLarge");
    /**
     * TOPIC_NOT_FOUND is the only type in this class created with ErrorType.Code.NOT_FOUND, which
     * maps to a 404. VIEW_NOT_FOUND, DATASET_NOT_FOUND and the other not-found names use
     * INVALID_ARGUMENT.
     */
    public static final ErrorType TOPIC_NOT_FOUND = ErrorType.create(ErrorType.Code.NOT_FOUND,
            "Metadata:TopicNotFound");
    public static final ErrorType TRANSACTION_METADATA_NAMESPACE_COUNT_EXCEEDED = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:TransactionMetadataNamespaceCountExceeded");
    public static final ErrorType TRANSACTION_METADATA_VERSION_COUNT_EXCEEDED = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:TransactionMetadataVersionCountExceeded");
    public static final ErrorType UNBOUNDED_METADATA_ACCESS_DENIED = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:UnboundedMetadataAccessDenied");
    public static final ErrorType UNKNOWN_COLUMN_METADATA_EVENT = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:UnknownColumnMetadataEvent");
    public static final ErrorType VIEW_NOT_FOUND = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:ViewNotFound");
    public static final ErrorType VIEWS_NOT_FOUND = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT,
            "Metadata:ViewsNotFound");

    /**
     * Never called. It exists so that no instance can be made, since everything here is static.
     */
    private MetadataErrors() {
    }

    public static ServiceException branchNotFound(
            @Safe ResourceIdentifier datasetRid,
            @Unsafe String branchId) {
        return new ServiceException(BRANCH_NOT_FOUND, SafeArg.of("datasetRid", datasetRid), UnsafeArg.of("branchId", branchId));
    }

    public static ServiceException branchNotFound(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid,
            @Unsafe String branchId) {
        return new ServiceException(BRANCH_NOT_FOUND, cause, SafeArg.of("datasetRid", datasetRid), UnsafeArg.of("branchId", branchId));
    }

    /**
     * Takes no arguments, so the resulting exception names no dataset or branch. Anyone diagnosing
     * it has only the error name and whatever the cause overload adds.
     */
    public static ServiceException branchesNotFound() {
        return new ServiceException(BRANCHES_NOT_FOUND);
    }

    public static ServiceException branchesNotFound(
            @Nullable Throwable cause) {
        return new ServiceException(BRANCHES_NOT_FOUND, cause);
    }

    /**
     * Only the dataset RID is carried, as a safe argument. The exception has the same shape as
     * datasetNotFound and differs only in its error name.
     */
    public static ServiceException compassDeletedDataset(
            @Safe ResourceIdentifier datasetRid) {
        return new ServiceException(COMPASS_DELETED_DATASET, SafeArg.of("datasetRid", datasetRid));
    }

    public static ServiceException compassDeletedDataset(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid) {
        return new ServiceException(COMPASS_DELETED_DATASET, cause, SafeArg.of("datasetRid", datasetRid));
    }

    /**
     * limit is a SafeLong, a long restricted to the range a JSON double can hold exactly
     * (magnitude at most 2^53 - 1). A limit of 2^53 therefore cannot even be built as a SafeLong,
     * so values reported here survive serialisation without rounding.
     */
    public static ServiceException datasetMetadataNamespaceCountExceeded(
            @Safe ResourceIdentifier datasetRid,
            @Safe SafeLong limit) {
        return new ServiceException(DATASET_METADATA_NAMESPACE_COUNT_EXCEEDED, SafeArg.of("datasetRid", datasetRid), SafeArg.of("limit", limit));
    }

    public static ServiceException datasetMetadataNamespaceCountExceeded(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid,
            @Safe SafeLong limit) {
        return new ServiceException(DATASET_METADATA_NAMESPACE_COUNT_EXCEEDED, cause, SafeArg.of("datasetRid", datasetRid), SafeArg.of("limit", limit));
    }

    /**
     * This has the same shape as datasetMetadataNamespaceCountExceeded. Only the error name tells
     * a version-count breach apart from a namespace-count breach, since both carry datasetRid and
     * limit.
     */
    public static ServiceException datasetMetadataVersionCountExceeded(
            @Safe ResourceIdentifier datasetRid,
            @Safe SafeLong limit) {
        return new ServiceException(DATASET_METADATA_VERSION_COUNT_EXCEEDED, SafeArg.of("datasetRid", datasetRid), SafeArg.of("limit", limit));
    }

    public static ServiceException datasetMetadataVersionCountExceeded(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid,
            @Safe SafeLong limit) {
        return new ServiceException(DATASET_METADATA_VERSION_COUNT_EXCEEDED, cause, SafeArg.of("datasetRid", datasetRid), SafeArg.of("limit", limit));
    }

    public static ServiceException datasetNotFound(
            @Safe ResourceIdentifier datasetRid) {
        return new ServiceException(DATASET_NOT_FOUND, SafeArg.of("datasetRid", datasetRid));
    }

    public static ServiceException datasetNotFound(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid) {
        return new ServiceException(DATASET_NOT_FOUND, cause, SafeArg.of("datasetRid", datasetRid));
    }

    /**
     * Of the four arguments, only branch is unsafe. Both RIDs and the SafeLong limit are safe, so
     * a log keeps the dataset, the start transaction and the limit while treating the branch name
     * as sensitive.
     */
    public static ServiceException datasetViewMetadataNamespaceCountExceeded(
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier startTransactionRid,
            @Safe SafeLong limit,
            @Unsafe String branch) {
        return new ServiceException(DATASET_VIEW_METADATA_NAMESPACE_COUNT_EXCEEDED, SafeArg.of("datasetRid", datasetRid), SafeArg.of("startTransactionRid", startTransactionRid), SafeArg.of("limit", limit), UnsafeArg.of("branch", branch));
    }

    public static ServiceException datasetViewMetadataNamespaceCountExceeded(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier startTransactionRid,
            @Safe SafeLong limit,
            @Unsafe String branch) {
        return new ServiceException(DATASET_VIEW_METADATA_NAMESPACE_COUNT_EXCEEDED, cause, SafeArg.of("datasetRid", datasetRid), SafeArg.of("startTransactionRid", startTransactionRid), SafeArg.of("limit", limit), UnsafeArg.of("branch", branch));
    }

    /**
     * The names list is safe and the values list is unsafe, so argument names can be logged while
     * their values are treated as sensitive. Nothing here checks that the two lists are the same
     * size; they are recorded as two separate arguments exactly as given.
     */
    public static ServiceException invalidArguments(
            @Safe InvalidArgumentsSubtype subtype,
            List<@Safe String> names,
            List<@Unsafe Object> values) {
        return new ServiceException(INVALID_ARGUMENTS, SafeArg.of("subtype", subtype), SafeArg.of("names", names), UnsafeArg.of("values", values));
    }

    public static ServiceException invalidArguments(
            @Nullable Throwable cause, 
            @Safe InvalidArgumentsSubtype subtype,
            List<@Safe String> names,
            List<@Unsafe Object> values) {
        return new ServiceException(INVALID_ARGUMENTS, cause, SafeArg.of("subtype", subtype), SafeArg.of("names", names), UnsafeArg.of("values", values));
    }

    public static ServiceException latestTransactionsNotFound(
            Set<@Unsafe DatasetAndBranchId> datasetRidAndBranchRid) {
        return new ServiceException(LATEST_TRANSACTIONS_NOT_FOUND, UnsafeArg.of("datasetRidAndBranchRid", datasetRidAndBranchRid));
    }

    public static ServiceException latestTransactionsNotFound(
            @Nullable Throwable cause, 
            Set<@Unsafe DatasetAndBranchId> datasetRidAndBranchRid) {
        return new ServiceException(LATEST_TRANSACTIONS_NOT_FOUND, cause, UnsafeArg.of("datasetRidAndBranchRid", datasetRidAndBranchRid));
    }

    /**
     * Carries only the dataset RID as a safe argument. The exception gives no detail about which
     * version was refused.
     */
    public static ServiceException oldVersionMetadataDenied(
            @Safe ResourceIdentifier datasetRid) {
        return new ServiceException(OLD_VERSION_METADATA_DENIED, SafeArg.of("datasetRid", datasetRid));
    }

    public static ServiceException oldVersionMetadataDenied(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid) {
        return new ServiceException(OLD_VERSION_METADATA_DENIED, cause, SafeArg.of("datasetRid", datasetRid));
    }

    /**
     * Every argument here is safe, including the context map, so logsafe-aware logging may record
     * the full permission string, the resource set and the map of related resources. Callers must
     * only pass values that are fine to log.
     */
    public static ServiceException permissionDenied(
            @Safe String permission,
            Set<@Safe ResourceIdentifier> resources,
            @Safe Map<ResourceIdentifier, Set<ResourceIdentifier>> context) {
        return new ServiceException(PERMISSION_DENIED, SafeArg.of("permission", permission), SafeArg.of("resources", resources), SafeArg.of("context", context));
    }

    public static ServiceException permissionDenied(
            @Nullable Throwable cause, 
            @Safe String permission,
            Set<@Safe ResourceIdentifier> resources,
            @Safe Map<ResourceIdentifier, Set<ResourceIdentifier>> context) {
        return new ServiceException(PERMISSION_DENIED, cause, SafeArg.of("permission", permission), SafeArg.of("resources", resources), SafeArg.of("context", context));
    }

    /**
     * branchIds holds an Optional per entry and is unsafe. Empty Optionals stay in the list as
     * they are, so all three lists are recorded at whatever length the caller supplies.
     */
    public static ServiceException permissionDeniedOnView(
            List<@Safe ResourceIdentifier> datasetRids,
            List<@Safe ResourceIdentifier> endTransactionRids,
            List<Optional<@Unsafe String>> branchIds) {
        return new ServiceException(PERMISSION_DENIED_ON_VIEW, SafeArg.of("datasetRids", datasetRids), SafeArg.of("endTransactionRids", endTransactionRids), UnsafeArg.of("branchIds", branchIds));
    }

    public static ServiceException permissionDeniedOnView(
            @Nullable Throwable cause, 
            List<@Safe ResourceIdentifier> datasetRids,
            List<@Safe ResourceIdentifier> endTransactionRids,
            List<Optional<@Unsafe String>> branchIds) {
        return new ServiceException(PERMISSION_DENIED_ON_VIEW, cause, SafeArg.of("datasetRids", datasetRids), SafeArg.of("endTransactionRids", endTransactionRids), UnsafeArg.of("branchIds", branchIds));
    }

    /**
     * Both sizes are SafeLong and safe. The truncated string is an UnsafeArg, so any content it
     * holds is treated as sensitive, while the two size figures remain loggable.
     */
    public static ServiceException tooLarge(
            @Safe SafeLong estimatedSize,
            @Safe SafeLong allowedSize,
            @Unsafe String truncated) {
        return new ServiceException(TOO_LARGE, SafeArg.of("estimatedSize", estimatedSize), SafeArg.of("allowedSize", allowedSize), UnsafeArg.of("truncated", truncated));
    }

    public static ServiceException tooLarge(
            @Nullable Throwable cause, 
            @Safe SafeLong estimatedSize,
            @Safe SafeLong allowedSize,
            @Unsafe String truncated) {
        return new ServiceException(TOO_LARGE, cause, SafeArg.of("estimatedSize", estimatedSize), SafeArg.of("allowedSize", allowedSize), UnsafeArg.of("truncated", truncated));
    }

    /**
     * This builds the only exception in this class whose type carries the NOT_FOUND code, so
     * clients receive it with a 404 status.
     */
    public static ServiceException topicNotFound(
            @Safe ResourceIdentifier topic) {
        return new ServiceException(TOPIC_NOT_FOUND, SafeArg.of("topic", topic));
    }

    public static ServiceException topicNotFound(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier topic) {
        return new ServiceException(TOPIC_NOT_FOUND, cause, SafeArg.of("topic", topic));
    }

    /**
     * Compared with the dataset-level count errors, this adds the transaction RID. All three
     * arguments are safe.
     */
    public static ServiceException transactionMetadataNamespaceCountExceeded(
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid,
            @Safe SafeLong limit) {
        return new ServiceException(TRANSACTION_METADATA_NAMESPACE_COUNT_EXCEEDED, SafeArg.of("datasetRid", datasetRid), SafeArg.of("transactionRid", transactionRid), SafeArg.of("limit", limit));
    }

    public static ServiceException transactionMetadataNamespaceCountExceeded(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid,
            @Safe SafeLong limit) {
        return new ServiceException(TRANSACTION_METADATA_NAMESPACE_COUNT_EXCEEDED, cause, SafeArg.of("datasetRid", datasetRid), SafeArg.of("transactionRid", transactionRid), SafeArg.of("limit", limit));
    }

    /**
     * Same arguments as transactionMetadataNamespaceCountExceeded; only the error type differs, so
     * the isX predicates are the way to tell the two apart.
     */
    public static ServiceException transactionMetadataVersionCountExceeded(
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid,
            @Safe SafeLong limit) {
        return new ServiceException(TRANSACTION_METADATA_VERSION_COUNT_EXCEEDED, SafeArg.of("datasetRid", datasetRid), SafeArg.of("transactionRid", transactionRid), SafeArg.of("limit", limit));
    }

    public static ServiceException transactionMetadataVersionCountExceeded(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid,
            @Safe SafeLong limit) {
        return new ServiceException(TRANSACTION_METADATA_VERSION_COUNT_EXCEEDED, cause, SafeArg.of("datasetRid", datasetRid), SafeArg.of("transactionRid", transactionRid), SafeArg.of("limit", limit));
    }

    /**
     * Carries only the dataset RID. The exception records nothing about the request that was
     * refused.
     */
    public static ServiceException unboundedMetadataAccessDenied(
            @Safe ResourceIdentifier datasetRid) {
        return new ServiceException(UNBOUNDED_METADATA_ACCESS_DENIED, SafeArg.of("datasetRid", datasetRid));
    }

    public static ServiceException unboundedMetadataAccessDenied(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid) {
        return new ServiceException(UNBOUNDED_METADATA_ACCESS_DENIED, cause, SafeArg.of("datasetRid", datasetRid));
    }

    /**
     * type is recorded as a safe argument verbatim. Whatever event-type string the caller passes
     * will be loggable, so it should come from a known set rather than from raw user input.
     */
    public static ServiceException unknownColumnMetadataEvent(
            @Safe String type) {
        return new ServiceException(UNKNOWN_COLUMN_METADATA_EVENT, SafeArg.of("type", type));
    }

    public static ServiceException unknownColumnMetadataEvent(
            @Nullable Throwable cause, 
            @Safe String type) {
        return new ServiceException(UNKNOWN_COLUMN_METADATA_EVENT, cause, SafeArg.of("type", type));
    }

    /**
     * Carries two safe RIDs that identify one view: a dataset and a transaction. Compare the
     * plural viewsNotFound, which takes parallel lists.
     */
    public static ServiceException viewNotFound(
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid) {
        return new ServiceException(VIEW_NOT_FOUND, SafeArg.of("datasetRid", datasetRid), SafeArg.of("transactionRid", transactionRid));
    }

    public static ServiceException viewNotFound(
            @Nullable Throwable cause, 
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid) {
        return new ServiceException(VIEW_NOT_FOUND, cause, SafeArg.of("datasetRid", datasetRid), SafeArg.of("transactionRid", transactionRid));
    }

    /**
     * Here the end transaction RIDs are the optional entries and the branch IDs are plain unsafe
     * strings, the reverse of permissionDeniedOnView. Callers must supply the lists in this exact
     * order and with these types.
     */
    public static ServiceException viewsNotFound(
            List<@Safe ResourceIdentifier> datasetRids,
            List<Optional<@Safe ResourceIdentifier>> endTransactionRids,
            List<@Unsafe String> branchIds) {
        return new ServiceException(VIEWS_NOT_FOUND, SafeArg.of("datasetRids", datasetRids), SafeArg.of("endTransactionRids", endTransactionRids), UnsafeArg.of("branchIds", branchIds));
    }

    public static ServiceException viewsNotFound(
            @Nullable Throwable cause, 
            List<@Safe ResourceIdentifier> datasetRids,
            List<Optional<@Safe ResourceIdentifier>> endTransactionRids,
            List<@Unsafe String> branchIds) {
        return new ServiceException(VIEWS_NOT_FOUND, cause, SafeArg.of("datasetRids", datasetRids), SafeArg.of("endTransactionRids", endTransactionRids), UnsafeArg.of("branchIds", branchIds));
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfBranchNotFound(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid,
            @Unsafe String branchId) {
        // The guards always use the factory overload without a cause, so an exception thrown this
        // way has no cause in its chain. Call the cause overload directly when one is needed.
        if (shouldThrow) {
            throw MetadataErrors.branchNotFound(datasetRid, branchId);
        }
    }

    /**
     * The contract lists only the flag because the guard takes no other argument. A true value
     * throws branchesNotFound() with no arguments attached.
     */
    @Contract("true -> fail")
    public static void throwIfBranchesNotFound(
            boolean shouldThrow) {
        if (shouldThrow) {
            throw MetadataErrors.branchesNotFound();
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfCompassDeletedDataset(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid) {
        if (shouldThrow) {
            throw MetadataErrors.compassDeletedDataset(datasetRid);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfDatasetMetadataNamespaceCountExceeded(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid,
            @Safe SafeLong limit) {
        if (shouldThrow) {
            throw MetadataErrors.datasetMetadataNamespaceCountExceeded(datasetRid, limit);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfDatasetMetadataVersionCountExceeded(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid,
            @Safe SafeLong limit) {
        if (shouldThrow) {
            throw MetadataErrors.datasetMetadataVersionCountExceeded(datasetRid, limit);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfDatasetNotFound(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid) {
        if (shouldThrow) {
            throw MetadataErrors.datasetNotFound(datasetRid);
        }
    }

    /**
     * The contract's five slots match the flag plus four forwarded arguments. When the argument
     * list changes, the contract string must change with it, or the analyser will read the
     * annotation against the wrong parameters.
     */
    @Contract("true, _, _, _, _ -> fail")
    public static void throwIfDatasetViewMetadataNamespaceCountExceeded(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier startTransactionRid,
            @Safe SafeLong limit,
            @Unsafe String branch) {
        if (shouldThrow) {
            throw MetadataErrors.datasetViewMetadataNamespaceCountExceeded(datasetRid, startTransactionRid, limit, branch);
        }
    }

    @Contract("true, _, _, _ -> fail")
    public static void throwIfInvalidArguments(
            boolean shouldThrow,
            @Safe InvalidArgumentsSubtype subtype,
            @Safe List<String> names,
            @Unsafe List<Object> values) {
        if (shouldThrow) {
            throw MetadataErrors.invalidArguments(subtype, names, values);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfLatestTransactionsNotFound(
            boolean shouldThrow,
            @Unsafe Set<DatasetAndBranchId> datasetRidAndBranchRid) {
        if (shouldThrow) {
            throw MetadataErrors.latestTransactionsNotFound(datasetRidAndBranchRid);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfOldVersionMetadataDenied(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid) {
        if (shouldThrow) {
            throw MetadataErrors.oldVersionMetadataDenied(datasetRid);
        }
    }

    @Contract("true, _, _, _ -> fail")
    public static void throwIfPermissionDenied(
            boolean shouldThrow,
            @Safe String permission,
            @Safe Set<ResourceIdentifier> resources,
            @Safe Map<ResourceIdentifier, Set<ResourceIdentifier>> context) {
        if (shouldThrow) {
            throw MetadataErrors.permissionDenied(permission, resources, context);
        }
    }

    /**
     * Forwards its three lists straight to permissionDeniedOnView, keeping their order. Datasets
     * and end transactions are recorded as safe and branch IDs as unsafe.
     */
    @Contract("true, _, _, _ -> fail")
    public static void throwIfPermissionDeniedOnView(
            boolean shouldThrow,
            @Safe List<ResourceIdentifier> datasetRids,
            @Safe List<ResourceIdentifier> endTransactionRids,
            @Unsafe List<Optional<String>> branchIds) {
        if (shouldThrow) {
            throw MetadataErrors.permissionDeniedOnView(datasetRids, endTransactionRids, branchIds);
        }
    }

    /**
     * A true flag throws tooLarge with both SafeLong sizes. Callers compute the flag themselves,
     * for example estimatedSize greater than allowedSize; the guard never compares the sizes.
     */
    @Contract("true, _, _, _ -> fail")
    public static void throwIfTooLarge(
            boolean shouldThrow,
            @Safe SafeLong estimatedSize,
            @Safe SafeLong allowedSize,
            @Unsafe String truncated) {
        if (shouldThrow) {
            throw MetadataErrors.tooLarge(estimatedSize, allowedSize, truncated);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfTopicNotFound(
            boolean shouldThrow,
            @Safe ResourceIdentifier topic) {
        if (shouldThrow) {
            throw MetadataErrors.topicNotFound(topic);
        }
    }

    /**
     * Passes datasetRid, transactionRid and limit on in the same order the factory declares them.
     * Swapping the two RIDs at a call site compiles, because both are ResourceIdentifier.
     */
    @Contract("true, _, _, _ -> fail")
    public static void throwIfTransactionMetadataNamespaceCountExceeded(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid,
            @Safe SafeLong limit) {
        if (shouldThrow) {
            throw MetadataErrors.transactionMetadataNamespaceCountExceeded(datasetRid, transactionRid, limit);
        }
    }

    @Contract("true, _, _, _ -> fail")
    public static void throwIfTransactionMetadataVersionCountExceeded(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid,
            @Safe SafeLong limit) {
        if (shouldThrow) {
            throw MetadataErrors.transactionMetadataVersionCountExceeded(datasetRid, transactionRid, limit);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfUnboundedMetadataAccessDenied(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid) {
        if (shouldThrow) {
            throw MetadataErrors.unboundedMetadataAccessDenied(datasetRid);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfUnknownColumnMetadataEvent(
            boolean shouldThrow,
            @Safe String type) {
        if (shouldThrow) {
            throw MetadataErrors.unknownColumnMetadataEvent(type);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfViewNotFound(
            boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid) {
        if (shouldThrow) {
            throw MetadataErrors.viewNotFound(datasetRid, transactionRid);
        }
    }

    /**
     * This is the last guard. Like the others, it throws only the no-cause variant and returns
     * normally when shouldThrow is false.
     */
    @Contract("true, _, _, _ -> fail")
    public static void throwIfViewsNotFound(
            boolean shouldThrow,
            @Safe List<ResourceIdentifier> datasetRids,
            @Safe List<Optional<ResourceIdentifier>> endTransactionRids,
            @Unsafe List<String> branchIds) {
        if (shouldThrow) {
            throw MetadataErrors.viewsNotFound(datasetRids, endTransactionRids, branchIds);
        }
    }

    /**
     * checkNotNull rejects a null remoteException by throwing, so a predicate never just returns
     * false for null. The constant's name is placed first in the equals call, so a missing
     * errorName returns false instead of failing. Only the name is compared, not the error code:
     * any remote error named "Metadata:BranchNotFound" matches, whatever its status.
     */
    public static boolean isBranchNotFound(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return BRANCH_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    /**
     * Exact string equality means this matches only the plural name and never a single
     * BranchNotFound error.
     */
    public static boolean isBranchesNotFound(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return BRANCHES_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    public static boolean isCompassDeletedDataset(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return COMPASS_DELETED_DATASET.name().equals(remoteException.getError().errorName());
    }

    public static boolean isDatasetMetadataNamespaceCountExceeded(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return DATASET_METADATA_NAMESPACE_COUNT_EXCEEDED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isDatasetMetadataVersionCountExceeded(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return DATASET_METADATA_VERSION_COUNT_EXCEEDED.name().equals(remoteException.getError().errorName());
    }

    /**
     * True only when the remote error name is exactly DatasetNotFound in the Metadata namespace. A
     * CompassDeletedDataset error, which also concerns a missing dataset, gives false here.
     */
    public static boolean isDatasetNotFound(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return DATASET_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    public static boolean isDatasetViewMetadataNamespaceCountExceeded(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return DATASET_VIEW_METADATA_NAMESPACE_COUNT_EXCEEDED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidArguments(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_ARGUMENTS.name().equals(remoteException.getError().errorName());
    }

    public static boolean isLatestTransactionsNotFound(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return LATEST_TRANSACTIONS_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    public static boolean isOldVersionMetadataDenied(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return OLD_VERSION_METADATA_DENIED.name().equals(remoteException.getError().errorName());
    }

    /**
     * Matches on the name alone. A client checking for any permission failure must also call
     * isPermissionDeniedOnView, because the two types have different names even though both use
     * the PERMISSION_DENIED code.
     */
    public static boolean isPermissionDenied(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return PERMISSION_DENIED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isPermissionDeniedOnView(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return PERMISSION_DENIED_ON_VIEW.name().equals(remoteException.getError().errorName());
    }

    /**
     * Reads the error name from the RemoteException's SerializableError. The size arguments are
     * not checked, so the result depends only on the name.
     */
    public static boolean isTooLarge(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return TOO_LARGE.name().equals(remoteException.getError().errorName());
    }

    /**
     * TopicNotFound is the one type here sent with a 404, but this predicate still tests only the
     * name, so a 404 of any other kind returns false.
     */
    public static boolean isTopicNotFound(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return TOPIC_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    public static boolean isTransactionMetadataNamespaceCountExceeded(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return TRANSACTION_METADATA_NAMESPACE_COUNT_EXCEEDED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isTransactionMetadataVersionCountExceeded(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return TRANSACTION_METADATA_VERSION_COUNT_EXCEEDED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isUnboundedMetadataAccessDenied(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return UNBOUNDED_METADATA_ACCESS_DENIED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isUnknownColumnMetadataEvent(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return UNKNOWN_COLUMN_METADATA_EVENT.name().equals(remoteException.getError().errorName());
    }

    /**
     * Matches the single-view error only. A failure from viewsNotFound has a different name and
     * returns false here.
     */
    public static boolean isViewNotFound(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return VIEW_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    /**
     * This is the last predicate. Like every other one, it needs a non-null RemoteException and
     * checks nothing but the error name string.
     */
    public static boolean isViewsNotFound(RemoteException remoteException) {
        checkNotNull(remoteException, "remote exception must not be null");
        return VIEWS_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }
}
