/*
 * Answers catalog, schema and table lookups from the SQL metadata service. It reads the service
 * page by page until no page token remains, then filters the collected rows locally against each
 * PatternValue's regular expression. The page function calls tokenSupplier.get() every time it
 * runs, so each page request carries a freshly supplied token. Schema and table requests pass the
 * asApi() form of the names to the service, while the catalog request sends only a page token.
 */
package com.palantir.foundry.sql.driver.catalog;

import com.palantir.foundry.sql.api.CatalogInfo;
import com.palantir.foundry.sql.api.GetCatalogsPage;
import com.palantir.foundry.sql.api.GetCatalogsRequest;
import com.palantir.foundry.sql.api.GetSchemasPage;
import com.palantir.foundry.sql.api.GetSchemasRequest;
import com.palantir.foundry.sql.api.GetTablesPage;
import com.palantir.foundry.sql.api.GetTablesRequest;
import com.palantir.foundry.sql.api.SchemaInfo;
import com.palantir.foundry.sql.api.SqlMetadataServiceBlocking;
import com.palantir.foundry.sql.api.TableInfo;
import com.palantir.foundry.sql.driver.auth.TokenSupplier;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;

import shadow.palantir.driver.com.palantir.foundry.paging.Paging;

public final class DefaultCatalogManager implements CatalogManager {
    private static final Logger log = DriverLoggerFactory.getLogger(DefaultCatalogManager.class);

    private final TokenSupplier tokenSupplier;
    private final SqlMetadataServiceBlocking metadataService;

    public DefaultCatalogManager(TokenSupplier tokenSupplier, SqlMetadataServiceBlocking metadataService) {
        this.tokenSupplier = tokenSupplier;
        this.metadataService = metadataService;
    }

    @Override
    public List<CatalogInfo> getCatalogs(final PatternValue catalogName) {
        // Pattern values go in as UnsafeArg because they carry caller-supplied names; only counts
        // are logged as SafeArg.
        log.info("Fetching catalogs. Catalog: {}", UnsafeArg.of("catalog", catalogName));
        // The request holds nothing but the page token, so every catalog is downloaded and the
        // pattern is applied afterwards in memory.
        final List<CatalogInfo> catalogs = Paging.stream(
                        GetCatalogsPage::getCatalogs,
                        GetCatalogsPage::getNextPageToken,
                        pageToken -> metadataService.getCatalogs(
                                tokenSupplier.get(),
                                GetCatalogsRequest.builder()
                                        .pageToken(pageToken)
                                        .build()))
                .collect(Collectors.toList());
        log.info("Fetched {} catalogs", SafeArg.of("numCatalogs", catalogs.size()));

        // matches() requires the whole catalog name to fit the regex, not just a substring of it.
        final List<CatalogInfo> filteredCatalogs = catalogs.stream()
                .filter(info -> catalogName.asRegex().matcher(info.getCatalogName()).matches())
                .collect(Collectors.toList());
        log.info("Filtered down to {} catalogs", SafeArg.of("numCatalogs", filteredCatalogs.size()));
        return filteredCatalogs;
    }

    @Override
    public List<SchemaInfo> getSchemas(final PatternValue catalogName, final PatternValue schemaName) {
        log.info(
                "Fetching schemas. Catalog: {} Schema: {}",
                UnsafeArg.of("catalog", catalogName),
                UnsafeArg.of("schema", schemaName));
        // An empty catalog pattern returns no schemas without any service call. getTables, by
        // contrast, short-circuits only when all three patterns are empty.
        if (catalogName.isEmpty()) {
            return Collections.emptyList();
        }

        // When catalogName.asApi() is empty, the empty string is sent as the catalog name; the
        // local filters below still decide which rows survive.
        final List<SchemaInfo> schemas = Paging.stream(
                        GetSchemasPage::getSchemas,
                        GetSchemasPage::getNextPageToken,
                        pageToken -> metadataService.getSchemas(
                                tokenSupplier.get(),
                                GetSchemasRequest.builder()
                                        .catalogName(catalogName.asApi().orElse(""))
                                        .pageToken(pageToken)
                                        .build()))
                .collect(Collectors.toList());
        log.info("Fetched {} schemas", SafeArg.of("numSchemas", schemas.size()));

        // Every returned row is re-checked against both the catalog and schema patterns, so the
        // result depends on the patterns, not only on what the service chose to send.
        final List<SchemaInfo> filteredSchemas = schemas.stream()
                .filter(info -> catalogName.asRegex().matcher(info.getCatalogName()).matches())
                .filter(info -> schemaName.asRegex().matcher(info.getSchemaName()).matches())
                .collect(Collectors.toList());
        log.info("Filtered down to {} schemas", SafeArg.of("numSchemas", filteredSchemas.size()));
        return filteredSchemas;
    }

    @Override
    public List<TableInfo> getTables(
            final PatternValue catalogName, final PatternValue schemaName, final PatternValue tableName) {
        log.info(
                "Fetching tables. Catalog: {} Schema: {} Table: {}",
                UnsafeArg.of("catalog", catalogName),
                UnsafeArg.of("schema", schemaName),
                UnsafeArg.of("table", tableName));
        // Any single non-empty pattern is enough to query. For example, an empty catalog and
        // schema with a table pattern still fetches tables.
        if (catalogName.isEmpty() && schemaName.isEmpty() && tableName.isEmpty()) {
            log.info("Catalog, schema, and table all empty, returning empty tables");
            return Collections.emptyList();
        }

        // Each name is passed as the Optional returned by asApi(), unlike getSchemas, which
        // substitutes an empty string.
        final List<TableInfo> tables = Paging.stream(
                        GetTablesPage::getTables,
                        GetTablesPage::getNextPageToken,
                        pageToken -> metadataService.getTables(
                                tokenSupplier.get(),
                                GetTablesRequest.builder()
                                        .catalogName(catalogName.asApi())
                                        .schemaName(schemaName.asApi())
                                        .tableName(tableName.asApi())
                                        .pageToken(pageToken)
                                        .build()))
                .collect(Collectors.toList());
        log.info("Fetched {} tables", SafeArg.of("numTables", tables.size()));
        // A name without wildcards narrows the request; patterns are applied locally.
        final List<TableInfo> filteredTables = tables.stream()
                .filter(info -> catalogName.asRegex().matcher(info.getCatalogName()).matches())
                .filter(info -> schemaName.asRegex().matcher(info.getSchemaName()).matches())
                .filter(info -> tableName.asRegex().matcher(info.getTableName()).matches())
                .collect(Collectors.toList());
        log.info("Filtered down to {} tables", SafeArg.of("numTables", filteredTables.size()));
        return filteredTables;
    }
}
