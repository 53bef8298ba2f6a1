package shadow.palantir.driver.com.palantir.foundry.paging.internal;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;

/**
 * A spliterator that transparently chain the single-suppliers to provide a stream like monad. Designed for use in
 * paging, so not a general purpose flattening stream. {@link #trySplit} is not supported and always returns null.
 * @param <T> Type of datum.
 */
public final class FlatMapSpliterator<T> implements Spliterator<T> {
    private final Iterator<? extends Iterable<T>> delegates;
    private Iterator<T> current;

    public FlatMapSpliterator(Iterator<? extends Iterable<T>> delegates) {
        this.delegates = delegates;
    }

    @Override
    public boolean tryAdvance(Consumer<? super T> action) {
        // The first inner iterable is pulled lazily on the first call. If there are no delegates
        // at all, the stream is empty.
        if (current == null) {
            if (delegates.hasNext()) {
                current = delegates.next().iterator();
            } else {
                return false;
            }
        }

        // Empty pages are skipped rather than ending the stream. False is returned only when every
        // delegate is exhausted.
        while (true) {
            if (current.hasNext()) {
                action.accept(current.next());
                return true;
            }
            if (delegates.hasNext()) {
                current = delegates.next().iterator();
            } else {
                return false;
            }
        }
    }

    @Override
    public Spliterator<T> trySplit() {
        return null;
    }

    @Override
    public long estimateSize() {
        // Long.MAX_VALUE marks the size as unknown.
        return Long.MAX_VALUE;
    }

    @Override
    public int characteristics() {
        // No characteristics are reported, so the size is neither SIZED nor known in advance.
        return 0;
    }
}
