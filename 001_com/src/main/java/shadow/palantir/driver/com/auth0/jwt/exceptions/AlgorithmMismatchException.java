package shadow.palantir.driver.com.auth0.jwt.exceptions;

/**
 * The Exception that denotes an Algorithm was provided but doesn't match the one defined in the token's Header.
 */
public class AlgorithmMismatchException extends JWTVerificationException {
    /**
     * Carries only a message, with no cause attached.
     */
    public AlgorithmMismatchException(String msg) {
        super(msg);
    }
}
