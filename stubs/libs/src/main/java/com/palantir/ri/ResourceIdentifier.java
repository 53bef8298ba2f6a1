// Stand-in for the resource-identifier library (com.palantir.ri): parses and validates "ri.service.instance.type.locator".
package com.palantir.ri;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import java.util.regex.Pattern;

/**
 * This stub keeps only the whole text, with no getters for service, instance, type or locator,
 * which the resource-identifier library's class provides.
 */
public final class ResourceIdentifier {
    private static final Pattern SPEC = Pattern.compile(
            "ri\\.[a-z][a-z0-9\\-]*\\.([a-z0-9][a-z0-9\\-]*)?\\.[a-z][a-z0-9\\-]*\\.[a-zA-Z0-9\\-._]+");

    private final String rid;

    private ResourceIdentifier(String rid) {
        this.rid = rid;
    }

    @JsonCreator
    public static ResourceIdentifier valueOf(String rid) {
        if (rid == null || !SPEC.matcher(rid).matches()) {
            throw new IllegalArgumentException("Not a resource identifier (ri.<service>.<instance>.<type>.<locator>): " + rid);
        }
        return new ResourceIdentifier(rid);
    }

    public static ResourceIdentifier of(String rid) {
        return valueOf(rid);
    }

    public static boolean isValid(String rid) {
        return rid != null && SPEC.matcher(rid).matches();
    }

    @JsonValue
    @Override
    public String toString() {
        return rid;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ResourceIdentifier && rid.equals(((ResourceIdentifier) other).rid));
    }

    @Override
    public int hashCode() {
        return rid.hashCode();
    }
}
