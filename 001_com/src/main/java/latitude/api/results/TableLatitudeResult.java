/*
 * Read-only contract for a table result: it gives the table's shape and provenance (names,
 * schemas, row count, when and how it was computed) but no cell values, which the implementation
 * below adds column-major.
 */
package latitude.api.results;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import java.util.List;
import java.util.Optional;
import latitude.api.results.metadata.ResultComputationMetadata;
import latitude.api.results.metadata.ResultId;
import org.joda.time.DateTime;

/**
 * A materialised table: column names and types with their values.
 */
public interface TableLatitudeResult extends LatitudeResult {
    DateTime getComputedTime();

    Optional<String> getComputedVersion();

    Optional<String> getWarningMessage();

    Optional<ResultComputationMetadata> getResultComputationMetadata();

    Optional<ResultId> getResultId();

    int getRowCount();

    List<String> getColumns();

    List<FoundryFieldSchema> getColumnTypes();

    Optional<PrimaryKeyInformation> getPrimaryKeyInformation();
}
