package shadow.palantir.driver.com.auth0.jwt.exceptions;

/**
 * The Exception that denotes the required Claim has been found but doesn't match the expected value (or type).
 */
public class InvalidClaimException extends JWTVerificationException {
    /**
     * Carries only a message, with no cause attached.
     */
    public InvalidClaimException(String message) {
        super(message);
    }
}
