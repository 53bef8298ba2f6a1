/*
 * Wraps DefaultCatalogManager and flips catalog and schema: caller patterns reach the delegate in
 * swapped positions, and table results have their catalog and schema names exchanged.
 */
package com.palantir.foundry.sql.driver.catalog;

import com.palantir.foundry.sql.api.CatalogInfo;
import com.palantir.foundry.sql.api.SchemaInfo;
import com.palantir.foundry.sql.api.TableInfo;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.UnsafeArg;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Swaps the two upper levels of the delegate: its schemas are reported as catalogs and its catalogs as schemas, so
 * a host that shows catalogs above schemas lists them the other way round.
 */
public final class ReversedCatalogManager implements CatalogManager {
    private static final Logger log = DriverLoggerFactory.getLogger(ReversedCatalogManager.class);
    /**
     * Matches every name, used where the delegate's catalog level must not be filtered.
     */
    private static final PatternValue ANY = PatternValue.pattern("%", "\\");

    private final DefaultCatalogManager delegate;

    public ReversedCatalogManager(DefaultCatalogManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<CatalogInfo> getCatalogs(final PatternValue catalogName) {
        log.info("Fetching schemas as catalogs. Catalog: {}", UnsafeArg.of("catalog", catalogName));
        // Each delegate schema becomes a catalog; distinct drops equal entries, since one schema
        // name can appear under several delegate catalogs. Example: schema s in c1 and schema s in
        // c2 yield the single catalog s.
        return delegate.getSchemas(ANY, catalogName).stream()
                .map(schema -> CatalogInfo.of(schema.getSchemaName()))
                .distinct()
                .collect(Collectors.toList());
    }

    @Override
    public List<SchemaInfo> getSchemas(final PatternValue catalogName, final PatternValue schemaName) {
        return delegate.getSchemas(schemaName, catalogName).stream()
                .map(schema -> SchemaInfo.of(schema.getSchemaName(), schema.getCatalogName()))
                .collect(Collectors.toList());
    }

    @Override
    public List<TableInfo> getTables(
            final PatternValue catalogName, final PatternValue schemaName, final PatternValue tableName) {
        // Example: a delegate table in catalog c and schema s comes back with catalog s and schema
        // c, its other fields copied by from.
        return delegate.getTables(schemaName, catalogName, tableName).stream()
                .map(table -> TableInfo.builder()
                        .from(table)
                        .catalogName(table.getSchemaName())
                        .schemaName(table.getCatalogName())
                        .build())
                .collect(Collectors.toList());
    }
}
