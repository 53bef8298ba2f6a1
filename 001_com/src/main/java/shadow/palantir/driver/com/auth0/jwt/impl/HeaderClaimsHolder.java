package shadow.palantir.driver.com.auth0.jwt.impl;

import java.util.Map;

/**
 * This type is for the Header Claims. It doesn't add any functionality on its own.
 */
public final class HeaderClaimsHolder extends ClaimsHolder {

    /**
     * The claims map goes straight to ClaimsHolder unchanged.
     */
    public HeaderClaimsHolder(Map<String, Object> claims) {
        super(claims);
    }

}
