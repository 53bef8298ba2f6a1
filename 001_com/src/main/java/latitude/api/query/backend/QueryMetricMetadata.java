/*
 * Describes query metric metadata, an optional queue submission time in milliseconds and a punted
 * flag, which Jackson reads and writes as ImmutableQueryMetricMetadata.
 */
package latitude.api.query.backend;

import java.util.Optional;

import org.immutables.value.Value;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@Value.Immutable
@JsonDeserialize(as = ImmutableQueryMetricMetadata.class)
@JsonSerialize(as = ImmutableQueryMetricMetadata.class)
public interface QueryMetricMetadata {

    @Value.Parameter
    Optional<Long> queueSubmittedTimeMillis();

    /**
     * If a builder or JSON input never sets this flag, the built value takes this default, so a
     * missing flag reads as false.
     */
    @Value.Parameter
    @Value.Default
    default boolean wasPunted() {
        return false;
    }

    static QueryMetricMetadata of(Optional<Long> queueSubmittedTimeMillis, boolean wasPunted) {
        return ImmutableQueryMetricMetadata.of(queueSubmittedTimeMillis, wasPunted);
    }

    static ImmutableQueryMetricMetadata.Builder builder() {
        return ImmutableQueryMetricMetadata.builder();
    }

}
