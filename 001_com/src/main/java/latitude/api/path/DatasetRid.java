/*
 * Wraps a dataset's ResourceIdentifier so it reads and writes in JSON as the bare identifier, with
 * no object around it.
 */
package latitude.api.path;

import com.palantir.logsafe.Preconditions;
import com.palantir.ri.ResourceIdentifier;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/** The resource identifier of a dataset; written in JSON as the rid string. */
public final class DatasetRid {
    private final ResourceIdentifier rid;

    private DatasetRid(ResourceIdentifier rid) {
        // Both factories end here, so no instance holds a null rid.
        this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
    }

    @JsonValue
    public ResourceIdentifier get() {
        return rid;
    }

    /**
     * Delegating: Jackson reads a ResourceIdentifier first, then calls this.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DatasetRid of(ResourceIdentifier rid) {
        return new DatasetRid(rid);
    }

    /**
     * Parses the text and wraps it through of.
     */
    public static DatasetRid valueOf(String rid) {
        return of(ResourceIdentifier.valueOf(rid));
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashing follow the wrapped identifier alone.
        return this == other || (other instanceof DatasetRid && rid.equals(((DatasetRid) other).rid));
    }

    @Override
    public int hashCode() {
        return rid.hashCode();
    }

    @Override
    public String toString() {
        return rid.toString();
    }
}
