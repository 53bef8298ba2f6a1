/*
 * Picks one CatalogManager from the driver configuration, checking options in a fixed order. A
 * restricted table wins over a restricted dataset. Either of those wins over a fixed catalog or
 * schema, which wins over reversed catalog/schema mode. Otherwise the service-backed default
 * manager is returned.
 */
package com.palantir.foundry.sql.driver.catalog;

import com.palantir.foundry.sql.api.SqlMetadataServiceBlocking;
import com.palantir.foundry.sql.driver.auth.TokenSupplier;
import com.palantir.foundry.sql.driver.config.CommonDriverConfig;

public final class CatalogManagerFactory {
    private CatalogManagerFactory() {}

    public static CatalogManager get(
            final CommonDriverConfig config,
            final TokenSupplier tokenSupplier,
            final SqlMetadataServiceBlocking metadataService) {
        if (config.restrictedTable().isPresent()) {
            return new RestrictedCatalogManager(config.restrictedTable().get());
        }
        if (config.restrictedDataset().isPresent()) {
            return new SingleDatasetCatalogManager(config.restrictedDataset().get());
        }

        // Built only after both restricted cases are ruled out. The fixed and reversed managers
        // receive it as their delegate, so reversed mode is ignored whenever a catalog or schema
        // is configured.
        final DefaultCatalogManager defaultCatalogManager = new DefaultCatalogManager(tokenSupplier, metadataService);
        if (config.catalog().isPresent() || config.schema().isPresent()) {
            return new FixedProjectCatalogManager(config.catalog(), config.schema(), defaultCatalogManager);
        }
        if (config.reversedCatalogSchema()) {
            return new ReversedCatalogManager(defaultCatalogManager);
        }
        return defaultCatalogManager;
    }
}
