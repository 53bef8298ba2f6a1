/*
 * Models one GeoJSON position as three doubles, with NaN marking a missing altitude. Custom
 * Jackson handlers write it as a compact JSON array and read it back from one. Equality and
 * hashing are final and defined here, so every generated subclass compares positions the same way.
 */
package shadow.palantir.driver.com.palantir.geojson;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import javax.annotation.Nullable;
import org.immutables.value.Value;

/**
 * One position: longitude, latitude and altitude (NaN when missing). Written as a JSON array
 * [lng, lat] or [lng, lat, alt], the same form PackedLngLatAltList uses for each point.
 */
@Value.Immutable
@JsonSerialize(using = LngLatAlt.Serializer.class)
@JsonDeserialize(using = LngLatAlt.Deserializer.class)
public abstract class LngLatAlt {

    public static ImmutableLngLatAlt of(double longitude, double latitude, double altitude) {
        return ImmutableLngLatAlt.of(longitude, latitude, altitude);
    }

    @Value.Parameter
    public abstract double getLongitude();

    @Value.Parameter
    public abstract double getLatitude();

    @Value.Parameter
    public abstract double getAltitude();

    /** The hash of a position with these components, equal to its hashCode(). */
    public static int hashCode(double longitude, double latitude, double altitude) {
        // Computes h = 33 * h + x for each component in turn, starting at 5381, because h += (h <<
        // 5) + x adds 32h + h + x. For example, with component hashes a, b and c the result is
        // ((5381 * 33 + a) * 33 + b) * 33 + c, with int overflow wrapping.
        int h = 5381;
        h += (h << 5) + Double.hashCode(longitude);
        h += (h << 5) + Double.hashCode(latitude);
        h += (h << 5) + Double.hashCode(altitude);
        return h;
    }

    /** Compares the bits of each component, as PackedLngLatAltList does. */
    @Override
    public final boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LngLatAlt)) {
            return false;
        }
        LngLatAlt that = (LngLatAlt) other;
        // Comparing bit patterns makes NaN equal NaN, so two positions that both lack an altitude
        // are equal, while 0.0 and -0.0 count as different; this matches Double.hashCode, so equal
        // positions hash alike.
        return Double.doubleToLongBits(getLongitude()) == Double.doubleToLongBits(that.getLongitude())
                && Double.doubleToLongBits(getLatitude()) == Double.doubleToLongBits(that.getLatitude())
                && Double.doubleToLongBits(getAltitude()) == Double.doubleToLongBits(that.getAltitude());
    }

    @Override
    public final int hashCode() {
        return hashCode(getLongitude(), getLatitude(), getAltitude());
    }

    public static final class Serializer extends StdSerializer<LngLatAlt> {
        public Serializer() {
            super(LngLatAlt.class);
        }

        @Override
        public void serialize(LngLatAlt value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            gen.writeStartArray();
            gen.writeNumber(value.getLongitude());
            gen.writeNumber(value.getLatitude());
            // A NaN altitude is left out, so a position with no altitude is written as [lng, lat]
            // and read back with NaN again.
            if (!Double.isNaN(value.getAltitude())) {
                gen.writeNumber(value.getAltitude());
            }
            gen.writeEndArray();
        }
    }

    public static final class Deserializer extends StdDeserializer<LngLatAlt> {
        public Deserializer() {
            super(LngLatAlt.class);
        }

        @Override
        public LngLatAlt deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
            // Anything other than an array is passed to the context's unexpected-token handling
            // instead of being parsed.
            if (!parser.isExpectedStartArrayToken()) {
                return (LngLatAlt) ctxt.handleUnexpectedToken(LngLatAlt.class, parser);
            }
            // Each nextToken moves onto the next array element before it is parsed; for [10, 20]
            // the lng is 10 and the lat is 20, the third token is END_ARRAY, and the altitude
            // stays NaN.
            parser.nextToken();
            double lng = _parseDoublePrimitive(parser, ctxt);
            parser.nextToken();
            double lat = _parseDoublePrimitive(parser, ctxt);
            double alt = Double.NaN;
            if (parser.nextToken() != JsonToken.END_ARRAY) {
                alt = _parseDoublePrimitive(parser, ctxt);
                // A fourth element, as in [10, 20, 30, 40], is reported as an unexpected token
                // instead of being ignored.
                if (parser.nextToken() != JsonToken.END_ARRAY) {
                    return (LngLatAlt) ctxt.handleUnexpectedToken(LngLatAlt.class, parser.currentToken(), parser,
                            "Expected 2 or 3 component array for LngLatAlt");
                }
            }
            return of(lng, lat, alt);
        }
    }
}
