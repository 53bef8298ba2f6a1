package shadow.palantir.driver.com.auth0.jwt.impl;

import java.util.Map;

/**
 * This type is for the Payload Claims. It doesn't add any functionality on its own.
 */
public final class PayloadClaimsHolder extends ClaimsHolder {

    /**
     * The claims map goes straight to ClaimsHolder unchanged.
     */
    public PayloadClaimsHolder(Map<String, Object> claims) {
        super(claims);
    }

}
