// Stand-in for the dialogue library (com.palantir.dialogue): a transport that executes requests against endpoints.
package com.palantir.dialogue;

import com.google.common.util.concurrent.ListenableFuture;

public interface Channel {
    /** Sends the request to the endpoint; the future fails on transport errors only, not on HTTP statuses. */
    ListenableFuture<Response> execute(Endpoint endpoint, Request request);
}
