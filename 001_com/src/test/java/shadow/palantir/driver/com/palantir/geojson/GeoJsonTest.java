/*
 * Reads a GeoJSON FeatureCollection with Jackson, compares it to a hand-built object tree, writes
 * it back, walks its leaf geometries, and checks equality and hashing of packed coordinate lists.
 * The COLLECTION text covers every geometry type, a bbox, a three-value position, a feature id,
 * and a feature whose geometry and properties are null. Both tests use the one static mapper only
 * for reading and writing.
 */
package shadow.palantir.driver.com.palantir.geojson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class GeoJsonTest {
    /**
     * Registering GuavaModule lets Jackson handle Guava collection types. The mapper is configured
     * once here, before any test uses it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new GuavaModule());

    private static final String COLLECTION = "{\"type\":\"FeatureCollection\",\"features\":["
            + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[1.0,2.0]},"
            + "\"properties\":{\"name\":\"a\"},\"id\":\"p1\"},"
            + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"bbox\":[0.0,0.0,1.0,1.0],"
            + "\"coordinates\":[[[0.0,0.0],[1.0,0.0],[1.0,1.0,5.0],[0.0,0.0]]]},\"properties\":{}},"
            + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"GeometryCollection\",\"geometries\":["
            + "{\"type\":\"LineString\",\"coordinates\":[[3.0,4.0],[5.0,6.0]]},"
            + "{\"type\":\"MultiPoint\",\"coordinates\":[[7.0,8.0],[9.0,10.0]]},"
            + "{\"type\":\"MultiLineString\",\"coordinates\":[[[1.0,1.0],[2.0,2.0]]]},"
            + "{\"type\":\"MultiPolygon\",\"coordinates\":[[[[0.0,0.0],[2.0,0.0],[0.0,2.0],[0.0,0.0]]]]}]},"
            + "\"properties\":{}},"
            + "{\"type\":\"Feature\",\"geometry\":null,\"properties\":null}]}";

    @Test
    void readsAndWritesFeatureCollection() throws Exception {
        // Reading into the base type relies on the "type" field to choose each concrete class,
        // which is why the result can equal a FeatureCollection.
        GeoJsonObject read = MAPPER.readValue(COLLECTION, GeoJsonObject.class);

        // A position given with two numbers is expected with a NaN altitude. The position
        // [1.0,1.0,5.0] keeps 5 as its altitude.
        FeatureCollection expected = FeatureCollection.of(List.of(
                ImmutableFeature.builder().geometry(Point.of(1, 2)).putProperties("name", "a").id("p1").build(),
                Feature.of(Polygon.of(List.of(LngLatAlt.of(0, 0, Double.NaN), LngLatAlt.of(1, 0, Double.NaN),
                        LngLatAlt.of(1, 1, 5), LngLatAlt.of(0, 0, Double.NaN))).withBbox(0, 0, 1, 1)),
                Feature.of(GeometryCollection.of(List.of(
                        LineString.of(List.of(LngLatAlt.of(3, 4, Double.NaN), LngLatAlt.of(5, 6, Double.NaN))),
                        MultiPoint.of(List.of(LngLatAlt.of(7, 8, Double.NaN), LngLatAlt.of(9, 10, Double.NaN))),
                        MultiLineString.of(List.of(List.of(LngLatAlt.of(1, 1, Double.NaN), LngLatAlt.of(2, 2, Double.NaN)))),
                        MultiPolygon.of(List.of(List.of(List.of(LngLatAlt.of(0, 0, Double.NaN),
                                LngLatAlt.of(2, 0, Double.NaN), LngLatAlt.of(0, 2, Double.NaN),
                                LngLatAlt.of(0, 0, Double.NaN)))))))),
                Feature.of(null)));
        assertEquals(expected, read);
        // The written form must read back to an equal object.
        assertEquals(read, MAPPER.readValue(MAPPER.writeValueAsString(read), GeoJsonObject.class));
        // Written back as read, except that null properties come back as an empty object.
        assertEquals(MAPPER.readTree(COLLECTION.replace("\"properties\":null", "\"properties\":{}")),
                MAPPER.readTree(MAPPER.writeValueAsString(read)));

        // The leaf visitor splits every Multi* geometry into the leaves it holds.
        List<String> leaves = new ArrayList<>();
        // Only Point, LineString and Polygon are implemented. GeometryCollection and the Multi*
        // types reach these methods through the leaves they contain.
        GeoJsonLeafVisitor.visitLeaves(read, new GeoJsonLeafVisitor<Void>() {
            @Override
            public Void visit(Point point) {
                leaves.add("Point" + point.getCoordinates().getLongitude());
                return null;
            }

            @Override
            public Void visit(LineString lineString) {
                leaves.add("LineString" + lineString.getCoordinates().size());
                return null;
            }

            @Override
            public Void visit(Polygon polygon) {
                leaves.add("Polygon" + polygon.getExteriorRing().size());
                return null;
            }
        });
        // The leaves are listed in document order. The MultiPoint yields two points, and the
        // MultiLineString and MultiPolygon each yield one leaf. The feature with null geometry
        // adds none.
        assertEquals(List.of("Point1.0", "Polygon4", "LineString2", "Point7.0", "Point9.0", "LineString2", "Polygon4"),
                leaves);
        assertNull(((FeatureCollection) read).getFeatures().get(3).getGeometry());
    }

    @Test
    void packedListsEqualOnlyWhenTheirHashesAgree() {
        // 0.0 and -0.0 are equal as doubles but differ in bits. The checks below show that packed
        // lists tell them apart in both hashCode and equals.
        PackedLngLatAltList zero = PackedLngLatAltList.packedOf(LngLatAlt.of(0.0, 1, Double.NaN));
        PackedLngLatAltList negativeZero = PackedLngLatAltList.packedOf(LngLatAlt.of(-0.0, 1, Double.NaN));
        PackedLngLatAltList withAltitude = PackedLngLatAltList.packedOf(LngLatAlt.of(0.0, 1, 2));

        assertNotEquals(zero.hashCode(), negativeZero.hashCode());
        assertNotEquals(zero, negativeZero);
        // An altitude of 2 versus NaN also makes the lists unequal.
        assertNotEquals(zero, withAltitude);
        // A packed list equals an ordinary List holding the same position, and its hash matches,
        // as the List contract requires.
        assertEquals(List.of(LngLatAlt.of(0.0, 1, Double.NaN)), zero);
        assertEquals(List.of(LngLatAlt.of(0.0, 1, Double.NaN)).hashCode(), zero.hashCode());
    }
}
