/*
 * Defines the error catalogue for a migration service. Each constant pairs a Conjure error code
 * with a namespaced name, and three families of static helpers build on those constants. Factory
 * methods wrap a constant and its parameters in a ServiceException for the server to throw, and
 * each has an overload that also records a cause. The throwIf methods call those factories only
 * when a flag is true. The is predicates let a client recognise a RemoteException by comparing its
 * error name with a constant's name. The class holds only final constants and stateless static
 * methods, so no call order is required.
 */
package com.palantir.foundry.templates.api;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.UnsafeArg;

import javax.annotation.Nullable;

import org.jetbrains.annotations.Contract;

@SuppressWarnings({
    "checkstyle:Indentation",
    "checkstyle:LineLength"
})
public final class TemplatesEntityMigrationErrors {
    // Has no callers here, so the class cannot be instantiated; everything is reached statically.
    private TemplatesEntityMigrationErrors() { }

    // The Code sets the category a client sees (NOT_FOUND maps to HTTP 404 in Conjure). The name
    // string is the identity the is predicates compare, so editing it changes which remote errors
    // those predicates recognise.
    public static final ErrorType ACTION_TYPE_NOT_FOUND_EXCEPTION = ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesEntityMigration:ActionTypeNotFoundException");

    // Uses CONFLICT (409), which UNEXPECTED_ONTOLOGY_RID_MAPPING_EXCEPTION also uses. A client
    // must call isExceededConcurrencyLimit to tell this error from that one, because the status
    // alone does not separate them.
    public static final ErrorType EXCEEDED_CONCURRENCY_LIMIT = ErrorType.create(ErrorType.Code.CONFLICT, "TemplatesEntityMigration:ExceededConcurrencyLimit");

    // Three constants share PERMISSION_DENIED (403). Only the name separates a general denial from
    // the two bulk-operation denials that follow.
    public static final ErrorType INSUFFICIENT_PERMISSIONS_EXCEPTION = ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesEntityMigration:InsufficientPermissionsException");

    public static final ErrorType INSUFFICIENT_PERMISSIONS_TO_BULK_UPDATE_ONTOLOGY_INPUT = ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesEntityMigration:InsufficientPermissionsToBulkUpdateOntologyInput");

    public static final ErrorType INSUFFICIENT_PERMISSIONS_TO_GET_ALL_DEPLOYED_TEMPLATE_INSTANCES = ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesEntityMigration:InsufficientPermissionsToGetAllDeployedTemplateInstances");

    // INVALID_ARGUMENT (400) is shared with MATCHING_ONTOLOGY_RIDS_EXCEPTION, and both factories
    // carry ontology rids as safe parameters.
    public static final ErrorType INVALID_ONTOLOGY_MOVE_EXCEPTION = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "TemplatesEntityMigration:InvalidOntologyMoveException");

    public static final ErrorType LINK_TYPE_NOT_FOUND_EXCEPTION = ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesEntityMigration:LinkTypeNotFoundException");

    public static final ErrorType MATCHING_ONTOLOGY_RIDS_EXCEPTION = ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "TemplatesEntityMigration:MatchingOntologyRidsException");

    // Nine of the sixteen constants use NOT_FOUND, so callers that branch only on the code treat
    // all of them alike.
    public static final ErrorType MISSING_ARTIFACT_MAPPING_EXCEPTION = ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesEntityMigration:MissingArtifactMappingException");

    public static final ErrorType MISSING_ONTOLOGY_RID_MAPPING_EXCEPTION = ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesEntityMigration:MissingOntologyRidMappingException");

    public static final ErrorType OBJECT_RELATIONS_NOT_FOUND_EXCEPTION = ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesEntityMigration:ObjectRelationsNotFoundException");

    public static final ErrorType OBJECT_TYPE_NOT_FOUND_EXCEPTION = ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesEntityMigration:ObjectTypeNotFoundException");

    public static final ErrorType RESOURCE_HAS_NO_ARTIFACT_MAPPING_EXCEPTION = ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesEntityMigration:ResourceHasNoArtifactMappingException");

    public static final ErrorType RULE_SET_NOT_FOUND_EXCEPTION = ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesEntityMigration:RuleSetNotFoundException");

    public static final ErrorType UNEXPECTED_ONTOLOGY_RID_MAPPING_EXCEPTION = ErrorType.create(ErrorType.Code.CONFLICT, "TemplatesEntityMigration:UnexpectedOntologyRidMappingException");

    // Reported with NOT_FOUND, so at the status level it groups with the missing-resource errors;
    // isUnknownRequestTypeException is the way to single it out.
    public static final ErrorType UNKNOWN_REQUEST_TYPE_EXCEPTION = ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesEntityMigration:UnknownRequestTypeException");

    // Each factory comes as a pair. The plain overload builds the exception from its constant and
    // parameters, and the second overload also attaches a Throwable cause, which @Nullable allows
    // to be null.
    public static ServiceException actionTypeNotFoundException(
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        // SafeArg marks rid as loggable under logsafe conventions. "rid" is the key under which
        // the parameter is stored with the exception.
        return new ServiceException(ACTION_TYPE_NOT_FOUND_EXCEPTION, SafeArg.of("rid", rid));
    }

    public static ServiceException actionTypeNotFoundException(
            @Nullable Throwable cause,
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        // Same type and parameter as the plain overload, so the is predicates match both forms in
        // the same way.
        return new ServiceException(ACTION_TYPE_NOT_FOUND_EXCEPTION, cause, SafeArg.of("rid", rid));
    }

    // limit is a primitive int, so it can never be null. For example, exceededConcurrencyLimit(10)
    // yields an exception whose safe parameter limit is 10.
    public static ServiceException exceededConcurrencyLimit(@Safe int limit) {
        return new ServiceException(EXCEEDED_CONCURRENCY_LIMIT, SafeArg.of("limit", limit));
    }

    public static ServiceException exceededConcurrencyLimit(
            @Nullable Throwable cause,
            @Safe int limit) {
        return new ServiceException(EXCEEDED_CONCURRENCY_LIMIT, cause, SafeArg.of("limit", limit));
    }

    public static ServiceException insufficientPermissionsException(
            @Safe com.palantir.ri.ResourceIdentifier rid,
            @Safe String operation) {
        // Parameters are attached in the order rid, then operation. Both are safe, so the
        // operation text is treated as loggable as well.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_EXCEPTION, SafeArg.of("rid", rid), SafeArg.of("operation", operation));
    }

    public static ServiceException insufficientPermissionsException(
            @Nullable Throwable cause,
            @Safe com.palantir.ri.ResourceIdentifier rid,
            @Safe String operation) {
        return new ServiceException(INSUFFICIENT_PERMISSIONS_EXCEPTION, cause, SafeArg.of("rid", rid), SafeArg.of("operation", operation));
    }

    // Carries no parameters, only its error type, so the exception records nothing about the
    // target of the update.
    public static ServiceException insufficientPermissionsToBulkUpdateOntologyInput() {
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_BULK_UPDATE_ONTOLOGY_INPUT);
    }

    public static ServiceException insufficientPermissionsToBulkUpdateOntologyInput(
            @Nullable Throwable cause) {
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_BULK_UPDATE_ONTOLOGY_INPUT, cause);
    }

    public static ServiceException insufficientPermissionsToGetAllDeployedTemplateInstances() {
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_GET_ALL_DEPLOYED_TEMPLATE_INSTANCES);
    }

    public static ServiceException insufficientPermissionsToGetAllDeployedTemplateInstances(
            @Nullable Throwable cause) {
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_GET_ALL_DEPLOYED_TEMPLATE_INSTANCES, cause);
    }

    // Three safe parameters are attached. message is free text marked @Safe, so whatever a caller
    // passes is treated as loggable.
    public static ServiceException invalidOntologyMoveException(
            @Safe OntologyRid sourceOntologyRid,
            @Safe OntologyRid targetOntologyRid,
            @Safe String message) {
        return new ServiceException(INVALID_ONTOLOGY_MOVE_EXCEPTION, SafeArg.of("sourceOntologyRid", sourceOntologyRid), SafeArg.of("targetOntologyRid", targetOntologyRid), SafeArg.of("message", message));
    }

    public static ServiceException invalidOntologyMoveException(
            @Nullable Throwable cause,
            @Safe OntologyRid sourceOntologyRid,
            @Safe OntologyRid targetOntologyRid,
            @Safe String message) {
        return new ServiceException(INVALID_ONTOLOGY_MOVE_EXCEPTION, cause, SafeArg.of("sourceOntologyRid", sourceOntologyRid), SafeArg.of("targetOntologyRid", targetOntologyRid), SafeArg.of("message", message));
    }

    public static ServiceException linkTypeNotFoundException(
            @Unsafe com.palantir.ri.ResourceIdentifier rid) {
        // Unlike the rid in actionTypeNotFoundException, this rid is wrapped in UnsafeArg. The
        // same ResourceIdentifier type is therefore handled as unsafe or safe depending on which
        // factory builds the exception.
        return new ServiceException(LINK_TYPE_NOT_FOUND_EXCEPTION, UnsafeArg.of("rid", rid));
    }

    public static ServiceException linkTypeNotFoundException(
            @Nullable Throwable cause,
            @Unsafe com.palantir.ri.ResourceIdentifier rid) {
        return new ServiceException(LINK_TYPE_NOT_FOUND_EXCEPTION, cause, UnsafeArg.of("rid", rid));
    }

    public static ServiceException matchingOntologyRidsException(@Safe OntologyRid ontologyRid) {
        // A single safe ontology rid is attached under the key "ontologyRid".
        return new ServiceException(MATCHING_ONTOLOGY_RIDS_EXCEPTION, SafeArg.of("ontologyRid", ontologyRid));
    }

    public static ServiceException matchingOntologyRidsException(
            @Nullable Throwable cause,
            @Safe OntologyRid ontologyRid) {
        return new ServiceException(MATCHING_ONTOLOGY_RIDS_EXCEPTION, cause, SafeArg.of("ontologyRid", ontologyRid));
    }

    public static ServiceException missingArtifactMappingException(
            @Safe TemplateInstanceRid templateInstanceRid,
            @Unsafe ArtifactRid artifactRid) {
        // Safety is mixed within one exception: templateInstanceRid is safe, while artifactRid is
        // unsafe and is kept out of safe logging.
        return new ServiceException(MISSING_ARTIFACT_MAPPING_EXCEPTION, SafeArg.of("templateInstanceRid", templateInstanceRid), UnsafeArg.of("artifactRid", artifactRid));
    }

    public static ServiceException missingArtifactMappingException(
            @Nullable Throwable cause,
            @Safe TemplateInstanceRid templateInstanceRid,
            @Unsafe ArtifactRid artifactRid) {
        return new ServiceException(MISSING_ARTIFACT_MAPPING_EXCEPTION, cause, SafeArg.of("templateInstanceRid", templateInstanceRid), UnsafeArg.of("artifactRid", artifactRid));
    }

    // Carries no parameters, like the two permission factories above, so callers can add no detail
    // about which mapping was absent.
    public static ServiceException missingOntologyRidMappingException() {
        return new ServiceException(MISSING_ONTOLOGY_RID_MAPPING_EXCEPTION);
    }

    public static ServiceException missingOntologyRidMappingException(
            @Nullable Throwable cause) {
        return new ServiceException(MISSING_ONTOLOGY_RID_MAPPING_EXCEPTION, cause);
    }

    public static ServiceException objectRelationsNotFoundException(
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        return new ServiceException(OBJECT_RELATIONS_NOT_FOUND_EXCEPTION, SafeArg.of("rid", rid));
    }

    public static ServiceException objectRelationsNotFoundException(
            @Nullable Throwable cause,
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        return new ServiceException(OBJECT_RELATIONS_NOT_FOUND_EXCEPTION, cause, SafeArg.of("rid", rid));
    }

    public static ServiceException objectTypeNotFoundException(
            @Unsafe com.palantir.ri.ResourceIdentifier rid) {
        // Treats rid as unsafe, as linkTypeNotFoundException does, unlike the other not-found
        // factories that take a ResourceIdentifier.
        return new ServiceException(OBJECT_TYPE_NOT_FOUND_EXCEPTION, UnsafeArg.of("rid", rid));
    }

    public static ServiceException objectTypeNotFoundException(
            @Nullable Throwable cause,
            @Unsafe com.palantir.ri.ResourceIdentifier rid) {
        return new ServiceException(OBJECT_TYPE_NOT_FOUND_EXCEPTION, cause, UnsafeArg.of("rid", rid));
    }

    public static ServiceException resourceHasNoArtifactMappingException(
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        // The rid is safe here, as in ruleSetNotFoundException and
        // objectRelationsNotFoundException.
        return new ServiceException(RESOURCE_HAS_NO_ARTIFACT_MAPPING_EXCEPTION, SafeArg.of("rid", rid));
    }

    public static ServiceException resourceHasNoArtifactMappingException(
            @Nullable Throwable cause,
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        return new ServiceException(RESOURCE_HAS_NO_ARTIFACT_MAPPING_EXCEPTION, cause, SafeArg.of("rid", rid));
    }

    public static ServiceException ruleSetNotFoundException(@Safe com.palantir.ri.ResourceIdentifier rid) {
        return new ServiceException(RULE_SET_NOT_FOUND_EXCEPTION, SafeArg.of("rid", rid));
    }

    public static ServiceException ruleSetNotFoundException(
            @Nullable Throwable cause,
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        return new ServiceException(RULE_SET_NOT_FOUND_EXCEPTION, cause, SafeArg.of("rid", rid));
    }

    public static ServiceException unexpectedOntologyRidMappingException(java.util.Set<@Unsafe ArtifactRid> rid) {
        // The whole Set becomes one parameter named "rid" in a single UnsafeArg. An empty set is
        // not rejected here and is attached as it is.
        return new ServiceException(UNEXPECTED_ONTOLOGY_RID_MAPPING_EXCEPTION, UnsafeArg.of("rid", rid));
    }

    public static ServiceException unexpectedOntologyRidMappingException(
            @Nullable Throwable cause,
            java.util.Set<@Unsafe ArtifactRid> rid) {
        return new ServiceException(UNEXPECTED_ONTOLOGY_RID_MAPPING_EXCEPTION, cause, UnsafeArg.of("rid", rid));
    }

    public static ServiceException unknownRequestTypeException(@Unsafe String unknownRequestType) {
        // The unrecognised request type text is attached as unsafe; this method does not check it
        // for null or empty.
        return new ServiceException(UNKNOWN_REQUEST_TYPE_EXCEPTION, UnsafeArg.of("unknownRequestType", unknownRequestType));
    }

    public static ServiceException unknownRequestTypeException(
            @Nullable Throwable cause,
            @Unsafe String unknownRequestType) {
        return new ServiceException(UNKNOWN_REQUEST_TYPE_EXCEPTION, cause, UnsafeArg.of("unknownRequestType", unknownRequestType));
    }

    // The Contract tells analysers that a true first argument means the method never returns
    // normally. Code after throwIfActionTypeNotFoundException(x == null, rid) may then treat x as
    // non-null. Each underscore stands for one remaining parameter.
    @Contract("true, _ -> fail")
    public static void throwIfActionTypeNotFoundException(
            boolean shouldThrow,
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        // The exception is built only inside the branch, so a false flag returns at once without
        // allocating anything.
        if (shouldThrow) {
            throw actionTypeNotFoundException(rid);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfExceededConcurrencyLimit(
            boolean shouldThrow,
            @Safe int limit) {
        if (shouldThrow) {
            // Example: throwIfExceededConcurrencyLimit(running >= 5, 5) with running = 5 throws an
            // exception with limit 5; with running = 4 it returns normally.
            throw exceededConcurrencyLimit(limit);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfInsufficientPermissionsException(
            boolean shouldThrow,
            @Safe com.palantir.ri.ResourceIdentifier rid,
            @Safe String operation) {
        if (shouldThrow) {
            throw insufficientPermissionsException(rid, operation);
        }
    }

    // The contract has no underscores because the method takes only the flag.
    @Contract("true -> fail")
    public static void throwIfInsufficientPermissionsToBulkUpdateOntologyInput(
            boolean shouldThrow) {
        if (shouldThrow) {
            throw insufficientPermissionsToBulkUpdateOntologyInput();
        }
    }

    @Contract("true -> fail")
    public static void throwIfInsufficientPermissionsToGetAllDeployedTemplateInstances(
            boolean shouldThrow) {
        if (shouldThrow) {
            throw insufficientPermissionsToGetAllDeployedTemplateInstances();
        }
    }

    // The four contract slots match the flag and the three move parameters, which are forwarded in
    // the factory's order.
    @Contract("true, _, _, _ -> fail")
    public static void throwIfInvalidOntologyMoveException(
            boolean shouldThrow,
            @Safe OntologyRid sourceOntologyRid,
            @Safe OntologyRid targetOntologyRid,
            @Safe String message) {
        if (shouldThrow) {
            throw invalidOntologyMoveException(sourceOntologyRid, targetOntologyRid, message);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfLinkTypeNotFoundException(
            boolean shouldThrow,
            @Unsafe com.palantir.ri.ResourceIdentifier rid) {
        if (shouldThrow) {
            throw linkTypeNotFoundException(rid);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfMatchingOntologyRidsException(
            boolean shouldThrow,
            @Safe OntologyRid ontologyRid) {
        if (shouldThrow) {
            throw matchingOntologyRidsException(ontologyRid);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfMissingArtifactMappingException(
            boolean shouldThrow,
            @Safe TemplateInstanceRid templateInstanceRid,
            @Unsafe ArtifactRid artifactRid) {
        if (shouldThrow) {
            // Passes both rids through, so the safe and unsafe split from the factory applies to
            // the thrown exception too.
            throw missingArtifactMappingException(templateInstanceRid, artifactRid);
        }
    }

    @Contract("true -> fail")
    public static void throwIfMissingOntologyRidMappingException(
            boolean shouldThrow) {
        if (shouldThrow) {
            // Throws the parameterless form, so a caller who wants a cause attached must call the
            // factory overload directly and throw it.
            throw missingOntologyRidMappingException();
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfObjectRelationsNotFoundException(
            boolean shouldThrow,
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        if (shouldThrow) {
            throw objectRelationsNotFoundException(rid);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfObjectTypeNotFoundException(
            boolean shouldThrow,
            @Unsafe com.palantir.ri.ResourceIdentifier rid) {
        if (shouldThrow) {
            throw objectTypeNotFoundException(rid);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfResourceHasNoArtifactMappingException(
            boolean shouldThrow,
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        if (shouldThrow) {
            throw resourceHasNoArtifactMappingException(rid);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfRuleSetNotFoundException(
            boolean shouldThrow,
            @Safe com.palantir.ri.ResourceIdentifier rid) {
        if (shouldThrow) {
            throw ruleSetNotFoundException(rid);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfUnexpectedOntologyRidMappingException(
            boolean shouldThrow,
            @Unsafe java.util.Set<ArtifactRid> rid) {
        if (shouldThrow) {
            // The set is forwarded unchanged, and the factory wraps it in a single UnsafeArg.
            throw unexpectedOntologyRidMappingException(rid);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfUnknownRequestTypeException(
            boolean shouldThrow,
            @Unsafe String unknownRequestType) {
        if (shouldThrow) {
            // Only the one-argument factory is used; the throwIf helpers never attach a cause.
            throw unknownRequestTypeException(unknownRequestType);
        }
    }

    // Each is predicate checks for null first, so a null argument fails with the given message
    // before getError is reached. Because equals is called on the constant's name, a null
    // errorName gives false rather than an exception. Only the name is compared, never the code.
    public static boolean isActionTypeNotFoundException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // Example: an error named "TemplatesEntityMigration:ActionTypeNotFoundException" returns
        // true. "TemplatesEntityMigration:LinkTypeNotFoundException" returns false, even though
        // both use NOT_FOUND.
        return ACTION_TYPE_NOT_FOUND_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isExceededConcurrencyLimit(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // Matching by name is what separates this error from
        // UNEXPECTED_ONTOLOGY_RID_MAPPING_EXCEPTION, which has the same CONFLICT code.
        return EXCEEDED_CONCURRENCY_LIMIT.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInsufficientPermissionsException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // Matches only the general permission error; the two bulk-operation denials have their own
        // predicates despite the shared code.
        return INSUFFICIENT_PERMISSIONS_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInsufficientPermissionsToBulkUpdateOntologyInput(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INSUFFICIENT_PERMISSIONS_TO_BULK_UPDATE_ONTOLOGY_INPUT.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInsufficientPermissionsToGetAllDeployedTemplateInstances(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INSUFFICIENT_PERMISSIONS_TO_GET_ALL_DEPLOYED_TEMPLATE_INSTANCES.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidOntologyMoveException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_ONTOLOGY_MOVE_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isLinkTypeNotFoundException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return LINK_TYPE_NOT_FOUND_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isMatchingOntologyRidsException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return MATCHING_ONTOLOGY_RIDS_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isMissingArtifactMappingException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return MISSING_ARTIFACT_MAPPING_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isMissingOntologyRidMappingException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return MISSING_ONTOLOGY_RID_MAPPING_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isObjectRelationsNotFoundException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return OBJECT_RELATIONS_NOT_FOUND_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isObjectTypeNotFoundException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // Matching works the same whether the server built the error with a safe or an unsafe rid,
        // because parameters are not inspected.
        return OBJECT_TYPE_NOT_FOUND_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isResourceHasNoArtifactMappingException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return RESOURCE_HAS_NO_ARTIFACT_MAPPING_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isRuleSetNotFoundException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return RULE_SET_NOT_FOUND_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isUnexpectedOntologyRidMappingException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UNEXPECTED_ONTOLOGY_RID_MAPPING_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isUnknownRequestTypeException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // The sixteen names are distinct, so at most one is predicate returns true for a given
        // RemoteException. Errors from other namespaces match none of them.
        return UNKNOWN_REQUEST_TYPE_EXCEPTION.name().equals(remoteException.getError().errorName());
    }
}
