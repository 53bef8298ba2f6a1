/*
 * Each enum constant describes one metadata call for the Dialogue client. It renders its URL path
 * and reports its HTTP method and its service, endpoint and version names. A caller hands a
 * constant and its path parameters to the client, which asks the constant to write its path into a
 * UrlBuilder and reads the other values as labels. All four calls are POSTs to a two-segment fixed
 * path under metadata. The constants share only the static VERSION string.
 */
package com.palantir.foundry.sql.api;

import java.util.Optional;

import com.google.common.collect.ListMultimap;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.HttpMethod;
import com.palantir.dialogue.PathTemplate;
import com.palantir.dialogue.UrlBuilder;

/**
 * Endpoints of SqlMetadataService, which lists catalogs, schemas, tables and columns.
 */
enum DialogueSqlMetadataEndpoints implements Endpoint {
    getCatalogs {
        // Built once per constant, when that constant is created. The template has no variable
        // segment, so no path parameter is needed and the path is always metadata/catalogs.
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("metadata")
                .fixed("catalogs")
                .build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            return HttpMethod.POST;
        }

        @Override
        public String serviceName() {
            // Service and endpoint names are returned as they stand; they play no part in the
            // rendered path, which comes only from the template.
            return "SqlMetadataService";
        }

        @Override
        public String endpointName() {
            return "getCatalogs";
        }

        @Override
        public String version() {
            // Reads the static field at call time. That is why the field can be declared after the
            // constants: an enum's static fields are set only after all constants exist, and no
            // constant reads VERSION while it is being built.
            return VERSION;
        }
    },
    getSchemas {
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("metadata")
                .fixed("schemas")
                .build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            return HttpMethod.POST;
        }

        @Override
        public String serviceName() {
            return "SqlMetadataService";
        }

        @Override
        public String endpointName() {
            return "getSchemas";
        }

        @Override
        public String version() {
            return VERSION;
        }
    },
    /**
     * Same shape as getCatalogs; only the last path segment and the endpoint name change, giving
     * metadata/tables.
     */
    getTables {
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("metadata")
                .fixed("tables")
                .build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            return HttpMethod.POST;
        }

        @Override
        public String serviceName() {
            return "SqlMetadataService";
        }

        @Override
        public String endpointName() {
            return "getTables";
        }

        @Override
        public String version() {
            return VERSION;
        }
    },
    getColumns {
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("metadata")
                .fixed("columns")
                .build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            return HttpMethod.POST;
        }

        @Override
        public String serviceName() {
            return "SqlMetadataService";
        }

        @Override
        public String endpointName() {
            return "getColumns";
        }

        @Override
        public String version() {
            return VERSION;
        }
    };

    /**
     * Implementation-Version from the manifest of the archive this package was loaded from. When
     * there is no such attribute, getImplementationVersion returns null and 0.0.0 is used instead.
     */
    private static final String VERSION = Optional.ofNullable(
            DialogueSqlMetadataEndpoints.class.getPackage().getImplementationVersion())
            .orElse("0.0.0");
}
