/*
 * Declares one error type, "Build2:FailedToExtractTypedMetadata", with code INVALID_ARGUMENT, plus
 * helpers that create it as a ServiceException, with or without a cause, and throw it
 * conditionally. Another helper recognises it in a RemoteException returned by another service.
 */
package com.palantir.foundry.build2.typed.api;

public final class Build2Errors {
    public static final com.palantir.conjure.java.api.errors.ErrorType FAILED_TO_EXTRACT_TYPED_METADATA =
            com.palantir.conjure.java.api.errors.ErrorType.create(
                    com.palantir.conjure.java.api.errors.ErrorType.Code.INVALID_ARGUMENT,
                    "Build2:FailedToExtractTypedMetadata");

    private Build2Errors() {}

    public static com.palantir.conjure.java.api.errors.ServiceException failedToExtractTypedMetadata() {
        return new com.palantir.conjure.java.api.errors.ServiceException(FAILED_TO_EXTRACT_TYPED_METADATA);
    }

    public static com.palantir.conjure.java.api.errors.ServiceException failedToExtractTypedMetadata(
            @javax.annotation.Nullable Throwable cause) {
        return new com.palantir.conjure.java.api.errors.ServiceException(FAILED_TO_EXTRACT_TYPED_METADATA, cause);
    }

    /**
     * The contract tells static analysis that passing true always throws, so code after such a
     * call counts as unreachable.
     */
    @org.jetbrains.annotations.Contract("true -> fail")
    public static void throwIfFailedToExtractTypedMetadata(boolean shouldThrow) {
        if (shouldThrow) {
            throw failedToExtractTypedMetadata();
        }
    }

    public static boolean isFailedToExtractTypedMetadata(
            com.palantir.conjure.java.api.errors.RemoteException remoteException) {
        com.palantir.logsafe.Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // Matches on the error name only; the error code is not compared.
        return FAILED_TO_EXTRACT_TYPED_METADATA.name().equals(remoteException.getError().errorName());
    }
}
