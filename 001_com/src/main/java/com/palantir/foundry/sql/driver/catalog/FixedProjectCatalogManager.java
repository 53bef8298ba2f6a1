/*
 * Pins catalog and schema to configured values. The requested catalog and schema patterns are only
 * logged, so a client asking for another catalog still sees the configured one. Table lookups run
 * through the DefaultCatalogManager, with the requested table pattern passed through unchanged.
 */
package com.palantir.foundry.sql.driver.catalog;

import com.palantir.foundry.sql.api.CatalogInfo;
import com.palantir.foundry.sql.api.SchemaInfo;
import com.palantir.foundry.sql.api.TableInfo;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.UnsafeArg;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;

import com.google.common.collect.ImmutableList;

/**
 * Returns the specified catalog and schema, and delegates to the delegate catalog manager for tables.
 */
public final class FixedProjectCatalogManager implements CatalogManager {
    private static final Logger log = DriverLoggerFactory.getLogger(FixedProjectCatalogManager.class);
    private final Optional<String> catalog;
    private final Optional<String> schema;
    private final DefaultCatalogManager delegate;

    public FixedProjectCatalogManager(
            final Optional<String> catalog, final Optional<String> schema, DefaultCatalogManager delegate) {
        this.catalog = catalog;
        this.schema = schema;
        this.delegate = delegate;
    }

    @Override
    public List<CatalogInfo> getCatalogs(final PatternValue ignoredCatalogName) {
        log.info("Returning fixed catalog. Ignoring specified catalog: {}", UnsafeArg.of("catalog", ignoredCatalogName));
        // With no configured catalog the listing is empty rather than holding a placeholder entry.
        return catalog.<List<CatalogInfo>>map(c -> ImmutableList.of(CatalogInfo.of(c)))
                .orElseGet(Collections::emptyList);
    }

    @Override
    public List<SchemaInfo> getSchemas(
            final PatternValue ignoredCatalogName, final PatternValue ignoredSchemaName) {
        log.info(
                "Returning fixed schema. Ignoring requested: Catalog: {} Schema: {}",
                UnsafeArg.of("catalog", ignoredCatalogName),
                UnsafeArg.of("schema", ignoredSchemaName));

        // The schema is listed under the configured catalog, or under the empty string when only a
        // schema is set. With no schema the list is empty even if a catalog is configured.
        return schema.<List<SchemaInfo>>map(s -> ImmutableList.of(SchemaInfo.of(catalog.orElse(""), s)))
                .orElseGet(Collections::emptyList);
    }

    @Override
    public List<TableInfo> getTables(
            final PatternValue ignoredCatalogName,
            final PatternValue ignoredSchemaName,
            final PatternValue tableName) {
        log.info(
                "Fetching single project tables. Requested Catalog: {} Schema: {} Table: {}",
                UnsafeArg.of("catalog", ignoredCatalogName),
                UnsafeArg.of("schema", ignoredSchemaName),
                UnsafeArg.of("table", tableName));
        // The caller's catalog and schema patterns are replaced by PatternValue.literal built from
        // the configured Optionals. Both the service request and the delegate's local regex
        // filters therefore use the fixed names.
        return delegate.getTables(PatternValue.literal(catalog), PatternValue.literal(schema), tableName);
    }
}
