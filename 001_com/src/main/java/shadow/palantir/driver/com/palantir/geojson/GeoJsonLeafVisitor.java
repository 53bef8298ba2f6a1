/*
 * Reduces any GeoJSON object to calls on three leaf handlers: points, line strings and polygons.
 * visitLeaves walks features, feature collections and geometry collections recursively through an
 * anonymous object visitor. It splits each multi geometry into one new leaf object per member
 * before handing that leaf to the outer visitor, and all leaf results are discarded.
 */
package shadow.palantir.driver.com.palantir.geojson;

import java.util.List;

public interface GeoJsonLeafVisitor<T> {
    T visit(Point point);
    T visit(LineString lineString);
    T visit(Polygon polygon);

    /**
     * Static form of the default method, for callers holding only the object and the visitor.
     */
    static void visitLeaves(GeoJsonObject geoJson, GeoJsonLeafVisitor<?> visitor) {
        visitor.visitLeaves(geoJson);
    }

    /**
     * Visits all the leaf geometry objects.
     *
     * This implementation visits all Feature and FeatureCollection objects,
     * and all {@link Point}, {@link LineString} and {@link Polygon} objects,
     * while decomposing {@link MultiPoint}, {@link MultiLineString},
     * {@link MultiPolygon}, and {@link GeometryCollection} objects.
     */
    default void visitLeaves(GeoJsonObject geoJson) {
        geoJson.accept(new GeoJsonObjectVisitor<Void>() {
            @Override
            public Void visit(Feature feature) {
                // A feature without geometry is unlocated and contributes no leaves.
                if (feature.getGeometry() != null) {
                    feature.getGeometry().accept(this);
                }
                return null;
            }

            @Override
            public Void visit(FeatureCollection featureCollection) {
                for (Feature feature : featureCollection) {
                    // Each feature re-enters through accept, so it reaches the Feature branch
                    // above.
                    feature.accept(this);
                }
                return null;
            }

            @Override
            public Void visit(GeometryCollection geometryCollection) {
                for (Geometry geometry : geometryCollection.getGeometries()) {
                    // Nested geometry collections recurse through this same anonymous visitor.
                    geometry.accept(this);
                }
                return null;
            }

            @Override
            public Void visit(MultiLineString multiLineString) {
                for (List<LngLatAlt> lngLatAlts : multiLineString.getCoordinates()) {
                    // Calls the outer visitor directly, since a freshly built LineString is
                    // already a leaf; for example, a MultiLineString with two lines yields two
                    // visit calls.
                    GeoJsonLeafVisitor.this.visit(LineString.of(lngLatAlts));
                }
                return null;
            }

            @Override
            public Void visit(MultiPoint multiPoint) {
                for (LngLatAlt coord : multiPoint.getCoordinates()) {
                    GeoJsonLeafVisitor.this.visit(Point.of(coord));
                }
                return null;
            }

            @Override
            public Void visit(MultiPolygon multiPolygon) {
                for (List<List<LngLatAlt>> lngLatAlts : multiPolygon.getCoordinates()) {
                    // Each member's list of rings becomes one Polygon via ofAll.
                    GeoJsonLeafVisitor.this.visit(Polygon.ofAll(lngLatAlts));
                }
                return null;
            }

            @Override
            public Void visit(Point point) {
                GeoJsonLeafVisitor.this.visit(point);
                return null;
            }

            @Override
            public Void visit(LineString lineString) {
                GeoJsonLeafVisitor.this.visit(lineString);
                return null;
            }

            @Override
            public Void visit(Polygon polygon) {
                GeoJsonLeafVisitor.this.visit(polygon);
                return null;
            }
        });
    }
}
