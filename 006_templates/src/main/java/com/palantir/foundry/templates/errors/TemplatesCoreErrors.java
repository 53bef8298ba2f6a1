package com.palantir.foundry.templates.errors;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.foundry.templates.api.ArtifactRid;
import com.palantir.foundry.templates.api.TemplateInstanceRid;
import com.palantir.foundry.templates.api.TemplateManifestRid;
import com.palantir.foundry.templates.api.TemplateRid;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.ri.ResourceIdentifier;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.jetbrains.annotations.Contract;

/**
 * Errors of the TemplatesCore namespace. Each type has a constant, a factory with and without a
 * cause, a throwIf guard, and an is-check for a RemoteException on the calling side. The service
 * side throws a ServiceException, and callers see a RemoteException that is matched only by its
 * name. ErrorType.create checks the shape of each name when the class loads, so a malformed name
 * would make the whole class fail to initialise.
 */
public final class TemplatesCoreErrors {
    /**
     * Description:
     * The template must declare a CBAC marking constraint.
     */
    public static final ErrorType CBAC_MARKING_CONSTRAINT_REQUIRED =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "TemplatesCore:CbacMarkingConstraintRequired");

    /**
     * Description:
     * Failed to create resource identifier.
     *
     * Log Safety: UNSAFE
     */
    public static final ErrorType FAILED_CREATING_RID =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "TemplatesCore:FailedCreatingRid");

    /**
     * Description:
     * Failed to create deployed instance root RID owned by existing template instance.Root RIDs must be unique to a Template Instance.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType FAILED_TO_CREATE_DEPLOYED_INSTANCE_ROOT_RID_OWNED_BY_EXISTING_TEMPLATE_INSTANCE =
            ErrorType.create(ErrorType.Code.CONFLICT, "TemplatesCore:FailedToCreateDeployedInstanceRootRidOwnedByExistingTemplateInstance");

    /**
     * Description:
     * Failed to delete template instance due to insufficient permissions required for cleanup.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType FAILED_TO_DELETE_TEMPLATE_INSTANCE_DUE_TO_INSUFFICIENT_PERMISSIONS_REQUIRED_FOR_CLEANUP =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesCore:FailedToDeleteTemplateInstanceDueToInsufficientPermissionsRequiredForCleanup");

    /**
     * Description:
     * Failed to deploy template because the root resource name is not supported for the existing deploy target type.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType FAILED_TO_DEPLOY_TEMPLATE_ROOT_RESOURCE_NAME_NOT_SUPPORTED_FOR_EXISTING_DEPLOY_TARGET_TYPE =
            ErrorType.create(ErrorType.Code.CONFLICT, "TemplatesCore:FailedToDeployTemplateRootResourceNameNotSupportedForExistingDeployTargetType");

    /**
     * Description:
     * Failed to import transform profiles into a project due to missing permissions. Permission denied when attempting to get details for transform profiles
     *  <transformProfilesWithMissingPermissions>.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType FAILED_TO_IMPORT_TRANSFORM_PROFILES_INTO_PROJECT_DUE_TO_MISSING_PERMISSIONS =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesCore:FailedToImportTransformProfilesIntoProjectDueToMissingPermissions");

    /**
     * Description:
     * Failed to import transform repository references into a project due to missing permissions. Permission denied when attempting to get details for transform repository references
     *  <transformRepositoryReferencesWithMissingPermissions>.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType FAILED_TO_IMPORT_TRANSFORM_REPOSITORY_REFERENCES_INTO_PROJECT_DUE_TO_MISSING_PERMISSIONS =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesCore:FailedToImportTransformRepositoryReferencesIntoProjectDueToMissingPermissions");

    /**
     * Description:
     * Failed to delete template due to insufficient permissions. Permission denied when attempting to delete template with RIDs
     *  <templateRids>
     *
     * Log Safety: SAFE
     */
    public static final ErrorType INSUFFICIENT_PERMISSIONS_TO_DELETE_TEMPLATE =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesCore:InsufficientPermissionsToDeleteTemplate");

    /**
     * Description:
     * Failed to delete template instance due to insufficient permissions.Permission denied when attempting to delete template instances with RIDs
     *  <templateRids>
     *
     * Log Safety: SAFE
     */
    public static final ErrorType INSUFFICIENT_PERMISSIONS_TO_DELETE_TEMPLATE_INSTANCE =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesCore:InsufficientPermissionsToDeleteTemplateInstance");

    /**
     * Description:
     * Failed to deploy template due to insufficient permissions. Permission denied when attempting to deploy template with RID
     *  <templateRid>.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType INSUFFICIENT_PERMISSIONS_TO_DEPLOY_TEMPLATE =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesCore:InsufficientPermissionsToDeployTemplate");

    /**
     * Description:
     * Failed to get deploy plan for template due to insufficient permissions. Permission denied when attempting to get deploy plan with template RID
     *  <templateRid> and template instance RID
     *  <templateInstanceRid>.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType INSUFFICIENT_PERMISSIONS_TO_GET_DEPLOY_PLAN =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesCore:InsufficientPermissionsToGetDeployPlan");

    /**
     * Description:
     * Failed to restore template manifest due to insufficient permissions. Permission denied when attempting to get template manifest version with RID
     *  <templateRid>.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType INSUFFICIENT_PERMISSIONS_TO_RESTORE_TEMPLATE_MANIFEST =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesCore:InsufficientPermissionsToRestoreTemplateManifest");

    /**
     * Description:
     * Failed to upgrade template due to insufficient permissions. Permission denied when attempting to upgrade template with RID
     *  <templateRid>.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType INSUFFICIENT_PERMISSIONS_TO_UPGRADE_TEMPLATE =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesCore:InsufficientPermissionsToUpgradeTemplate");

    /**
     * Description:
     * Invalid resource path.
     *
     * Log Safety: UNSAFE
     */
    public static final ErrorType INVALID_RESOURCE_PATH =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "TemplatesCore:InvalidResourcePath");

    /**
     * Description:
     * Invalid template instance parent resource identifier.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType INVALID_TEMPLATE_INSTANCE_PARENT_RID =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "TemplatesCore:InvalidTemplateInstanceParentRid");

    /**
     * Description:
     * Invalid template instance root resource identifier.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType INVALID_TEMPLATE_INSTANCE_ROOT_RID =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "TemplatesCore:InvalidTemplateInstanceRootRid");

    /**
     * Description:
     * Missing access to some Compass resources in the template root.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType MISSING_ACCESS_TO_SOME_COMPASS_RESOURCES_IN_ROOT =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "TemplatesCore:MissingAccessToSomeCompassResourcesInRoot");

    /**
     * Description:
     * Resource was not found.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType RESOURCE_NOT_FOUND =
            ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesCore:ResourceNotFound");

    /**
     * Description:
     * Error getting template ignore configuration. Unexpected null contents found for the template ignore file.
     */
    public static final ErrorType TEMPLATE_IGNORE_FILE_NULL_CONTENTS =
            ErrorType.create(ErrorType.Code.INTERNAL, "TemplatesCore:TemplateIgnoreFileNullContents");

    /**
     * Description:
     * Error getting template ignore configuration. There was an error parsing the template ignore yaml
     * file.
     */
    public static final ErrorType TEMPLATE_IGNORE_YAML_PARSING_EXCEPTION =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "TemplatesCore:TemplateIgnoreYamlParsingException");

    /**
     * Description:
     * Template manifest not found.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType TEMPLATE_MANIFEST_NOT_FOUND =
            ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesCore:TemplateManifestNotFound");

    /**
     * Description:
     * Template not found.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType TEMPLATE_NOT_FOUND =
            ErrorType.create(ErrorType.Code.NOT_FOUND, "TemplatesCore:TemplateNotFound");

    /**
     * Description:
     * Unable to get the contents of the template ignore file from the store.
     */
    public static final ErrorType UNABLE_TO_GET_TEMPLATE_IGNORE_FILE_CONTENTS_FROM_STORE =
            ErrorType.create(ErrorType.Code.INTERNAL, "TemplatesCore:UnableToGetTemplateIgnoreFileContentsFromStore");

    /**
     * Description:
     * Unable to set mutability state for excluded artifacts
     *  <invalidArtifactRids>.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType UNABLE_TO_SET_MUTABILITY_STATE_FOR_EXCLUDED_ARTIFACTS =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "TemplatesCore:UnableToSetMutabilityStateForExcludedArtifacts");

    /**
     * Description:
     * An unexpected resource type was found at import.
     *
     * Log Safety: SAFE
     */
    public static final ErrorType UNEXPECTED_TYPE_AT_IMPORT =
            ErrorType.create(ErrorType.Code.CONFLICT, "TemplatesCore:UnexpectedTypeAtImport");

    /**
     * Private, so the class is never instantiated; every member is static.
     */
    private TemplatesCoreErrors() {}

    /**
     * Description:
     * The template must declare a CBAC marking constraint.
     */
    public static ServiceException cbacMarkingConstraintRequired() {
        // The code is INVALID_ARGUMENT, which maps to HTTP 400. This error carries no arguments.
        return new ServiceException(CBAC_MARKING_CONSTRAINT_REQUIRED);
    }

    /**
     * Description:
     * The template must declare a CBAC marking constraint.
     */
    public static ServiceException cbacMarkingConstraintRequired(@Nullable Throwable cause) {
        // The cause may be null, as the annotation allows. The error type is the same as in the
        // overload without a cause, so name-based checks cannot tell the two overloads apart.
        return new ServiceException(CBAC_MARKING_CONSTRAINT_REQUIRED, cause);
    }

    /**
     * Description:
     * Failed to create resource identifier.
     *
     * @param service
     * {@link Safe} This argument is marked safe.
     * @param instance
     * {@link Safe} This argument is marked safe.
     * @param type
     * {@link Safe} This argument is marked safe.
     * @param locator
     * {@link Unsafe} This argument is marked unsafe.
     */
    public static ServiceException failedCreatingRid(@Safe String service, @Safe String instance,
            @Safe String type, @Unsafe String locator) {
        // Only locator is wrapped as UnsafeArg, which matches the UNSAFE log safety noted on the
        // type. Turning it into a SafeArg would let it reach safe logs, while the other three are
        // already safe. Thrown, this error has code INVALID_ARGUMENT, which maps to HTTP 400.
        return new ServiceException(FAILED_CREATING_RID,
                SafeArg.of("service", service),
                SafeArg.of("instance", instance),
                SafeArg.of("type", type),
                UnsafeArg.of("locator", locator));
    }

    /**
     * Description:
     * Failed to create resource identifier.
     *
     * @param service
     * {@link Safe} This argument is marked safe.
     * @param instance
     * {@link Safe} This argument is marked safe.
     * @param type
     * {@link Safe} This argument is marked safe.
     * @param locator
     * {@link Unsafe} This argument is marked unsafe.
     */
    public static ServiceException failedCreatingRid(@Nullable Throwable cause, @Safe String service,
            @Safe String instance, @Safe String type, @Unsafe String locator) {
        // The cause comes first, so this overload cannot be confused with the four-string one.
        // Argument names and safety match it exactly.
        return new ServiceException(FAILED_CREATING_RID, cause,
                SafeArg.of("service", service),
                SafeArg.of("instance", instance),
                SafeArg.of("type", type),
                UnsafeArg.of("locator", locator));
    }

    /**
     * Description:
     * Failed to create deployed instance root RID owned by existing template instance.Root RIDs must be unique to a Template Instance.
     *
     * @param rootRid
     * {@link Safe} This argument is marked safe.
     * @param existingTemplateInstanceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException failedToCreateDeployedInstanceRootRidOwnedByExistingTemplateInstance(
            @Safe ResourceIdentifier rootRid,
            @Safe TemplateInstanceRid existingTemplateInstanceRid) {
        // The code is CONFLICT, which maps to HTTP 409. Both RIDs are attached as safe, so the
        // conflicting instance can be logged alongside the root.
        return new ServiceException(FAILED_TO_CREATE_DEPLOYED_INSTANCE_ROOT_RID_OWNED_BY_EXISTING_TEMPLATE_INSTANCE,
                SafeArg.of("rootRid", rootRid),
                SafeArg.of("existingTemplateInstanceRid", existingTemplateInstanceRid));
    }

    /**
     * Description:
     * Failed to create deployed instance root RID owned by existing template instance.Root RIDs must be unique to a Template Instance.
     *
     * @param rootRid
     * {@link Safe} This argument is marked safe.
     * @param existingTemplateInstanceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException failedToCreateDeployedInstanceRootRidOwnedByExistingTemplateInstance(
            @Nullable Throwable cause, @Safe ResourceIdentifier rootRid,
            @Safe TemplateInstanceRid existingTemplateInstanceRid) {
        // Same arguments as the overload without a cause, with the cause attached.
        return new ServiceException(FAILED_TO_CREATE_DEPLOYED_INSTANCE_ROOT_RID_OWNED_BY_EXISTING_TEMPLATE_INSTANCE, cause,
                SafeArg.of("rootRid", rootRid),
                SafeArg.of("existingTemplateInstanceRid", existingTemplateInstanceRid));
    }

    /**
     * Description:
     * Failed to delete template instance due to insufficient permissions required for cleanup.
     *
     * @param templateInstanceRid
     * {@link Safe} This argument is marked safe.
     * @param resourcesWithMissingOperations
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException failedToDeleteTemplateInstanceDueToInsufficientPermissionsRequiredForCleanup(
            @Safe TemplateInstanceRid templateInstanceRid,
            @Safe Map<ResourceIdentifier, Set<String>> resourcesWithMissingOperations) {
        // The whole map goes in as one argument. For example, two resources each missing one
        // operation give a single argument holding a two-entry map, not two arguments.
        return new ServiceException(FAILED_TO_DELETE_TEMPLATE_INSTANCE_DUE_TO_INSUFFICIENT_PERMISSIONS_REQUIRED_FOR_CLEANUP,
                SafeArg.of("templateInstanceRid", templateInstanceRid),
                SafeArg.of("resourcesWithMissingOperations", resourcesWithMissingOperations));
    }

    /**
     * Description:
     * Failed to delete template instance due to insufficient permissions required for cleanup.
     *
     * @param templateInstanceRid
     * {@link Safe} This argument is marked safe.
     * @param resourcesWithMissingOperations
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException failedToDeleteTemplateInstanceDueToInsufficientPermissionsRequiredForCleanup(
            @Nullable Throwable cause, @Safe TemplateInstanceRid templateInstanceRid,
            @Safe Map<ResourceIdentifier, Set<String>> resourcesWithMissingOperations) {
        // The map is still attached as one argument when a cause is given.
        return new ServiceException(FAILED_TO_DELETE_TEMPLATE_INSTANCE_DUE_TO_INSUFFICIENT_PERMISSIONS_REQUIRED_FOR_CLEANUP, cause,
                SafeArg.of("templateInstanceRid", templateInstanceRid),
                SafeArg.of("resourcesWithMissingOperations", resourcesWithMissingOperations));
    }

    /**
     * Description:
     * Failed to deploy template because the root resource name is not supported for the existing deploy target type.
     *
     * @param rootRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException failedToDeployTemplateRootResourceNameNotSupportedForExistingDeployTargetType(
            @Safe ResourceIdentifier rootRid) {
        // The code is CONFLICT, which maps to HTTP 409. Only the root RID is attached; the name
        // that was rejected is not.
        return new ServiceException(FAILED_TO_DEPLOY_TEMPLATE_ROOT_RESOURCE_NAME_NOT_SUPPORTED_FOR_EXISTING_DEPLOY_TARGET_TYPE,
                SafeArg.of("rootRid", rootRid));
    }

    /**
     * Description:
     * Failed to deploy template because the root resource name is not supported for the existing deploy target type.
     *
     * @param rootRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException failedToDeployTemplateRootResourceNameNotSupportedForExistingDeployTargetType(
            @Nullable Throwable cause, @Safe ResourceIdentifier rootRid) {
        // Same single root RID argument, with the cause attached.
        return new ServiceException(FAILED_TO_DEPLOY_TEMPLATE_ROOT_RESOURCE_NAME_NOT_SUPPORTED_FOR_EXISTING_DEPLOY_TARGET_TYPE, cause,
                SafeArg.of("rootRid", rootRid));
    }

    /**
     * Description:
     * Failed to import transform profiles into a project due to missing permissions. Permission denied when attempting to get details for transform profiles
     *  <transformProfilesWithMissingPermissions>.
     *
     * @param projectRid
     * {@link Safe} This argument is marked safe.
     * @param transformProfilesWithMissingPermissions
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException failedToImportTransformProfilesIntoProjectDueToMissingPermissions(
            @Safe ResourceIdentifier projectRid,
            Set<@Safe String> transformProfilesWithMissingPermissions) {
        // Nothing here rejects an empty set, so an empty set still yields the error with an empty
        // list of profiles. The code is PERMISSION_DENIED, which maps to HTTP 403.
        return new ServiceException(FAILED_TO_IMPORT_TRANSFORM_PROFILES_INTO_PROJECT_DUE_TO_MISSING_PERMISSIONS,
                SafeArg.of("projectRid", projectRid),
                SafeArg.of("transformProfilesWithMissingPermissions", transformProfilesWithMissingPermissions));
    }

    /**
     * Description:
     * Failed to import transform profiles into a project due to missing permissions. Permission denied when attempting to get details for transform profiles
     *  <transformProfilesWithMissingPermissions>.
     *
     * @param projectRid
     * {@link Safe} This argument is marked safe.
     * @param transformProfilesWithMissingPermissions
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException failedToImportTransformProfilesIntoProjectDueToMissingPermissions(
            @Nullable Throwable cause, @Safe ResourceIdentifier projectRid,
            Set<@Safe String> transformProfilesWithMissingPermissions) {
        // The set is attached whole, empty or not, next to the project RID.
        return new ServiceException(FAILED_TO_IMPORT_TRANSFORM_PROFILES_INTO_PROJECT_DUE_TO_MISSING_PERMISSIONS, cause,
                SafeArg.of("projectRid", projectRid),
                SafeArg.of("transformProfilesWithMissingPermissions", transformProfilesWithMissingPermissions));
    }

    /**
     * Description:
     * Failed to import transform repository references into a project due to missing permissions. Permission denied when attempting to get details for transform repository references
     *  <transformRepositoryReferencesWithMissingPermissions>.
     *
     * @param projectRid
     * {@link Safe} This argument is marked safe.
     * @param transformRepositoryReferencesWithMissingPermissions
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException failedToImportTransformRepositoryReferencesIntoProjectDueToMissingPermissions(
            @Safe ResourceIdentifier projectRid,
            Set<@Safe String> transformRepositoryReferencesWithMissingPermissions) {
        // Like the profiles error, an empty set is not rejected. The code is PERMISSION_DENIED,
        // which maps to HTTP 403.
        return new ServiceException(FAILED_TO_IMPORT_TRANSFORM_REPOSITORY_REFERENCES_INTO_PROJECT_DUE_TO_MISSING_PERMISSIONS,
                SafeArg.of("projectRid", projectRid),
                SafeArg.of("transformRepositoryReferencesWithMissingPermissions", transformRepositoryReferencesWithMissingPermissions));
    }

    /**
     * Description:
     * Failed to import transform repository references into a project due to missing permissions. Permission denied when attempting to get details for transform repository references
     *  <transformRepositoryReferencesWithMissingPermissions>.
     *
     * @param projectRid
     * {@link Safe} This argument is marked safe.
     * @param transformRepositoryReferencesWithMissingPermissions
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException failedToImportTransformRepositoryReferencesIntoProjectDueToMissingPermissions(
            @Nullable Throwable cause, @Safe ResourceIdentifier projectRid,
            Set<@Safe String> transformRepositoryReferencesWithMissingPermissions) {
        // Same two arguments as the overload without a cause.
        return new ServiceException(FAILED_TO_IMPORT_TRANSFORM_REPOSITORY_REFERENCES_INTO_PROJECT_DUE_TO_MISSING_PERMISSIONS, cause,
                SafeArg.of("projectRid", projectRid),
                SafeArg.of("transformRepositoryReferencesWithMissingPermissions", transformRepositoryReferencesWithMissingPermissions));
    }

    /**
     * Description:
     * Failed to delete template due to insufficient permissions. Permission denied when attempting to delete template with RIDs
     *  <templateRids>
     *
     * @param templateRids
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToDeleteTemplate(
            Set<@Safe TemplateRid> templateRids) {
        // The argument is named templateRids, and callers reading the parameters look it up by
        // that key. The code is PERMISSION_DENIED, which maps to HTTP 403.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_DELETE_TEMPLATE,
                SafeArg.of("templateRids", templateRids));
    }

    /**
     * Description:
     * Failed to delete template due to insufficient permissions. Permission denied when attempting to delete template with RIDs
     *  <templateRids>
     *
     * @param templateRids
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToDeleteTemplate(
            @Nullable Throwable cause, Set<@Safe TemplateRid> templateRids) {
        // The set is attached whole; an empty set still produces the error.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_DELETE_TEMPLATE, cause,
                SafeArg.of("templateRids", templateRids));
    }

    /**
     * Description:
     * Failed to delete template instance due to insufficient permissions.Permission denied when attempting to delete template instances with RIDs
     *  <templateRids>
     *
     * @param templateRids
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToDeleteTemplateInstance(
            Set<@Safe TemplateInstanceRid> templateRids) {
        // The key is templateRids here even though the set holds template instance RIDs; renaming
        // the key changes what readers of the parameters must look up. The code is
        // PERMISSION_DENIED, which maps to HTTP 403.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_DELETE_TEMPLATE_INSTANCE,
                SafeArg.of("templateRids", templateRids));
    }

    /**
     * Description:
     * Failed to delete template instance due to insufficient permissions.Permission denied when attempting to delete template instances with RIDs
     *  <templateRids>
     *
     * @param templateRids
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToDeleteTemplateInstance(
            @Nullable Throwable cause, Set<@Safe TemplateInstanceRid> templateRids) {
        // Same templateRids key as the overload without a cause.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_DELETE_TEMPLATE_INSTANCE, cause,
                SafeArg.of("templateRids", templateRids));
    }

    /**
     * Description:
     * Failed to deploy template due to insufficient permissions. Permission denied when attempting to deploy template with RID
     *  <templateRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToDeployTemplate(@Safe TemplateRid templateRid) {
        // The code is PERMISSION_DENIED, which maps to HTTP 403.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_DEPLOY_TEMPLATE,
                SafeArg.of("templateRid", templateRid));
    }

    /**
     * Description:
     * Failed to deploy template due to insufficient permissions. Permission denied when attempting to deploy template with RID
     *  <templateRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToDeployTemplate(@Nullable Throwable cause,
            @Safe TemplateRid templateRid) {
        // The cause is attached alongside the single template RID.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_DEPLOY_TEMPLATE, cause,
                SafeArg.of("templateRid", templateRid));
    }

    /**
     * Description:
     * Failed to get deploy plan for template due to insufficient permissions. Permission denied when attempting to get deploy plan with template RID
     *  <templateRid> and template instance RID
     *  <templateInstanceRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     * @param templateInstanceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToGetDeployPlan(@Safe TemplateRid templateRid,
            Optional<@Safe TemplateInstanceRid> templateInstanceRid) {
        // The Optional itself is attached as the argument, so an absent instance RID still
        // appears, holding an empty Optional rather than being left out.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_GET_DEPLOY_PLAN,
                SafeArg.of("templateRid", templateRid),
                SafeArg.of("templateInstanceRid", templateInstanceRid));
    }

    /**
     * Description:
     * Failed to get deploy plan for template due to insufficient permissions. Permission denied when attempting to get deploy plan with template RID
     *  <templateRid> and template instance RID
     *  <templateInstanceRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     * @param templateInstanceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToGetDeployPlan(@Nullable Throwable cause,
            @Safe TemplateRid templateRid, Optional<@Safe TemplateInstanceRid> templateInstanceRid) {
        // As in the overload without a cause, an empty Optional is attached as-is, not skipped.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_GET_DEPLOY_PLAN, cause,
                SafeArg.of("templateRid", templateRid),
                SafeArg.of("templateInstanceRid", templateInstanceRid));
    }

    /**
     * Description:
     * Failed to restore template manifest due to insufficient permissions. Permission denied when attempting to get template manifest version with RID
     *  <templateRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToRestoreTemplateManifest(@Safe TemplateRid templateRid) {
        // The code is PERMISSION_DENIED, which maps to HTTP 403. The key is templateRid, not a
        // manifest RID.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_RESTORE_TEMPLATE_MANIFEST,
                SafeArg.of("templateRid", templateRid));
    }

    /**
     * Description:
     * Failed to restore template manifest due to insufficient permissions. Permission denied when attempting to get template manifest version with RID
     *  <templateRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToRestoreTemplateManifest(@Nullable Throwable cause,
            @Safe TemplateRid templateRid) {
        // Same templateRid key, with the cause attached.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_RESTORE_TEMPLATE_MANIFEST, cause,
                SafeArg.of("templateRid", templateRid));
    }

    /**
     * Description:
     * Failed to upgrade template due to insufficient permissions. Permission denied when attempting to upgrade template with RID
     *  <templateRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToUpgradeTemplate(@Safe TemplateRid templateRid) {
        // The code is PERMISSION_DENIED, which maps to HTTP 403.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_UPGRADE_TEMPLATE,
                SafeArg.of("templateRid", templateRid));
    }

    /**
     * Description:
     * Failed to upgrade template due to insufficient permissions. Permission denied when attempting to upgrade template with RID
     *  <templateRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException insufficientPermissionsToUpgradeTemplate(@Nullable Throwable cause,
            @Safe TemplateRid templateRid) {
        // The cause is attached alongside the template RID.
        return new ServiceException(INSUFFICIENT_PERMISSIONS_TO_UPGRADE_TEMPLATE, cause,
                SafeArg.of("templateRid", templateRid));
    }

    /**
     * Description:
     * Invalid resource path.
     *
     * @param resourceRid
     * {@link Unsafe} This argument is marked unsafe.
     * @param path
     * {@link Unsafe} This argument is marked unsafe.
     */
    public static ServiceException invalidResourcePath(@Unsafe ResourceIdentifier resourceRid,
            @Unsafe String path) {
        // Both values are kept unsafe in this error, even though other methods in this class treat
        // a ResourceIdentifier as safe. They must stay UnsafeArg to stay out of safe logs. The
        // code is INVALID_ARGUMENT, which maps to HTTP 400.
        return new ServiceException(INVALID_RESOURCE_PATH,
                UnsafeArg.of("resourceRid", resourceRid),
                UnsafeArg.of("path", path));
    }

    /**
     * Description:
     * Invalid resource path.
     *
     * @param resourceRid
     * {@link Unsafe} This argument is marked unsafe.
     * @param path
     * {@link Unsafe} This argument is marked unsafe.
     */
    public static ServiceException invalidResourcePath(@Nullable Throwable cause,
            @Unsafe ResourceIdentifier resourceRid, @Unsafe String path) {
        // Same unsafe wrapping as the overload without a cause; only the cause is added.
        return new ServiceException(INVALID_RESOURCE_PATH, cause,
                UnsafeArg.of("resourceRid", resourceRid),
                UnsafeArg.of("path", path));
    }

    /**
     * Description:
     * Invalid template instance parent resource identifier.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException invalidTemplateInstanceParentRid(@Safe ResourceIdentifier resourceRid) {
        // The code is INVALID_ARGUMENT, which maps to HTTP 400. The rejected parent is recorded
        // under resourceRid.
        return new ServiceException(INVALID_TEMPLATE_INSTANCE_PARENT_RID,
                SafeArg.of("resourceRid", resourceRid));
    }

    /**
     * Description:
     * Invalid template instance parent resource identifier.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException invalidTemplateInstanceParentRid(@Nullable Throwable cause,
            @Safe ResourceIdentifier resourceRid) {
        // Same resourceRid key as the overload without a cause.
        return new ServiceException(INVALID_TEMPLATE_INSTANCE_PARENT_RID, cause,
                SafeArg.of("resourceRid", resourceRid));
    }

    /**
     * Description:
     * Invalid template instance root resource identifier.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException invalidTemplateInstanceRootRid(@Safe ResourceIdentifier resourceRid) {
        // The code is INVALID_ARGUMENT, which maps to HTTP 400. It shares the resourceRid key with
        // the parent error, so only the error name tells the two apart.
        return new ServiceException(INVALID_TEMPLATE_INSTANCE_ROOT_RID,
                SafeArg.of("resourceRid", resourceRid));
    }

    /**
     * Description:
     * Invalid template instance root resource identifier.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException invalidTemplateInstanceRootRid(@Nullable Throwable cause,
            @Safe ResourceIdentifier resourceRid) {
        // The cause is attached alongside the root RID.
        return new ServiceException(INVALID_TEMPLATE_INSTANCE_ROOT_RID, cause,
                SafeArg.of("resourceRid", resourceRid));
    }

    /**
     * Description:
     * Missing access to some Compass resources in the template root.
     *
     * @param rootRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException missingAccessToSomeCompassResourcesInRoot(@Safe ResourceIdentifier rootRid) {
        // The code is PERMISSION_DENIED, which maps to HTTP 403. Only the root is recorded, not
        // the resources that could not be accessed.
        return new ServiceException(MISSING_ACCESS_TO_SOME_COMPASS_RESOURCES_IN_ROOT,
                SafeArg.of("rootRid", rootRid));
    }

    /**
     * Description:
     * Missing access to some Compass resources in the template root.
     *
     * @param rootRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException missingAccessToSomeCompassResourcesInRoot(@Nullable Throwable cause,
            @Safe ResourceIdentifier rootRid) {
        // Same rootRid argument, with the cause attached.
        return new ServiceException(MISSING_ACCESS_TO_SOME_COMPASS_RESOURCES_IN_ROOT, cause,
                SafeArg.of("rootRid", rootRid));
    }

    /**
     * Description:
     * Resource was not found.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException resourceNotFound(@Safe ResourceIdentifier resourceRid) {
        // The code is NOT_FOUND, which maps to HTTP 404.
        return new ServiceException(RESOURCE_NOT_FOUND,
                SafeArg.of("resourceRid", resourceRid));
    }

    /**
     * Description:
     * Resource was not found.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException resourceNotFound(@Nullable Throwable cause,
            @Safe ResourceIdentifier resourceRid) {
        // The cause is attached alongside the missing RID.
        return new ServiceException(RESOURCE_NOT_FOUND, cause,
                SafeArg.of("resourceRid", resourceRid));
    }

    /**
     * Description:
     * Error getting template ignore configuration. Unexpected null contents found for the template ignore file.
     */
    public static ServiceException templateIgnoreFileNullContents() {
        // The code is INTERNAL, which maps to HTTP 500. There are no arguments, so the error names
        // no file or template.
        return new ServiceException(TEMPLATE_IGNORE_FILE_NULL_CONTENTS);
    }

    /**
     * Description:
     * Error getting template ignore configuration. Unexpected null contents found for the template ignore file.
     */
    public static ServiceException templateIgnoreFileNullContents(@Nullable Throwable cause) {
        // Same error with a cause and no arguments.
        return new ServiceException(TEMPLATE_IGNORE_FILE_NULL_CONTENTS, cause);
    }

    /**
     * Description:
     * Error getting template ignore configuration. There was an error parsing the template ignore yaml
     * file.
     */
    public static ServiceException templateIgnoreYamlParsingException() {
        // The code is INVALID_ARGUMENT, which maps to HTTP 400, unlike the null-contents case,
        // which has code INTERNAL. There are no arguments.
        return new ServiceException(TEMPLATE_IGNORE_YAML_PARSING_EXCEPTION);
    }

    /**
     * Description:
     * Error getting template ignore configuration. There was an error parsing the template ignore yaml
     * file.
     */
    public static ServiceException templateIgnoreYamlParsingException(@Nullable Throwable cause) {
        // Passing the parse failure as the cause is the only way details reach this error, since
        // it takes no arguments.
        return new ServiceException(TEMPLATE_IGNORE_YAML_PARSING_EXCEPTION, cause);
    }

    /**
     * Description:
     * Template manifest not found.
     *
     * @param templateManifestRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException templateManifestNotFound(@Safe TemplateManifestRid templateManifestRid) {
        // The code is NOT_FOUND, which maps to HTTP 404.
        return new ServiceException(TEMPLATE_MANIFEST_NOT_FOUND,
                SafeArg.of("templateManifestRid", templateManifestRid));
    }

    /**
     * Description:
     * Template manifest not found.
     *
     * @param templateManifestRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException templateManifestNotFound(@Nullable Throwable cause,
            @Safe TemplateManifestRid templateManifestRid) {
        // The cause is attached alongside the manifest RID.
        return new ServiceException(TEMPLATE_MANIFEST_NOT_FOUND, cause,
                SafeArg.of("templateManifestRid", templateManifestRid));
    }

    /**
     * Description:
     * Template not found.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException templateNotFound(@Safe TemplateRid templateRid) {
        // The code is NOT_FOUND, which maps to HTTP 404.
        return new ServiceException(TEMPLATE_NOT_FOUND,
                SafeArg.of("templateRid", templateRid));
    }

    /**
     * Description:
     * Template not found.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException templateNotFound(@Nullable Throwable cause,
            @Safe TemplateRid templateRid) {
        // The cause is attached alongside the template RID.
        return new ServiceException(TEMPLATE_NOT_FOUND, cause,
                SafeArg.of("templateRid", templateRid));
    }

    /**
     * Description:
     * Unable to get the contents of the template ignore file from the store.
     */
    public static ServiceException unableToGetTemplateIgnoreFileContentsFromStore() {
        // The code is INTERNAL, which maps to HTTP 500. There are no arguments.
        return new ServiceException(UNABLE_TO_GET_TEMPLATE_IGNORE_FILE_CONTENTS_FROM_STORE);
    }

    /**
     * Description:
     * Unable to get the contents of the template ignore file from the store.
     */
    public static ServiceException unableToGetTemplateIgnoreFileContentsFromStore(@Nullable Throwable cause) {
        // The store failure can only be carried as the cause, since this error has no arguments.
        return new ServiceException(UNABLE_TO_GET_TEMPLATE_IGNORE_FILE_CONTENTS_FROM_STORE, cause);
    }

    /**
     * Description:
     * Unable to set mutability state for excluded artifacts
     *  <invalidArtifactRids>.
     *
     * @param invalidArtifactRids
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException unableToSetMutabilityStateForExcludedArtifacts(
            Set<@Safe ArtifactRid> invalidArtifactRids) {
        // An empty set is not rejected and still yields the error. The code is INVALID_ARGUMENT,
        // which maps to HTTP 400.
        return new ServiceException(UNABLE_TO_SET_MUTABILITY_STATE_FOR_EXCLUDED_ARTIFACTS,
                SafeArg.of("invalidArtifactRids", invalidArtifactRids));
    }

    /**
     * Description:
     * Unable to set mutability state for excluded artifacts
     *  <invalidArtifactRids>.
     *
     * @param invalidArtifactRids
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException unableToSetMutabilityStateForExcludedArtifacts(@Nullable Throwable cause,
            Set<@Safe ArtifactRid> invalidArtifactRids) {
        // The set is attached whole, with the cause.
        return new ServiceException(UNABLE_TO_SET_MUTABILITY_STATE_FOR_EXCLUDED_ARTIFACTS, cause,
                SafeArg.of("invalidArtifactRids", invalidArtifactRids));
    }

    /**
     * Description:
     * An unexpected resource type was found at import.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException unexpectedTypeAtImport(@Safe ResourceIdentifier resourceRid) {
        // The code is CONFLICT, which maps to HTTP 409. The unexpected type itself is not
        // recorded, only the RID.
        return new ServiceException(UNEXPECTED_TYPE_AT_IMPORT,
                SafeArg.of("resourceRid", resourceRid));
    }

    /**
     * Description:
     * An unexpected resource type was found at import.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    public static ServiceException unexpectedTypeAtImport(@Nullable Throwable cause,
            @Safe ResourceIdentifier resourceRid) {
        // The cause is attached alongside the RID.
        return new ServiceException(UNEXPECTED_TYPE_AT_IMPORT, cause,
                SafeArg.of("resourceRid", resourceRid));
    }

    /**
     * Description:
     * The template must declare a CBAC marking constraint.
     */
    @Contract("true -> fail")
    public static void throwIfCbacMarkingConstraintRequired(boolean shouldThrow) {
        // The caller evaluates the arguments of every throwIf method even when shouldThrow is
        // false; only the exception itself is built lazily, inside this branch. The Contract
        // annotation tells static analysis that a true argument never returns, so this branch must
        // keep throwing for that to hold.
        if (shouldThrow) {
            throw cbacMarkingConstraintRequired();
        }
    }

    /**
     * Description:
     * Failed to create resource identifier.
     *
     * @param service
     * {@link Safe} This argument is marked safe.
     * @param instance
     * {@link Safe} This argument is marked safe.
     * @param type
     * {@link Safe} This argument is marked safe.
     * @param locator
     * {@link Unsafe} This argument is marked unsafe.
     */
    @Contract("true, _, _, _, _ -> fail")
    public static void throwIfFailedCreatingRid(boolean shouldThrow, @Safe String service,
            @Safe String instance, @Safe String type, @Unsafe String locator) {
        // Throws without a cause. A caller that has one must use the factory overload and throw
        // the result itself.
        if (shouldThrow) {
            throw failedCreatingRid(service, instance, type, locator);
        }
    }

    /**
     * Description:
     * Failed to create deployed instance root RID owned by existing template instance.Root RIDs must be unique to a Template Instance.
     *
     * @param rootRid
     * {@link Safe} This argument is marked safe.
     * @param existingTemplateInstanceRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfFailedToCreateDeployedInstanceRootRidOwnedByExistingTemplateInstance(
            boolean shouldThrow, @Safe ResourceIdentifier rootRid,
            @Safe TemplateInstanceRid existingTemplateInstanceRid) {
        // Throws without a cause, through the factory.
        if (shouldThrow) {
            throw failedToCreateDeployedInstanceRootRidOwnedByExistingTemplateInstance(rootRid, existingTemplateInstanceRid);
        }
    }

    /**
     * Description:
     * Failed to delete template instance due to insufficient permissions required for cleanup.
     *
     * @param templateInstanceRid
     * {@link Safe} This argument is marked safe.
     * @param resourcesWithMissingOperations
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfFailedToDeleteTemplateInstanceDueToInsufficientPermissionsRequiredForCleanup(
            boolean shouldThrow, @Safe TemplateInstanceRid templateInstanceRid,
            @Safe Map<ResourceIdentifier, Set<String>> resourcesWithMissingOperations) {
        // The map is evaluated by the caller even when nothing is thrown.
        if (shouldThrow) {
            throw failedToDeleteTemplateInstanceDueToInsufficientPermissionsRequiredForCleanup(templateInstanceRid, resourcesWithMissingOperations);
        }
    }

    /**
     * Description:
     * Failed to deploy template because the root resource name is not supported for the existing deploy target type.
     *
     * @param rootRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfFailedToDeployTemplateRootResourceNameNotSupportedForExistingDeployTargetType(
            boolean shouldThrow, @Safe ResourceIdentifier rootRid) {
        // Throws without a cause, through the factory.
        if (shouldThrow) {
            throw failedToDeployTemplateRootResourceNameNotSupportedForExistingDeployTargetType(rootRid);
        }
    }

    /**
     * Description:
     * Failed to import transform profiles into a project due to missing permissions. Permission denied when attempting to get details for transform profiles
     *  <transformProfilesWithMissingPermissions>.
     *
     * @param projectRid
     * {@link Safe} This argument is marked safe.
     * @param transformProfilesWithMissingPermissions
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfFailedToImportTransformProfilesIntoProjectDueToMissingPermissions(
            boolean shouldThrow, @Safe ResourceIdentifier projectRid,
            @Safe Set<String> transformProfilesWithMissingPermissions) {
        // Throws even when the set is empty, as long as shouldThrow is true.
        if (shouldThrow) {
            throw failedToImportTransformProfilesIntoProjectDueToMissingPermissions(projectRid, transformProfilesWithMissingPermissions);
        }
    }

    /**
     * Description:
     * Failed to import transform repository references into a project due to missing permissions. Permission denied when attempting to get details for transform repository references
     *  <transformRepositoryReferencesWithMissingPermissions>.
     *
     * @param projectRid
     * {@link Safe} This argument is marked safe.
     * @param transformRepositoryReferencesWithMissingPermissions
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfFailedToImportTransformRepositoryReferencesIntoProjectDueToMissingPermissions(
            boolean shouldThrow, @Safe ResourceIdentifier projectRid,
            @Safe Set<String> transformRepositoryReferencesWithMissingPermissions) {
        if (shouldThrow) {
            // Throws even when the set is empty, as long as shouldThrow is true.
            throw failedToImportTransformRepositoryReferencesIntoProjectDueToMissingPermissions(projectRid, transformRepositoryReferencesWithMissingPermissions);
        }
    }

    /**
     * Description:
     * Failed to delete template due to insufficient permissions. Permission denied when attempting to delete template with RIDs
     *  <templateRids>
     *
     * @param templateRids
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfInsufficientPermissionsToDeleteTemplate(boolean shouldThrow,
            @Safe Set<TemplateRid> templateRids) {
        if (shouldThrow) {
            // Throws even when the set is empty, as long as shouldThrow is true.
            throw insufficientPermissionsToDeleteTemplate(templateRids);
        }
    }

    /**
     * Description:
     * Failed to delete template instance due to insufficient permissions.Permission denied when attempting to delete template instances with RIDs
     *  <templateRids>
     *
     * @param templateRids
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfInsufficientPermissionsToDeleteTemplateInstance(boolean shouldThrow,
            @Safe Set<TemplateInstanceRid> templateRids) {
        if (shouldThrow) {
            // The set is recorded under the templateRids key, as in the factory.
            throw insufficientPermissionsToDeleteTemplateInstance(templateRids);
        }
    }

    /**
     * Description:
     * Failed to deploy template due to insufficient permissions. Permission denied when attempting to deploy template with RID
     *  <templateRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfInsufficientPermissionsToDeployTemplate(boolean shouldThrow,
            @Safe TemplateRid templateRid) {
        if (shouldThrow) {
            // Throws without a cause, through the factory.
            throw insufficientPermissionsToDeployTemplate(templateRid);
        }
    }

    /**
     * Description:
     * Failed to get deploy plan for template due to insufficient permissions. Permission denied when attempting to get deploy plan with template RID
     *  <templateRid> and template instance RID
     *  <templateInstanceRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     * @param templateInstanceRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfInsufficientPermissionsToGetDeployPlan(boolean shouldThrow,
            @Safe TemplateRid templateRid, @Safe Optional<TemplateInstanceRid> templateInstanceRid) {
        // Here the Optional is annotated @Safe as a whole rather than through its element type,
        // but it reaches the same SafeArg through the factory.
        if (shouldThrow) {
            throw insufficientPermissionsToGetDeployPlan(templateRid, templateInstanceRid);
        }
    }

    /**
     * Description:
     * Failed to restore template manifest due to insufficient permissions. Permission denied when attempting to get template manifest version with RID
     *  <templateRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfInsufficientPermissionsToRestoreTemplateManifest(boolean shouldThrow,
            @Safe TemplateRid templateRid) {
        if (shouldThrow) {
            // Throws without a cause, through the factory.
            throw insufficientPermissionsToRestoreTemplateManifest(templateRid);
        }
    }

    /**
     * Description:
     * Failed to upgrade template due to insufficient permissions. Permission denied when attempting to upgrade template with RID
     *  <templateRid>.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfInsufficientPermissionsToUpgradeTemplate(boolean shouldThrow,
            @Safe TemplateRid templateRid) {
        if (shouldThrow) {
            // Throws without a cause, through the factory.
            throw insufficientPermissionsToUpgradeTemplate(templateRid);
        }
    }

    /**
     * Description:
     * Invalid resource path.
     *
     * @param resourceRid
     * {@link Unsafe} This argument is marked unsafe.
     * @param path
     * {@link Unsafe} This argument is marked unsafe.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfInvalidResourcePath(boolean shouldThrow,
            @Unsafe ResourceIdentifier resourceRid, @Unsafe String path) {
        // The resource RID and the path passed here both end up as unsafe arguments through the
        // factory.
        if (shouldThrow) {
            throw invalidResourcePath(resourceRid, path);
        }
    }

    /**
     * Description:
     * Invalid template instance parent resource identifier.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfInvalidTemplateInstanceParentRid(boolean shouldThrow,
            @Safe ResourceIdentifier resourceRid) {
        if (shouldThrow) {
            // Throws without a cause, through the factory.
            throw invalidTemplateInstanceParentRid(resourceRid);
        }
    }

    /**
     * Description:
     * Invalid template instance root resource identifier.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfInvalidTemplateInstanceRootRid(boolean shouldThrow,
            @Safe ResourceIdentifier resourceRid) {
        if (shouldThrow) {
            // Throws without a cause, through the factory.
            throw invalidTemplateInstanceRootRid(resourceRid);
        }
    }

    /**
     * Description:
     * Missing access to some Compass resources in the template root.
     *
     * @param rootRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfMissingAccessToSomeCompassResourcesInRoot(boolean shouldThrow,
            @Safe ResourceIdentifier rootRid) {
        if (shouldThrow) {
            // Throws without a cause, through the factory.
            throw missingAccessToSomeCompassResourcesInRoot(rootRid);
        }
    }

    /**
     * Description:
     * Resource was not found.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfResourceNotFound(boolean shouldThrow, @Safe ResourceIdentifier resourceRid) {
        if (shouldThrow) {
            // Throws without a cause, through the factory.
            throw resourceNotFound(resourceRid);
        }
    }

    /**
     * Description:
     * Error getting template ignore configuration. Unexpected null contents found for the template ignore file.
     */
    @Contract("true -> fail")
    public static void throwIfTemplateIgnoreFileNullContents(boolean shouldThrow) {
        if (shouldThrow) {
            // There are no arguments, so the exception carries only its type.
            throw templateIgnoreFileNullContents();
        }
    }

    /**
     * Description:
     * Error getting template ignore configuration. There was an error parsing the template ignore yaml
     * file.
     */
    @Contract("true -> fail")
    public static void throwIfTemplateIgnoreYamlParsingException(boolean shouldThrow) {
        if (shouldThrow) {
            // There are no arguments and no cause here; the parse error is lost unless the caller
            // throws the factory overload that takes a cause.
            throw templateIgnoreYamlParsingException();
        }
    }

    /**
     * Description:
     * Template manifest not found.
     *
     * @param templateManifestRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfTemplateManifestNotFound(boolean shouldThrow,
            @Safe TemplateManifestRid templateManifestRid) {
        if (shouldThrow) {
            // Throws without a cause, through the factory.
            throw templateManifestNotFound(templateManifestRid);
        }
    }

    /**
     * Description:
     * Template not found.
     *
     * @param templateRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfTemplateNotFound(boolean shouldThrow, @Safe TemplateRid templateRid) {
        if (shouldThrow) {
            // Throws without a cause, through the factory.
            throw templateNotFound(templateRid);
        }
    }

    /**
     * Description:
     * Unable to get the contents of the template ignore file from the store.
     */
    @Contract("true -> fail")
    public static void throwIfUnableToGetTemplateIgnoreFileContentsFromStore(boolean shouldThrow) {
        if (shouldThrow) {
            // There are no arguments and no cause; the store failure is not carried.
            throw unableToGetTemplateIgnoreFileContentsFromStore();
        }
    }

    /**
     * Description:
     * Unable to set mutability state for excluded artifacts
     *  <invalidArtifactRids>.
     *
     * @param invalidArtifactRids
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfUnableToSetMutabilityStateForExcludedArtifacts(boolean shouldThrow,
            @Safe Set<ArtifactRid> invalidArtifactRids) {
        if (shouldThrow) {
            // Throws even when the set is empty, as long as shouldThrow is true.
            throw unableToSetMutabilityStateForExcludedArtifacts(invalidArtifactRids);
        }
    }

    /**
     * Description:
     * An unexpected resource type was found at import.
     *
     * @param resourceRid
     * {@link Safe} This argument is marked safe.
     */
    @Contract("true, _ -> fail")
    public static void throwIfUnexpectedTypeAtImport(boolean shouldThrow,
            @Safe ResourceIdentifier resourceRid) {
        if (shouldThrow) {
            // Throws without a cause, through the factory.
            throw unexpectedTypeAtImport(resourceRid);
        }
    }

    /**
     * Description:
     * The template must declare a CBAC marking constraint.
     */
    public static boolean isCbacMarkingConstraintRequired(
            RemoteException remoteException) {
        // A null exception fails here at once, with this message, before any name is read. Every
        // is-check in this class starts with the same guard.
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // Only the error name reported by the remote side is compared; the code and the arguments
        // are not. Two types sharing a name could not be told apart, so every name in this class
        // must stay unique. The constant's name is on the left, so a remote error with no name
        // gives false instead of a NullPointerException.
        return CBAC_MARKING_CONSTRAINT_REQUIRED.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to create resource identifier.
     */
    public static boolean isFailedCreatingRid(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // True for either factory overload, with or without a cause, since both share this name.
        return FAILED_CREATING_RID.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to create deployed instance root RID owned by existing template instance.Root RIDs must be unique to a Template Instance.
     */
    public static boolean isFailedToCreateDeployedInstanceRootRidOwnedByExistingTemplateInstance(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // This compares the name only, so the conflicting RIDs must be read from the remote
        // parameters separately.
        return FAILED_TO_CREATE_DEPLOYED_INSTANCE_ROOT_RID_OWNED_BY_EXISTING_TEMPLATE_INSTANCE.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to delete template instance due to insufficient permissions required for cleanup.
     */
    public static boolean isFailedToDeleteTemplateInstanceDueToInsufficientPermissionsRequiredForCleanup(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return FAILED_TO_DELETE_TEMPLATE_INSTANCE_DUE_TO_INSUFFICIENT_PERMISSIONS_REQUIRED_FOR_CLEANUP.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to deploy template because the root resource name is not supported for the existing deploy target type.
     */
    public static boolean isFailedToDeployTemplateRootResourceNameNotSupportedForExistingDeployTargetType(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return FAILED_TO_DEPLOY_TEMPLATE_ROOT_RESOURCE_NAME_NOT_SUPPORTED_FOR_EXISTING_DEPLOY_TARGET_TYPE.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to import transform profiles into a project due to missing permissions. Permission denied when attempting to get details for transform profiles
     *  <transformProfilesWithMissingPermissions>.
     */
    public static boolean isFailedToImportTransformProfilesIntoProjectDueToMissingPermissions(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return FAILED_TO_IMPORT_TRANSFORM_PROFILES_INTO_PROJECT_DUE_TO_MISSING_PERMISSIONS.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to import transform repository references into a project due to missing permissions. Permission denied when attempting to get details for transform repository references
     *  <transformRepositoryReferencesWithMissingPermissions>.
     */
    public static boolean isFailedToImportTransformRepositoryReferencesIntoProjectDueToMissingPermissions(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return FAILED_TO_IMPORT_TRANSFORM_REPOSITORY_REFERENCES_INTO_PROJECT_DUE_TO_MISSING_PERMISSIONS.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to delete template due to insufficient permissions. Permission denied when attempting to delete template with RIDs
     *  <templateRids>
     */
    public static boolean isInsufficientPermissionsToDeleteTemplate(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INSUFFICIENT_PERMISSIONS_TO_DELETE_TEMPLATE.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to delete template instance due to insufficient permissions.Permission denied when attempting to delete template instances with RIDs
     *  <templateRids>
     */
    public static boolean isInsufficientPermissionsToDeleteTemplateInstance(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INSUFFICIENT_PERMISSIONS_TO_DELETE_TEMPLATE_INSTANCE.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to deploy template due to insufficient permissions. Permission denied when attempting to deploy template with RID
     *  <templateRid>.
     */
    public static boolean isInsufficientPermissionsToDeployTemplate(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INSUFFICIENT_PERMISSIONS_TO_DEPLOY_TEMPLATE.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to get deploy plan for template due to insufficient permissions. Permission denied when attempting to get deploy plan with template RID
     *  <templateRid> and template instance RID
     *  <templateInstanceRid>.
     */
    public static boolean isInsufficientPermissionsToGetDeployPlan(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // The Optional argument plays no part in the match; only the name counts.
        return INSUFFICIENT_PERMISSIONS_TO_GET_DEPLOY_PLAN.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to restore template manifest due to insufficient permissions. Permission denied when attempting to get template manifest version with RID
     *  <templateRid>.
     */
    public static boolean isInsufficientPermissionsToRestoreTemplateManifest(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INSUFFICIENT_PERMISSIONS_TO_RESTORE_TEMPLATE_MANIFEST.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Failed to upgrade template due to insufficient permissions. Permission denied when attempting to upgrade template with RID
     *  <templateRid>.
     */
    public static boolean isInsufficientPermissionsToUpgradeTemplate(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INSUFFICIENT_PERMISSIONS_TO_UPGRADE_TEMPLATE.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Invalid resource path.
     */
    public static boolean isInvalidResourcePath(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // This matches whether or not the unsafe arguments reached the caller, since only the name
        // is compared.
        return INVALID_RESOURCE_PATH.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Invalid template instance parent resource identifier.
     */
    public static boolean isInvalidTemplateInstanceParentRid(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_TEMPLATE_INSTANCE_PARENT_RID.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Invalid template instance root resource identifier.
     */
    public static boolean isInvalidTemplateInstanceRootRid(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_TEMPLATE_INSTANCE_ROOT_RID.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Missing access to some Compass resources in the template root.
     */
    public static boolean isMissingAccessToSomeCompassResourcesInRoot(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return MISSING_ACCESS_TO_SOME_COMPASS_RESOURCES_IN_ROOT.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Resource was not found.
     */
    public static boolean isResourceNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // This matches only this namespace's ResourceNotFound, not a not-found error with another
        // name or a plain HTTP 404.
        return RESOURCE_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Error getting template ignore configuration. Unexpected null contents found for the template ignore file.
     */
    public static boolean isTemplateIgnoreFileNullContents(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TEMPLATE_IGNORE_FILE_NULL_CONTENTS.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Error getting template ignore configuration. There was an error parsing the template ignore yaml
     * file.
     */
    public static boolean isTemplateIgnoreYamlParsingException(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TEMPLATE_IGNORE_YAML_PARSING_EXCEPTION.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Template manifest not found.
     */
    public static boolean isTemplateManifestNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TEMPLATE_MANIFEST_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Template not found.
     */
    public static boolean isTemplateNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TEMPLATE_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Unable to get the contents of the template ignore file from the store.
     */
    public static boolean isUnableToGetTemplateIgnoreFileContentsFromStore(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UNABLE_TO_GET_TEMPLATE_IGNORE_FILE_CONTENTS_FROM_STORE.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * Unable to set mutability state for excluded artifacts
     *  <invalidArtifactRids>.
     */
    public static boolean isUnableToSetMutabilityStateForExcludedArtifacts(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UNABLE_TO_SET_MUTABILITY_STATE_FOR_EXCLUDED_ARTIFACTS.name().equals(remoteException.getError().errorName());
    }

    /**
     * Description:
     * An unexpected resource type was found at import.
     */
    public static boolean isUnexpectedTypeAtImport(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UNEXPECTED_TYPE_AT_IMPORT.name().equals(remoteException.getError().errorName());
    }
}
