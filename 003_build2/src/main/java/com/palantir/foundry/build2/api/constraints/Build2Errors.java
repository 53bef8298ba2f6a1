/*
 * Declares one service error type, an invalid-argument error with a fixed name, along with helpers
 * that create it as a ServiceException with or without a cause, throw it on a condition, and
 * recognize it in a RemoteException received from a call. Recognition compares only the error
 * name.
 */
package com.palantir.foundry.build2.api.constraints;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.logsafe.Preconditions;

import javax.annotation.Nullable;

import org.jetbrains.annotations.Contract;

public final class Build2Errors {
    public static final ErrorType INVALID_INPUT_IDENTIFIER = ErrorType.create(
            ErrorType.Code.INVALID_ARGUMENT, "Build2:InvalidInputIdentifier");

    private Build2Errors() {
        // Private constructor to prevent instantiation
    }

    public static ServiceException invalidInputIdentifier() {
        return new ServiceException(INVALID_INPUT_IDENTIFIER);
    }

    public static ServiceException invalidInputIdentifier(
                @Nullable Throwable cause) {
        return new ServiceException(INVALID_INPUT_IDENTIFIER, cause);
    }

    /**
     * The contract tells static analysis that passing true always throws, so code after such a
     * call is treated as unreachable.
     */
    @Contract("true -> fail")
    public static void throwIfInvalidInputIdentifier(
            boolean shouldThrow) {
        if (shouldThrow) {
            throw invalidInputIdentifier();
        }
    }

    public static boolean isInvalidInputIdentifier(
            RemoteException remoteException) {
        // Compares the name carried by the remote error with this type's name, without inspecting
        // the error code or any parameters.
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_INPUT_IDENTIFIER.name().equals(remoteException.getError().errorName());
    }
}
