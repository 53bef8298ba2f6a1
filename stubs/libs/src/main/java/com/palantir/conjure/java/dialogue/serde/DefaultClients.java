// Stand-in for dialogue serde (com.palantir.conjure.java.dialogue.serde): runs requests and deserializes the answers.
package com.palantir.conjure.java.dialogue.serde;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.palantir.dialogue.Channel;
import com.palantir.dialogue.Clients;
import com.palantir.dialogue.Deserializer;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.EndpointChannel;
import com.palantir.dialogue.Request;
import com.palantir.dialogue.Response;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

enum DefaultClients implements Clients {
    INSTANCE;

    @Override
    public <T> ListenableFuture<T> call(EndpointChannel channel, Request request, Deserializer<T> deserializer) {
        return Futures.transform(
                channel.execute(withAccept(request, deserializer)),
                deserializer::deserialize,
                MoreExecutors.directExecutor());
    }

    @Override
    public <T> T callBlocking(EndpointChannel channel, Request request, Deserializer<T> deserializer) {
        ListenableFuture<Response> future = channel.execute(withAccept(request, deserializer));
        Response response;
        try {
            response = future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for a response", e);
        } catch (ExecutionException e) {
            throw unwrap(e.getCause());
        }
        // Deserialized on the calling thread, so that exceptions carry its stack.
        return deserializer.deserialize(response);
    }

    @Override
    public EndpointChannel bind(Channel channel, Endpoint endpoint) {
        return request -> channel.execute(endpoint, request);
    }

    private static <T> Request withAccept(Request request, Deserializer<T> deserializer) {
        Optional<String> accepts = deserializer.accepts();
        boolean hasAccept = request.headerParams().keySet().stream().anyMatch("Accept"::equalsIgnoreCase);
        if (accepts.isEmpty() || hasAccept) {
            return request;
        }
        return Request.builder().from(request).putHeaderParams("Accept", accepts.get()).build();
    }

    private static RuntimeException unwrap(Throwable cause) {
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        if (cause instanceof IOException) {
            return new UncheckedIOException(cause.getMessage(), (IOException) cause);
        }
        return new IllegalStateException(cause.getMessage(), cause);
    }
}
