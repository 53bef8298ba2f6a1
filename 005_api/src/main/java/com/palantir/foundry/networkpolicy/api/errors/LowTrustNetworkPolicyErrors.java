/*
 * Defines the Conjure error types raised by network policy operations, with helpers for both sides
 * of a remote call. On the server, the factory methods build a ServiceException for a given error
 * type, and the throwIf methods throw one when a flag is true. Some factories attach resource
 * identifiers as log-safe arguments. On the client, the is methods take a RemoteException and
 * report whether it carries a given error by comparing error names. The class holds only immutable
 * constants and stateless static methods, so the calls need no ordering and share nothing.
 */
package com.palantir.foundry.networkpolicy.api.errors;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.ri.ResourceIdentifier;

import java.util.Set;

import javax.annotation.Nullable;

import org.jetbrains.annotations.Contract;

/**
 * Holds static members only; the private constructor prevents instances.
 */
public final class LowTrustNetworkPolicyErrors {
    private LowTrustNetworkPolicyErrors() {}

    /**
     * Each ErrorType pairs a Conjure error code, which sets the HTTP status a client sees
     * (PERMISSION_DENIED gives 403), with a "Namespace:Name" string sent on the wire. The is
     * methods match on that string alone, so renaming one stops clients that check for the old
     * name from recognising the error.
     */
    public static final ErrorType BIND_NETWORK_POLICY_PERMISSION_DENIED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "LowTrustNetworkPolicy:BindNetworkPolicyPermissionDenied");
    public static final ErrorType CREATE_NETWORK_POLICY_PERMISSION_DENIED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "LowTrustNetworkPolicy:CreateNetworkPolicyPermissionDenied");
    public static final ErrorType DELETE_NETWORK_POLICY_PERMISSION_DENIED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "LowTrustNetworkPolicy:DeleteNetworkPolicyPermissionDenied");
    public static final ErrorType DISCOVER_NETWORK_POLICY_FOR_FOUNDRY_SERVICES_PERMISSION_DENIED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "LowTrustNetworkPolicy:DiscoverNetworkPolicyForFoundryServicesPermissionDenied");
    /**
     * This is the only INTERNAL error here, so clients see it as a server-side failure (HTTP 500)
     * rather than a refusal of their request.
     */
    public static final ErrorType GATEKEEPER_RESOURCE_REGISTRATION_FAILED =
            ErrorType.create(ErrorType.Code.INTERNAL, "LowTrustNetworkPolicy:GatekeeperResourceRegistrationFailed");
    public static final ErrorType GET_NETWORK_POLICIES_FOR_ENROLLMENT_PERMISSION_DENIED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "LowTrustNetworkPolicy:GetNetworkPoliciesForEnrollmentPermissionDenied");
    public static final ErrorType GET_NETWORK_POLICIES_FOR_USAGE_ACCOUNT_PERMISSION_DENIED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "LowTrustNetworkPolicy:GetNetworkPoliciesForUsageAccountPermissionDenied");
    public static final ErrorType GET_NETWORK_POLICY_PERMISSION_DENIED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "LowTrustNetworkPolicy:GetNetworkPolicyPermissionDenied");
    /**
     * INVALID_ARGUMENT maps to HTTP 400. Neither factory for this error takes an argument, so the
     * exception cannot say which DNS name was rejected.
     */
    public static final ErrorType INVALID_DNS_NAME =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "LowTrustNetworkPolicy:InvalidDnsName");
    /**
     * NOT_FOUND maps to HTTP 404. The factories for this error take a set, so one exception can
     * name several missing policies at once.
     */
    public static final ErrorType NETWORK_POLICIES_NOT_FOUND =
            ErrorType.create(ErrorType.Code.NOT_FOUND, "LowTrustNetworkPolicy:NetworkPoliciesNotFound");
    public static final ErrorType RESOLVE_NETWORK_POLICY_INPUT_PERMISSION_DENIED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "LowTrustNetworkPolicy:ResolveNetworkPolicyInputPermissionDenied");
    public static final ErrorType RESOURCE_ENROLLMENT_NOT_FOUND =
            ErrorType.create(ErrorType.Code.NOT_FOUND, "LowTrustNetworkPolicy:ResourceEnrollmentNotFound");
    public static final ErrorType UPDATE_NETWORK_POLICY_PERMISSION_DENIED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "LowTrustNetworkPolicy:UpdateNetworkPolicyPermissionDenied");

    /**
     * Stores the set under the key "deniedNetworkPolicies" as a SafeArg, which marks the value as
     * loggable without redaction. The set is not checked for emptiness, so an empty set still
     * yields the exception.
     */
    public static ServiceException bindNetworkPolicyPermissionDenied(
            Set<@Safe ResourceIdentifier> deniedNetworkPolicies) {
        return new ServiceException(BIND_NETWORK_POLICY_PERMISSION_DENIED, SafeArg.of("deniedNetworkPolicies", deniedNetworkPolicies));
    }

    public static ServiceException bindNetworkPolicyPermissionDenied(@Nullable Throwable throwable,
            Set<@Safe ResourceIdentifier> deniedNetworkPolicies) {
        return new ServiceException(BIND_NETWORK_POLICY_PERMISSION_DENIED, throwable, SafeArg.of("deniedNetworkPolicies", deniedNetworkPolicies));
    }

    /**
     * Takes no identifiers, so the exception carries the error type and nothing else.
     */
    public static ServiceException createNetworkPolicyPermissionDenied() {
        return new ServiceException(CREATE_NETWORK_POLICY_PERMISSION_DENIED);
    }

    /**
     * Use this overload when a caught exception led to the refusal, so its stack trace stays
     * attached.
     */
    public static ServiceException createNetworkPolicyPermissionDenied(@Nullable Throwable throwable) {
        return new ServiceException(CREATE_NETWORK_POLICY_PERMISSION_DENIED, throwable);
    }

    public static ServiceException deleteNetworkPolicyPermissionDenied() {
        return new ServiceException(DELETE_NETWORK_POLICY_PERMISSION_DENIED);
    }

    public static ServiceException deleteNetworkPolicyPermissionDenied(@Nullable Throwable throwable) {
        return new ServiceException(DELETE_NETWORK_POLICY_PERMISSION_DENIED, throwable);
    }

    /**
     * Takes no arguments, like the create, delete, update and resolve variants.
     */
    public static ServiceException discoverNetworkPolicyForFoundryServicesPermissionDenied() {
        return new ServiceException(DISCOVER_NETWORK_POLICY_FOR_FOUNDRY_SERVICES_PERMISSION_DENIED);
    }

    public static ServiceException discoverNetworkPolicyForFoundryServicesPermissionDenied(
            @Nullable Throwable throwable) {
        return new ServiceException(DISCOVER_NETWORK_POLICY_FOR_FOUNDRY_SERVICES_PERMISSION_DENIED, throwable);
    }

    /**
     * Prefer the overload with a throwable when a caught failure caused this error, so the
     * underlying stack trace is not lost.
     */
    public static ServiceException gatekeeperResourceRegistrationFailed() {
        return new ServiceException(GATEKEEPER_RESOURCE_REGISTRATION_FAILED);
    }

    public static ServiceException gatekeeperResourceRegistrationFailed(@Nullable Throwable throwable) {
        return new ServiceException(GATEKEEPER_RESOURCE_REGISTRATION_FAILED, throwable);
    }

    /**
     * Takes a single identifier rather than a set, under the key "deniedEnrollment". That key is
     * what appears in logs, so renaming it breaks log searches on the old key.
     */
    public static ServiceException getNetworkPoliciesForEnrollmentPermissionDenied(
            @Safe ResourceIdentifier deniedEnrollment) {
        return new ServiceException(GET_NETWORK_POLICIES_FOR_ENROLLMENT_PERMISSION_DENIED, SafeArg.of("deniedEnrollment", deniedEnrollment));
    }

    public static ServiceException getNetworkPoliciesForEnrollmentPermissionDenied(@Nullable Throwable throwable,
            @Safe ResourceIdentifier deniedEnrollment) {
        return new ServiceException(GET_NETWORK_POLICIES_FOR_ENROLLMENT_PERMISSION_DENIED, throwable, SafeArg.of("deniedEnrollment", deniedEnrollment));
    }

    /**
     * Has the same shape as the enrollment variant, but uses the key "deniedUsageAccount".
     */
    public static ServiceException getNetworkPoliciesForUsageAccountPermissionDenied(
            @Safe ResourceIdentifier deniedUsageAccount) {
        return new ServiceException(GET_NETWORK_POLICIES_FOR_USAGE_ACCOUNT_PERMISSION_DENIED, SafeArg.of("deniedUsageAccount", deniedUsageAccount));
    }

    public static ServiceException getNetworkPoliciesForUsageAccountPermissionDenied(@Nullable Throwable throwable,
            @Safe ResourceIdentifier deniedUsageAccount) {
        return new ServiceException(GET_NETWORK_POLICIES_FOR_USAGE_ACCOUNT_PERMISSION_DENIED, throwable, SafeArg.of("deniedUsageAccount", deniedUsageAccount));
    }

    /**
     * Uses the key "deniedNetworkPolicies", the same key as the bind factories, so a log search on
     * that key finds both errors.
     */
    public static ServiceException getNetworkPolicyPermissionDenied(
            Set<@Safe ResourceIdentifier> deniedNetworkPolicies) {
        return new ServiceException(GET_NETWORK_POLICY_PERMISSION_DENIED, SafeArg.of("deniedNetworkPolicies", deniedNetworkPolicies));
    }

    public static ServiceException getNetworkPolicyPermissionDenied(@Nullable Throwable throwable,
            Set<@Safe ResourceIdentifier> deniedNetworkPolicies) {
        return new ServiceException(GET_NETWORK_POLICY_PERMISSION_DENIED, throwable, SafeArg.of("deniedNetworkPolicies", deniedNetworkPolicies));
    }

    /**
     * Has no identifier to attach. Callers that need to name the bad input must log it themselves.
     */
    public static ServiceException invalidDnsName() {
        return new ServiceException(INVALID_DNS_NAME);
    }

    public static ServiceException invalidDnsName(@Nullable Throwable throwable) {
        return new ServiceException(INVALID_DNS_NAME, throwable);
    }

    /**
     * Reports the missing policies under the key "notFoundNetworkPolicies"; any number of
     * identifiers fits in the one argument.
     */
    public static ServiceException networkPoliciesNotFound(
            Set<@Safe ResourceIdentifier> notFoundNetworkPolicies) {
        return new ServiceException(NETWORK_POLICIES_NOT_FOUND, SafeArg.of("notFoundNetworkPolicies", notFoundNetworkPolicies));
    }

    public static ServiceException networkPoliciesNotFound(@Nullable Throwable throwable,
            Set<@Safe ResourceIdentifier> notFoundNetworkPolicies) {
        return new ServiceException(NETWORK_POLICIES_NOT_FOUND, throwable, SafeArg.of("notFoundNetworkPolicies", notFoundNetworkPolicies));
    }

    public static ServiceException resolveNetworkPolicyInputPermissionDenied() {
        return new ServiceException(RESOLVE_NETWORK_POLICY_INPUT_PERMISSION_DENIED);
    }

    public static ServiceException resolveNetworkPolicyInputPermissionDenied(@Nullable Throwable throwable) {
        return new ServiceException(RESOLVE_NETWORK_POLICY_INPUT_PERMISSION_DENIED, throwable);
    }

    /**
     * Uses the generic key "resources", unlike the policy-specific keys in the other factories.
     */
    public static ServiceException resourceEnrollmentNotFound(Set<@Safe ResourceIdentifier> resources) {
        return new ServiceException(RESOURCE_ENROLLMENT_NOT_FOUND, SafeArg.of("resources", resources));
    }

    public static ServiceException resourceEnrollmentNotFound(@Nullable Throwable throwable,
            Set<@Safe ResourceIdentifier> resources) {
        return new ServiceException(RESOURCE_ENROLLMENT_NOT_FOUND, throwable, SafeArg.of("resources", resources));
    }

    public static ServiceException updateNetworkPolicyPermissionDenied() {
        return new ServiceException(UPDATE_NETWORK_POLICY_PERMISSION_DENIED);
    }

    public static ServiceException updateNetworkPolicyPermissionDenied(@Nullable Throwable throwable) {
        return new ServiceException(UPDATE_NETWORK_POLICY_PERMISSION_DENIED, throwable);
    }

    @Contract("true, _ -> fail")
    public static void throwIfBindNetworkPolicyPermissionDenied(boolean shouldThrow,
            @Safe java.util.Set<ResourceIdentifier> deniedNetworkPolicies) {
        if (shouldThrow) {
            throw bindNetworkPolicyPermissionDenied(deniedNetworkPolicies);
        }
    }

    /**
     * A false flag returns without effect. A true flag throws the argument-free exception from
     * createNetworkPolicyPermissionDenied().
     */
    @Contract("true -> fail")
    public static void throwIfCreateNetworkPolicyPermissionDenied(boolean shouldThrow) {
        if (shouldThrow) {
            throw createNetworkPolicyPermissionDenied();
        }
    }

    @Contract("true -> fail")
    public static void throwIfDeleteNetworkPolicyPermissionDenied(boolean shouldThrow) {
        if (shouldThrow) {
            throw deleteNetworkPolicyPermissionDenied();
        }
    }

    @Contract("true -> fail")
    public static void throwIfDiscoverNetworkPolicyForFoundryServicesPermissionDenied(boolean shouldThrow) {
        if (shouldThrow) {
            throw discoverNetworkPolicyForFoundryServicesPermissionDenied();
        }
    }

    /**
     * Unlike most throwIf helpers here, this one throws an INTERNAL error rather than a refusal of
     * the caller's request.
     */
    @Contract("true -> fail")
    public static void throwIfGatekeeperResourceRegistrationFailed(boolean shouldThrow) {
        if (shouldThrow) {
            throw gatekeeperResourceRegistrationFailed();
        }
    }

    /**
     * Java evaluates the identifier argument before the call even when shouldThrow is false. Keep
     * costly lookups out of that expression, or test the flag first.
     */
    @Contract("true, _ -> fail")
    public static void throwIfGetNetworkPoliciesForEnrollmentPermissionDenied(boolean shouldThrow,
            @Safe ResourceIdentifier deniedEnrollment) {
        if (shouldThrow) {
            throw getNetworkPoliciesForEnrollmentPermissionDenied(deniedEnrollment);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfGetNetworkPoliciesForUsageAccountPermissionDenied(boolean shouldThrow,
            @Safe ResourceIdentifier deniedUsageAccount) {
        if (shouldThrow) {
            throw getNetworkPoliciesForUsageAccountPermissionDenied(deniedUsageAccount);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfGetNetworkPolicyPermissionDenied(boolean shouldThrow,
            @Safe java.util.Set<ResourceIdentifier> deniedNetworkPolicies) {
        if (shouldThrow) {
            throw getNetworkPolicyPermissionDenied(deniedNetworkPolicies);
        }
    }

    /**
     * The flag carries no detail. Run the DNS name check first and pass its boolean result here.
     */
    @Contract("true -> fail")
    public static void throwIfInvalidDnsName(boolean shouldThrow) {
        if (shouldThrow) {
            throw invalidDnsName();
        }
    }

    /**
     * The set is read only on the throwing path. When shouldThrow is false, it is ignored whatever
     * it holds.
     */
    @Contract("true, _ -> fail")
    public static void throwIfNetworkPoliciesNotFound(boolean shouldThrow,
            @Safe java.util.Set<ResourceIdentifier> notFoundNetworkPolicies) {
        if (shouldThrow) {
            throw networkPoliciesNotFound(notFoundNetworkPolicies);
        }
    }

    @Contract("true -> fail")
    public static void throwIfResolveNetworkPolicyInputPermissionDenied(boolean shouldThrow) {
        if (shouldThrow) {
            throw resolveNetworkPolicyInputPermissionDenied();
        }
    }

    /**
     * Throws resourceEnrollmentNotFound with the set under "resources". Like the other throwIf
     * helpers, it offers no way to attach a cause.
     */
    @Contract("true, _ -> fail")
    public static void throwIfResourceEnrollmentNotFound(boolean shouldThrow,
            @Safe java.util.Set<ResourceIdentifier> resources) {
        if (shouldThrow) {
            throw resourceEnrollmentNotFound(resources);
        }
    }

    @Contract("true -> fail")
    public static void throwIfUpdateNetworkPolicyPermissionDenied(boolean shouldThrow) {
        if (shouldThrow) {
            throw updateNetworkPolicyPermissionDenied();
        }
    }

    /**
     * Checks for null before reading the exception, so a null argument fails with the precondition
     * message instead of inside getError(). Only the error name is compared, not the code. For
     * example, a remote error named "LowTrustNetworkPolicy:BindNetworkPolicyPermissionDenied"
     * returns true here and false from every other is method, since all thirteen names differ.
     */
    public static boolean isBindNetworkPolicyPermissionDenied(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return BIND_NETWORK_POLICY_PERMISSION_DENIED.name().equals(exception.getError().errorName());
    }

    public static boolean isCreateNetworkPolicyPermissionDenied(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return CREATE_NETWORK_POLICY_PERMISSION_DENIED.name().equals(exception.getError().errorName());
    }

    public static boolean isDeleteNetworkPolicyPermissionDenied(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return DELETE_NETWORK_POLICY_PERMISSION_DENIED.name().equals(exception.getError().errorName());
    }

    public static boolean isDiscoverNetworkPolicyForFoundryServicesPermissionDenied(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return DISCOVER_NETWORK_POLICY_FOR_FOUNDRY_SERVICES_PERMISSION_DENIED.name().equals(exception.getError().errorName());
    }

    /**
     * A true result means the server reported this INTERNAL error. No other is method can match
     * it, since their names differ.
     */
    public static boolean isGatekeeperResourceRegistrationFailed(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return GATEKEEPER_RESOURCE_REGISTRATION_FAILED.name().equals(exception.getError().errorName());
    }

    public static boolean isGetNetworkPoliciesForEnrollmentPermissionDenied(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return GET_NETWORK_POLICIES_FOR_ENROLLMENT_PERMISSION_DENIED.name().equals(exception.getError().errorName());
    }

    public static boolean isGetNetworkPoliciesForUsageAccountPermissionDenied(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return GET_NETWORK_POLICIES_FOR_USAGE_ACCOUNT_PERMISSION_DENIED.name().equals(exception.getError().errorName());
    }

    public static boolean isGetNetworkPolicyPermissionDenied(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return GET_NETWORK_POLICY_PERMISSION_DENIED.name().equals(exception.getError().errorName());
    }

    public static boolean isInvalidDnsName(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return INVALID_DNS_NAME.name().equals(exception.getError().errorName());
    }

    /**
     * Only reports whether the name matches. The missing identifiers sit in the remote error's
     * parameters, which this method does not read.
     */
    public static boolean isNetworkPoliciesNotFound(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return NETWORK_POLICIES_NOT_FOUND.name().equals(exception.getError().errorName());
    }

    public static boolean isResolveNetworkPolicyInputPermissionDenied(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return RESOLVE_NETWORK_POLICY_INPUT_PERMISSION_DENIED.name().equals(exception.getError().errorName());
    }

    /**
     * Matches only "LowTrustNetworkPolicy:ResourceEnrollmentNotFound" and does not inspect the
     * reported resources.
     */
    public static boolean isResourceEnrollmentNotFound(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return RESOURCE_ENROLLMENT_NOT_FOUND.name().equals(exception.getError().errorName());
    }

    /**
     * Shares the null check and name-only comparison of the other is methods; a remote error with
     * any other name returns false.
     */
    public static boolean isUpdateNetworkPolicyPermissionDenied(RemoteException exception) {
        Preconditions.checkNotNull(exception, "remote exception must not be null");
        return UPDATE_NETWORK_POLICY_PERMISSION_DENIED.name().equals(exception.getError().errorName());
    }
}
