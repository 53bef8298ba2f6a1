/*
 * Turns a token-paged source into a single sequence of values, offered as a Stream or an Iterable.
 * Pages are fetched by handing pageSupplier the token read from the previous page, starting from
 * the given initial token or empty, and each page is mapped through valuesExtractor; the resulting
 * iterables are chained so values come out page by page, in order.
 */
package shadow.palantir.driver.com.palantir.foundry.paging;

import java.util.Optional;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import shadow.palantir.driver.com.palantir.foundry.paging.internal.FlatMapSpliterator;
import shadow.palantir.driver.com.palantir.foundry.paging.internal.PageSpliterator;

public final class Paging {

    private Paging() {}

    public static <PageT, T, TokenT> Stream<T> stream(
            Function<PageT, Iterable<T>> valuesExtractor,
            Function<PageT, Optional<TokenT>> tokenExtractor,
            Function<Optional<TokenT>, PageT> pageSupplier) {
        // The first page is requested with Optional.empty() as its token.
        return stream(valuesExtractor, tokenExtractor, pageSupplier, Optional.empty());
    }

    public static <PageT, T, TokenT> Stream<T> stream(
            Function<PageT, Iterable<T>> valuesExtractor,
            Function<PageT, Optional<TokenT>> tokenExtractor,
            Function<Optional<TokenT>, PageT> pageSupplier,
            Optional<TokenT> initialToken) {

        return spliteratorToStream(valueSpliterator(valuesExtractor, tokenExtractor, pageSupplier, initialToken));
    }

    public static <PageT, T, TokenT> Iterable<T> iterable(
            Function<PageT, Iterable<T>> valuesExtractor,
            Function<PageT, Optional<TokenT>> tokenExtractor,
            Function<Optional<TokenT>, PageT> pageSupplier) {
        return iterable(valuesExtractor, tokenExtractor, pageSupplier, Optional.empty());
    }

    public static <PageT, T, TokenT> Iterable<T> iterable(
            Function<PageT, Iterable<T>> valuesExtractor,
            Function<PageT, Optional<TokenT>> tokenExtractor,
            Function<Optional<TokenT>, PageT> pageSupplier,
            Optional<TokenT> initialToken) {
        return spliteratorToIterable(valueSpliterator(valuesExtractor, tokenExtractor, pageSupplier, initialToken));
    }

    private static <PageT, T, TokenT> Spliterator<T> valueSpliterator(
            Function<PageT, Iterable<T>> valuesExtractor,
            Function<PageT, Optional<TokenT>> tokenExtractor,
            Function<Optional<TokenT>, PageT> pageSupplier,
            Optional<TokenT> initialToken) {
        // Pages are turned into iterables as FlatMapSpliterator pulls them, and it moves to the
        // next page only once the current page's values run out, so an empty page is skipped
        // rather than ending the sequence.
        return new FlatMapSpliterator<>(streamOfPages(tokenExtractor, pageSupplier, initialToken)
                .map(valuesExtractor)
                .iterator());
    }

    private static <PageT, TokenT> Stream<PageT> streamOfPages(
            Function<PageT, Optional<TokenT>> tokenExtractor,
            Function<Optional<TokenT>, PageT> pageSupplier,
            Optional<TokenT> initialToken) {

        Spliterator<PageT> spliterator = PageSpliterator.spliterator(tokenExtractor, pageSupplier, initialToken);
        return spliteratorToStream(spliterator);
    }

    private static <T> Stream<T> spliteratorToStream(Spliterator<T> spliterator) {
        // Sequential only: FlatMapSpliterator never splits and reports an unknown size of
        // Long.MAX_VALUE.
        return StreamSupport.stream(spliterator, false);
    }

    private static <T> Iterable<T> spliteratorToIterable(Spliterator<T> spliterator) {
        // Every iterator() call wraps the same spliterator, so a second iteration resumes where
        // the earlier one stopped instead of starting over at the first page.
        return () -> Spliterators.iterator(spliterator);
    }

}
