package shadow.palantir.driver.com.palantir.foundry.paging.internal;

import java.util.Optional;
import java.util.Spliterator;
import java.util.function.Function;

/**
 * Utility constructors for {@link Spliterator} that accounts for the paging mechanism in Foundry.
 * <p>
 * Depending on the page type, the user can obtain either page stream, or stream of individual datum.
 */
public enum PageSpliterator {
    /**
     * An enum with no constants, so it can never be instantiated.
     */
    ; // Not instantiable.

    /**
     * Generate a spliterator based on paging.
     * @param tokenExtractor Function to extract the next token from the page. An empty next token signifies the end of
     *                       the stream.
     * @param pageSupplier Function from next token to the page.
     * @param <PageT> The page type.
     * @param <TokenT> The page token type.
     * @return A spliterator that supplies pages as the elements of the stream.
     */
    public static <PageT, TokenT> Spliterator<PageT> spliterator(
            Function<PageT, Optional<TokenT>> tokenExtractor,
            Function<Optional<TokenT>, PageT> pageSupplier) {

        // Starting from an empty token means pageSupplier receives Optional.empty() for the first
        // page.
        return spliterator(tokenExtractor, pageSupplier, Optional.empty());
    }

    /**
     * Generate a spliterator based on optional paging start token.
     * @param tokenExtractor Function to extract the next token from the page. An empty next token signifies the end of
     *                       the stream.
     * @param pageSupplier Function from next token to the page.
     * @param initialToken The first token to pull the first page.
     * @param <PageT> The page type.
     * @param <TokenT> The page token type.
     * @return A spliterator that supplies pages as the elements of the stream.
     */
    public static <PageT, TokenT> Spliterator<PageT> spliterator(
            Function<PageT, Optional<TokenT>> tokenExtractor,
            Function<Optional<TokenT>, PageT> pageSupplier,
            Optional<TokenT> initialToken) {

        // PageIterator takes pageSupplier before tokenExtractor, the reverse of this method's
        // parameter order. Keep the arguments in this order when editing.
        return new SpliteratorWrapper<>(new PageIterator<>(pageSupplier, tokenExtractor, initialToken));
    }
}
