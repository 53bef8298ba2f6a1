/*
 * Pairs a claim name with a check on that claim within a decoded token.
 */
package shadow.palantir.driver.com.auth0.jwt.impl;

import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

public interface ExpectedCheckHolder {
    boolean verify(Claim claim, DecodedJWT jwt);

    String getClaimName();
}
