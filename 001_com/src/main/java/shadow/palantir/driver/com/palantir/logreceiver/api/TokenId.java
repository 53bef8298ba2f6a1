/*
 * Wraps a string id that must not be null, taking equality, hash and toString directly from the
 * string. JSON writes it through get and reads it through `of`, so the wire form is a bare string.
 * valueOf returns exactly what `of` returns.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Preconditions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Id of the token a logged request was made with. JSON reads and writes it as the bare string.
 */
@Safe
public final class TokenId {
    @Safe
    private final String value;

    private TokenId(@Nonnull @Safe String value) {
        // The only null check: it runs in the constructor, so of(null) and valueOf(null) both
        // throw, and later methods never see a missing value.
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    @Safe
    public String get() {
        return value;
    }

    @Override
    @Safe
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof TokenId && value.equals(((TokenId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public static TokenId valueOf(@Safe String value) {
        return TokenId.of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static TokenId of(@Nonnull @Safe String value) {
        return new TokenId(value);
    }
}
