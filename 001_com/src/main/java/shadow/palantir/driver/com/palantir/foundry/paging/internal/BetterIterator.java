package shadow.palantir.driver.com.palantir.foundry.paging.internal;

import java.util.Optional;

/**
 * An iterator that returns {@link java.util.Optional} instead of an element in the first place. Some iterator operation
 * is much simpler to express this way.
 * @param <T> the type of element this iterator iterates through.
 */
public interface BetterIterator<T> {
    /**
     * Return the next element, or empty if the iterator has no more element.
     * @return Next element.
     */
    Optional<T> next();
}
