package latitude.api.exception;

import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

/**
 * Errors raised while reading Contour results.
 */
public final class ContourExceptions {
    private ContourExceptions() {}

    /**
     * The server sent a union variant this client does not know. Callers throw the result.
     */
    public static RuntimeException serverUnknownUnionType(String unknownValue, Class<?> unionType) {
        return new SafeIllegalStateException(
                "Server returned an unknown union type",
                SafeArg.of("unionType", unionType.getSimpleName()),
                UnsafeArg.of("unknownValue", unknownValue));
    }
}
