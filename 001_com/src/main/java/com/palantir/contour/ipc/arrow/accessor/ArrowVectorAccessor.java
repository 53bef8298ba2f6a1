/*
 * Base for accessors that append rows of field values into an Arrow vector and read them back by
 * position. The static factory picks a subclass from the vector's concrete class, and for maps,
 * lists and structs it builds child accessors recursively for the nested vectors. Writes go
 * through write, which either marks a null or lets the subclass store the value at the current
 * count, then advances the count. finish then sets the vector's value count, and reset clears the
 * vector and the count for reuse. Typed getters fail unless a subclass supports that type.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;
import com.palantir.contour.ipc.LatitudeStruct;
import com.palantir.contour.ipc.arrow.ArrowSchemaUtils;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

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

/**
 * Accessor for precise data type.
 */
public abstract class ArrowVectorAccessor {

    /**
     * The vector this accessor writes into and reads from; close releases it.
     */
    private final ValueVector vector;
    /**
     * Field schema converted once from the vector's Arrow field. The array reader uses it to pick
     * getters, and the nested writers use it to type their element rows.
     */
    private final FoundryFieldSchema type;
    /**
     * Position of the next write and, after finish, the vector's value count; it starts at zero
     * and returns to zero on reset.
     */
    private int count = 0;

    ArrowVectorAccessor(ValueVector vector) {
        this.vector = vector;
        this.type = ArrowSchemaUtils.toFoundryField(vector.getField());
    }

    @SuppressWarnings("MethodLength")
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
        // In Arrow, MapVector is a subclass of ListVector, so this test must come before the list
        // test or maps would get a list accessor.
        if (vector instanceof MapVector) {
            MapVector mapVector = (MapVector) vector;
            // A map's entries sit in a struct data vector with children named key and value, and
            // each child gets its own accessor.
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
            return new StructArrowVectorAccessor(
                    structVector,
                    IntStream.range(0, structVector.size())
                            .mapToObj(ordinal -> ArrowVectorAccessor.of(structVector.getChildByOrdinal(ordinal)))
                            .toArray(ArrowVectorAccessor[]::new));
        }
        throw new UnsupportedOperationException();
    }

    public final FoundryFieldSchema getType() {
        return type;
    }

    public final int getCount() {
        return count;
    }

    public final void incrementCount() {
        count++;
    }

    public final void close() {
        vector.close();
    }

    /**
     * Every call advances count by one, null or not, so positions in the vector stay aligned with
     * the order in which rows are written.
     */
    public final void write(LatitudeRow row, int ordinal) {
        if (row.isNullAt(ordinal)) {
            setNull();
        } else {
            setValue(row, ordinal);
        }
        count++;
    }

    public final boolean isNullAt(int rowId) {
        return vector.isNull(rowId);
    }

    /**
     * Subclasses with child vectors extend this to finish each child as well.
     */
    public void finish() {
        vector.setValueCount(count);
    }

    public void reset() {
        vector.reset();
        count = 0;
    }

    /**
     * Each typed getter throws unless a subclass backing that type overrides it, so calling the
     * wrong getter for a field fails at once.
     */
    public byte[] getBinary(int rowId) {
        throw new UnsupportedOperationException();
    }

    public boolean getBoolean(int rowId) {
        throw new UnsupportedOperationException();
    }

    public byte getByte(int rowId) {
        throw new UnsupportedOperationException();
    }

    public LocalDate getDate(int rowId) {
        throw new UnsupportedOperationException();
    }

    public BigDecimal getDecimal(int rowId) {
        throw new UnsupportedOperationException();
    }

    public double getDouble(int rowId) {
        throw new UnsupportedOperationException();
    }

    public float getFloat(int rowId) {
        throw new UnsupportedOperationException();
    }

    public int getInteger(int rowId) {
        throw new UnsupportedOperationException();
    }

    public long getLong(int rowId) {
        throw new UnsupportedOperationException();
    }

    public short getShort(int rowId) {
        throw new UnsupportedOperationException();
    }

    public String getString(int rowId) {
        throw new UnsupportedOperationException();
    }

    public Instant getTimestamp(int rowId) {
        throw new UnsupportedOperationException();
    }

    public List<Object> getArray(int rowId) {
        throw new UnsupportedOperationException();
    }

    public Map<Object, Object> getMap(int rowId) {
        throw new UnsupportedOperationException();
    }

    public LatitudeStruct getStruct(int rowId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Called by write with getCount as the target position; implementations must not change the
     * count themselves, since write advances it afterwards.
     */
    protected abstract void setNull();

    protected abstract void setValue(LatitudeRow row, int ordinal);
}
