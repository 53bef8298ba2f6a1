// Stand-in for the dialogue library (com.palantir.dialogue): runs requests on channels and reads the answers.
package com.palantir.dialogue;

import com.google.common.util.concurrent.ListenableFuture;

public interface Clients {
    /** Sends the request; the future gives the deserialized value or fails with the decoded error. */
    <T> ListenableFuture<T> call(EndpointChannel channel, Request request, Deserializer<T> deserializer);

    /** Sends the request and waits; errors are thrown as they were decoded (e.g. RemoteException). */
    <T> T callBlocking(EndpointChannel channel, Request request, Deserializer<T> deserializer);

    EndpointChannel bind(Channel channel, Endpoint endpoint);
}
