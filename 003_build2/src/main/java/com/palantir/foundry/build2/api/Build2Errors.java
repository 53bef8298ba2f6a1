/*
 * Defines the service's error catalogue: each ErrorType constant pairs an error code with a
 * "Build2:"-prefixed name, and three families of static helpers are built on those constants.
 * Factory methods wrap a constant and its parameters, each tagged SafeArg or UnsafeArg, in a new
 * ServiceException; an overload of each also takes a nullable cause. The throwIf methods call the
 * cause-free factory and throw its result only when their boolean flag is true. The is methods
 * take a RemoteException from a remote call and compare its error name with a constant's name. The
 * static final constants are the only shared state, so no member depends on another being called
 * first.
 */
package com.palantir.foundry.build2.api;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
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

@SuppressWarnings({
        "checkstyle:JavadocParagraph",
        "checkstyle:JavadocLinkAsPlainText",
        "checkstyle:TypeName",
        "checkstyle:LineLength",
        "checkstyle:SummaryJavadoc",
        "checkstyle:OverloadMethodsDeclarationOrder",
        "checkstyle:JavadocType",
        "ConstantName",
        "!end-user-doc",
})
public final class Build2Errors {
    // INVALID_ARGUMENT marks a caller-side failure, which the conjure error library maps to HTTP
    // 400. The name string, not the Java field name, is what a remote client receives and what
    // isBuildGroupExpired matches against.
    public static final ErrorType BUILD_GROUP_EXPIRED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:BuildGroupExpired");
    // Has the same code as BUILD_GROUP_EXPIRED, so the two return the same status. A client can
    // tell a missing group from an expired one only by the error name, through
    // isBuildGroupNotFound.
    public static final ErrorType BUILD_GROUP_NOT_FOUND = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:BuildGroupNotFound");
    // A missing build is reported with INVALID_ARGUMENT, like the other not-found types here, so
    // the status alone does not separate it from any other argument error.
    public static final ErrorType BUILD_NOT_FOUND = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:BuildNotFound");
    // CONFLICT maps to HTTP 409. Both of its factories take no parameters, so the error name alone
    // tells the receiver what went wrong.
    public static final ErrorType CLOSE_TRANSACTION_FAILED_TERMINALLY = ErrorType.create(
            ErrorType.Code.CONFLICT, "Build2:CloseTransactionFailedTerminally");
    // Its one parameter, inputType, carries the input type being rejected as a safe string.
    public static final ErrorType CONNECTION_INFO_NOT_ALLOWED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:ConnectionInfoNotAllowed");
    // Reports every dataset that could not be found in a single set parameter, so one exception
    // covers the whole lookup.
    public static final ErrorType DATASETS_NOT_FOUND = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:DatasetsNotFound");
    // CUSTOM_SERVER puts this failure on the server side (a 5xx status), even though its parameter
    // names the datasets concerned.
    public static final ErrorType DID_NOT_PROVIDE_INPUT_SCOPES_FOR_EVERY_SCOPES = ErrorType.create(
            ErrorType.Code.CUSTOM_SERVER, "Build2:DidNotProvideInputScopesForEveryScopes");
    // The output-side twin of the constant above. It also uses CUSTOM_SERVER and the same
    // datasetRids key, so only the error name tells the two apart.
    public static final ErrorType DID_NOT_PROVIDE_OUTPUT_SCOPES_FOR_EVERY_OUTPUT = ErrorType.create(
            ErrorType.Code.CUSTOM_SERVER, "Build2:DidNotProvideOutputScopesForEveryOutput");
    // A client error with no parameters; the factories give no hint of which input came back
    // empty.
    public static final ErrorType EMPTY_INPUT_RESOLUTION = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:EmptyInputResolution");
    // Reports the received batchSize next to the allowed batchLimit. For example, 250 items
    // against a limit of 100 shows the caller needs at least three requests (250 / 100 rounded
    // up).
    public static final ErrorType ENDPOINT_BATCH_LIMIT_EXCEEDED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:EndpointBatchLimitExceeded");
    // A CONFLICT whose parameter is the set of job specs the caller expected to remove.
    public static final ErrorType EXPECTED_JOB_SPECS_TO_REMOVE_DO_NOT_MATCH = ErrorType.create(
            ErrorType.Code.CONFLICT, "Build2:ExpectedJobSpecsToRemoveDoNotMatch");
    // Uses the same single inputType parameter as CONNECTION_INFO_NOT_ALLOWED, and both are
    // INVALID_ARGUMENT.
    public static final ErrorType GLOBAL_SCOPE_NOT_ALLOWED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:GlobalScopeNotAllowed");
    // Its parameter maps each JobVariant to the job spec identifiers resolved under it, so the
    // receiver can see how the specs split across variants.
    public static final ErrorType INCOMPATIBLE_JOB_VARIANTS = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:IncompatibleJobVariants");
    // CUSTOM_CLIENT is a caller-side code (4xx) outside the named standard ones.
    // INPUT_RESOLUTION_ERROR below is its INTERNAL counterpart.
    public static final ErrorType INPUT_RESOLUTION_CLIENT_ERROR = ErrorType.create(
            ErrorType.Code.CUSTOM_CLIENT, "Build2:InputResolutionClientError");
    // INTERNAL maps to HTTP 500. Together with INPUT_RESOLUTION_CLIENT_ERROR, it lets the server
    // place a failure in input resolution on either side.
    public static final ErrorType INPUT_RESOLUTION_ERROR = ErrorType.create(
            ErrorType.Code.INTERNAL, "Build2:InputResolutionError");
    // The inputsMissingMarkings set names each input the check flagged.
    public static final ErrorType INPUTS_MISSING_CBAC_MARKINGS = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InputsMissingCbacMarkings");
    // Carries a free-form message as an UnsafeArg, which marks the text as not safe to log.
    public static final ErrorType INVALID_BUILD_POLICY = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InvalidBuildPolicy");
    // Both parameters, the branch and its list of fallback branches, are marked unsafe.
    public static final ErrorType INVALID_DUPLICATE_BRANCH = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InvalidDuplicateBranch");
    // Takes the offset as a String. INVALID_JOB_SPEC_EVENT_OFFSET instead reports offsets as
    // SafeLong numbers.
    public static final ErrorType INVALID_EVENT_OFFSET = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InvalidEventOffset");
    // Reports the rejected offset next to smallestValidOffset. For example, offset 3 with
    // smallestValidOffset 10 shows the request was 7 below the lowest valid value.
    public static final ErrorType INVALID_JOB_SPEC_EVENT_OFFSET = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InvalidJobSpecEventOffset");
    // Identifies an output by ResourceIdentifier and type string; MISSING_REGISTERED_PROVENANCE
    // uses the same two keys.
    public static final ErrorType INVALID_REGISTERED_PROVENANCE = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InvalidRegisteredProvenance");
    // Carries only an unsafe message, as INVALID_BUILD_POLICY does.
    public static final ErrorType INVALID_RERUN_JOB_WITH_DEBUG = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InvalidRerunJobWithDebug");
    // Echoes the rejected identifier back under the key rid.
    public static final ErrorType INVALID_RID = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InvalidRid");
    // Carries three safe strings: a message, a queue type and a worker type.
    public static final ErrorType INVALID_RUN_PROGRESS_UPDATE = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InvalidRunProgressUpdate");
    // Its only parameter is the run identifier. None of the factories below take the secret
    // itself, so the secret cannot end up in the error.
    public static final ErrorType INVALID_SHARED_SECRET = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InvalidSharedSecret");
    // Reports the missing job under the key jobRid, using the same INVALID_ARGUMENT code as the
    // other lookups here.
    public static final ErrorType JOB_NOT_FOUND = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobNotFound");
    // A CONFLICT that carries the dataset, the queue size limit and the branch. Of the three, only
    // the branch is marked unsafe.
    public static final ErrorType JOB_QUEUE_FULL = ErrorType.create(
            ErrorType.Code.CONFLICT, "Build2:JobQueueFull");
    // The offending outputs are reported in the invalidDatasetRids set.
    public static final ErrorType JOB_SPEC_ASSUMED_MARKINGS_INVALID_OUTPUTS = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecAssumedMarkingsInvalidOutputs");
    // Takes no parameters. JOB_SPEC_WITH_JOB_PARAMETERS_REQUIRE_SCOPED_TOKEN, by contrast, also
    // reports the token mode that was given.
    public static final ErrorType JOB_SPEC_ASSUMED_MARKINGS_REQUIRE_SCOPED_TOKEN = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecAssumedMarkingsRequireScopedToken");
    // One of several job-spec validation types with no parameters: the receiver learns which rule
    // failed, but not which input.
    public static final ErrorType JOB_SPEC_CANNOT_HAVE_SAME_INPUT_SPEC_MULTIPLE_TIMES = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecCannotHaveSameInputSpecMultipleTimes");
    // Takes no parameters. The rule that spans several specs, with dataset and branch, is
    // MULTIPLE_JOB_SPECS_CANNOT_OUTPUT_TO_THE_SAME_DATASET_ON_THE_SAME_BRANCH.
    public static final ErrorType JOB_SPEC_CANNOT_OUTPUT_TO_THE_SAME_DATASET_MULTIPLE_TIMES = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecCannotOutputToTheSameDatasetMultipleTimes");
    // Reports the offending field names as a set of safe strings.
    public static final ErrorType JOB_SPEC_CONTAINS_FIELDS_THAT_REQUIRE_ALLOWLISTED_WORKER = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecContainsFieldsThatRequireAllowlistedWorker");
    // Each cycle is a list of identifiers, and a separate unsafe list holds the branches involved.
    public static final ErrorType JOB_SPEC_CYCLES = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecCycles");
    // Takes no parameters, so a remote client can detect it only by name, through
    // isJobSpecInputsDoNotNecessitateUserScopedTokens.
    public static final ErrorType JOB_SPEC_INPUTS_DO_NOT_NECESSITATE_USER_SCOPED_TOKENS = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecInputsDoNotNecessitateUserScopedTokens");
    // Has the widest parameter set of the project checks: the input-to-project map, the inputs
    // with no project, and the output project they were compared with.
    public static final ErrorType JOB_SPEC_INPUTS_NOT_IN_OUTPUT_PROJECT = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecInputsNotInOutputProject");
    // Uses the same map and set as the output-project check, without an output project.
    public static final ErrorType JOB_SPEC_INPUTS_NOT_IN_SINGLE_PROJECT = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecInputsNotInSingleProject");
    // Its factories carry two sets, inputs and outputs, whereas JOB_SPEC_OUTPUTS_TRASHED carries
    // only outputs.
    public static final ErrorType JOB_SPEC_INPUTS_TRASHED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecInputsTrashed");
    // Takes no parameters, like the output-spec rule that follows; the two differ only in name.
    public static final ErrorType JOB_SPEC_MUST_HAVE_AT_LEAST_ONE_COMPASS_OUTPUT = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecMustHaveAtLeastOneCompassOutput");
    public static final ErrorType JOB_SPEC_MUST_HAVE_AT_LEAST_ONE_OUTPUT_SPEC = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecMustHaveAtLeastOneOutputSpec");
    // A uniqueness rule on input identifiers, reported with no parameters.
    public static final ErrorType JOB_SPEC_MUST_HAVE_UNIQUE_INPUT_IDENTIFIERS = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecMustHaveUniqueInputIdentifiers");
    // A lookup failure for one spec. The check for several specs at once is
    // JOB_SPECS_NOT_FOUND_IN_GRAPH.
    public static final ErrorType JOB_SPEC_NOT_FOUND = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecNotFound");
    // The output-side mirror of JOB_SPEC_INPUTS_NOT_IN_SINGLE_PROJECT, with parameter keys named
    // for outputs.
    public static final ErrorType JOB_SPEC_OUTPUTS_NOT_IN_SINGLE_PROJECT = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecOutputsNotInSingleProject");
    // Carries only the outputs set; see JOB_SPEC_INPUTS_TRASHED for the two-set form.
    public static final ErrorType JOB_SPEC_OUTPUTS_TRASHED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecOutputsTrashed");
    // Reports the affected datasets under the key datasetRids.
    public static final ErrorType JOB_SPEC_SEVERING_DISABLED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecSeveringDisabled");
    // Names the field that exceeded its limit, with size and limit as SafeLong values. For
    // example, size 2000000 against limit 1000000 is twice the limit.
    public static final ErrorType JOB_SPEC_SIZE_LIMIT_EXCEEDED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecSizeLimitExceeded");
    // Its parameter is an Optional token mode, so a missing mode is reported as an empty Optional,
    // not as null.
    public static final ErrorType JOB_SPEC_WITH_JOB_PARAMETERS_REQUIRE_SCOPED_TOKEN = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecWithJobParametersRequireScopedToken");
    // Lists the datasets for which no job spec was found in the graph.
    public static final ErrorType JOB_SPECS_FOR_DATASETS_NOT_FOUND_IN_GRAPH = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecsForDatasetsNotFoundInGraph");
    // Pairs a safe set of job spec identifiers with the branch, which is marked unsafe.
    public static final ErrorType JOB_SPECS_FOUND_ON_OUTPUT_BRANCH_IN_GRAPH = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecsFoundOnOutputBranchInGraph");
    // The plural counterpart of JOB_SPEC_NOT_FOUND: a set of job spec identifiers under
    // jobSpecRids.
    public static final ErrorType JOB_SPECS_NOT_FOUND_IN_GRAPH = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobSpecsNotFoundInGraph");
    // A CONFLICT that reports the job and the JobStatus it held when it was asked to cancel.
    public static final ErrorType JOB_STATE_INVALID_FOR_CANCEL_JOB = ErrorType.create(
            ErrorType.Code.CONFLICT, "Build2:JobStateInvalidForCancelJob");
    // An INTERNAL server failure, reported with the worker type.
    public static final ErrorType JOB_SUBMISSION_ERROR = ErrorType.create(
            ErrorType.Code.INTERNAL, "Build2:JobSubmissionError");
    // Takes no parameters and uses INVALID_ARGUMENT, unlike the INTERNAL token-creation error
    // below.
    public static final ErrorType JOB_TOKEN_CAN_NOT_BE_REFRESHED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:JobTokenCanNotBeRefreshed");
    // One of only two types using the PERMISSION_DENIED code, which maps to HTTP 403; the other is
    // PERMISSION_DENIED itself.
    public static final ErrorType MISSING_ACCESS_TO_INPUTS = ErrorType.create(
            ErrorType.Code.PERMISSION_DENIED, "Build2:MissingAccessToInputs");
    // Uses the same outputRid and outputType keys as INVALID_REGISTERED_PROVENANCE; only the name
    // separates them.
    public static final ErrorType MISSING_REGISTERED_PROVENANCE = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:MissingRegisteredProvenance");
    // The input-side provenance check, keyed by inputRid and inputType.
    public static final ErrorType MISSING_SECURED_INPUT_PROVENANCE = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:MissingSecuredInputProvenance");
    // Carries the dataset and the branch shared by the specs, with the branch marked unsafe.
    public static final ErrorType MULTIPLE_JOB_SPECS_CANNOT_OUTPUT_TO_THE_SAME_DATASET_ON_THE_SAME_BRANCH = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:MultipleJobSpecsCannotOutputToTheSameDatasetOnTheSameBranch");
    // Lists the outputs concerned under outputRids.
    public static final ErrorType MUST_MARK_OUTPUT_WHEN_ASSUMING_CBAC_MARKINGS = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:MustMarkOutputWhenAssumingCbacMarkings");
    // Takes no parameters; the caller's request alone shows which build was meant.
    public static final ErrorType NO_JOB_SPECS_FOR_BUILD = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:NoJobSpecsForBuild");
    // Reports the build group that yielded no new jobs.
    public static final ErrorType NO_NEW_JOBS_IN_BUILD_GROUP = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:NoNewJobsInBuildGroup");
    // A general permission failure that names the operation and the set of resources involved.
    public static final ErrorType PERMISSION_DENIED = ErrorType.create(
            ErrorType.Code.PERMISSION_DENIED, "Build2:PermissionDenied");
    // An INTERNAL error with no parameters.
    public static final ErrorType QOS_ERROR = ErrorType.create(
            ErrorType.Code.INTERNAL, "Build2:QosError");
    // Keyed by worker type, like RESOLVE_JOB_INPUTS_NOT_ALLOWED below, which is keyed by a plain
    // type string.
    public static final ErrorType RESOLVE_EXTRA_INPUTS_NOT_ALLOWED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:ResolveExtraInputsNotAllowed");
    public static final ErrorType RESOLVE_JOB_INPUTS_NOT_ALLOWED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:ResolveJobInputsNotAllowed");
    // An INTERNAL error with no parameters. Any underlying failure has to travel as the cause.
    public static final ErrorType RESOURCE_REGISTRATION_FAILED = ErrorType.create(
            ErrorType.Code.INTERNAL, "Build2:ResourceRegistrationFailed");
    // Lists the deleted resources in one set.
    public static final ErrorType RESOURCES_DELETED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:ResourcesDeleted");
    // Carries the most context of any type here: six parameters covering the job spec, worker
    // type, input list, output list and two type strings.
    public static final ErrorType SERVICE_TYPE_NOT_CONFIGURED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:ServiceTypeNotConfigured");
    // An INTERNAL error with no parameters; callers can attach the I/O failure through the cause
    // overload.
    public static final ErrorType SOCKET_ERROR = ErrorType.create(
            ErrorType.Code.INTERNAL, "Build2:SocketError");
    // An INTERNAL error with no parameters.
    public static final ErrorType TOKEN_CREATION_ERROR = ErrorType.create(
            ErrorType.Code.INTERNAL, "Build2:TokenCreationError");
    // Reports only the allowed maximum, not how many datasets were actually requested.
    public static final ErrorType TOO_MANY_DATASETS_REQUESTED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:TooManyDatasetsRequested");
    // Reports both the count and the maximum. For example, 501 job specs against a maximum of 500
    // exceeds the limit by one.
    public static final ErrorType TOO_MANY_JOB_SPECS_IN_BUILD = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:TooManyJobSpecsInBuild");
    // Like TOO_MANY_DATASETS_REQUESTED, it reports only the maximum.
    public static final ErrorType TOO_MANY_JOB_SPECS_REQUESTED = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:TooManyJobSpecsRequested");
    // An INTERNAL error with no parameters. CLOSE_TRANSACTION_FAILED_TERMINALLY is the CONFLICT
    // variant of a close failure.
    public static final ErrorType TRANSACTION_CLOSE_ERROR = ErrorType.create(
            ErrorType.Code.INTERNAL, "Build2:TransactionCloseError");
    // An INTERNAL error with no parameters, the start-side partner of TRANSACTION_CLOSE_ERROR.
    public static final ErrorType TRANSACTION_START_ERROR = ErrorType.create(
            ErrorType.Code.INTERNAL, "Build2:TransactionStartError");
    // A CONFLICT with no parameters. UPDATE_TRANSACTIONS_ERROR below is a separate CUSTOM_CLIENT
    // type.
    public static final ErrorType UPDATE_TRANSACTIONS_CONFLICT = ErrorType.create(
            ErrorType.Code.CONFLICT, "Build2:UpdateTransactionsConflict");
    // CUSTOM_CLIENT makes this a caller-side status; it names the output by type and identifier.
    public static final ErrorType UPDATE_TRANSACTIONS_ERROR = ErrorType.create(
            ErrorType.Code.CUSTOM_CLIENT, "Build2:UpdateTransactionsError");
    // An INTERNAL error keyed by worker type.
    public static final ErrorType WORKER_NOT_RUNNING_JOB_ERROR = ErrorType.create(
            ErrorType.Code.INTERNAL, "Build2:WorkerNotRunningJobError");

    // Blocks instantiation; every member is static and is reached through the class name.
    private Build2Errors() { }

    // Puts the group identifier in a SafeArg under the key buildGroupRid, which marks it as safe
    // to log. Each call builds a new exception, so repeated calls do not share instances.
    public static ServiceException buildGroupExpired(@Safe ResourceIdentifier buildGroupRid) {
        return new ServiceException(BUILD_GROUP_EXPIRED, SafeArg.of("buildGroupRid", buildGroupRid));
    }

    // Same error with a cause chained in. The @Nullable cause may be null, which leaves no cause
    // attached.
    public static ServiceException buildGroupExpired(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier buildGroupRid) {
        return new ServiceException(BUILD_GROUP_EXPIRED, cause, SafeArg.of("buildGroupRid", buildGroupRid));
    }

    // Uses the same key, buildGroupRid, as buildGroupExpired, so code reading parameters can
    // handle both errors alike.
    public static ServiceException buildGroupNotFound(@Safe ResourceIdentifier buildGroupRid) {
        return new ServiceException(BUILD_GROUP_NOT_FOUND, SafeArg.of("buildGroupRid", buildGroupRid));
    }

    public static ServiceException buildGroupNotFound(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier buildGroupRid) {
        return new ServiceException(BUILD_GROUP_NOT_FOUND, cause, SafeArg.of("buildGroupRid", buildGroupRid));
    }

    // Wraps the build identifier under the key buildRid.
    public static ServiceException buildNotFound(@Safe ResourceIdentifier buildRid) {
        return new ServiceException(BUILD_NOT_FOUND, SafeArg.of("buildRid", buildRid));
    }

    public static ServiceException buildNotFound(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier buildRid) {
        return new ServiceException(BUILD_NOT_FOUND, cause, SafeArg.of("buildRid", buildRid));
    }

    // Builds the error with no arguments, so the resulting exception has only its type to describe
    // it.
    public static ServiceException closeTransactionFailedTerminally() {
        return new ServiceException(CLOSE_TRANSACTION_FAILED_TERMINALLY);
    }

    // The same as the no-argument form, plus the cause, for when a lower-level failure triggered
    // the terminal close.
    public static ServiceException closeTransactionFailedTerminally(
            @Nullable Throwable cause) {
        return new ServiceException(CLOSE_TRANSACTION_FAILED_TERMINALLY, cause);
    }

    // The inputType string is marked safe, so it may appear in logs alongside the error name.
    public static ServiceException connectionInfoNotAllowed(@Safe String inputType) {
        return new ServiceException(CONNECTION_INFO_NOT_ALLOWED, SafeArg.of("inputType", inputType));
    }

    public static ServiceException connectionInfoNotAllowed(
            @Nullable Throwable cause,
            @Safe String inputType) {
        return new ServiceException(CONNECTION_INFO_NOT_ALLOWED, cause, SafeArg.of("inputType", inputType));
    }

    // Takes a whole set, so all missing datasets go into one exception. An empty set still
    // produces an error; no check prevents it.
    public static ServiceException datasetsNotFound(Set<@Safe ResourceIdentifier> datasetRids) {
        return new ServiceException(DATASETS_NOT_FOUND, SafeArg.of("datasetRids", datasetRids));
    }

    // The cause comes first, so this overload and the set-only one are never ambiguous.
    public static ServiceException datasetsNotFound(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> datasetRids) {
        return new ServiceException(DATASETS_NOT_FOUND, cause, SafeArg.of("datasetRids", datasetRids));
    }

    // Builds the CUSTOM_SERVER error with the datasets as a safe set under datasetRids.
    public static ServiceException didNotProvideInputScopesForEveryScopes(Set<@Safe ResourceIdentifier> datasetRids) {
        return new ServiceException(DID_NOT_PROVIDE_INPUT_SCOPES_FOR_EVERY_SCOPES, SafeArg.of("datasetRids", datasetRids));
    }

    public static ServiceException didNotProvideInputScopesForEveryScopes(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> datasetRids) {
        return new ServiceException(DID_NOT_PROVIDE_INPUT_SCOPES_FOR_EVERY_SCOPES, cause, SafeArg.of("datasetRids", datasetRids));
    }

    // Shares the datasetRids key with the input-scope factory above; receivers must read the error
    // name to know which side it refers to.
    public static ServiceException didNotProvideOutputScopesForEveryOutput(Set<@Safe ResourceIdentifier> datasetRids) {
        return new ServiceException(DID_NOT_PROVIDE_OUTPUT_SCOPES_FOR_EVERY_OUTPUT, SafeArg.of("datasetRids", datasetRids));
    }

    public static ServiceException didNotProvideOutputScopesForEveryOutput(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> datasetRids) {
        return new ServiceException(DID_NOT_PROVIDE_OUTPUT_SCOPES_FOR_EVERY_OUTPUT, cause, SafeArg.of("datasetRids", datasetRids));
    }

    // Builds a parameterless client error.
    public static ServiceException emptyInputResolution() {
        return new ServiceException(EMPTY_INPUT_RESOLUTION);
    }

    public static ServiceException emptyInputResolution(
            @Nullable Throwable cause) {
        return new ServiceException(EMPTY_INPUT_RESOLUTION, cause);
    }

    // Both ints are wrapped in SafeArg, so they are boxed into Integer parameters. For example, a
    // call with (120, 100) yields batchSize=120 and batchLimit=100.
    public static ServiceException endpointBatchLimitExceeded(@Safe int batchSize, @Safe int batchLimit) {
        return new ServiceException(ENDPOINT_BATCH_LIMIT_EXCEEDED, SafeArg.of("batchSize", batchSize), SafeArg.of("batchLimit", batchLimit));
    }

    // The cause overload keeps the argument order batchSize, then batchLimit, so the two ints can
    // be swapped by mistake without a compile error.
    public static ServiceException endpointBatchLimitExceeded(
            @Nullable Throwable cause,
            @Safe int batchSize, @Safe int batchLimit) {
        return new ServiceException(ENDPOINT_BATCH_LIMIT_EXCEEDED, cause, SafeArg.of("batchSize", batchSize), SafeArg.of("batchLimit", batchLimit));
    }

    // Reports the expected set, not the actual one, under expectedJobSpecs.
    public static ServiceException expectedJobSpecsToRemoveDoNotMatch(Set<@Safe ResourceIdentifier> expectedJobSpecs) {
        return new ServiceException(EXPECTED_JOB_SPECS_TO_REMOVE_DO_NOT_MATCH, SafeArg.of("expectedJobSpecs", expectedJobSpecs));
    }

    public static ServiceException expectedJobSpecsToRemoveDoNotMatch(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> expectedJobSpecs) {
        return new ServiceException(EXPECTED_JOB_SPECS_TO_REMOVE_DO_NOT_MATCH, cause, SafeArg.of("expectedJobSpecs", expectedJobSpecs));
    }

    // Builds the error with the inputType string as its only safe parameter.
    public static ServiceException globalScopeNotAllowed(@Safe String inputType) {
        return new ServiceException(GLOBAL_SCOPE_NOT_ALLOWED, SafeArg.of("inputType", inputType));
    }

    public static ServiceException globalScopeNotAllowed(
            @Nullable Throwable cause,
            @Safe String inputType) {
        return new ServiceException(GLOBAL_SCOPE_NOT_ALLOWED, cause, SafeArg.of("inputType", inputType));
    }

    // The @Safe annotation here covers the whole map, while most factories annotate the element
    // type instead. The map goes in as one parameter.
    public static ServiceException incompatibleJobVariants(@Safe Map<JobVariant, Set<ResourceIdentifier>> resolvedJobSpecRidsByVariant) {
        return new ServiceException(INCOMPATIBLE_JOB_VARIANTS, SafeArg.of("resolvedJobSpecRidsByVariant", resolvedJobSpecRidsByVariant));
    }

    public static ServiceException incompatibleJobVariants(
            @Nullable Throwable cause,
            @Safe Map<JobVariant, Set<ResourceIdentifier>> resolvedJobSpecRidsByVariant) {
        return new ServiceException(INCOMPATIBLE_JOB_VARIANTS, cause, SafeArg.of("resolvedJobSpecRidsByVariant", resolvedJobSpecRidsByVariant));
    }

    // Builds the CUSTOM_CLIENT resolution error with no details.
    public static ServiceException inputResolutionClientError() {
        return new ServiceException(INPUT_RESOLUTION_CLIENT_ERROR);
    }

    public static ServiceException inputResolutionClientError(
            @Nullable Throwable cause) {
        return new ServiceException(INPUT_RESOLUTION_CLIENT_ERROR, cause);
    }

    // Builds the INTERNAL resolution error with no details. Pass the underlying exception through
    // the overload below so it is not lost.
    public static ServiceException inputResolutionError() {
        return new ServiceException(INPUT_RESOLUTION_ERROR);
    }

    public static ServiceException inputResolutionError(
            @Nullable Throwable cause) {
        return new ServiceException(INPUT_RESOLUTION_ERROR, cause);
    }

    // Reports the set under the key inputsMissingMarkings.
    public static ServiceException inputsMissingCbacMarkings(Set<@Safe ResourceIdentifier> inputsMissingMarkings) {
        return new ServiceException(INPUTS_MISSING_CBAC_MARKINGS, SafeArg.of("inputsMissingMarkings", inputsMissingMarkings));
    }

    public static ServiceException inputsMissingCbacMarkings(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> inputsMissingMarkings) {
        return new ServiceException(INPUTS_MISSING_CBAC_MARKINGS, cause, SafeArg.of("inputsMissingMarkings", inputsMissingMarkings));
    }

    // The message goes into an UnsafeArg, so log output that keeps only safe values will omit it.
    public static ServiceException invalidBuildPolicy(@Unsafe String message) {
        return new ServiceException(INVALID_BUILD_POLICY, UnsafeArg.of("message", message));
    }

    public static ServiceException invalidBuildPolicy(
            @Nullable Throwable cause,
            @Unsafe String message) {
        return new ServiceException(INVALID_BUILD_POLICY, cause, UnsafeArg.of("message", message));
    }

    // Both the branch and the fallback list go into UnsafeArgs. An empty fallback list is
    // accepted.
    public static ServiceException invalidDuplicateBranch(@Unsafe Branch branch, List<@Unsafe Branch> fallbackBranches) {
        return new ServiceException(INVALID_DUPLICATE_BRANCH, UnsafeArg.of("branch", branch), UnsafeArg.of("fallbackBranches", fallbackBranches));
    }

    // This overload takes the cause first, then the branch, then the fallback list.
    public static ServiceException invalidDuplicateBranch(
            @Nullable Throwable cause,
            @Unsafe Branch branch,
            List<@Unsafe Branch> fallbackBranches) {
        return new ServiceException(INVALID_DUPLICATE_BRANCH, cause, UnsafeArg.of("branch", branch), UnsafeArg.of("fallbackBranches", fallbackBranches));
    }

    // Passes the offset through unchanged, as a String, under the key offset.
    public static ServiceException invalidEventOffset(@Safe String offset) {
        return new ServiceException(INVALID_EVENT_OFFSET, SafeArg.of("offset", offset));
    }

    public static ServiceException invalidEventOffset(
            @Nullable Throwable cause,
            @Safe String offset) {
        return new ServiceException(INVALID_EVENT_OFFSET, cause, SafeArg.of("offset", offset));
    }

    // Both offsets are SafeLong values. For example, (3, 10) reports offset=3 and
    // smallestValidOffset=10, and the receiver can compare them directly.
    public static ServiceException invalidJobSpecEventOffset(@Safe SafeLong offset, @Safe SafeLong smallestValidOffset) {
        return new ServiceException(INVALID_JOB_SPEC_EVENT_OFFSET, SafeArg.of("offset", offset), SafeArg.of("smallestValidOffset", smallestValidOffset));
    }

    public static ServiceException invalidJobSpecEventOffset(
            @Nullable Throwable cause,
            @Safe SafeLong offset, @Safe SafeLong smallestValidOffset) {
        return new ServiceException(INVALID_JOB_SPEC_EVENT_OFFSET, cause, SafeArg.of("offset", offset), SafeArg.of("smallestValidOffset", smallestValidOffset));
    }

    // The output identifier and its type are both safe, under outputRid and outputType.
    public static ServiceException invalidRegisteredProvenance(@Safe ResourceIdentifier outputRid,
            @Safe String outputType) {
        return new ServiceException(INVALID_REGISTERED_PROVENANCE, SafeArg.of("outputRid", outputRid), SafeArg.of("outputType", outputType));
    }

    public static ServiceException invalidRegisteredProvenance(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier outputRid,
            @Safe String outputType) {
        return new ServiceException(INVALID_REGISTERED_PROVENANCE, cause, SafeArg.of("outputRid", outputRid), SafeArg.of("outputType", outputType));
    }

    // The message is carried as an UnsafeArg, as in invalidBuildPolicy.
    public static ServiceException invalidRerunJobWithDebug(@Unsafe String message) {
        return new ServiceException(INVALID_RERUN_JOB_WITH_DEBUG, UnsafeArg.of("message", message));
    }

    public static ServiceException invalidRerunJobWithDebug(
            @Nullable Throwable cause,
            @Unsafe String message) {
        return new ServiceException(INVALID_RERUN_JOB_WITH_DEBUG, cause, UnsafeArg.of("message", message));
    }

    // Echoes the identifier under the key rid. Callers should pass the one they rejected, not a
    // normalised form, so the receiver sees its own input.
    public static ServiceException invalidRid(@Safe ResourceIdentifier rid) {
        return new ServiceException(INVALID_RID, SafeArg.of("rid", rid));
    }

    public static ServiceException invalidRid(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier rid) {
        return new ServiceException(INVALID_RID, cause, SafeArg.of("rid", rid));
    }

    // Three SafeArgs, in the order message, queueType, workerType; all three are plain Strings, so
    // argument order must be kept by hand.
    public static ServiceException invalidRunProgressUpdate(@Safe String message, @Safe String queueType,
            @Safe String workerType) {
        return new ServiceException(INVALID_RUN_PROGRESS_UPDATE, SafeArg.of("message", message), SafeArg.of("queueType", queueType), SafeArg.of("workerType", workerType));
    }

    public static ServiceException invalidRunProgressUpdate(
            @Nullable Throwable cause,
            @Safe String message, @Safe String queueType,
            @Safe String workerType) {
        return new ServiceException(INVALID_RUN_PROGRESS_UPDATE, cause, SafeArg.of("message", message), SafeArg.of("queueType", queueType), SafeArg.of("workerType", workerType));
    }

    // Only the run identifier is reported; nothing else from the request reaches the exception.
    public static ServiceException invalidSharedSecret(@Safe ResourceIdentifier runRid) {
        return new ServiceException(INVALID_SHARED_SECRET, SafeArg.of("runRid", runRid));
    }

    public static ServiceException invalidSharedSecret(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier runRid) {
        return new ServiceException(INVALID_SHARED_SECRET, cause, SafeArg.of("runRid", runRid));
    }

    // Wraps the job identifier under the key jobRid.
    public static ServiceException jobNotFound(@Safe ResourceIdentifier jobRid) {
        return new ServiceException(JOB_NOT_FOUND, SafeArg.of("jobRid", jobRid));
    }

    public static ServiceException jobNotFound(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier jobRid) {
        return new ServiceException(JOB_NOT_FOUND, cause, SafeArg.of("jobRid", jobRid));
    }

    // Mixes safe and unsafe arguments: datasetRid and maxJobQueueSize are SafeArgs, branch is an
    // UnsafeArg. A call with a limit of 50 reports maxJobQueueSize=50.
    public static ServiceException jobQueueFull(@Safe ResourceIdentifier datasetRid, @Safe int maxJobQueueSize,
            @Unsafe Branch branch) {
        return new ServiceException(JOB_QUEUE_FULL, SafeArg.of("datasetRid", datasetRid), SafeArg.of("maxJobQueueSize", maxJobQueueSize), UnsafeArg.of("branch", branch));
    }

    // The cause is prepended, and the other three arguments keep their order.
    public static ServiceException jobQueueFull(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier datasetRid, @Safe int maxJobQueueSize,
            @Unsafe Branch branch) {
        return new ServiceException(JOB_QUEUE_FULL, cause, SafeArg.of("datasetRid", datasetRid), SafeArg.of("maxJobQueueSize", maxJobQueueSize), UnsafeArg.of("branch", branch));
    }

    // Reports the rejected outputs under invalidDatasetRids.
    public static ServiceException jobSpecAssumedMarkingsInvalidOutputs(Set<@Safe ResourceIdentifier> invalidDatasetRids) {
        return new ServiceException(JOB_SPEC_ASSUMED_MARKINGS_INVALID_OUTPUTS, SafeArg.of("invalidDatasetRids", invalidDatasetRids));
    }

    public static ServiceException jobSpecAssumedMarkingsInvalidOutputs(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> invalidDatasetRids) {
        return new ServiceException(JOB_SPEC_ASSUMED_MARKINGS_INVALID_OUTPUTS, cause, SafeArg.of("invalidDatasetRids", invalidDatasetRids));
    }

    // Builds the error with no parameters.
    public static ServiceException jobSpecAssumedMarkingsRequireScopedToken() {
        return new ServiceException(JOB_SPEC_ASSUMED_MARKINGS_REQUIRE_SCOPED_TOKEN);
    }

    public static ServiceException jobSpecAssumedMarkingsRequireScopedToken(
            @Nullable Throwable cause) {
        return new ServiceException(JOB_SPEC_ASSUMED_MARKINGS_REQUIRE_SCOPED_TOKEN, cause);
    }

    // Builds the error with no parameters; the client cannot learn from it which input spec was
    // repeated.
    public static ServiceException jobSpecCannotHaveSameInputSpecMultipleTimes() {
        return new ServiceException(JOB_SPEC_CANNOT_HAVE_SAME_INPUT_SPEC_MULTIPLE_TIMES);
    }

    public static ServiceException jobSpecCannotHaveSameInputSpecMultipleTimes(
            @Nullable Throwable cause) {
        return new ServiceException(JOB_SPEC_CANNOT_HAVE_SAME_INPUT_SPEC_MULTIPLE_TIMES, cause);
    }

    // Builds the error with no parameters, for the single-spec duplicate-output rule.
    public static ServiceException jobSpecCannotOutputToTheSameDatasetMultipleTimes() {
        return new ServiceException(JOB_SPEC_CANNOT_OUTPUT_TO_THE_SAME_DATASET_MULTIPLE_TIMES);
    }

    public static ServiceException jobSpecCannotOutputToTheSameDatasetMultipleTimes(
            @Nullable Throwable cause) {
        return new ServiceException(JOB_SPEC_CANNOT_OUTPUT_TO_THE_SAME_DATASET_MULTIPLE_TIMES, cause);
    }

    // Takes the field names as a set of safe strings, so duplicate names collapse and their order
    // is not kept.
    public static ServiceException jobSpecContainsFieldsThatRequireAllowlistedWorker(Set<@Safe String> fields) {
        return new ServiceException(JOB_SPEC_CONTAINS_FIELDS_THAT_REQUIRE_ALLOWLISTED_WORKER, SafeArg.of("fields", fields));
    }

    public static ServiceException jobSpecContainsFieldsThatRequireAllowlistedWorker(
            @Nullable Throwable cause,
            Set<@Safe String> fields) {
        return new ServiceException(JOB_SPEC_CONTAINS_FIELDS_THAT_REQUIRE_ALLOWLISTED_WORKER, cause, SafeArg.of("fields", fields));
    }

    // The cycles are a list of lists of safe identifiers, and the branches a separate unsafe list;
    // each goes in as one argument.
    public static ServiceException jobSpecCycles(List<List<@Safe ResourceIdentifier>> cycles,
            List<@Unsafe Branch> cycleBranches) {
        return new ServiceException(JOB_SPEC_CYCLES, SafeArg.of("cycles", cycles), UnsafeArg.of("cycleBranches", cycleBranches));
    }

    // The cause overload keeps the cycles-then-branches order.
    public static ServiceException jobSpecCycles(
            @Nullable Throwable cause,
            List<List<@Safe ResourceIdentifier>> cycles,
            List<@Unsafe Branch> cycleBranches) {
        return new ServiceException(JOB_SPEC_CYCLES, cause, SafeArg.of("cycles", cycles), UnsafeArg.of("cycleBranches", cycleBranches));
    }

    // Builds the error with no parameters.
    public static ServiceException jobSpecInputsDoNotNecessitateUserScopedTokens() {
        return new ServiceException(JOB_SPEC_INPUTS_DO_NOT_NECESSITATE_USER_SCOPED_TOKENS);
    }

    public static ServiceException jobSpecInputsDoNotNecessitateUserScopedTokens(
            @Nullable Throwable cause) {
        return new ServiceException(JOB_SPEC_INPUTS_DO_NOT_NECESSITATE_USER_SCOPED_TOKENS, cause);
    }

    // Three SafeArgs: the input-to-project map, the inputs that have no project, and the output
    // project they were checked against.
    public static ServiceException jobSpecInputsNotInOutputProject(
            @Safe Map<ResourceIdentifier, ResourceIdentifier> inputRidToProjectRid,
            Set<@Safe ResourceIdentifier> inputRidsNotInProjects, @Safe ResourceIdentifier outputProjectRid) {
        return new ServiceException(JOB_SPEC_INPUTS_NOT_IN_OUTPUT_PROJECT, SafeArg.of("inputRidToProjectRid", inputRidToProjectRid), SafeArg.of("inputRidsNotInProjects", inputRidsNotInProjects), SafeArg.of("outputProjectRid", outputProjectRid));
    }

    public static ServiceException jobSpecInputsNotInOutputProject(
            @Nullable Throwable cause,
            @Safe Map<ResourceIdentifier, ResourceIdentifier> inputRidToProjectRid,
            Set<@Safe ResourceIdentifier> inputRidsNotInProjects, @Safe ResourceIdentifier outputProjectRid) {
        return new ServiceException(JOB_SPEC_INPUTS_NOT_IN_OUTPUT_PROJECT, cause, SafeArg.of("inputRidToProjectRid", inputRidToProjectRid), SafeArg.of("inputRidsNotInProjects", inputRidsNotInProjects), SafeArg.of("outputProjectRid", outputProjectRid));
    }

    // Like the output-project factory above, but without the output project argument.
    public static ServiceException jobSpecInputsNotInSingleProject(
            @Safe Map<ResourceIdentifier, ResourceIdentifier> inputRidToProjectRid,
            Set<@Safe ResourceIdentifier> inputRidsNotInProjects) {
        return new ServiceException(JOB_SPEC_INPUTS_NOT_IN_SINGLE_PROJECT, SafeArg.of("inputRidToProjectRid", inputRidToProjectRid), SafeArg.of("inputRidsNotInProjects", inputRidsNotInProjects));
    }

    public static ServiceException jobSpecInputsNotInSingleProject(
            @Nullable Throwable cause,
            @Safe Map<ResourceIdentifier, ResourceIdentifier> inputRidToProjectRid,
            Set<@Safe ResourceIdentifier> inputRidsNotInProjects) {
        return new ServiceException(JOB_SPEC_INPUTS_NOT_IN_SINGLE_PROJECT, cause, SafeArg.of("inputRidToProjectRid", inputRidToProjectRid), SafeArg.of("inputRidsNotInProjects", inputRidsNotInProjects));
    }

    // Takes two separate safe sets, inputs then outputs; either may be empty.
    public static ServiceException jobSpecInputsTrashed(Set<@Safe ResourceIdentifier> inputs,
            Set<@Safe ResourceIdentifier> outputs) {
        return new ServiceException(JOB_SPEC_INPUTS_TRASHED, SafeArg.of("inputs", inputs), SafeArg.of("outputs", outputs));
    }

    public static ServiceException jobSpecInputsTrashed(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> inputs,
            Set<@Safe ResourceIdentifier> outputs) {
        return new ServiceException(JOB_SPEC_INPUTS_TRASHED, cause, SafeArg.of("inputs", inputs), SafeArg.of("outputs", outputs));
    }

    // Builds the error with no parameters.
    public static ServiceException jobSpecMustHaveAtLeastOneCompassOutput() {
        return new ServiceException(JOB_SPEC_MUST_HAVE_AT_LEAST_ONE_COMPASS_OUTPUT);
    }

    public static ServiceException jobSpecMustHaveAtLeastOneCompassOutput(
            @Nullable Throwable cause) {
        return new ServiceException(JOB_SPEC_MUST_HAVE_AT_LEAST_ONE_COMPASS_OUTPUT, cause);
    }

    // Builds the error with no parameters.
    public static ServiceException jobSpecMustHaveAtLeastOneOutputSpec() {
        return new ServiceException(JOB_SPEC_MUST_HAVE_AT_LEAST_ONE_OUTPUT_SPEC);
    }

    public static ServiceException jobSpecMustHaveAtLeastOneOutputSpec(
            @Nullable Throwable cause) {
        return new ServiceException(JOB_SPEC_MUST_HAVE_AT_LEAST_ONE_OUTPUT_SPEC, cause);
    }

    // Builds the error with no parameters.
    public static ServiceException jobSpecMustHaveUniqueInputIdentifiers() {
        return new ServiceException(JOB_SPEC_MUST_HAVE_UNIQUE_INPUT_IDENTIFIERS);
    }

    public static ServiceException jobSpecMustHaveUniqueInputIdentifiers(
            @Nullable Throwable cause) {
        return new ServiceException(JOB_SPEC_MUST_HAVE_UNIQUE_INPUT_IDENTIFIERS, cause);
    }

    // Wraps one job spec identifier under jobSpecRid; jobSpecsNotFoundInGraph takes a set instead.
    public static ServiceException jobSpecNotFound(@Safe ResourceIdentifier jobSpecRid) {
        return new ServiceException(JOB_SPEC_NOT_FOUND, SafeArg.of("jobSpecRid", jobSpecRid));
    }

    public static ServiceException jobSpecNotFound(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier jobSpecRid) {
        return new ServiceException(JOB_SPEC_NOT_FOUND, cause, SafeArg.of("jobSpecRid", jobSpecRid));
    }

    // Keys are named for outputs: outputRidToProjectRid and outputRidsNotInProjects.
    public static ServiceException jobSpecOutputsNotInSingleProject(
            @Safe Map<ResourceIdentifier, ResourceIdentifier> outputRidToProjectRid,
            Set<@Safe ResourceIdentifier> outputRidsNotInProjects) {
        return new ServiceException(JOB_SPEC_OUTPUTS_NOT_IN_SINGLE_PROJECT, SafeArg.of("outputRidToProjectRid", outputRidToProjectRid), SafeArg.of("outputRidsNotInProjects", outputRidsNotInProjects));
    }

    public static ServiceException jobSpecOutputsNotInSingleProject(
            @Nullable Throwable cause,
            @Safe Map<ResourceIdentifier, ResourceIdentifier> outputRidToProjectRid,
            Set<@Safe ResourceIdentifier> outputRidsNotInProjects) {
        return new ServiceException(JOB_SPEC_OUTPUTS_NOT_IN_SINGLE_PROJECT, cause, SafeArg.of("outputRidToProjectRid", outputRidToProjectRid), SafeArg.of("outputRidsNotInProjects", outputRidsNotInProjects));
    }

    // Carries only the outputs set.
    public static ServiceException jobSpecOutputsTrashed(Set<@Safe ResourceIdentifier> outputs) {
        return new ServiceException(JOB_SPEC_OUTPUTS_TRASHED, SafeArg.of("outputs", outputs));
    }

    public static ServiceException jobSpecOutputsTrashed(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> outputs) {
        return new ServiceException(JOB_SPEC_OUTPUTS_TRASHED, cause, SafeArg.of("outputs", outputs));
    }

    // Puts the datasets under the key datasetRids.
    public static ServiceException jobSpecSeveringDisabled(Set<@Safe ResourceIdentifier> datasetRids) {
        return new ServiceException(JOB_SPEC_SEVERING_DISABLED, SafeArg.of("datasetRids", datasetRids));
    }

    public static ServiceException jobSpecSeveringDisabled(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> datasetRids) {
        return new ServiceException(JOB_SPEC_SEVERING_DISABLED, cause, SafeArg.of("datasetRids", datasetRids));
    }

    // Three SafeArgs. For example, ("fieldA", 2000000, 1000000) reports a size twice the limit.
    public static ServiceException jobSpecSizeLimitExceeded(@Safe String field, @Safe SafeLong size,
            @Safe SafeLong limit) {
        return new ServiceException(JOB_SPEC_SIZE_LIMIT_EXCEEDED, SafeArg.of("field", field), SafeArg.of("size", size), SafeArg.of("limit", limit));
    }

    public static ServiceException jobSpecSizeLimitExceeded(
            @Nullable Throwable cause,
            @Safe String field, @Safe SafeLong size,
            @Safe SafeLong limit) {
        return new ServiceException(JOB_SPEC_SIZE_LIMIT_EXCEEDED, cause, SafeArg.of("field", field), SafeArg.of("size", size), SafeArg.of("limit", limit));
    }

    // The Optional goes in as is, so an empty Optional is reported as an empty value, not left out
    // of the parameters.
    public static ServiceException jobSpecWithJobParametersRequireScopedToken(
            Optional<@Safe TokenMode> tokenMode) {
        return new ServiceException(JOB_SPEC_WITH_JOB_PARAMETERS_REQUIRE_SCOPED_TOKEN, SafeArg.of("tokenMode", tokenMode));
    }

    public static ServiceException jobSpecWithJobParametersRequireScopedToken(
            @Nullable Throwable cause,
            Optional<@Safe TokenMode> tokenMode) {
        return new ServiceException(JOB_SPEC_WITH_JOB_PARAMETERS_REQUIRE_SCOPED_TOKEN, cause, SafeArg.of("tokenMode", tokenMode));
    }

    // Puts the dataset set under datasetRids, the same key used by datasetsNotFound.
    public static ServiceException jobSpecsForDatasetsNotFoundInGraph(
            Set<@Safe ResourceIdentifier> datasetRids) {
        return new ServiceException(JOB_SPECS_FOR_DATASETS_NOT_FOUND_IN_GRAPH, SafeArg.of("datasetRids", datasetRids));
    }

    public static ServiceException jobSpecsForDatasetsNotFoundInGraph(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> datasetRids) {
        return new ServiceException(JOB_SPECS_FOR_DATASETS_NOT_FOUND_IN_GRAPH, cause, SafeArg.of("datasetRids", datasetRids));
    }

    // Safe spec identifiers with an unsafe branch, keyed jobSpecRids and branch.
    public static ServiceException jobSpecsFoundOnOutputBranchInGraph(
            Set<@Safe ResourceIdentifier> jobSpecRids, @Unsafe Branch branch) {
        return new ServiceException(JOB_SPECS_FOUND_ON_OUTPUT_BRANCH_IN_GRAPH, SafeArg.of("jobSpecRids", jobSpecRids), UnsafeArg.of("branch", branch));
    }

    public static ServiceException jobSpecsFoundOnOutputBranchInGraph(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> jobSpecRids,
            @Unsafe Branch branch) {
        return new ServiceException(JOB_SPECS_FOUND_ON_OUTPUT_BRANCH_IN_GRAPH, cause, SafeArg.of("jobSpecRids", jobSpecRids), UnsafeArg.of("branch", branch));
    }

    // The set form of jobSpecNotFound, keyed jobSpecRids.
    public static ServiceException jobSpecsNotFoundInGraph(Set<@Safe ResourceIdentifier> jobSpecRids) {
        return new ServiceException(JOB_SPECS_NOT_FOUND_IN_GRAPH, SafeArg.of("jobSpecRids", jobSpecRids));
    }

    public static ServiceException jobSpecsNotFoundInGraph(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> jobSpecRids) {
        return new ServiceException(JOB_SPECS_NOT_FOUND_IN_GRAPH, cause, SafeArg.of("jobSpecRids", jobSpecRids));
    }

    // Both the job identifier and its JobStatus are SafeArgs.
    public static ServiceException jobStateInvalidForCancelJob(@Safe ResourceIdentifier jobRid,
            @Safe JobStatus jobStatus) {
        return new ServiceException(JOB_STATE_INVALID_FOR_CANCEL_JOB, SafeArg.of("jobRid", jobRid), SafeArg.of("jobStatus", jobStatus));
    }

    public static ServiceException jobStateInvalidForCancelJob(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier jobRid,
            @Safe JobStatus jobStatus) {
        return new ServiceException(JOB_STATE_INVALID_FOR_CANCEL_JOB, cause, SafeArg.of("jobRid", jobRid), SafeArg.of("jobStatus", jobStatus));
    }

    // The worker type is the only detail; pair it with the cause overload below to keep the
    // underlying failure.
    public static ServiceException jobSubmissionError(@Safe String workerType) {
        return new ServiceException(JOB_SUBMISSION_ERROR, SafeArg.of("workerType", workerType));
    }

    public static ServiceException jobSubmissionError(
            @Nullable Throwable cause,
            @Safe String workerType) {
        return new ServiceException(JOB_SUBMISSION_ERROR, cause, SafeArg.of("workerType", workerType));
    }

    // Builds the error with no parameters.
    public static ServiceException jobTokenCanNotBeRefreshed() {
        return new ServiceException(JOB_TOKEN_CAN_NOT_BE_REFRESHED);
    }

    public static ServiceException jobTokenCanNotBeRefreshed(
            @Nullable Throwable cause) {
        return new ServiceException(JOB_TOKEN_CAN_NOT_BE_REFRESHED, cause);
    }

    // Reports the inputs under inputResourcesMissingAccess. The PERMISSION_DENIED code makes this
    // a 403 rather than a 400.
    public static ServiceException missingAccessToInputs(
            Set<@Safe ResourceIdentifier> inputResourcesMissingAccess) {
        return new ServiceException(MISSING_ACCESS_TO_INPUTS, SafeArg.of("inputResourcesMissingAccess", inputResourcesMissingAccess));
    }

    public static ServiceException missingAccessToInputs(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> inputResourcesMissingAccess) {
        return new ServiceException(MISSING_ACCESS_TO_INPUTS, cause, SafeArg.of("inputResourcesMissingAccess", inputResourcesMissingAccess));
    }

    // Same argument order as invalidRegisteredProvenance, outputRid then outputType, so call sites
    // can switch between the two.
    public static ServiceException missingRegisteredProvenance(@Safe ResourceIdentifier outputRid,
            @Safe String outputType) {
        return new ServiceException(MISSING_REGISTERED_PROVENANCE, SafeArg.of("outputRid", outputRid), SafeArg.of("outputType", outputType));
    }

    public static ServiceException missingRegisteredProvenance(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier outputRid,
            @Safe String outputType) {
        return new ServiceException(MISSING_REGISTERED_PROVENANCE, cause, SafeArg.of("outputRid", outputRid), SafeArg.of("outputType", outputType));
    }

    // Input-side arguments, inputRid then inputType, both safe.
    public static ServiceException missingSecuredInputProvenance(@Safe ResourceIdentifier inputRid,
            @Safe String inputType) {
        return new ServiceException(MISSING_SECURED_INPUT_PROVENANCE, SafeArg.of("inputRid", inputRid), SafeArg.of("inputType", inputType));
    }

    public static ServiceException missingSecuredInputProvenance(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier inputRid,
            @Safe String inputType) {
        return new ServiceException(MISSING_SECURED_INPUT_PROVENANCE, cause, SafeArg.of("inputRid", inputRid), SafeArg.of("inputType", inputType));
    }

    // The dataset is safe and the branch is unsafe, matching the pattern of jobQueueFull.
    public static ServiceException multipleJobSpecsCannotOutputToTheSameDatasetOnTheSameBranch(
            @Safe ResourceIdentifier datasetRid, @Unsafe Branch branch) {
        return new ServiceException(MULTIPLE_JOB_SPECS_CANNOT_OUTPUT_TO_THE_SAME_DATASET_ON_THE_SAME_BRANCH, SafeArg.of("datasetRid", datasetRid), UnsafeArg.of("branch", branch));
    }

    public static ServiceException multipleJobSpecsCannotOutputToTheSameDatasetOnTheSameBranch(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier datasetRid,
            @Unsafe Branch branch) {
        return new ServiceException(MULTIPLE_JOB_SPECS_CANNOT_OUTPUT_TO_THE_SAME_DATASET_ON_THE_SAME_BRANCH, cause, SafeArg.of("datasetRid", datasetRid), UnsafeArg.of("branch", branch));
    }

    // Puts the outputs under outputRids.
    public static ServiceException mustMarkOutputWhenAssumingCbacMarkings(
            Set<@Safe ResourceIdentifier> outputRids) {
        return new ServiceException(MUST_MARK_OUTPUT_WHEN_ASSUMING_CBAC_MARKINGS, SafeArg.of("outputRids", outputRids));
    }

    public static ServiceException mustMarkOutputWhenAssumingCbacMarkings(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> outputRids) {
        return new ServiceException(MUST_MARK_OUTPUT_WHEN_ASSUMING_CBAC_MARKINGS, cause, SafeArg.of("outputRids", outputRids));
    }

    // Builds the error with no parameters.
    public static ServiceException noJobSpecsForBuild() {
        return new ServiceException(NO_JOB_SPECS_FOR_BUILD);
    }

    public static ServiceException noJobSpecsForBuild(
            @Nullable Throwable cause) {
        return new ServiceException(NO_JOB_SPECS_FOR_BUILD, cause);
    }

    // Reports the build group under buildGroupRid, the same key used by the other build-group
    // errors.
    public static ServiceException noNewJobsInBuildGroup(@Safe ResourceIdentifier buildGroupRid) {
        return new ServiceException(NO_NEW_JOBS_IN_BUILD_GROUP, SafeArg.of("buildGroupRid", buildGroupRid));
    }

    public static ServiceException noNewJobsInBuildGroup(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier buildGroupRid) {
        return new ServiceException(NO_NEW_JOBS_IN_BUILD_GROUP, cause, SafeArg.of("buildGroupRid", buildGroupRid));
    }

    // Takes the operation name and the resource set; both are safe.
    public static ServiceException permissionDenied(@Safe String operation,
            Set<@Safe ResourceIdentifier> resources) {
        return new ServiceException(PERMISSION_DENIED, SafeArg.of("operation", operation), SafeArg.of("resources", resources));
    }

    public static ServiceException permissionDenied(
            @Nullable Throwable cause,
            @Safe String operation,
            Set<@Safe ResourceIdentifier> resources) {
        return new ServiceException(PERMISSION_DENIED, cause, SafeArg.of("operation", operation), SafeArg.of("resources", resources));
    }

    // Builds the INTERNAL error with no parameters.
    public static ServiceException qosError() {
        return new ServiceException(QOS_ERROR);
    }

    public static ServiceException qosError(
            @Nullable Throwable cause) {
        return new ServiceException(QOS_ERROR, cause);
    }

    // Keyed by worker type, like jobSubmissionError and workerNotRunningJobError.
    public static ServiceException resolveExtraInputsNotAllowed(@Safe String workerType) {
        return new ServiceException(RESOLVE_EXTRA_INPUTS_NOT_ALLOWED, SafeArg.of("workerType", workerType));
    }

    public static ServiceException resolveExtraInputsNotAllowed(
            @Nullable Throwable cause,
            @Safe String workerType) {
        return new ServiceException(RESOLVE_EXTRA_INPUTS_NOT_ALLOWED, cause, SafeArg.of("workerType", workerType));
    }

    // The parameter key is just type, which differs from the workerType key used by
    // resolveExtraInputsNotAllowed.
    public static ServiceException resolveJobInputsNotAllowed(@Safe String type) {
        return new ServiceException(RESOLVE_JOB_INPUTS_NOT_ALLOWED, SafeArg.of("type", type));
    }

    public static ServiceException resolveJobInputsNotAllowed(
            @Nullable Throwable cause,
            @Safe String type) {
        return new ServiceException(RESOLVE_JOB_INPUTS_NOT_ALLOWED, cause, SafeArg.of("type", type));
    }

    // Builds the INTERNAL error with no parameters.
    public static ServiceException resourceRegistrationFailed() {
        return new ServiceException(RESOURCE_REGISTRATION_FAILED);
    }

    public static ServiceException resourceRegistrationFailed(
            @Nullable Throwable cause) {
        return new ServiceException(RESOURCE_REGISTRATION_FAILED, cause);
    }

    // Puts the deleted resources under resources, the same key permissionDenied uses for its set.
    public static ServiceException resourcesDeleted(Set<@Safe ResourceIdentifier> resources) {
        return new ServiceException(RESOURCES_DELETED, SafeArg.of("resources", resources));
    }

    public static ServiceException resourcesDeleted(
            @Nullable Throwable cause,
            Set<@Safe ResourceIdentifier> resources) {
        return new ServiceException(RESOURCES_DELETED, cause, SafeArg.of("resources", resources));
    }

    // Six SafeArgs, in declaration order. The two Lists are ordered, so repeated identifiers and
    // their sequence are kept in the report.
    public static ServiceException serviceTypeNotConfigured(@Safe ResourceIdentifier jobSpecRid,
            @Safe String workerType, List<@Safe ResourceIdentifier> inputRids,
            List<@Safe ResourceIdentifier> outputRids, @Safe String type, @Safe String serviceType) {
        return new ServiceException(SERVICE_TYPE_NOT_CONFIGURED, SafeArg.of("jobSpecRid", jobSpecRid), SafeArg.of("workerType", workerType), SafeArg.of("inputRids", inputRids), SafeArg.of("outputRids", outputRids), SafeArg.of("type", type), SafeArg.of("serviceType", serviceType));
    }

    // The cause overload spreads the same six arguments over more lines, in the same order.
    public static ServiceException serviceTypeNotConfigured(
            @Nullable Throwable cause,
            @Safe ResourceIdentifier jobSpecRid,
            @Safe String workerType,
            List<@Safe ResourceIdentifier> inputRids,
            List<@Safe ResourceIdentifier> outputRids,
            @Safe String type, @Safe String serviceType) {
        return new ServiceException(SERVICE_TYPE_NOT_CONFIGURED, cause, SafeArg.of("jobSpecRid", jobSpecRid), SafeArg.of("workerType", workerType), SafeArg.of("inputRids", inputRids), SafeArg.of("outputRids", outputRids), SafeArg.of("type", type), SafeArg.of("serviceType", serviceType));
    }

    // Builds the INTERNAL error with no parameters.
    public static ServiceException socketError() {
        return new ServiceException(SOCKET_ERROR);
    }

    public static ServiceException socketError(
            @Nullable Throwable cause) {
        return new ServiceException(SOCKET_ERROR, cause);
    }

    // Builds the INTERNAL error with no parameters.
    public static ServiceException tokenCreationError() {
        return new ServiceException(TOKEN_CREATION_ERROR);
    }

    public static ServiceException tokenCreationError(
            @Nullable Throwable cause) {
        return new ServiceException(TOKEN_CREATION_ERROR, cause);
    }

    // Only the maximum is passed. For example, a limit of 1000 reports maxDatasetRids=1000 however
    // many datasets were asked for.
    public static ServiceException tooManyDatasetsRequested(@Safe int maxDatasetRids) {
        return new ServiceException(TOO_MANY_DATASETS_REQUESTED, SafeArg.of("maxDatasetRids", maxDatasetRids));
    }

    public static ServiceException tooManyDatasetsRequested(
            @Nullable Throwable cause,
            @Safe int maxDatasetRids) {
        return new ServiceException(TOO_MANY_DATASETS_REQUESTED, cause, SafeArg.of("maxDatasetRids", maxDatasetRids));
    }

    // Count first, limit second. For example, (501, 500) reports jobSpecsInBuild=501 and
    // maxJobSpecsInBuild=500.
    public static ServiceException tooManyJobSpecsInBuild(@Safe int jobSpecsInBuild,
            @Safe int maxJobSpecsInBuild) {
        return new ServiceException(TOO_MANY_JOB_SPECS_IN_BUILD, SafeArg.of("jobSpecsInBuild", jobSpecsInBuild), SafeArg.of("maxJobSpecsInBuild", maxJobSpecsInBuild));
    }

    public static ServiceException tooManyJobSpecsInBuild(
            @Nullable Throwable cause,
            @Safe int jobSpecsInBuild,
            @Safe int maxJobSpecsInBuild) {
        return new ServiceException(TOO_MANY_JOB_SPECS_IN_BUILD, cause, SafeArg.of("jobSpecsInBuild", jobSpecsInBuild), SafeArg.of("maxJobSpecsInBuild", maxJobSpecsInBuild));
    }

    // Reports only the maximum, under maxJobSpecs.
    public static ServiceException tooManyJobSpecsRequested(@Safe int maxJobSpecs) {
        return new ServiceException(TOO_MANY_JOB_SPECS_REQUESTED, SafeArg.of("maxJobSpecs", maxJobSpecs));
    }

    public static ServiceException tooManyJobSpecsRequested(
            @Nullable Throwable cause,
            @Safe int maxJobSpecs) {
        return new ServiceException(TOO_MANY_JOB_SPECS_REQUESTED, cause, SafeArg.of("maxJobSpecs", maxJobSpecs));
    }

    // Builds the INTERNAL error with no parameters.
    public static ServiceException transactionCloseError() {
        return new ServiceException(TRANSACTION_CLOSE_ERROR);
    }

    public static ServiceException transactionCloseError(
            @Nullable Throwable cause) {
        return new ServiceException(TRANSACTION_CLOSE_ERROR, cause);
    }

    // Builds the INTERNAL error with no parameters.
    public static ServiceException transactionStartError() {
        return new ServiceException(TRANSACTION_START_ERROR);
    }

    public static ServiceException transactionStartError(
            @Nullable Throwable cause) {
        return new ServiceException(TRANSACTION_START_ERROR, cause);
    }

    // Builds the CONFLICT error with no parameters.
    public static ServiceException updateTransactionsConflict() {
        return new ServiceException(UPDATE_TRANSACTIONS_CONFLICT);
    }

    public static ServiceException updateTransactionsConflict(
            @Nullable Throwable cause) {
        return new ServiceException(UPDATE_TRANSACTIONS_CONFLICT, cause);
    }

    // The order here is outputType then outputRid, the reverse of the provenance factories, so
    // check call sites when changing either.
    public static ServiceException updateTransactionsError(@Safe String outputType,
            @Safe ResourceIdentifier outputRid) {
        return new ServiceException(UPDATE_TRANSACTIONS_ERROR, SafeArg.of("outputType", outputType), SafeArg.of("outputRid", outputRid));
    }

    public static ServiceException updateTransactionsError(
            @Nullable Throwable cause,
            @Safe String outputType,
            @Safe ResourceIdentifier outputRid) {
        return new ServiceException(UPDATE_TRANSACTIONS_ERROR, cause, SafeArg.of("outputType", outputType), SafeArg.of("outputRid", outputRid));
    }

    // Reports the worker type for this INTERNAL error.
    public static ServiceException workerNotRunningJobError(@Safe String workerType) {
        return new ServiceException(WORKER_NOT_RUNNING_JOB_ERROR, SafeArg.of("workerType", workerType));
    }

    public static ServiceException workerNotRunningJobError(
            @Nullable Throwable cause,
            @Safe String workerType) {
        return new ServiceException(WORKER_NOT_RUNNING_JOB_ERROR, cause, SafeArg.of("workerType", workerType));
    }

    // Throws only when shouldThrow is true. The contract string tells the JetBrains analysers that
    // a true first argument never returns, so code after such a call is treated as unreachable.
    // Java evaluates all arguments before the call, so they are built even when nothing is thrown.
    @Contract("true, _ -> fail")
    public static void throwIfBuildGroupExpired(boolean shouldThrow, @Safe ResourceIdentifier buildGroupRid) {
        if (shouldThrow) {
            throw buildGroupExpired(buildGroupRid);
        }
    }

    // Delegates to the cause-free factory, so the thrown exception never carries a cause. Use the
    // factory's cause overload directly when one is needed.
    @Contract("true, _ -> fail")
    public static void throwIfBuildGroupNotFound(boolean shouldThrow,
            @Safe ResourceIdentifier buildGroupRid) {
        if (shouldThrow) {
            throw buildGroupNotFound(buildGroupRid);
        }
    }

    // The contract lists one underscore per argument after the flag; adding a parameter means
    // extending that string too.
    @Contract("true, _ -> fail")
    public static void throwIfBuildNotFound(boolean shouldThrow, @Safe ResourceIdentifier buildRid) {
        if (shouldThrow) {
            throw buildNotFound(buildRid);
        }
    }

    // With no further parameters, the contract is simply "true -> fail". A false flag returns
    // without effect.
    @Contract("true -> fail")
    public static void throwIfCloseTransactionFailedTerminally(boolean shouldThrow) {
        if (shouldThrow) {
            throw closeTransactionFailedTerminally();
        }
    }

    // A false flag returns at once; a true flag throws the connection-info error with the given
    // inputType.
    @Contract("true, _ -> fail")
    public static void throwIfConnectionInfoNotAllowed(boolean shouldThrow, @Safe String inputType) {
        if (shouldThrow) {
            throw connectionInfoNotAllowed(inputType);
        }
    }

    // The annotation is on the Set itself, while the factory annotates the element type; both end
    // up as the same SafeArg.
    @Contract("true, _ -> fail")
    public static void throwIfDatasetsNotFound(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> datasetRids) {
        if (shouldThrow) {
            throw datasetsNotFound(datasetRids);
        }
    }

    // Throws the CUSTOM_SERVER scope error when the flag is set. A caller computing the missing
    // datasets pays that cost whether or not anything is thrown.
    @Contract("true, _ -> fail")
    public static void throwIfDidNotProvideInputScopesForEveryScopes(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> datasetRids) {
        if (shouldThrow) {
            throw didNotProvideInputScopesForEveryScopes(datasetRids);
        }
    }

    // The output-scope counterpart; it throws only on true.
    @Contract("true, _ -> fail")
    public static void throwIfDidNotProvideOutputScopesForEveryOutput(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> datasetRids) {
        if (shouldThrow) {
            throw didNotProvideOutputScopesForEveryOutput(datasetRids);
        }
    }

    // A guard with no payload: a true flag throws the empty-resolution error.
    @Contract("true -> fail")
    public static void throwIfEmptyInputResolution(boolean shouldThrow) {
        if (shouldThrow) {
            throw emptyInputResolution();
        }
    }

    // For example, a call with (batchSize > batchLimit, 120, 100) throws, reporting 120 and 100;
    // with 80 and 100 the flag is false and nothing happens.
    @Contract("true, _, _ -> fail")
    public static void throwIfEndpointBatchLimitExceeded(boolean shouldThrow, @Safe int batchSize,
            @Safe int batchLimit) {
        if (shouldThrow) {
            throw endpointBatchLimitExceeded(batchSize, batchLimit);
        }
    }

    // Throws the CONFLICT error carrying the expected set when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfExpectedJobSpecsToRemoveDoNotMatch(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> expectedJobSpecs) {
        if (shouldThrow) {
            throw expectedJobSpecsToRemoveDoNotMatch(expectedJobSpecs);
        }
    }

    // Throws the global-scope error for the given inputType when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfGlobalScopeNotAllowed(boolean shouldThrow, @Safe String inputType) {
        if (shouldThrow) {
            throw globalScopeNotAllowed(inputType);
        }
    }

    // The variant map is passed straight to the factory, so it has to be built before the flag is
    // checked.
    @Contract("true, _ -> fail")
    public static void throwIfIncompatibleJobVariants(boolean shouldThrow,
            @Safe Map<JobVariant, Set<ResourceIdentifier>> resolvedJobSpecRidsByVariant) {
        if (shouldThrow) {
            throw incompatibleJobVariants(resolvedJobSpecRidsByVariant);
        }
    }

    // A true flag throws the CUSTOM_CLIENT resolution error.
    @Contract("true -> fail")
    public static void throwIfInputResolutionClientError(boolean shouldThrow) {
        if (shouldThrow) {
            throw inputResolutionClientError();
        }
    }

    // A true flag throws the INTERNAL resolution error, with no cause attached.
    @Contract("true -> fail")
    public static void throwIfInputResolutionError(boolean shouldThrow) {
        if (shouldThrow) {
            throw inputResolutionError();
        }
    }

    // Throws, with the flagged inputs, when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfInputsMissingCbacMarkings(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> inputsMissingMarkings) {
        if (shouldThrow) {
            throw inputsMissingCbacMarkings(inputsMissingMarkings);
        }
    }

    // The message stays unsafe through to the thrown exception.
    @Contract("true, _ -> fail")
    public static void throwIfInvalidBuildPolicy(boolean shouldThrow, @Unsafe String message) {
        if (shouldThrow) {
            throw invalidBuildPolicy(message);
        }
    }

    // Unlike the factory, the list is annotated @Unsafe as a whole; the branch and list become two
    // UnsafeArgs.
    @Contract("true, _, _ -> fail")
    public static void throwIfInvalidDuplicateBranch(boolean shouldThrow, @Unsafe Branch branch,
            @Unsafe List<Branch> fallbackBranches) {
        if (shouldThrow) {
            throw invalidDuplicateBranch(branch, fallbackBranches);
        }
    }

    // Throws with the String offset when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfInvalidEventOffset(boolean shouldThrow, @Safe String offset) {
        if (shouldThrow) {
            throw invalidEventOffset(offset);
        }
    }

    // For example, (offset < smallest, 3, 10) throws, with offset 3 and smallest valid offset 10.
    @Contract("true, _, _ -> fail")
    public static void throwIfInvalidJobSpecEventOffset(boolean shouldThrow, @Safe SafeLong offset,
            @Safe SafeLong smallestValidOffset) {
        if (shouldThrow) {
            throw invalidJobSpecEventOffset(offset, smallestValidOffset);
        }
    }

    // Throws the provenance error for the given output when the flag is true.
    @Contract("true, _, _ -> fail")
    public static void throwIfInvalidRegisteredProvenance(boolean shouldThrow,
            @Safe ResourceIdentifier outputRid, @Safe String outputType) {
        if (shouldThrow) {
            throw invalidRegisteredProvenance(outputRid, outputType);
        }
    }

    // Throws with the unsafe message when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfInvalidRerunJobWithDebug(boolean shouldThrow,
            @Unsafe String message) {
        if (shouldThrow) {
            throw invalidRerunJobWithDebug(message);
        }
    }

    // Throws with the rejected identifier when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfInvalidRid(boolean shouldThrow, @Safe ResourceIdentifier rid) {
        if (shouldThrow) {
            throw invalidRid(rid);
        }
    }

    // Four parameters give a contract of the flag plus three underscores.
    @Contract("true, _, _, _ -> fail")
    public static void throwIfInvalidRunProgressUpdate(boolean shouldThrow, @Safe String message,
            @Safe String queueType, @Safe String workerType) {
        if (shouldThrow) {
            throw invalidRunProgressUpdate(message, queueType, workerType);
        }
    }

    // Throws, reporting the run identifier, when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfInvalidSharedSecret(boolean shouldThrow,
            @Safe ResourceIdentifier runRid) {
        if (shouldThrow) {
            throw invalidSharedSecret(runRid);
        }
    }

    // Throws the job lookup error when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfJobNotFound(boolean shouldThrow, @Safe ResourceIdentifier jobRid) {
        if (shouldThrow) {
            throw jobNotFound(jobRid);
        }
    }

    // Throws the CONFLICT queue error with the dataset, limit and unsafe branch when the flag is
    // true.
    @Contract("true, _, _, _ -> fail")
    public static void throwIfJobQueueFull(boolean shouldThrow,
            @Safe ResourceIdentifier datasetRid, @Safe int maxJobQueueSize, @Unsafe Branch branch) {
        if (shouldThrow) {
            throw jobQueueFull(datasetRid, maxJobQueueSize, branch);
        }
    }

    // Throws with the rejected outputs when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfJobSpecAssumedMarkingsInvalidOutputs(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> invalidDatasetRids) {
        if (shouldThrow) {
            throw jobSpecAssumedMarkingsInvalidOutputs(invalidDatasetRids);
        }
    }

    // A guard with no payload for the assumed-markings token rule.
    @Contract("true -> fail")
    public static void throwIfJobSpecAssumedMarkingsRequireScopedToken(boolean shouldThrow) {
        if (shouldThrow) {
            throw jobSpecAssumedMarkingsRequireScopedToken();
        }
    }

    // A guard with no payload for duplicate input specs.
    @Contract("true -> fail")
    public static void throwIfJobSpecCannotHaveSameInputSpecMultipleTimes(boolean shouldThrow) {
        if (shouldThrow) {
            throw jobSpecCannotHaveSameInputSpecMultipleTimes();
        }
    }

    // A guard with no payload for duplicate outputs within one spec.
    @Contract("true -> fail")
    public static void throwIfJobSpecCannotOutputToTheSameDatasetMultipleTimes(boolean shouldThrow) {
        if (shouldThrow) {
            throw jobSpecCannotOutputToTheSameDatasetMultipleTimes();
        }
    }

    // Throws with the field names when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfJobSpecContainsFieldsThatRequireAllowlistedWorker(boolean shouldThrow,
            @Safe Set<String> fields) {
        if (shouldThrow) {
            throw jobSpecContainsFieldsThatRequireAllowlistedWorker(fields);
        }
    }

    // Both cycle lists are passed through unchanged.
    @Contract("true, _, _ -> fail")
    public static void throwIfJobSpecCycles(boolean shouldThrow,
            @Safe List<List<ResourceIdentifier>> cycles, @Unsafe List<Branch> cycleBranches) {
        if (shouldThrow) {
            throw jobSpecCycles(cycles, cycleBranches);
        }
    }

    // A guard with no payload: a true flag throws the user-scoped-token error.
    @Contract("true -> fail")
    public static void throwIfJobSpecInputsDoNotNecessitateUserScopedTokens(boolean shouldThrow) {
        if (shouldThrow) {
            throw jobSpecInputsDoNotNecessitateUserScopedTokens();
        }
    }

    // Three payload arguments, so the contract has three underscores after the flag.
    @Contract("true, _, _, _ -> fail")
    public static void throwIfJobSpecInputsNotInOutputProject(boolean shouldThrow,
            @Safe Map<ResourceIdentifier, ResourceIdentifier> inputRidToProjectRid,
            @Safe Set<ResourceIdentifier> inputRidsNotInProjects,
            @Safe ResourceIdentifier outputProjectRid) {
        if (shouldThrow) {
            throw jobSpecInputsNotInOutputProject(inputRidToProjectRid, inputRidsNotInProjects, outputProjectRid);
        }
    }

    // The two-argument project check; it throws only on true.
    @Contract("true, _, _ -> fail")
    public static void throwIfJobSpecInputsNotInSingleProject(boolean shouldThrow,
            @Safe Map<ResourceIdentifier, ResourceIdentifier> inputRidToProjectRid,
            @Safe Set<ResourceIdentifier> inputRidsNotInProjects) {
        if (shouldThrow) {
            throw jobSpecInputsNotInSingleProject(inputRidToProjectRid, inputRidsNotInProjects);
        }
    }

    // Throws with both trashed sets, inputs then outputs.
    @Contract("true, _, _ -> fail")
    public static void throwIfJobSpecInputsTrashed(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> inputs, @Safe Set<ResourceIdentifier> outputs) {
        if (shouldThrow) {
            throw jobSpecInputsTrashed(inputs, outputs);
        }
    }

    // A guard with no payload for the required-output rule.
    @Contract("true -> fail")
    public static void throwIfJobSpecMustHaveAtLeastOneCompassOutput(boolean shouldThrow) {
        if (shouldThrow) {
            throw jobSpecMustHaveAtLeastOneCompassOutput();
        }
    }

    // A guard with no payload for the output-spec rule.
    @Contract("true -> fail")
    public static void throwIfJobSpecMustHaveAtLeastOneOutputSpec(boolean shouldThrow) {
        if (shouldThrow) {
            throw jobSpecMustHaveAtLeastOneOutputSpec();
        }
    }

    // A guard with no payload for input identifier uniqueness.
    @Contract("true -> fail")
    public static void throwIfJobSpecMustHaveUniqueInputIdentifiers(boolean shouldThrow) {
        if (shouldThrow) {
            throw jobSpecMustHaveUniqueInputIdentifiers();
        }
    }

    // Throws the single-spec lookup error when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfJobSpecNotFound(boolean shouldThrow,
            @Safe ResourceIdentifier jobSpecRid) {
        if (shouldThrow) {
            throw jobSpecNotFound(jobSpecRid);
        }
    }

    // Throws the output-project error, with its map and set, when the flag is true.
    @Contract("true, _, _ -> fail")
    public static void throwIfJobSpecOutputsNotInSingleProject(boolean shouldThrow,
            @Safe Map<ResourceIdentifier, ResourceIdentifier> outputRidToProjectRid,
            @Safe Set<ResourceIdentifier> outputRidsNotInProjects) {
        if (shouldThrow) {
            throw jobSpecOutputsNotInSingleProject(outputRidToProjectRid, outputRidsNotInProjects);
        }
    }

    // Throws with the trashed outputs when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfJobSpecOutputsTrashed(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> outputs) {
        if (shouldThrow) {
            throw jobSpecOutputsTrashed(outputs);
        }
    }

    // Throws with the datasets when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfJobSpecSeveringDisabled(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> datasetRids) {
        if (shouldThrow) {
            throw jobSpecSeveringDisabled(datasetRids);
        }
    }

    // For example, (size > limit, "fieldA", 2000000, 1000000) throws, because the flag is true.
    @Contract("true, _, _, _ -> fail")
    public static void throwIfJobSpecSizeLimitExceeded(boolean shouldThrow, @Safe String field,
            @Safe SafeLong size, @Safe SafeLong limit) {
        if (shouldThrow) {
            throw jobSpecSizeLimitExceeded(field, size, limit);
        }
    }

    // The Optional is forwarded as given; an empty Optional still produces the error if the flag
    // is true.
    @Contract("true, _ -> fail")
    public static void throwIfJobSpecWithJobParametersRequireScopedToken(boolean shouldThrow,
            @Safe Optional<TokenMode> tokenMode) {
        if (shouldThrow) {
            throw jobSpecWithJobParametersRequireScopedToken(tokenMode);
        }
    }

    // Throws with the dataset set when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfJobSpecsForDatasetsNotFoundInGraph(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> datasetRids) {
        if (shouldThrow) {
            throw jobSpecsForDatasetsNotFoundInGraph(datasetRids);
        }
    }

    // Throws with the spec set and the unsafe branch when the flag is true.
    @Contract("true, _, _ -> fail")
    public static void throwIfJobSpecsFoundOnOutputBranchInGraph(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> jobSpecRids, @Unsafe Branch branch) {
        if (shouldThrow) {
            throw jobSpecsFoundOnOutputBranchInGraph(jobSpecRids, branch);
        }
    }

    // Throws with the missing spec set when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfJobSpecsNotFoundInGraph(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> jobSpecRids) {
        if (shouldThrow) {
            throw jobSpecsNotFoundInGraph(jobSpecRids);
        }
    }

    // Throws the CONFLICT cancel error with the job and its status when the flag is true.
    @Contract("true, _, _ -> fail")
    public static void throwIfJobStateInvalidForCancelJob(boolean shouldThrow,
            @Safe ResourceIdentifier jobRid, @Safe JobStatus jobStatus) {
        if (shouldThrow) {
            throw jobStateInvalidForCancelJob(jobRid, jobStatus);
        }
    }

    // Throws the INTERNAL submission error for the worker type when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfJobSubmissionError(boolean shouldThrow, @Safe String workerType) {
        if (shouldThrow) {
            throw jobSubmissionError(workerType);
        }
    }

    // A guard with no payload for token refresh.
    @Contract("true -> fail")
    public static void throwIfJobTokenCanNotBeRefreshed(boolean shouldThrow) {
        if (shouldThrow) {
            throw jobTokenCanNotBeRefreshed();
        }
    }

    // Throws the 403-coded error with the inputs when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfMissingAccessToInputs(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> inputResourcesMissingAccess) {
        if (shouldThrow) {
            throw missingAccessToInputs(inputResourcesMissingAccess);
        }
    }

    // Throws the missing-provenance error for the output when the flag is true.
    @Contract("true, _, _ -> fail")
    public static void throwIfMissingRegisteredProvenance(boolean shouldThrow,
            @Safe ResourceIdentifier outputRid, @Safe String outputType) {
        if (shouldThrow) {
            throw missingRegisteredProvenance(outputRid, outputType);
        }
    }

    // Throws the input provenance error when the flag is true.
    @Contract("true, _, _ -> fail")
    public static void throwIfMissingSecuredInputProvenance(boolean shouldThrow,
            @Safe ResourceIdentifier inputRid, @Safe String inputType) {
        if (shouldThrow) {
            throw missingSecuredInputProvenance(inputRid, inputType);
        }
    }

    // Throws with the dataset and unsafe branch when the flag is true.
    @Contract("true, _, _ -> fail")
    public static void throwIfMultipleJobSpecsCannotOutputToTheSameDatasetOnTheSameBranch(
            boolean shouldThrow, @Safe ResourceIdentifier datasetRid, @Unsafe Branch branch) {
        if (shouldThrow) {
            throw multipleJobSpecsCannotOutputToTheSameDatasetOnTheSameBranch(datasetRid, branch);
        }
    }

    // Throws with the outputs when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfMustMarkOutputWhenAssumingCbacMarkings(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> outputRids) {
        if (shouldThrow) {
            throw mustMarkOutputWhenAssumingCbacMarkings(outputRids);
        }
    }

    // A guard with no payload: a true flag throws the no-job-specs error.
    @Contract("true -> fail")
    public static void throwIfNoJobSpecsForBuild(boolean shouldThrow) {
        if (shouldThrow) {
            throw noJobSpecsForBuild();
        }
    }

    // Throws with the build group when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfNoNewJobsInBuildGroup(boolean shouldThrow,
            @Safe ResourceIdentifier buildGroupRid) {
        if (shouldThrow) {
            throw noNewJobsInBuildGroup(buildGroupRid);
        }
    }

    // Throws the permission error for the operation and resources when the flag is true.
    @Contract("true, _, _ -> fail")
    public static void throwIfPermissionDenied(boolean shouldThrow, @Safe String operation,
            @Safe Set<ResourceIdentifier> resources) {
        if (shouldThrow) {
            throw permissionDenied(operation, resources);
        }
    }

    // A guard with no payload for the INTERNAL error.
    @Contract("true -> fail")
    public static void throwIfQosError(boolean shouldThrow) {
        if (shouldThrow) {
            throw qosError();
        }
    }

    // Throws with the worker type when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfResolveExtraInputsNotAllowed(boolean shouldThrow,
            @Safe String workerType) {
        if (shouldThrow) {
            throw resolveExtraInputsNotAllowed(workerType);
        }
    }

    // Throws with the type string when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfResolveJobInputsNotAllowed(boolean shouldThrow, @Safe String type) {
        if (shouldThrow) {
            throw resolveJobInputsNotAllowed(type);
        }
    }

    // A guard with no payload for registration failure.
    @Contract("true -> fail")
    public static void throwIfResourceRegistrationFailed(boolean shouldThrow) {
        if (shouldThrow) {
            throw resourceRegistrationFailed();
        }
    }

    // Throws with the deleted resources when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfResourcesDeleted(boolean shouldThrow,
            @Safe Set<ResourceIdentifier> resources) {
        if (shouldThrow) {
            throw resourcesDeleted(resources);
        }
    }

    // The longest contract here: the flag plus six underscores, one per forwarded argument.
    @Contract("true, _, _, _, _, _, _ -> fail")
    public static void throwIfServiceTypeNotConfigured(boolean shouldThrow,
            @Safe ResourceIdentifier jobSpecRid, @Safe String workerType,
            @Safe List<ResourceIdentifier> inputRids, @Safe List<ResourceIdentifier> outputRids,
            @Safe String type, @Safe String serviceType) {
        if (shouldThrow) {
            throw serviceTypeNotConfigured(jobSpecRid, workerType, inputRids, outputRids, type, serviceType);
        }
    }

    // A guard with no payload for the socket error.
    @Contract("true -> fail")
    public static void throwIfSocketError(boolean shouldThrow) {
        if (shouldThrow) {
            throw socketError();
        }
    }

    // A guard with no payload for token creation.
    @Contract("true -> fail")
    public static void throwIfTokenCreationError(boolean shouldThrow) {
        if (shouldThrow) {
            throw tokenCreationError();
        }
    }

    // Throws with the maximum only; the actual count is not forwarded.
    @Contract("true, _ -> fail")
    public static void throwIfTooManyDatasetsRequested(boolean shouldThrow, @Safe int maxDatasetRids) {
        if (shouldThrow) {
            throw tooManyDatasetsRequested(maxDatasetRids);
        }
    }

    // For example, (count > max, 501, 500) throws with 501 and 500; with 400 and 500 the flag is
    // false and it returns.
    @Contract("true, _, _ -> fail")
    public static void throwIfTooManyJobSpecsInBuild(boolean shouldThrow, @Safe int jobSpecsInBuild,
            @Safe int maxJobSpecsInBuild) {
        if (shouldThrow) {
            throw tooManyJobSpecsInBuild(jobSpecsInBuild, maxJobSpecsInBuild);
        }
    }

    // Throws with the maximum job spec count when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfTooManyJobSpecsRequested(boolean shouldThrow, @Safe int maxJobSpecs) {
        if (shouldThrow) {
            throw tooManyJobSpecsRequested(maxJobSpecs);
        }
    }

    // A guard with no payload for a transaction close failure.
    @Contract("true -> fail")
    public static void throwIfTransactionCloseError(boolean shouldThrow) {
        if (shouldThrow) {
            throw transactionCloseError();
        }
    }

    // A guard with no payload for a transaction start failure.
    @Contract("true -> fail")
    public static void throwIfTransactionStartError(boolean shouldThrow) {
        if (shouldThrow) {
            throw transactionStartError();
        }
    }

    // A guard with no payload for the CONFLICT error.
    @Contract("true -> fail")
    public static void throwIfUpdateTransactionsConflict(boolean shouldThrow) {
        if (shouldThrow) {
            throw updateTransactionsConflict();
        }
    }

    // Keeps the outputType-then-outputRid order of its factory.
    @Contract("true, _, _ -> fail")
    public static void throwIfUpdateTransactionsError(boolean shouldThrow, @Safe String outputType,
            @Safe ResourceIdentifier outputRid) {
        if (shouldThrow) {
            throw updateTransactionsError(outputType, outputRid);
        }
    }

    // The last guard: it throws with the worker type when the flag is true.
    @Contract("true, _ -> fail")
    public static void throwIfWorkerNotRunningJobError(boolean shouldThrow,
            @Safe String workerType) {
        if (shouldThrow) {
            throw workerNotRunningJobError(workerType);
        }
    }

    // Fails fast with a NullPointerException and a fixed message if given null; otherwise it
    // compares only the error name. The constant is on the left, so a null errorName returns false
    // instead of throwing. The status code is never compared.
    public static boolean isBuildGroupExpired(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return BUILD_GROUP_EXPIRED.name().equals(remoteException.getError().errorName());
    }

    // Matching is by name only, so a remote error with name "Build2:BuildGroupNotFound" returns
    // true here whatever its code, and false from isBuildGroupExpired.
    public static boolean isBuildGroupNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return BUILD_GROUP_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    // Returns true only for the exact build-not-found name; the comparison is case-sensitive
    // String.equals.
    public static boolean isBuildNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return BUILD_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    // Compares against the CONFLICT type's name; because the code is not checked, a different code
    // under the same name would still match.
    public static boolean isCloseTransactionFailedTerminally(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return CLOSE_TRANSACTION_FAILED_TERMINALLY.name().equals(remoteException.getError().errorName());
    }

    // Checks for null first, then matches the connection-info error name.
    public static boolean isConnectionInfoNotAllowed(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return CONNECTION_INFO_NOT_ALLOWED.name().equals(remoteException.getError().errorName());
    }

    // Matches the dataset lookup error name. The parameters are not read, so they must be taken
    // from getError() separately.
    public static boolean isDatasetsNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return DATASETS_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    // Matches the input-scope error name, which has the same code and parameter key as the
    // output-scope one.
    public static boolean isDidNotProvideInputScopesForEveryScopes(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return DID_NOT_PROVIDE_INPUT_SCOPES_FOR_EVERY_SCOPES.name().equals(remoteException.getError().errorName());
    }

    // Distinguishes the output-scope error from its input twin by name.
    public static boolean isDidNotProvideOutputScopesForEveryOutput(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return DID_NOT_PROVIDE_OUTPUT_SCOPES_FOR_EVERY_OUTPUT.name().equals(remoteException.getError().errorName());
    }

    // Name match for the empty-resolution error.
    public static boolean isEmptyInputResolution(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return EMPTY_INPUT_RESOLUTION.name().equals(remoteException.getError().errorName());
    }

    // A client can use this to detect the batch limit, then read batchLimit from the error
    // parameters to resize its calls.
    public static boolean isEndpointBatchLimitExceeded(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return ENDPOINT_BATCH_LIMIT_EXCEEDED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the job-spec removal CONFLICT.
    public static boolean isExpectedJobSpecsToRemoveDoNotMatch(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return EXPECTED_JOB_SPECS_TO_REMOVE_DO_NOT_MATCH.name().equals(remoteException.getError().errorName());
    }

    // Name match for the global-scope error.
    public static boolean isGlobalScopeNotAllowed(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return GLOBAL_SCOPE_NOT_ALLOWED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the variant error.
    public static boolean isIncompatibleJobVariants(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INCOMPATIBLE_JOB_VARIANTS.name().equals(remoteException.getError().errorName());
    }

    // Separates the client-blamed resolution error from the INTERNAL one matched just below.
    public static boolean isInputResolutionClientError(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INPUT_RESOLUTION_CLIENT_ERROR.name().equals(remoteException.getError().errorName());
    }

    // Matches only the INTERNAL resolution error, not its CUSTOM_CLIENT counterpart.
    public static boolean isInputResolutionError(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INPUT_RESOLUTION_ERROR.name().equals(remoteException.getError().errorName());
    }

    // Name match for the markings error.
    public static boolean isInputsMissingCbacMarkings(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INPUTS_MISSING_CBAC_MARKINGS.name().equals(remoteException.getError().errorName());
    }

    // Name match for the build policy error.
    public static boolean isInvalidBuildPolicy(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_BUILD_POLICY.name().equals(remoteException.getError().errorName());
    }

    // Name match for the duplicate-branch error.
    public static boolean isInvalidDuplicateBranch(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_DUPLICATE_BRANCH.name().equals(remoteException.getError().errorName());
    }

    // Matches the String-offset error, not the SafeLong job-spec variant checked next.
    public static boolean isInvalidEventOffset(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_EVENT_OFFSET.name().equals(remoteException.getError().errorName());
    }

    // Name match for the job-spec offset error.
    public static boolean isInvalidJobSpecEventOffset(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_JOB_SPEC_EVENT_OFFSET.name().equals(remoteException.getError().errorName());
    }

    // Name match for the invalid-provenance error, which shares its parameter keys with the
    // missing-provenance one.
    public static boolean isInvalidRegisteredProvenance(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_REGISTERED_PROVENANCE.name().equals(remoteException.getError().errorName());
    }

    // Name match for the rerun error.
    public static boolean isInvalidRerunJobWithDebug(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_RERUN_JOB_WITH_DEBUG.name().equals(remoteException.getError().errorName());
    }

    // Name match for the identifier error.
    public static boolean isInvalidRid(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_RID.name().equals(remoteException.getError().errorName());
    }

    // Name match for the progress-update error.
    public static boolean isInvalidRunProgressUpdate(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_RUN_PROGRESS_UPDATE.name().equals(remoteException.getError().errorName());
    }

    // Name match for the shared-secret error.
    public static boolean isInvalidSharedSecret(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_SHARED_SECRET.name().equals(remoteException.getError().errorName());
    }

    // Name match for the job lookup error.
    public static boolean isJobNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    // Name match for the queue CONFLICT.
    public static boolean isJobQueueFull(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_QUEUE_FULL.name().equals(remoteException.getError().errorName());
    }

    // Name match for the assumed-markings output error.
    public static boolean isJobSpecAssumedMarkingsInvalidOutputs(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_ASSUMED_MARKINGS_INVALID_OUTPUTS.name().equals(remoteException.getError().errorName());
    }

    // The signature wraps over two lines, but it follows the same null-check-then-name-match
    // pattern as the others.
    public static boolean isJobSpecAssumedMarkingsRequireScopedToken(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_ASSUMED_MARKINGS_REQUIRE_SCOPED_TOKEN.name().equals(remoteException.getError().errorName());
    }

    // Name match for the duplicate input spec error.
    public static boolean isJobSpecCannotHaveSameInputSpecMultipleTimes(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_CANNOT_HAVE_SAME_INPUT_SPEC_MULTIPLE_TIMES.name().equals(remoteException.getError().errorName());
    }

    // Name match for the duplicate output error within one spec.
    public static boolean isJobSpecCannotOutputToTheSameDatasetMultipleTimes(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_CANNOT_OUTPUT_TO_THE_SAME_DATASET_MULTIPLE_TIMES.name().equals(remoteException.getError().errorName());
    }

    // Name match for the allowlisted-worker error.
    public static boolean isJobSpecContainsFieldsThatRequireAllowlistedWorker(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_CONTAINS_FIELDS_THAT_REQUIRE_ALLOWLISTED_WORKER.name().equals(remoteException.getError().errorName());
    }

    // Name match for the cycle error.
    public static boolean isJobSpecCycles(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_CYCLES.name().equals(remoteException.getError().errorName());
    }

    // Name match for the user-scoped-token error.
    public static boolean isJobSpecInputsDoNotNecessitateUserScopedTokens(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_INPUTS_DO_NOT_NECESSITATE_USER_SCOPED_TOKENS.name().equals(remoteException.getError().errorName());
    }

    // Name match for the output-project error.
    public static boolean isJobSpecInputsNotInOutputProject(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_INPUTS_NOT_IN_OUTPUT_PROJECT.name().equals(remoteException.getError().errorName());
    }

    // Name match for the single-project input error.
    public static boolean isJobSpecInputsNotInSingleProject(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_INPUTS_NOT_IN_SINGLE_PROJECT.name().equals(remoteException.getError().errorName());
    }

    // Name match for the trashed-inputs error.
    public static boolean isJobSpecInputsTrashed(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_INPUTS_TRASHED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the required-output error.
    public static boolean isJobSpecMustHaveAtLeastOneCompassOutput(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_MUST_HAVE_AT_LEAST_ONE_COMPASS_OUTPUT.name().equals(remoteException.getError().errorName());
    }

    // Name match for the output-spec error.
    public static boolean isJobSpecMustHaveAtLeastOneOutputSpec(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_MUST_HAVE_AT_LEAST_ONE_OUTPUT_SPEC.name().equals(remoteException.getError().errorName());
    }

    // Name match for the input uniqueness error.
    public static boolean isJobSpecMustHaveUniqueInputIdentifiers(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_MUST_HAVE_UNIQUE_INPUT_IDENTIFIERS.name().equals(remoteException.getError().errorName());
    }

    // Name match for the single job spec lookup error.
    public static boolean isJobSpecNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    // Name match for the single-project output error.
    public static boolean isJobSpecOutputsNotInSingleProject(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_OUTPUTS_NOT_IN_SINGLE_PROJECT.name().equals(remoteException.getError().errorName());
    }

    // Name match for the trashed-outputs error.
    public static boolean isJobSpecOutputsTrashed(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_OUTPUTS_TRASHED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the severing error.
    public static boolean isJobSpecSeveringDisabled(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_SEVERING_DISABLED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the size-limit error.
    public static boolean isJobSpecSizeLimitExceeded(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_SIZE_LIMIT_EXCEEDED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the job-parameter token error.
    public static boolean isJobSpecWithJobParametersRequireScopedToken(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPEC_WITH_JOB_PARAMETERS_REQUIRE_SCOPED_TOKEN.name().equals(remoteException.getError().errorName());
    }

    // Name match for the dataset-to-spec graph error.
    public static boolean isJobSpecsForDatasetsNotFoundInGraph(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPECS_FOR_DATASETS_NOT_FOUND_IN_GRAPH.name().equals(remoteException.getError().errorName());
    }

    // Name match for the output-branch graph error.
    public static boolean isJobSpecsFoundOnOutputBranchInGraph(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPECS_FOUND_ON_OUTPUT_BRANCH_IN_GRAPH.name().equals(remoteException.getError().errorName());
    }

    // Name match for the missing-specs graph error.
    public static boolean isJobSpecsNotFoundInGraph(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SPECS_NOT_FOUND_IN_GRAPH.name().equals(remoteException.getError().errorName());
    }

    // Name match for the cancel CONFLICT.
    public static boolean isJobStateInvalidForCancelJob(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_STATE_INVALID_FOR_CANCEL_JOB.name().equals(remoteException.getError().errorName());
    }

    // Name match for the INTERNAL submission error.
    public static boolean isJobSubmissionError(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_SUBMISSION_ERROR.name().equals(remoteException.getError().errorName());
    }

    // Name match for the token refresh error.
    public static boolean isJobTokenCanNotBeRefreshed(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_TOKEN_CAN_NOT_BE_REFRESHED.name().equals(remoteException.getError().errorName());
    }

    // Name match for one of the two errors with the PERMISSION_DENIED code; isPermissionDenied
    // matches the other.
    public static boolean isMissingAccessToInputs(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return MISSING_ACCESS_TO_INPUTS.name().equals(remoteException.getError().errorName());
    }

    // Name match for the missing-provenance error.
    public static boolean isMissingRegisteredProvenance(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return MISSING_REGISTERED_PROVENANCE.name().equals(remoteException.getError().errorName());
    }

    // Name match for the secured-input provenance error.
    public static boolean isMissingSecuredInputProvenance(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return MISSING_SECURED_INPUT_PROVENANCE.name().equals(remoteException.getError().errorName());
    }

    // Name match for the cross-spec duplicate output error.
    public static boolean isMultipleJobSpecsCannotOutputToTheSameDatasetOnTheSameBranch(
            RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return MULTIPLE_JOB_SPECS_CANNOT_OUTPUT_TO_THE_SAME_DATASET_ON_THE_SAME_BRANCH.name().equals(remoteException.getError().errorName());
    }

    // Name match for the marking-required error.
    public static boolean isMustMarkOutputWhenAssumingCbacMarkings(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return MUST_MARK_OUTPUT_WHEN_ASSUMING_CBAC_MARKINGS.name().equals(remoteException.getError().errorName());
    }

    // Name match for the no-job-specs error.
    public static boolean isNoJobSpecsForBuild(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return NO_JOB_SPECS_FOR_BUILD.name().equals(remoteException.getError().errorName());
    }

    // Name match for the build group with no new jobs.
    public static boolean isNoNewJobsInBuildGroup(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return NO_NEW_JOBS_IN_BUILD_GROUP.name().equals(remoteException.getError().errorName());
    }

    // Matches only the general permission error, not the missing-access one, even though both use
    // the same code.
    public static boolean isPermissionDenied(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PERMISSION_DENIED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the INTERNAL error.
    public static boolean isQosError(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return QOS_ERROR.name().equals(remoteException.getError().errorName());
    }

    // Name match for the extra-inputs error.
    public static boolean isResolveExtraInputsNotAllowed(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return RESOLVE_EXTRA_INPUTS_NOT_ALLOWED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the job-inputs error.
    public static boolean isResolveJobInputsNotAllowed(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return RESOLVE_JOB_INPUTS_NOT_ALLOWED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the registration error.
    public static boolean isResourceRegistrationFailed(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return RESOURCE_REGISTRATION_FAILED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the deleted-resources error.
    public static boolean isResourcesDeleted(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return RESOURCES_DELETED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the six-parameter configuration error.
    public static boolean isServiceTypeNotConfigured(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return SERVICE_TYPE_NOT_CONFIGURED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the socket error.
    public static boolean isSocketError(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return SOCKET_ERROR.name().equals(remoteException.getError().errorName());
    }

    // Name match for the token creation error.
    public static boolean isTokenCreationError(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TOKEN_CREATION_ERROR.name().equals(remoteException.getError().errorName());
    }

    // Name match for the dataset count limit.
    public static boolean isTooManyDatasetsRequested(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TOO_MANY_DATASETS_REQUESTED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the per-build job spec limit.
    public static boolean isTooManyJobSpecsInBuild(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TOO_MANY_JOB_SPECS_IN_BUILD.name().equals(remoteException.getError().errorName());
    }

    // Name match for the requested job spec limit.
    public static boolean isTooManyJobSpecsRequested(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TOO_MANY_JOB_SPECS_REQUESTED.name().equals(remoteException.getError().errorName());
    }

    // Name match for the transaction close error, which is distinct from the terminal-close
    // CONFLICT.
    public static boolean isTransactionCloseError(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TRANSACTION_CLOSE_ERROR.name().equals(remoteException.getError().errorName());
    }

    // Name match for the transaction start error.
    public static boolean isTransactionStartError(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TRANSACTION_START_ERROR.name().equals(remoteException.getError().errorName());
    }

    // Matches only the CONFLICT update error; the CUSTOM_CLIENT one has a different name.
    public static boolean isUpdateTransactionsConflict(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UPDATE_TRANSACTIONS_CONFLICT.name().equals(remoteException.getError().errorName());
    }

    // Name match for the CUSTOM_CLIENT update error.
    public static boolean isUpdateTransactionsError(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UPDATE_TRANSACTIONS_ERROR.name().equals(remoteException.getError().errorName());
    }

    // The last name check; like all the others, it reads only getError().errorName().
    public static boolean isWorkerNotRunningJobError(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return WORKER_NOT_RUNNING_JOB_ERROR.name().equals(remoteException.getError().errorName());
    }
}
