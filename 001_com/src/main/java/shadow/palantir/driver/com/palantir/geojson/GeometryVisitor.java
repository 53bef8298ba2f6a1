/*
 * Adds collection and multi geometry cases to the three leaf cases of its parent.
 */
package shadow.palantir.driver.com.palantir.geojson;

public interface GeometryVisitor<T> extends GeoJsonLeafVisitor<T> {
    T visit(GeometryCollection geometryCollection);
    T visit(MultiLineString multiLineString);
    T visit(MultiPoint multiPoint);
    T visit(MultiPolygon multiPolygon);
}
