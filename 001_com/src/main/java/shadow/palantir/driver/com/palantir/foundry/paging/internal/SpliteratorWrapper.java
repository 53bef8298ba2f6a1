package shadow.palantir.driver.com.palantir.foundry.paging.internal;

import java.util.Optional;
import java.util.Spliterator;
import java.util.function.Consumer;

/**
 * A sequential spliterator over a {@link BetterIterator}: each advance pulls one element, and an empty element ends
 * the stream. {@link #trySplit} is not supported and always returns null.
 * @param <T> Type of element.
 */
public final class SpliteratorWrapper<T> implements Spliterator<T> {
    private final BetterIterator<T> delegate;

    public SpliteratorWrapper(BetterIterator<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean tryAdvance(Consumer<? super T> action) {
        Optional<T> next = delegate.next();
        next.ifPresent(action);
        return next.isPresent();
    }

    @Override
    public Spliterator<T> trySplit() {
        return null;
    }

    @Override
    public long estimateSize() {
        return Long.MAX_VALUE;
    }

    @Override
    public int characteristics() {
        return ORDERED | NONNULL;
    }
}
