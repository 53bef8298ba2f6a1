/*
 * Holds a MultiPoint geometry: an immutable bounding box and a list of positions, built either by
 * of or by Jackson through fromJson. Both paths replace a missing bbox with the shared empty
 * array, so fields are never null. Writing uses the annotated getters, and visitors receive the
 * whole object through accept.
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
 * Several positions. GeoJsonLeafVisitor.visitLeaves reports it as one Point per position.
 */
@JsonTypeName(MultiPoint.TYPE)
public final class MultiPoint implements Geometry {
    public static final String TYPE = "MultiPoint";

    /**
     * Never null; Bbox.EMPTY stands for no box and is left out of the JSON through NON_EMPTY.
     */
    private final double[] bbox;
    private final List<LngLatAlt> coordinates;

    private MultiPoint(double[] bbox, List<LngLatAlt> coordinates) {
        this.bbox = bbox;
        this.coordinates = coordinates;
    }

    /**
     * Copies the positions into an immutable list, so the caller's collection can change
     * afterwards without affecting this geometry.
     */
    public static MultiPoint of(Iterable<? extends LngLatAlt> coordinates) {
        return new MultiPoint(Bbox.EMPTY, ImmutableList.copyOf(coordinates));
    }

    @JsonCreator
    static MultiPoint fromJson(
            @JsonProperty("bbox") @Nullable double[] bbox,
            @JsonProperty("coordinates") @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
                    @Nullable List<LngLatAlt> coordinates) {
        // A missing "bbox" becomes the empty box and a missing "coordinates" an empty list, so a
        // bare {"type":"MultiPoint"} reads as a geometry with no points.
        return new MultiPoint(bbox == null ? Bbox.EMPTY : bbox, coordinates == null ? ImmutableList.of() : coordinates);
    }

    @JsonProperty("coordinates")
    public List<LngLatAlt> getCoordinates() {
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
        // Hands the whole object to the visitor's MultiPoint overload.
        return visitor.visit(this);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Boxes are compared by content and positions by LngLatAlt's bitwise equals.
        return this == other || (other instanceof MultiPoint
                && Arrays.equals(bbox, ((MultiPoint) other).bbox)
                && coordinates.equals(((MultiPoint) other).coordinates));
    }

    @Override
    public int hashCode() {
        // Uses Arrays.hashCode for the box so that the hash agrees with the content-based equals.
        return 31 * Arrays.hashCode(bbox) + coordinates.hashCode();
    }

    @Override
    public String toString() {
        return "MultiPoint{bbox=" + Arrays.toString(bbox) + ", coordinates=" + coordinates + "}";
    }
}
