package com.palantir.foundry.sql.driver.session;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.foundry.sql.api.SessionAuthToken;
import com.palantir.foundry.sql.api.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.google.common.base.MoreObjects;

@Generated(
        from = "Session",
        generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableSession implements Session {
    private final SessionId sessionId;
    private final SessionAuthToken sessionAuthToken;

    private ImmutableSession(SessionId sessionId, SessionAuthToken sessionAuthToken) {
        this.sessionId = Objects.requireNonNull(sessionId, "sessionId");
        this.sessionAuthToken = Objects.requireNonNull(sessionAuthToken, "sessionAuthToken");
    }

    private ImmutableSession(ImmutableSession original, SessionId sessionId, SessionAuthToken sessionAuthToken) {
        this.sessionId = sessionId;
        this.sessionAuthToken = sessionAuthToken;
    }

    /**
     * @return The value of the {@code sessionId} attribute
     */
    @Override
    public SessionId sessionId() {
        return sessionId;
    }

    /**
     * @return The value of the {@code sessionAuthToken} attribute
     */
    @Override
    public SessionAuthToken sessionAuthToken() {
        return sessionAuthToken;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Session#sessionId() sessionId} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for sessionId
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSession withSessionId(SessionId value) {
        if (this.sessionId == value) return this;
        SessionId newValue = Objects.requireNonNull(value, "sessionId");
        return new ImmutableSession(this, newValue, this.sessionAuthToken);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Session#sessionAuthToken() sessionAuthToken} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for sessionAuthToken
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSession withSessionAuthToken(SessionAuthToken value) {
        if (this.sessionAuthToken == value) return this;
        SessionAuthToken newValue = Objects.requireNonNull(value, "sessionAuthToken");
        return new ImmutableSession(this, this.sessionId, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableSession} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableSession
                && equalTo((ImmutableSession) another);
    }

    private boolean equalTo(ImmutableSession another) {
        return sessionId.equals(another.sessionId)
                && sessionAuthToken.equals(another.sessionAuthToken);
    }

    /**
     * Computes a hash code from attributes: {@code sessionId}, {@code sessionAuthToken}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + sessionId.hashCode();
        h += (h << 5) + sessionAuthToken.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code Session} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("Session")
                .omitNullValues()
                .add("sessionId", sessionId)
                .add("sessionAuthToken", sessionAuthToken)
                .toString();
    }

    /**
     * Construct a new immutable {@code Session} instance.
     * @param sessionId The value for the {@code sessionId} attribute
     * @param sessionAuthToken The value for the {@code sessionAuthToken} attribute
     * @return An immutable Session instance
     */
    public static ImmutableSession of(SessionId sessionId, SessionAuthToken sessionAuthToken) {
        return new ImmutableSession(sessionId, sessionAuthToken);
    }

    /**
     * Creates an immutable copy of a {@link Session} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Session instance
     */
    public static ImmutableSession copyOf(Session instance) {
        if (instance instanceof ImmutableSession) {
            return (ImmutableSession) instance;
        }
        return ImmutableSession.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableSession ImmutableSession}.
     * <pre>
     * ImmutableSession.builder()
     *    .sessionId(com.palantir.foundry.sql.api.SessionId) // required {@link Session#sessionId() sessionId}
     *    .sessionAuthToken(com.palantir.foundry.sql.api.SessionAuthToken) // required {@link Session#sessionAuthToken() sessionAuthToken}
     *    .build();
     * </pre>
     * @return A new ImmutableSession builder
     */
    public static ImmutableSession.Builder builder() {
        return new ImmutableSession.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableSession ImmutableSession}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(
            from = "Session",
            generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_SESSION_ID = 0x1L;
        private static final long INIT_BIT_SESSION_AUTH_TOKEN = 0x2L;
        private long initBits = 0x3L;

        private @Nullable SessionId sessionId;
        private @Nullable SessionAuthToken sessionAuthToken;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code Session} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder from(Session instance) {
            Objects.requireNonNull(instance, "instance");
            sessionId(instance.sessionId());
            sessionAuthToken(instance.sessionAuthToken());
            return this;
        }

        /**
         * Initializes the value for the {@link Session#sessionId() sessionId} attribute.
         * @param sessionId The value for sessionId 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder sessionId(SessionId sessionId) {
            this.sessionId = Objects.requireNonNull(sessionId, "sessionId");
            initBits &= ~INIT_BIT_SESSION_ID;
            return this;
        }

        /**
         * Initializes the value for the {@link Session#sessionAuthToken() sessionAuthToken} attribute.
         * @param sessionAuthToken The value for sessionAuthToken 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder sessionAuthToken(SessionAuthToken sessionAuthToken) {
            this.sessionAuthToken = Objects.requireNonNull(sessionAuthToken, "sessionAuthToken");
            initBits &= ~INIT_BIT_SESSION_AUTH_TOKEN;
            return this;
        }

        /**
         * Builds a new {@link ImmutableSession ImmutableSession}.
         * @return An immutable instance of Session
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableSession build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableSession(null, sessionId, sessionAuthToken);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_SESSION_ID) != 0) attributes.add("sessionId");
            if ((initBits & INIT_BIT_SESSION_AUTH_TOKEN) != 0) attributes.add("sessionAuthToken");
            return "Cannot build Session, some of required attributes are not set " + attributes;
        }
    }
}
