package latitude.api.results;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import java.util.Map;
import java.util.Optional;
import latitude.api.results.metadata.ResultComputationMetadata;
import org.joda.time.DateTime;

/**
 * Column statistics of a result; the schema map is keyed by column identifier and may be absent.
 */
public interface StatsLatitudeResult extends LatitudeResult {
    Optional<Map<String, FoundryFieldSchema>> getFoundryFieldSchemaByColumnIdentifier();

    DateTime getComputedTime();

    Optional<ResultComputationMetadata> getResultComputationMetadata();
}
