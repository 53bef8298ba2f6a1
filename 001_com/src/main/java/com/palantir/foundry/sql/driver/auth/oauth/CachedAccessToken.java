package com.palantir.foundry.sql.driver.auth.oauth;

import com.palantir.tokens.auth.BearerToken;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

final class CachedAccessToken {

    private static final int EXPIRY_BUFFER_MINUTES = 5;

    private final BearerToken accessToken;
    private final Instant expiry;
    private final Clock clock;

    /**
     * Returns a {@link CachedAccessToken} which contains an {@link Optional} {@link BearerToken} that expires
     * in {@code expiresIn}-{@link CachedAccessToken#EXPIRY_BUFFER_MINUTES} from {@code clock}'s instant for tokens
     * which have an {@code expiresIn} duration greater than twice {@link CachedAccessToken#EXPIRY_BUFFER_MINUTES}.
     * For shorter durations, the token expires after the full {@code expiresIn}. The {@code clock}
     * parameter allows for this invalidation to be tested with fixed clocks at an arbitrary time. The
     * {@code Clock}'s instant is read immediately, such that the expiry is {@code Clock}.
     * instant()+{@code expiresIn}-{@code EXPIRY_BUFFER_MINUTES}
     */
    CachedAccessToken(BearerToken accessToken, Duration expiresIn) {
        this(accessToken, expiresIn, Clock.systemUTC());
    }


    CachedAccessToken(BearerToken accessToken, Duration expiresIn, Clock clock) {
        this.accessToken = accessToken;
        // The buffer is subtracted only when at least 11 whole minutes remain. For example, 60
        // minutes gives an expiry 55 minutes out, while 10 minutes keeps the full 10, so short
        // lifetimes never drop to zero or below.
        if (expiresIn.toMinutes() > EXPIRY_BUFFER_MINUTES * 2L) {
            this.expiry = clock.instant().plus(expiresIn.minusMinutes(EXPIRY_BUFFER_MINUTES));
        } else {
            this.expiry = clock.instant().plus(expiresIn);
        }
        this.clock = clock;
    }

    /**
     * Returns the {@link BearerToken} contained within this object if the {@link BearerToken} is not expired based on
     * the {@link CachedAccessToken#expiry} instant and the {@link CachedAccessToken#clock} instant.
     */
    Optional<BearerToken> get() {
        // Expiry is exclusive, so at exactly the expiry instant the token counts as expired.
        if (clock.instant().isBefore(expiry)) {
            return Optional.ofNullable(accessToken);
        }
        return Optional.empty();
    }

    /**
     * Returns an empty {@link CachedAccessToken} whereby {@link CachedAccessToken#get} will return
     * an empty {@link Optional}.
     */
    static CachedAccessToken empty() {
        // A negative lifetime puts expiry one minute before now, so get() is empty from the start
        // and the null token is never returned.
        return new CachedAccessToken(null, Duration.ofMinutes(-1));
    }
}
