// Stand-in for conjure errors (com.palantir.conjure.java.api.errors): an error answer that is not a Conjure error.
package com.palantir.conjure.java.api.errors;

public final class UnknownRemoteException extends RuntimeException {
    private final int status;
    private final String body;

    public UnknownRemoteException(int status, String body) {
        super("Error " + status + " with a body that is not a Conjure error: " + body);
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
