// Stand-in for conjure errors (com.palantir.conjure.java.api.errors): the JSON body of a remote error.
package com.palantir.conjure.java.api.errors;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.palantir.logsafe.Preconditions;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class SerializableError {
    private final String errorCode;
    private final String errorName;
    private final String errorInstanceId;
    private final Map<String, String> parameters;

    @JsonCreator
    public SerializableError(
            @JsonProperty("errorCode") String errorCode,
            @JsonProperty("errorName") String errorName,
            @JsonProperty("errorInstanceId") String errorInstanceId,
            @JsonProperty("parameters") Map<String, String> parameters) {
        this.errorCode = Preconditions.checkNotNull(errorCode, "errorCode cannot be null");
        this.errorName = Preconditions.checkNotNull(errorName, "errorName cannot be null");
        // A missing instance id becomes an empty string in this stub, while the library's error
        // falls back to a fixed all-zero UUID.
        this.errorInstanceId = errorInstanceId == null ? "" : errorInstanceId;
        this.parameters = parameters == null ? Map.of() : Map.copyOf(parameters);
    }

    /** The error a client receives for the given exception: its code, name, instance id and args as text. */
    public static SerializableError forException(ServiceException exception) {
        Map<String, String> parameters = new LinkedHashMap<>();
        exception.getArgs().forEach(arg -> parameters.put(arg.getName(), String.valueOf(arg.getValue())));
        return new SerializableError(
                exception.getErrorType().code().name(),
                exception.getErrorType().name(),
                exception.getErrorInstanceId(),
                parameters);
    }

    @JsonProperty("errorCode")
    public String errorCode() {
        return errorCode;
    }

    @JsonProperty("errorName")
    public String errorName() {
        return errorName;
    }

    @JsonProperty("errorInstanceId")
    public String errorInstanceId() {
        return errorInstanceId;
    }

    @JsonProperty("parameters")
    public Map<String, String> parameters() {
        return parameters;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SerializableError)) {
            return false;
        }
        SerializableError that = (SerializableError) other;
        return errorCode.equals(that.errorCode) && errorName.equals(that.errorName)
                && errorInstanceId.equals(that.errorInstanceId) && parameters.equals(that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(errorCode, errorName, errorInstanceId, parameters);
    }

    @Override
    public String toString() {
        return "SerializableError{errorCode=" + errorCode + ", errorName=" + errorName + ", errorInstanceId="
                + errorInstanceId + ", parameters=" + parameters + "}";
    }
}
