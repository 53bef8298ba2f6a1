/*
 * Root type of all GeoJSON objects: on reading, Jackson uses the "type" member to pick the
 * concrete class from the list below, and on writing, each class reports its own name through
 * getType. Visitors walk the objects through accept, and every object may carry an optional
 * bounding box.
 */
package shadow.palantir.driver.com.palantir.geojson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import org.immutables.value.Value;

/**
 * <a href="http://geojson.org/geojson-spec.html#geojson-objects">GeoJSON object</a>: the member
 * "type" names the kind of object and selects the class when reading.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        // Each name is the subtype's TYPE constant, which is also what its getType returns, so
        // reading and writing use the same string.
        @JsonSubTypes.Type(value = Feature.class, name = Feature.TYPE),
        @JsonSubTypes.Type(value = FeatureCollection.class, name = FeatureCollection.TYPE),
        @JsonSubTypes.Type(value = GeometryCollection.class, name = GeometryCollection.TYPE),
        @JsonSubTypes.Type(value = Point.class, name = Point.TYPE),
        @JsonSubTypes.Type(value = LineString.class, name = LineString.TYPE),
        @JsonSubTypes.Type(value = Polygon.class, name = Polygon.TYPE),
        @JsonSubTypes.Type(value = MultiPoint.class, name = MultiPoint.TYPE),
        @JsonSubTypes.Type(value = MultiLineString.class, name = MultiLineString.TYPE),
        @JsonSubTypes.Type(value = MultiPolygon.class, name = MultiPolygon.TYPE),
})
public interface GeoJsonObject {
    @JsonProperty("type")
    String getType();

    <T> T accept(GeoJsonObjectVisitor<T> visitor);

    /** The bounding box, or an empty array when there is none. */
    @Value.Default
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    default double[] getBbox() {
        // A shared empty array stands for "no bbox"; NON_EMPTY then leaves the member out of the
        // JSON, and the generated classes clone this default when they are built.
        return Bbox.EMPTY;
    }
}
