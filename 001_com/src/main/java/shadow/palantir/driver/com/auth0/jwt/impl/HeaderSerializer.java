package shadow.palantir.driver.com.auth0.jwt.impl;

/**
 * JSON Serializer for the Header Claims.
 */
public class HeaderSerializer extends ClaimsSerializer<HeaderClaimsHolder> {

    public HeaderSerializer() {
        // Tells the base serializer which holder type it writes.
        super(HeaderClaimsHolder.class);
    }

}
