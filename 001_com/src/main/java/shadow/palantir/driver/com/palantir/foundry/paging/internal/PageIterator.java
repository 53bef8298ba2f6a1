/*
 * Yields one page per call by feeding the held token to pageSupplier and reading the following
 * token from the page just returned.
 */
package shadow.palantir.driver.com.palantir.foundry.paging.internal;

import java.util.Optional;
import java.util.function.Function;

/**
 * Iterator over pages, conditioned on a paging supplier function and a token extractor function.
 * @param <PageT> Page type.
 * @param <TokenT> Page token type.
 */
public final class PageIterator<PageT, TokenT> implements BetterIterator<PageT> {
    private final Function<Optional<TokenT>, PageT> pageSupplier;
    private final Function<PageT, Optional<TokenT>> tokenExtractor;
    /**
     * Token for the next fetch, replaced after each page.
     */
    private Optional<TokenT> nextToken;
    private boolean finished = false;

    public PageIterator(
            Function<Optional<TokenT>, PageT> pageSupplier,
            Function<PageT, Optional<TokenT>> tokenExtractor) {
        this(pageSupplier, tokenExtractor, Optional.empty());
    }

    public PageIterator(
            Function<Optional<TokenT>, PageT> pageSupplier,
            Function<PageT, Optional<TokenT>> tokenExtractor,
            Optional<TokenT> initialToken) {
        this.pageSupplier = pageSupplier;
        this.tokenExtractor = tokenExtractor;
        nextToken = initialToken;
    }


    @Override
    public Optional<PageT> next() {
        if (finished) {
            return Optional.empty();
        }

        // The first call always fetches a page, even with an empty initial token. Example: empty
        // gives a page with token A, then A gives a page with an empty token, which sets finished,
        // so the third call returns empty without calling pageSupplier.
        PageT page = pageSupplier.apply(nextToken);
        nextToken = tokenExtractor.apply(page);
        finished = !nextToken.isPresent();

        return Optional.of(page);
    }
}
