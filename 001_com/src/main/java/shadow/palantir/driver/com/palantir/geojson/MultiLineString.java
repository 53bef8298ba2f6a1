/*
 * Holds a MultiLineString geometry: an immutable bounding box and a list of position lists, built
 * either by of or by Jackson through fromJson. Both paths replace a missing bbox with the shared
 * empty array, so fields are never null. Writing uses the annotated getters, and visitors receive
 * the whole object through accept.
 */
package shadow.palantir.driver.com.palantir.geojson;

import java.util.Arrays;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableList;
import javax.annotation.Nullable;

/**
 * Several line strings, each a list of positions. GeoJsonLeafVisitor.visitLeaves reports it as one LineString per list.
 */
@JsonTypeName(MultiLineString.TYPE)
public final class MultiLineString implements Geometry {
    public static final String TYPE = "MultiLineString";

    /**
     * Never null; Bbox.EMPTY stands for no box and is left out of the JSON.
     */
    private final double[] bbox;
    private final List<List<LngLatAlt>> coordinates;

    private MultiLineString(double[] bbox, List<List<LngLatAlt>> coordinates) {
        this.bbox = bbox;
        this.coordinates = coordinates;
    }

    /**
     * The outer list is copied into an immutable list, so later changes to the caller's collection
     * have no effect; the inner lists are taken as given.
     */
    public static MultiLineString of(Iterable<? extends List<LngLatAlt>> coordinates) {
        return new MultiLineString(Bbox.EMPTY, ImmutableList.copyOf(coordinates));
    }

    @JsonCreator
    static MultiLineString fromJson(
            @JsonProperty("bbox") @Nullable double[] bbox,
            @JsonProperty("coordinates") @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
                    @Nullable List<List<LngLatAlt>> coordinates) {
        // A missing "bbox" becomes the empty box and a missing "coordinates" an empty list, so
        // {"type":"MultiLineString"} reads as a geometry with no lines.
        return new MultiLineString(bbox == null ? Bbox.EMPTY : bbox, coordinates == null ? ImmutableList.of() : coordinates);
    }

    @JsonProperty("coordinates")
    public List<List<LngLatAlt>> getCoordinates() {
        return coordinates;
    }

    @JsonProperty("bbox")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Override
    public double[] getBbox() {
        // Returns a copy so that callers cannot change the stored box.
        return bbox.clone();
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public <T> T accept(GeometryVisitor<T> visitor) {
        // Hands the whole object to the visitor's MultiLineString overload.
        return visitor.visit(this);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Boxes are compared by content, not by array identity, so two separately read copies of
        // the same JSON are equal.
        return this == other || (other instanceof MultiLineString
                && Arrays.equals(bbox, ((MultiLineString) other).bbox)
                && coordinates.equals(((MultiLineString) other).coordinates));
    }

    @Override
    public int hashCode() {
        // Uses Arrays.hashCode for the box so that the hash agrees with the content-based equals.
        return 31 * Arrays.hashCode(bbox) + coordinates.hashCode();
    }

    @Override
    public String toString() {
        return "MultiLineString{bbox=" + Arrays.toString(bbox) + ", coordinates=" + coordinates + "}";
    }
}
