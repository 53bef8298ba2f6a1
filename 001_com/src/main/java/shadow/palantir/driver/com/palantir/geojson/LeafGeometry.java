package shadow.palantir.driver.com.palantir.geojson;

/** A geometry that GeoJsonLeafVisitor.visitLeaves reports as it is: Point, LineString or Polygon. */
public interface LeafGeometry extends Geometry {
    <T> T accept(GeoJsonLeafVisitor<T> visitor);

    @Override
    default <T> T accept(GeometryVisitor<T> visitor) {
        return accept((GeoJsonLeafVisitor<T>) visitor);
    }
}
