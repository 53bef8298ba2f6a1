// Stand-in for the dialogue library (com.palantir.dialogue): a channel bound to one endpoint.
package com.palantir.dialogue;

import com.google.common.util.concurrent.ListenableFuture;

public interface EndpointChannel {
    ListenableFuture<Response> execute(Request request);
}
