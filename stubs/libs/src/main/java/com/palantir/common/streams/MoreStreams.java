// Stand-in for common-streams (com.palantir.common.streams): mapping a stream with bounded parallelism.
package com.palantir.common.streams;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class MoreStreams {
    private MoreStreams() {}

    /**
     * Maps each element on the executor with at most {@code maxParallelism} mappings in flight, and yields the
     * results in input order; taking the next result blocks until it is ready. A mapping's exception is thrown
     * when its result is taken.
     */
    public static <U, V> Stream<V> blockingStreamWithParallelism(
            Stream<U> arguments, Function<U, V> mapper, Executor executor, int maxParallelism) {
        if (maxParallelism < 1) {
            throw new IllegalArgumentException("maxParallelism must be positive: " + maxParallelism);
        }
        Iterator<U> source = arguments.iterator();
        Iterator<V> results = new Iterator<V>() {
            private final Deque<CompletableFuture<V>> inFlight = new ArrayDeque<>();

            private void fill() {
                while (inFlight.size() < maxParallelism && source.hasNext()) {
                    U argument = source.next();
                    inFlight.add(CompletableFuture.supplyAsync(() -> mapper.apply(argument), executor));
                }
            }

            @Override
            public boolean hasNext() {
                fill();
                return !inFlight.isEmpty();
            }

            @Override
            public V next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                CompletableFuture<V> head = inFlight.poll();
                fill();
                return await(head);
            }
        };
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(results, Spliterator.ORDERED), false)
                .onClose(arguments::close);
    }

    private static <V> V await(CompletableFuture<V> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for a result", e);
        } catch (ExecutionException | CompletionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("Mapping failed", cause);
        }
    }
}
