/*
 * Presents one dataset as a small fixed catalog tree: every catalog request returns the one
 * placeholder catalog, every schema request returns nothing, and table requests return the dataset
 * under the placeholder catalog and the empty schema name. The catalog and schema patterns are
 * never consulted.
 */
package com.palantir.foundry.sql.driver.catalog;

import com.palantir.foundry.sql.api.CatalogInfo;
import com.palantir.foundry.sql.api.SchemaInfo;
import com.palantir.foundry.sql.api.TableInfo;
import com.palantir.foundry.sql.api.TableType;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.UnsafeArg;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

import com.google.common.collect.ImmutableList;

/**
 * Like {@link RestrictedCatalogManager}, for one dataset: a single placeholder catalog, no schemas, and the dataset
 * as the only table, listed when the table pattern matches it.
 */
public final class SingleDatasetCatalogManager implements CatalogManager {
    private static final Logger log = DriverLoggerFactory.getLogger(SingleDatasetCatalogManager.class);

    private final String dataset;

    public SingleDatasetCatalogManager(final String dataset) {
        this.dataset = dataset;
    }

    @Override
    public List<CatalogInfo> getCatalogs(final PatternValue catalogName) {
        log.info("Fetching single placeholder catalog. Ignoring specified catalog: {}", UnsafeArg.of("catalog", catalogName));
        return ImmutableList.of(CatalogInfo.of(RestrictedCatalogManager.SINGLE_CATALOG_NAME));
    }

    @Override
    public List<SchemaInfo> getSchemas(final PatternValue catalogName, final PatternValue schemaName) {
        return Collections.emptyList();
    }

    @Override
    public List<TableInfo> getTables(
            final PatternValue catalogName, final PatternValue schemaName, final PatternValue tableName) {
        log.info("Fetching single dataset. Table: {}", UnsafeArg.of("table", tableName));
        // An empty pattern is let through by isEmpty, because its regex matches only the empty
        // string and would hide the dataset. Otherwise the whole name must match: my% keeps
        // my_data, other drops it.
        if (!tableName.isEmpty() && !tableName.asRegex().matcher(dataset).matches()) {
            return Collections.emptyList();
        }
        // The entry is built again on each call rather than stored.
        return ImmutableList.of(TableInfo.builder()
                .catalogName(RestrictedCatalogManager.SINGLE_CATALOG_NAME)
                .schemaName(RestrictedCatalogManager.EMPTY_SCHEMA_NAME)
                .tableName(dataset)
                .tableType(TableType.TABLE)
                .build());
    }
}
