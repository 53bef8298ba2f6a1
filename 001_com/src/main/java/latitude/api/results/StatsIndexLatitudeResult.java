package latitude.api.results;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import java.util.Map;
import java.util.Optional;
import latitude.api.results.metadata.ResultComputationMetadata;
import org.joda.time.DateTime;

/**
 * Statistics index of a result; the schema map is keyed by column identifier.
 */
public interface StatsIndexLatitudeResult extends LatitudeResult {
    Map<String, FoundryFieldSchema> getFoundryFieldSchemaByColumnIdentifier();

    DateTime getComputedTime();

    Optional<ResultComputationMetadata> getResultComputationMetadata();
}
