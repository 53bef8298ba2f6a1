/*
 * Binds an Arrow ValueVector to its Foundry field schema and keeps a write cursor, count, that is
 * shared by all subclasses. of builds an accessor tree for a vector, recursing into map, list and
 * struct children. write sends each cell to the subclass's setNull or setValue, which store into
 * slot getCount(), and then advances the cursor. Readers call the typed getters, which throw
 * unless the subclass overrides them. finish publishes the cursor as the vector's value count, and
 * reset empties the vector and rewinds the cursor, so a batch is written, finished, then reset
 * before reuse.
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeStruct;
import shadow.palantir.driver.com.palantir.contour.ipc.arrow.ArrowSchemaUtils;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.DateDayVector;
import org.apache.arrow.vector.DecimalVector;
import org.apache.arrow.vector.Float4Vector;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.SmallIntVector;
import org.apache.arrow.vector.TimeStampMicroTZVector;
import org.apache.arrow.vector.TinyIntVector;
import org.apache.arrow.vector.ValueVector;
import org.apache.arrow.vector.VarBinaryVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.complex.ListVector;
import org.apache.arrow.vector.complex.MapVector;
import org.apache.arrow.vector.complex.StructVector;

public abstract class ArrowVectorAccessor {
    private final ValueVector vector;
    /**
     * Derived once from the vector's Arrow field through ArrowSchemaUtils, and used by readers to
     * choose a typed getter.
     */
    private final FoundryFieldSchema type;
    /**
     * Index of the next slot to write, which is also the number of slots written since the last
     * reset.
     */
    private int count = 0;

    ArrowVectorAccessor(ValueVector vector) {
        this.vector = vector;
        this.type = ArrowSchemaUtils.toFoundryField(vector.getField());
    }

    /**
     * Picks the accessor by the vector's concrete class. The MapVector test must stay ahead of the
     * ListVector test, because Arrow's MapVector extends ListVector and would otherwise be read as
     * a plain list.
     */
    public static ArrowVectorAccessor of(ValueVector vector) {
        if (vector instanceof BitVector) {
            return new BooleanArrowVectorAccessor((BitVector) vector);
        }

        if (vector instanceof TinyIntVector) {
            return new ByteArrowVectorAccessor((TinyIntVector) vector);
        }

        if (vector instanceof SmallIntVector) {
            return new ShortArrowVectorAccessor((SmallIntVector) vector);
        }

        if (vector instanceof IntVector) {
            return new IntegerArrowVectorAccessor((IntVector) vector);
        }

        if (vector instanceof BigIntVector) {
            return new LongArrowVectorAccessor((BigIntVector) vector);
        }

        if (vector instanceof Float4Vector) {
            return new FloatArrowVectorAccessor((Float4Vector) vector);
        }

        if (vector instanceof Float8Vector) {
            return new DoubleArrowVectorAccessor((Float8Vector) vector);
        }

        if (vector instanceof DecimalVector) {
            return new DecimalArrowVectorAccessor((DecimalVector) vector);
        }

        if (vector instanceof VarCharVector) {
            return new StringArrowVectorAccessor((VarCharVector) vector);
        }

        if (vector instanceof VarBinaryVector) {
            return new BinaryArrowVectorAccessor((VarBinaryVector) vector);
        }

        if (vector instanceof DateDayVector) {
            return new DateArrowVectorAccessor((DateDayVector) vector);
        }

        if (vector instanceof TimeStampMicroTZVector) {
            return new TimestampArrowVectorAccessor((TimeStampMicroTZVector) vector);
        }

        if (vector instanceof MapVector) {
            MapVector mapVector = (MapVector) vector;
            // Map entries are held in a struct data vector whose children are named "key" and
            // "value", with one accessor built for each.
            StructVector structVector = (StructVector) mapVector.getDataVector();
            ArrowVectorAccessor keyAccessor = ArrowVectorAccessor.of(structVector.getChild("key"));
            ArrowVectorAccessor valueAccessor = ArrowVectorAccessor.of(structVector.getChild("value"));

            return new MapArrowVectorAccessor(mapVector, structVector, keyAccessor, valueAccessor);
        }

        if (vector instanceof ListVector) {
            ListVector listVector = (ListVector) vector;
            return new ArrayArrowVectorAccessor(listVector, ArrowVectorAccessor.of(listVector.getDataVector()));
        }

        if (vector instanceof StructVector) {
            StructVector structVector = (StructVector) vector;
            // Builds one child accessor per struct child, in ordinal order.
            ArrowVectorAccessor[] children = IntStream.range(0, structVector.size())
                    .mapToObj(ordinal -> ArrowVectorAccessor.of(structVector.getChildByOrdinal(ordinal)))
                    .toArray(ArrowVectorAccessor[]::new);
            return new StructArrowVectorAccessor(structVector, children);
        }

        // Any other vector class, including other timestamp or date units, has no accessor.
        throw new UnsupportedOperationException();
    }

    public final FoundryFieldSchema getType() {
        return type;
    }

    public final int getCount() {
        return count;
    }

    /**
     * Advances the cursor without touching the vector, so the skipped slot keeps whatever the
     * vector already holds there.
     */
    public final void incrementCount() {
        count += 1;
    }

    /**
     * Releases the vector's buffers. Child vectors of nested accessors are not closed here.
     */
    public final void close() {
        vector.close();
    }

    /**
     * The count is incremented after the write because setNull and setValue target slot
     * getCount(). For example, after three writes count is 3 and the next cell goes to slot 3.
     */
    public final void write(LatitudeRow row, int ordinal) {
        if (row.isNullAt(ordinal)) {
            setNull();
        } else {
            setValue(row, ordinal);
        }

        count += 1;
    }

    /**
     * Reads the Arrow validity bit of the slot.
     */
    public final boolean isNullAt(int rowId) {
        return vector.isNull(rowId);
    }

    /**
     * Every typed getter in the base class throws, and each subclass overrides only those its
     * vector can serve.
     */
    public byte[] getBinary(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public boolean getBoolean(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public byte getByte(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public LocalDate getDate(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public BigDecimal getDecimal(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public double getDouble(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public float getFloat(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public int getInteger(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public long getLong(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public short getShort(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public String getString(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public Instant getTimestamp(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public List<Object> getArray(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public Map<Object, Object> getMap(int _rowId) {
        throw new UnsupportedOperationException();
    }

    public LatitudeStruct getStruct(int _rowId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The value count is set to the number of writes, so this must follow the last write of a
     * batch.
     */
    public void finish() {
        vector.setValueCount(count);
    }

    /**
     * Clears the vector's contents and restarts writing at slot 0.
     */
    public void reset() {
        vector.reset();
        count = 0;
    }

    /**
     * Implementations must mark slot getCount() null and must not change count.
     */
    protected abstract void setNull();

    /**
     * Implementations store the row's value at slot getCount() and leave count unchanged.
     */
    protected abstract void setValue(LatitudeRow row, int ordinal);
}
