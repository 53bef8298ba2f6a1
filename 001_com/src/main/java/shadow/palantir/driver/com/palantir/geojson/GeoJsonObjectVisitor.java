/*
 * Extends geometry visiting with the two non-geometry containers, features and feature
 * collections.
 */
package shadow.palantir.driver.com.palantir.geojson;

public interface GeoJsonObjectVisitor<T> extends GeometryVisitor<T> {
    T visit(Feature feature);
    T visit(FeatureCollection featureCollection);
}
