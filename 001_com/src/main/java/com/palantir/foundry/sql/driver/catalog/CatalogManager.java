/*
 * Declares three lookups, for catalogs, for schemas within catalogs and for tables within schemas,
 * each taking one PatternValue per name level; each implementation decides how those patterns are
 * applied.
 */
package com.palantir.foundry.sql.driver.catalog;

import com.palantir.foundry.sql.api.CatalogInfo;
import com.palantir.foundry.sql.api.SchemaInfo;
import com.palantir.foundry.sql.api.TableInfo;

import java.util.List;

public interface CatalogManager {
    List<CatalogInfo> getCatalogs(PatternValue catalogName);

    List<SchemaInfo> getSchemas(PatternValue catalogName, PatternValue schemaName);

    List<TableInfo> getTables(PatternValue catalogName, PatternValue schemaName, PatternValue tableName);
}
