// Stand-in for conjure errors (com.palantir.conjure.java.api.errors): a client's view of a remote error.
package com.palantir.conjure.java.api.errors;

public final class RemoteException extends RuntimeException {
    private final SerializableError error;
    private final int status;

    public RemoteException(SerializableError error, int status) {
        super("RemoteException: " + error.errorCode() + " (" + error.errorName() + ") with instance ID "
                + error.errorInstanceId());
        this.error = error;
        this.status = status;
    }

    public SerializableError getError() {
        return error;
    }

    public int getStatus() {
        return status;
    }
}
