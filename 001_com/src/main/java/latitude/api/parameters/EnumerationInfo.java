/*
 * Holds an immutable dataset rid, branch and column triple, read and written as JSON through the
 * generated ImmutableEnumerationInfo; of() and the builder both reject null values.
 */
package latitude.api.parameters;

import latitude.api.path.DatasetRid;

import org.immutables.value.Value;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(as = ImmutableEnumerationInfo.class)
@JsonDeserialize(as = ImmutableEnumerationInfo.class)
@Value.Immutable
public interface EnumerationInfo {

    @Value.Parameter
    DatasetRid datasetRid();

    @Value.Parameter
    String branch();

    @Value.Parameter
    String column();

    static EnumerationInfo of(DatasetRid datasetRid, String branch, String col) {
        return ImmutableEnumerationInfo.of(datasetRid, branch, col);
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Required, since the generated Builder constructor throws unless the instance is this
     * subclass.
     */
    class Builder extends ImmutableEnumerationInfo.Builder {}
}
