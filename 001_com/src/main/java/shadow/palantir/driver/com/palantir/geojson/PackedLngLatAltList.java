/*
 * Stores coordinates as one flat DoubleBuffer holding stride doubles per point, with lng and lat
 * first and an altitude third when stride is at least 3, and exposes them as a read-only List of
 * LngLatAlt that creates point objects only in get. PackedBuilder collects doubles in Jackson
 * DoubleBuilder chunks and switches from stride 2 to stride 3 when the first real altitude
 * arrives; build wraps the joined array in a new list. The nested Serializer and Deserializer map
 * the list to and from a JSON array of 2- or 3-number arrays, and the Deserializer feeds a
 * PackedBuilder. subList views, PackedIterator, equals and hashCode all read the shared buffer by
 * offset.
 */
package shadow.palantir.driver.com.palantir.geojson;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.util.ArrayBuilders;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;
import org.jetbrains.annotations.Nullable;

@JsonSerialize(using = PackedLngLatAltList.Serializer.class)
@JsonDeserialize(using = PackedLngLatAltList.Deserializer.class)
public final class PackedLngLatAltList extends AbstractList<LngLatAlt> implements RandomAccess {
    /**
     * Returned by empty(), which packedOf, the Iterable form of packedCopyOf and build use for
     * empty input; it holds zero doubles at stride 2, so its size is 0.
     */
    private static final PackedLngLatAltList EMPTY =
            new PackedLngLatAltList(DoubleBuffer.allocate(0), 2);

    /**
     * A slice, so index 0 is the first double of the first point and capacity is the double count;
     * every offset computation here relies on that.
     */
    private final DoubleBuffer buffer;
    /**
     * Doubles per point: lng at offset 0, lat at 1 and altitude at 2 when stride is at least 3;
     * any doubles beyond those are carried along but never read as coordinates.
     */
    private final int stride;
    private final int size;

    private PackedLngLatAltList(DoubleBuffer buffer, int stride) {
        // Slicing first makes the checks below see only the doubles from the input's position to
        // its limit; a slice shares its content with the input, so this list is a view of it.
        this.buffer = buffer.slice();
        this.stride = stride;
        if (stride < 2) {
            throw new SafeIllegalArgumentException("Stride must be at least two", SafeArg.of("stride", stride));
        }
        // Rejects a trailing partial point: 7 doubles at stride 3 leave 1 over and throw, while 9
        // doubles give size 3.
        if (this.buffer.capacity() % stride != 0) {
            throw new SafeIllegalArgumentException(
                    "Packed coordinate array has extra elements",
                    SafeArg.of("packedSize", buffer.capacity()),
                    SafeArg.of("stride", stride));
        }

        size = this.buffer.capacity() / stride;
    }

    public static PackedLngLatAltList empty() {
        return EMPTY;
    }

    /**
     * Non-empty input goes through a builder, which picks stride 3 only if some point has a
     * non-NaN altitude.
     */
    public static PackedLngLatAltList packedOf(LngLatAlt... points) {
        if (points.length == 0) {
            return empty();
        }
        return packedBuilder().addAll(Arrays.asList(points)).build();
    }

    public static PackedLngLatAltList packedCopyOf(Iterable<? extends LngLatAlt> points) {
        // Only a Collection can be tested for emptiness up front; an empty Iterable of another
        // kind reaches the builder, whose build also returns the empty instance.
        if (points instanceof Collection && ((Collection<?>) points).isEmpty()) {
            return empty();
        }
        // An existing packed list is returned as is, with no copy; a subList view returned here
        // still shares its parent's buffer.
        if (points instanceof PackedLngLatAltList) {
            return (PackedLngLatAltList) points;
        }
        return packedBuilder().addAll(points).build();
    }

    /**
     * Creates a new instance from the packed data stored within {@code packedCoordinates}. Note that the new
     * instance has its own copy of the data that remains unmodified as the input buffer is a view of potentially
     * shared data.
     * @param packedCoordinates source data
     * @param stride the number of doubles stored for each coordinate
     * @return new instance
     */
    public static PackedLngLatAltList packedCopyOf(DoubleBuffer packedCoordinates, int stride) {
        // Sized from remaining and read through a slice, so the caller's buffer position stays
        // where it was.
        double[] target = new double[packedCoordinates.remaining()];
        packedCoordinates.slice().get(target);
        return new PackedLngLatAltList(DoubleBuffer.wrap(target), stride);
    }

    @Override
    public int size() {
        return size;
    }

    /**
     * Copies the contents of this instance into {@code target}, potentially changing the stride. The stride must
     * be at least 2 but may be smaller than this instance's stride.
     * @param target output buffer
     * @param targetStride desired target stride
     * @param fillMissing whether missing slots should be explicitly filled with {@value Double#NaN}. Regardless
     *                    of this value, all elements are written starting from index 0 relative to
     *                    {@link DoubleBuffer#position()} of {@code target}.
     */
    public void copyTo(DoubleBuffer target, int targetStride, boolean fillMissing) {
        // Equal strides allow one bulk put of a duplicate, leaving this buffer's position
        // untouched; the put advances target's position.
        if (stride == targetStride) {
            target.put(buffer.duplicate());
            return;
        }

        // Each point copies only the leading doubles both strides share: stride 3 into stride 2
        // drops the altitude, stride 2 into stride 3 copies lng and lat only.
        int minStride = Math.min(stride, targetStride);
        int limit = buffer.capacity();
        // Writes use absolute indexes counted from target's position, so that position does not
        // move inside the loop and is advanced once at the end.
        for (int srcI = 0, dstI = target.position(); srcI < limit; srcI += stride, dstI += targetStride) {
            int i = 0;
            int max = minStride;
            for (i = 0; i < max; i++) {
                target.put(dstI + i, buffer.get(srcI + i));
            }

            // Extra target slots exist only when targetStride exceeds stride; with fillMissing
            // false they keep whatever target already held. Example: stride 2 into stride 3 with
            // fillMissing writes lng, lat, NaN for each point.
            for (max = targetStride; fillMissing && i < max; i++) {
                target.put(dstI + i, Double.NaN);
            }
        }
        // Moves target past every written point, e.g. 4 points at target stride 3 advance it by
        // 12, the same amount the bulk put path advances.
        target.position(target.position() + size() * targetStride);
    }

    public double getLng(int index) {
        // An index at or past size gives an offset beyond the slice's limit, and the buffer read
        // throws.
        return buffer.get(index * stride);
    }

    public double getLat(int index) {
        return buffer.get(index * stride + 1);
    }

    /**
     * Takes a raw double offset rather than a point index, for callers that already walk the
     * buffer by stride.
     */
    private double getAltitudeInternal(int offset) {
        return stride >= 3 ? buffer.get(offset + 2) : Double.NaN;
    }

    public double getAltitude(int index) {
        return stride >= 3 ? buffer.get(index * stride + 2) : Double.NaN;
    }

    public boolean hasAltitude(int index) {
        // False both for stride-2 lists and for stored NaN altitudes, which the builder writes as
        // padding.
        return !Double.isNaN(getAltitude(index));
    }

    @Override
    public LngLatAlt get(int index) {
        int offset = index * stride;
        // Creates a new LngLatAlt on every call; the packed storage holds no point objects.
        return LngLatAlt.of(buffer.get(offset), buffer.get(offset + 1), getAltitudeInternal(offset));
    }

    @Nonnull
    @Override
    public PackedLngLatAltList subList(int fromIndex, int toIndex) {
        // Same bounds as List.subList, but a violation throws SafeIllegalArgumentException.
        if (fromIndex < 0 || toIndex > size || toIndex < fromIndex) {
            throw new SafeIllegalArgumentException(
                    "Invalid range",
                    SafeArg.of("fromIndex", fromIndex),
                    SafeArg.of("toIndex", toIndex),
                    SafeArg.of("size", size));
        }
        // The constructor slices the window, so the view starts at point fromIndex. Example:
        // stride 3 and subList(1, 3) keep doubles 3 to 8, giving 2 points that share this buffer.
        return new PackedLngLatAltList(buffer.duplicate().limit(toIndex * stride).position(fromIndex * stride), stride);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Another packed list is compared on raw doubles; any other list falls back to
        // AbstractList's element-by-element equals through get.
        if (obj instanceof PackedLngLatAltList) {
            return packedEquals((PackedLngLatAltList) obj);
        }
        return super.equals(obj);
    }

    private boolean packedEquals(PackedLngLatAltList other) {
        // a bit faster if the type is packed
        if (other.size() != size()) {
            return false;
        }

        DoubleBuffer otherBuffer = other.buffer;
        // Compare point by point. A stride-2 altitude reads as NaN, so a stride-2 list equals a
        // stride-3 list whose altitudes are all NaN.
        for (int thisI = 0, otherI = 0, capacity = buffer.capacity();
                thisI < capacity;
                thisI += stride, otherI += other.stride) {

            if (doublesDiffer(buffer.get(thisI), otherBuffer.get(otherI))) {
                return false;
            }

            if (doublesDiffer(buffer.get(thisI + 1), otherBuffer.get(otherI + 1))) {
                return false;
            }
            if (doublesDiffer(getAltitudeInternal(thisI), other.getAltitudeInternal(otherI))) {
                return false;
            }
        }

        return true;
    }

    private static boolean doublesDiffer(double left, double right) {
        // Comparing bit patterns makes every NaN equal to every other NaN, so NaN altitudes match,
        // and makes 0.0 differ from -0.0, unlike ==.
        return Double.doubleToLongBits(left) != Double.doubleToLongBits(right);
    }

    @Override
    public int hashCode() {
        // Folds per-point hashes with the list recurrence 31 * h + element hash, computing each
        // from raw doubles; stride-2 points hash with a NaN altitude, in line with packedEquals.
        int hashCode = 1;
        for (int i = 0, count = buffer.capacity(); i < count; i += stride) {
            hashCode =
                    31 * hashCode
                            + LngLatAlt.hashCode(buffer.get(i), buffer.get(i + 1), getAltitudeInternal(i));
        }
        return hashCode;
    }

    /**
     * Return a lazy iterator that returns coordinates of type {@code double}.
     * @return coordinate iterator
     */
    public PackedIterator packedIterator() {
        // Each call returns a fresh cursor at index 0 over this list's buffer.
        return new PackedIterator();
    }

    /**
     * Return a new builder for the list.
     */
    public static PackedBuilder packedBuilder() {
        // Each builder made here gets its own DoubleBuilder, whereas the Deserializer passes the
        // context's shared one.
        return new PackedBuilder(new ArrayBuilders.DoubleBuilder());
    }

    @NotThreadSafe
    public static final class PackedBuilder {

        /**
         * Keeps completed chunks until completeAndClearBuffer joins them into one array.
         */
        private final ArrayBuilders.DoubleBuilder arrayBuilder;
        /**
         * Next free slot in chunk.
         */
        private int ix;
        private double[] chunk;
        /**
         * Starts false, so output is stride 2 until the first non-NaN altitude; once set, it never
         * returns to false.
         */
        private boolean hasAltitudes;

        PackedBuilder(ArrayBuilders.DoubleBuilder arrayBuilder) {
            this.arrayBuilder = arrayBuilder;
            this.hasAltitudes = false;
            resetAndStart();
        }

        private int stride() {
            return hasAltitudes ? 3 : 2;
        }

        private void resetAndStart() {
            this.chunk = arrayBuilder.resetAndStart();
            this.ix = 0;
        }

        private void ensureElevations() {
            if (hasAltitudes) {
                return;
            }

            // Joins every double added so far into one array and resets the DoubleBuilder, so the
            // stored points can be re-added at stride 3.
            double[] full = arrayBuilder.completeAndClearBuffer(this.chunk, this.ix); // resets DoubleBuilder
            resetAndStart();
            hasAltitudes = true;
            // Rewrites each stored pair with a NaN altitude. Example: after (1,2) and (3,4),
            // add(5,6,7) yields 1,2,NaN,3,4,NaN,5,6,7.
            for (int i = 0; i < full.length; i += 2) {
                add(full[i]);
                add(full[i + 1]);
                add(Double.NaN);
            }
        }

        private void add(double value) {
            // A full chunk goes to the DoubleBuilder, which keeps it and returns a new chunk to
            // fill.
            if (ix >= chunk.length) {
                chunk = arrayBuilder.appendCompletedChunk(chunk, ix);
                ix = 0;
            }
            chunk[ix++] = value;
        }

        public PackedBuilder add(double lng, double lat) {
            add(lng);
            add(lat);
            // In stride 3 a 2D point is padded with NaN so that every point has the same width.
            if (hasAltitudes) {
                add(Double.NaN);
            }
            return this;
        }

        public PackedBuilder add(double lng, double lat, double alt) {
            // A NaN altitude never triggers the switch; in stride 2 it is simply not stored.
            if (!Double.isNaN(alt)) {
                ensureElevations();
            }
            add(lng);
            add(lat);
            if (hasAltitudes) {
                add(alt);
            }
            return this;
        }

        public PackedBuilder add(LngLatAlt pt) {
            return add(pt.getLongitude(), pt.getLatitude(), pt.getAltitude());
        }

        public PackedBuilder addAll(LngLatAlt... pts) {
            for (LngLatAlt pt : pts) {
                add(pt);
            }
            return this;
        }

        public PackedBuilder addAll(Iterable<? extends LngLatAlt> pts) {
            // Packed input takes a path that can copy doubles in bulk.
            if (pts instanceof PackedLngLatAltList) {
                addAllPacked((PackedLngLatAltList) pts);
            } else {
                for (LngLatAlt pt : pts) {
                    add(pt);
                }
            }
            return this;
        }

        private void addAllPacked(PackedLngLatAltList packed) {
            DoubleBuffer buf = packed.buffer;
            int srcI = 0, limit = buf.capacity();
            // Adds point by point while strides differ; a stride-3 source switches this builder to
            // stride 3 at its first non-NaN altitude, after which the rest is copied in bulk. If
            // the strides never match, as with a stride-4 source, the loop ends when the source
            // runs out.
            while (stride() != packed.stride) {
                if (srcI >= limit) {
                    return;
                }
                if (packed.stride >= 3) {
                    add(buf.get(srcI), buf.get(srcI + 1), buf.get(srcI + 2));
                } else {
                    add(buf.get(srcI), buf.get(srcI + 1));
                }
                srcI += packed.stride;
            }

            // strides match: copy the remaining doubles in bulk, chunk by chunk
            DoubleBuffer src = buf.duplicate().position(srcI);
            for (; ; ) {
                int srcRemaining = src.remaining();
                int chunkRemaining = chunk.length - ix;
                // Strictly less leaves room in the chunk and ends the copy; an exact fit fills the
                // chunk and hands it over, and the next pass copies zero doubles and stops.
                if (srcRemaining < chunkRemaining) {
                    src.get(chunk, ix, srcRemaining);
                    ix += srcRemaining;
                    break;
                }

                src.get(chunk, ix, chunkRemaining);
                // ix + chunkRemaining equals chunk.length, so the whole chunk is recorded as
                // filled.
                chunk = arrayBuilder.appendCompletedChunk(chunk, ix + chunkRemaining);
                ix = 0;
            }
        }

        public PackedLngLatAltList build() {
            // Counts both the open chunk and the chunks already handed to the DoubleBuilder; when
            // there are no doubles at all, the shared empty list is returned.
            if (ix + arrayBuilder.bufferedSize() == 0) {
                return PackedLngLatAltList.empty();
            }
            return new PackedLngLatAltList(
                    DoubleBuffer.wrap(arrayBuilder.completeAndClearBuffer(chunk, ix)), stride());
        }
    }

    public static final class Serializer extends StdSerializer<PackedLngLatAltList> {

        public Serializer() {
            super(PackedLngLatAltList.class);
        }

        @Override
        public void serialize(PackedLngLatAltList value, JsonGenerator gen, SerializerProvider _provider)
                throws IOException {
            // Passes the list and its size to the generator as hints, then writes one inner array
            // per point.
            gen.writeStartArray(value, value.size());
            DoubleBuffer buf = value.buffer;
            boolean hasAlt = value.stride >= 3;

            for (int i = 0; i < buf.capacity(); i += value.stride) {
                gen.writeStartArray();
                gen.writeNumber(buf.get(i)); // lng
                gen.writeNumber(buf.get(i + 1)); // lat
                if (hasAlt) {
                    double alt = buf.get(i + 2);
                    // NaN altitudes are omitted, so a stride-3 list whose altitudes are all NaN
                    // reads back at stride 2, and packedEquals still counts the two as equal.
                    if (!Double.isNaN(alt)) {
                        gen.writeNumber(alt); // alt
                    }
                }
                gen.writeEndArray();
            }
            gen.writeEndArray();
        }
    }

    public static final class Deserializer extends StdDeserializer<PackedLngLatAltList> {
        public Deserializer() {
            super(PackedLngLatAltList.class);
        }

        @Override
        public PackedLngLatAltList deserialize(JsonParser parser, DeserializationContext ctxt)
                throws IOException {
            // Uses the context's shared DoubleBuilder rather than allocating one per call.
            PackedBuilder builder = new PackedBuilder(ctxt.getArrayBuilders().getDoubleBuilder());
            JsonToken token;
            // The parser must already sit on the outer START_ARRAY; each pass reads one inner
            // array, and the loop stops at the outer END_ARRAY.
            while ((token = parser.nextToken()) != JsonToken.END_ARRAY) {
                if (token != JsonToken.START_ARRAY) {
                    return (PackedLngLatAltList) ctxt.handleUnexpectedToken(
                            LngLatAlt.class, token, parser, "Expected start array token for LngLatAlt");
                }

                token = parser.nextToken();
                // Each nextToken moves onto the next component, which _parseDoublePrimitive reads
                // from the parser's current token.
                double lng = _parseDoublePrimitive(parser, ctxt);
                token = parser.nextToken();
                double lat = _parseDoublePrimitive(parser, ctxt);

                // A third value is optional: [1, 2] gives a NaN altitude, [1, 2, 3] gives altitude
                // 3, and a fourth value reaches the check below and is reported as unexpected.
                token = parser.nextToken();
                double alt = Double.NaN;
                if (token != JsonToken.END_ARRAY) {
                    alt = _parseDoublePrimitive(parser, ctxt);
                    token = parser.nextToken();
                }

                if (token != JsonToken.END_ARRAY) {
                    return (PackedLngLatAltList) ctxt.handleUnexpectedToken(
                            LngLatAlt.class, token, parser, "Expected 2 or 3 component array for LngLatAlt");
                }

                // The three-argument add lets the builder widen to stride 3 only when some point
                // has a real altitude.
                builder.add(lng, lat, alt);
            }
            return builder.build();
        }
    }

    /**
     * Cursor over the enclosing list's buffer; index and offset advance together, so offset stays
     * at index * stride. The getters read at the current offset without checking validity, so call
     * them only while isValid is true.
     */
    public final class PackedIterator implements CoordinateIterator {

        private int index, offset;

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public double getLng() {
            return buffer.get(offset);
        }

        @Override
        public double getLat() {
            return buffer.get(offset + 1);
        }

        @Override
        public double getAltitude() {
            return getAltitudeInternal(offset);
        }

        @Override
        public void next() {
            // Advancing past the end throws, so test isValid before each call to next.
            Preconditions.checkState(isValid(), "Iterator is not valid");
            index += 1;
            offset += stride;
        }

        @Override
        public boolean isValid() {
            // False from the start for an empty list.
            return index < size;
        }
    }
}
