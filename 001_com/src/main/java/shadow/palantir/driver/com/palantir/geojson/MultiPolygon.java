/*
 * A GeoJSON MultiPolygon geometry that Jackson reads and writes through its bbox and coordinates
 * members. Values come from two places. The factory `of` copies the given polygons into an
 * immutable list and sets no bounding box. `fromJson` replaces missing members with Bbox.EMPTY and
 * an empty list. Equality, hash and toString all use the contents of both fields, and the bbox
 * array is never handed out directly.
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
 * Several polygons, each a list of rings. GeoJsonLeafVisitor.visitLeaves reports it as one Polygon per ring list.
 */
@JsonTypeName(MultiPolygon.TYPE)
public final class MultiPolygon implements Geometry {
    public static final String TYPE = "MultiPolygon";

    /**
     * Holds the array exactly as fromJson received it; getBbox is the only reader that makes a
     * copy.
     */
    private final double[] bbox;
    private final List<List<List<LngLatAlt>>> coordinates;

    private MultiPolygon(double[] bbox, List<List<List<LngLatAlt>>> coordinates) {
        this.bbox = bbox;
        this.coordinates = coordinates;
    }

    public static MultiPolygon of(Iterable<? extends List<List<LngLatAlt>>> coordinates) {
        // ImmutableList.copyOf copies only the outer list of polygons; the ring lists inside it
        // are kept as passed.
        return new MultiPolygon(Bbox.EMPTY, ImmutableList.copyOf(coordinates));
    }

    @JsonCreator
    static MultiPolygon fromJson(
            @JsonProperty("bbox") @Nullable double[] bbox,
            @JsonProperty("coordinates") @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
                    @Nullable List<List<List<LngLatAlt>>> coordinates) {
        // The null checks let a sparse object still build, so {"type":"MultiPolygon"} gives the
        // empty bbox and zero polygons.
        return new MultiPolygon(bbox == null ? Bbox.EMPTY : bbox, coordinates == null ? ImmutableList.of() : coordinates);
    }

    @JsonProperty("coordinates")
    public List<List<List<LngLatAlt>>> getCoordinates() {
        return coordinates;
    }

    @JsonProperty("bbox")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Override
    public double[] getBbox() {
        // Returns a copy so callers cannot change the stored array; NON_EMPTY leaves bbox out of
        // JSON when the array has length zero.
        return bbox.clone();
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public <T> T accept(GeometryVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof MultiPolygon
                && Arrays.equals(bbox, ((MultiPolygon) other).bbox)
                && coordinates.equals(((MultiPolygon) other).coordinates));
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes as 31 times the bbox hash plus the coordinates hash, over
        // the same fields that equals compares.
        return 31 * Arrays.hashCode(bbox) + coordinates.hashCode();
    }

    @Override
    public String toString() {
        return "MultiPolygon{bbox=" + Arrays.toString(bbox) + ", coordinates=" + coordinates + "}";
    }
}
