// Stand-in for conjure errors (com.palantir.conjure.java.api.errors): an error's code and "Namespace:Name".
package com.palantir.conjure.java.api.errors;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import java.util.Objects;
import java.util.regex.Pattern;

public final class ErrorType {
    private static final Pattern UPPER_CAMEL = Pattern.compile("([A-Z][a-z0-9]+)+");

    public enum Code {
        UNAUTHORIZED(401),
        PERMISSION_DENIED(403),
        INVALID_ARGUMENT(400),
        REQUEST_ENTITY_TOO_LARGE(413),
        NOT_FOUND(404),
        CONFLICT(409),
        FAILED_PRECONDITION(500),
        INTERNAL(500),
        TIMEOUT(500),
        CUSTOM_CLIENT(400),
        CUSTOM_SERVER(500);

        private final int httpErrorCode;

        Code(int httpErrorCode) {
            this.httpErrorCode = httpErrorCode;
        }
    }

    /**
     * Only five predefined types are declared in this stub. The library also predefines others,
     * such as CONFLICT, FAILED_PRECONDITION, REQUEST_ENTITY_TOO_LARGE and TIMEOUT, and code that
     * uses them will not compile against this stub.
     */
    public static final ErrorType UNAUTHORIZED = create(Code.UNAUTHORIZED, "Default:Unauthorized");
    public static final ErrorType PERMISSION_DENIED = create(Code.PERMISSION_DENIED, "Default:PermissionDenied");
    public static final ErrorType INVALID_ARGUMENT = create(Code.INVALID_ARGUMENT, "Default:InvalidArgument");
    public static final ErrorType NOT_FOUND = create(Code.NOT_FOUND, "Default:NotFound");
    public static final ErrorType INTERNAL = create(Code.INTERNAL, "Default:Internal");

    private final Code code;
    private final String name;

    private ErrorType(Code code, String name) {
        this.code = code;
        this.name = name;
    }

    public static ErrorType create(Code code, String name) {
        Preconditions.checkNotNull(code, "code cannot be null");
        Preconditions.checkNotNull(name, "name cannot be null");
        String[] parts = name.split(":", -1);
        Preconditions.checkArgument(
                parts.length == 2
                        && UPPER_CAMEL.matcher(parts[0]).matches()
                        && UPPER_CAMEL.matcher(parts[1]).matches(),
                "An error name is two UpperCamel words joined by a colon, e.g. 'Default:NotFound'",
                SafeArg.of("name", name));
        return new ErrorType(code, name);
    }

    public Code code() {
        return code;
    }

    public String name() {
        return name;
    }

    public int httpErrorCode() {
        return code.httpErrorCode;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ErrorType && code == ((ErrorType) other).code && name.equals(((ErrorType) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, name);
    }

    @Override
    public String toString() {
        return code + " (" + name + ")";
    }
}
