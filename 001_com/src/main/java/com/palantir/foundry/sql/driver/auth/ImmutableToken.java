package com.palantir.foundry.sql.driver.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.tokens.auth.AuthHeader;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

@Generated(
        from = "AuthMethod.Token",
        generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@Immutable
@CheckReturnValue
public final class ImmutableToken implements AuthMethod.Token {
    private final AuthHeader authHeader;

    private ImmutableToken(AuthHeader authHeader) {
        this.authHeader = Objects.requireNonNull(authHeader, "authHeader");
    }

    private ImmutableToken(
            ImmutableToken original,
            AuthHeader authHeader) {
        this.authHeader = authHeader;
    }

    /**
     * @return The value of the {@code authHeader} attribute
     */
    @Override
    public AuthHeader authHeader() {
        return authHeader;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link AuthMethod.Token#authHeader() authHeader} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for authHeader
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableToken withAuthHeader(AuthHeader value) {
        if (this.authHeader == value) return this;
        AuthHeader newValue = Objects.requireNonNull(value, "authHeader");
        return new ImmutableToken(this, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableToken} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableToken
                && equalsByValue((ImmutableToken) another);
    }

    private boolean equalsByValue(ImmutableToken another) {
        if (!authHeader.equals(another.authHeader)) return false;
        return true;
    }

    /**
     * Computes a hash code from attributes: {@code authHeader}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + authHeader.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code Token} with attribute values, with the auth header masked.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("Token")
                .omitNullValues()
                .add("authHeader", "****")
                .toString();
    }

    /**
     * Construct a new immutable {@code Token} instance.
     * @param authHeader The value for the {@code authHeader} attribute
     * @return An immutable Token instance
     */
    public static ImmutableToken of(AuthHeader authHeader) {
        return new ImmutableToken(authHeader);
    }

    /**
     * Creates an immutable copy of a {@link AuthMethod.Token} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Token instance
     */
    public static ImmutableToken copyOf(AuthMethod.Token instance) {
        if (instance instanceof ImmutableToken) {
            return (ImmutableToken) instance;
        }
        return ImmutableToken.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableToken ImmutableToken}.
     * <pre>
     * ImmutableToken.builder()
     *    .authHeader(com.palantir.tokens.auth.AuthHeader) // required {@link AuthMethod.Token#authHeader() authHeader}
     *    .build();
     * </pre>
     * @return A new ImmutableToken builder
     */
    public static ImmutableToken.Builder builder() {
        return new ImmutableToken.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableToken ImmutableToken}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(
            from = "AuthMethod.Token",
            generator = "Immutables")
    @SuppressWarnings({"all"})
    @NotThreadSafe
    @javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
    public static final class Builder {
        private static final long INIT_BIT_AUTH_HEADER = 0x1L;
        private long initBits = 0x1L;

        private @Nullable AuthHeader authHeader;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code Token} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder from(AuthMethod.Token instance) {
            Objects.requireNonNull(instance, "instance");
            authHeader(instance.authHeader());
            return this;
        }

        /**
         * Initializes the value for the {@link AuthMethod.Token#authHeader() authHeader} attribute.
         * @param authHeader The value for authHeader 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder authHeader(AuthHeader authHeader) {
            this.authHeader = Objects.requireNonNull(authHeader, "authHeader");
            initBits &= ~INIT_BIT_AUTH_HEADER;
            return this;
        }

        /**
         * Builds a new {@link ImmutableToken ImmutableToken}.
         * @return An immutable instance of Token
         * @throws IllegalStateException if any required attributes are missing
         */
        public ImmutableToken build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableToken(null, authHeader);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_AUTH_HEADER) != 0) attributes.add("authHeader");
            return "Cannot build Token, some of required attributes are not set " + attributes;
        }
    }
}
