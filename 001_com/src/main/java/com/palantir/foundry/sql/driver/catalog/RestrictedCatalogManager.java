/*
 * Serves a fixed view built from one configured identifier and never contacts the metadata
 * service. Every method logs the requested patterns and then ignores them. The single table row
 * sits under the placeholder catalog and an empty schema name, consistent with the schema listing
 * being empty.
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

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

/**
 * Returns a single placeholder catalog, no schemas, and only the restricted table.
 */
public final class RestrictedCatalogManager implements CatalogManager {
    private static final Logger log = DriverLoggerFactory.getLogger(RestrictedCatalogManager.class);

    /**
     * Reported by both getCatalogs and getTables, so the restricted table appears under the one
     * catalog that is listed.
     */
    @VisibleForTesting
    static final String SINGLE_CATALOG_NAME = "Foundry";

    /**
     * Schema name stamped on the table row; no schema of any name is ever listed.
     */
    @VisibleForTesting
    static final String EMPTY_SCHEMA_NAME = "";

    /**
     * Comes from restrictedTable in the driver config via the factory and is reported verbatim as
     * the table name.
     */
    private final String datasetIdentifier;

    public RestrictedCatalogManager(final String datasetIdentifier) {
        this.datasetIdentifier = datasetIdentifier;
    }

    @Override
    public List<CatalogInfo> getCatalogs(final PatternValue catalogName) {
        log.info("Fetching single placeholder catalog. Ignoring specified catalog: {}", UnsafeArg.of("catalog", catalogName));
        return ImmutableList.of(CatalogInfo.of(SINGLE_CATALOG_NAME));
    }

    @Override
    public List<SchemaInfo> getSchemas(
            final PatternValue catalogName, final PatternValue schemaName) {
        log.info(
                "Fetching no schemas due to restriction. Catalog: {} Schema: {}",
                UnsafeArg.of("catalog", catalogName),
                UnsafeArg.of("schema", schemaName));
        return Collections.emptyList();
    }

    @Override
    public List<TableInfo> getTables(
            final PatternValue catalogName,
            final PatternValue schemaName,
            final PatternValue tableName) {
        log.info(
                "Fetching restricted table. Catalog: {} Schema: {} Table: {}",
                UnsafeArg.of("catalog", catalogName),
                UnsafeArg.of("schema", schemaName),
                UnsafeArg.of("table", tableName));
        // The row is returned even when the table pattern would not match it, since no filtering
        // is applied here.
        return ImmutableList.of(
                TableInfo.builder()
                        .catalogName(SINGLE_CATALOG_NAME)
                        .schemaName(EMPTY_SCHEMA_NAME)
                        .tableName(datasetIdentifier)
                        .tableType(TableType.TABLE)
                        .build());
    }
}
