package shadow.palantir.driver.com.auth0.jwt.exceptions;

/**
 * The Exception that denotes there was a problem creating the JWT.
 */
public class JWTCreationException extends RuntimeException {
    /**
     * Unchecked and keeps the underlying cause for the caller.
     */
    public JWTCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
