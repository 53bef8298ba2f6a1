package shadow.palantir.driver.com.palantir.geojson;

/**
 * <a href="http://geojson.org/geojson-spec.html#geometry-objects">Geometry objects</a>
 * <p>
 * Geometry objects represent the spatial shape of a GeoJSON object. A GeoJSON object may have
 * a member named "geometry" with a value that is a geometry object. If the value of
 * this member is the JSON null value, then the GeoJSON object represents an "unlocated"
 * thing. Otherwise, the latitude and longitude value pairs in the
 * geometry object are to be interpreted as decimal degrees above the
 * WGS84 datum.
 */
public interface Geometry extends GeoJsonObject {
    <T> T accept(GeometryVisitor<T> visitor);

    /**
     * The cast selects the abstract GeometryVisitor overload; without it this method would call
     * itself forever. The cast cannot fail, because GeoJsonObjectVisitor extends GeometryVisitor.
     */
    @Override
    default <T> T accept(GeoJsonObjectVisitor<T> visitor) {
        return accept((GeometryVisitor<T>) visitor);
    }
}
