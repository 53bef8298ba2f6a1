package shadow.palantir.driver.com.palantir.geojson;

/**
 * This utility functions just like a {@code PeekingIterator<LngLatAlt>} but without actually requiring the allocation
 * of the {@link LngLatAlt}.
 *
 * Use {@link #next()} and {@link #isValid()} just like you normally would, and use the accessors to get the
 * coordinate data. {@link #getIndex()} gets the index of the coordinate if it could be used to lookup related data.
 */
public interface CoordinateIterator {
    /**
     * Packed lists hand back their own iterator; any other iterable is wrapped and read through
     * its LngLatAlt elements.
     */
    static CoordinateIterator of(final Iterable<? extends LngLatAlt> coordinates) {
        if (coordinates instanceof PackedLngLatAltList) {
            return ((PackedLngLatAltList) coordinates).packedIterator();
        } else {
            return new GenericCoordinateIterator(coordinates);
        }
    }

    int getIndex();

    double getLng();

    double getLat();

    double getAltitude();

    /**
     * Read the accessors only while isValid() is true.
     */
    void next();

    boolean isValid();
}
