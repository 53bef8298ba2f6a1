/*
 * Translates Foundry field schemas into JDBC terms: a java.sql.Types code, a type name, a Java
 * class name and a column size. It also assembles one column-metadata row per field into a result
 * set laid out like DatabaseMetaData.getColumns output. The two type maps decide which Foundry
 * types are supported, and a type missing from them makes the lookups throw SQLException.
 * COLUMNS_SCHEMA fixes the 24 result-set columns, and foundryFieldsToColumnMetadata must emit its
 * values in exactly that order.
 */
package com.palantir.foundry.sql.jdbc.utils;

import com.palantir.foundry.sql.driver.results.DriverRow;
import com.palantir.foundry.sql.driver.results.GenericDriverRow;
import com.palantir.foundry.sql.jdbc.results.FoundryJdbcResultSet;
import com.palantir.logsafe.Preconditions;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;

public final class JdbcTypeUtils {
    /**
     * Reported as COLUMN_SIZE for every type in VAR_CHAR_TYPES, since those carry no precision to
     * report.
     */
    public static final int DEFAULT_MAX_STRING_SIZE = 65500;

    /**
     * ARRAY, MAP and STRUCT sit with STRING because both type maps expose them as VARCHAR backed
     * by String; this list must stay in step with those entries.
     */
    private static final List<FoundryFieldType> VAR_CHAR_TYPES = Arrays.asList(
            FoundryFieldType.STRING, FoundryFieldType.ARRAY, FoundryFieldType.MAP, FoundryFieldType.STRUCT);

    /**
     * Each column is INTEGER, SHORT or STRING and follows the getColumns layout; positions are
     * matched by index to the row values built below, so adding or reordering an entry needs the
     * same change there.
     */
    private static final ImmutableList<FoundryFieldSchema> COLUMNS_SCHEMA = ImmutableList.<FoundryFieldSchema>builder()
            .add(createStringField("TABLE_CAT"))
            .add(createStringField("TABLE_SCHEM"))
            .add(createStringField("TABLE_NAME"))
            .add(createStringField("COLUMN_NAME"))
            .add(createIntegerField("DATA_TYPE"))
            .add(createStringField("TYPE_NAME"))
            .add(createIntegerField("COLUMN_SIZE"))
            .add(createIntegerField("BUFFER_LENGTH"))
            .add(createIntegerField("DECIMAL_DIGITS"))
            .add(createIntegerField("NUM_PREC_RADIX"))
            .add(createIntegerField("NULLABLE"))
            .add(createStringField("REMARKS"))
            .add(createStringField("COLUMN_DEF"))
            .add(createIntegerField("SQL_DATA_TYPE"))
            .add(createIntegerField("SQL_DATETIME_SUB"))
            .add(createIntegerField("CHAR_OCTET_LENGTH"))
            .add(createIntegerField("ORDINAL_POSITION"))
            .add(createStringField("IS_NULLABLE"))
            .add(createStringField("SCOPE_CATALOG"))
            .add(createStringField("SCOPE_SCHEMA"))
            .add(createStringField("SCOPE_TABLE"))
            .add(createShortField("SOURCE_DATA_TYPE"))
            .add(createStringField("IS_AUTOINCREMENT"))
            .add(createStringField("IS_GENERATEDCOLUMN"))
            .build();

    /**
     * buildOrThrow fails class initialisation on a duplicate key, and any FoundryFieldType left
     * out here makes jdbcTypeForFoundryFieldSchema throw.
     */
    private static final ImmutableMap<FoundryFieldType, Integer> FOUNDRY_TO_JDBC_TYPE =
            ImmutableMap.<FoundryFieldType, Integer>builder()
                    .put(FoundryFieldType.DECIMAL, Types.DECIMAL)
                    .put(FoundryFieldType.LONG, Types.BIGINT)
                    .put(FoundryFieldType.BINARY, Types.BINARY)
                    .put(FoundryFieldType.BOOLEAN, Types.BOOLEAN)
                    .put(FoundryFieldType.BYTE, Types.TINYINT)
                    .put(FoundryFieldType.DATE, Types.DATE)
                    .put(FoundryFieldType.DOUBLE, Types.DOUBLE)
                    .put(FoundryFieldType.FLOAT, Types.FLOAT)
                    .put(FoundryFieldType.INTEGER, Types.INTEGER)
                    .put(FoundryFieldType.SHORT, Types.SMALLINT)
                    .put(FoundryFieldType.STRING, Types.VARCHAR)
                    .put(FoundryFieldType.TIMESTAMP, Types.TIMESTAMP)
                    .put(FoundryFieldType.ARRAY, Types.VARCHAR)
                    .put(FoundryFieldType.MAP, Types.VARCHAR)
                    .put(FoundryFieldType.STRUCT, Types.VARCHAR)
                    .buildOrThrow();

    /**
     * Keys mirror FOUNDRY_TO_JDBC_TYPE; a type present in one map but not the other would pass one
     * lookup and fail the other.
     */
    private static final ImmutableMap<FoundryFieldType, Class<?>> FOUNDRY_TO_JDBC_CLASS =
            ImmutableMap.<FoundryFieldType, Class<?>>builder()
                    .put(FoundryFieldType.DECIMAL, BigDecimal.class)
                    .put(FoundryFieldType.LONG, Long.class)
                    .put(FoundryFieldType.BINARY, byte[].class)
                    .put(FoundryFieldType.BOOLEAN, Boolean.class)
                    .put(FoundryFieldType.BYTE, Byte.class)
                    .put(FoundryFieldType.DATE, Date.class)
                    .put(FoundryFieldType.DOUBLE, Double.class)
                    .put(FoundryFieldType.FLOAT, Float.class)
                    .put(FoundryFieldType.INTEGER, Integer.class)
                    .put(FoundryFieldType.SHORT, Short.class)
                    .put(FoundryFieldType.STRING, String.class)
                    .put(FoundryFieldType.TIMESTAMP, Timestamp.class)
                    .put(FoundryFieldType.ARRAY, String.class)
                    .put(FoundryFieldType.MAP, String.class)
                    .put(FoundryFieldType.STRUCT, String.class)
                    .buildOrThrow();

    private JdbcTypeUtils() {}

    public static String typeNameForFoundryFieldSchema(FoundryFieldSchema fieldSchema) {
        // Uses the Foundry type's own toString, not the SQL type that FOUNDRY_TO_JDBC_TYPE maps it
        // to.
        return fieldSchema.getType().toString();
    }

    public static int jdbcTypeForFoundryFieldSchema(FoundryFieldSchema fieldSchema) throws SQLException {
        FoundryFieldType type = fieldSchema.getType();
        // The containsKey check turns an unmapped type into a SQLException; checkNotNull after it
        // cannot fire, because ImmutableMap holds no null values.
        if (!FOUNDRY_TO_JDBC_TYPE.containsKey(type)) {
            throw new SQLException("Unknown type: " + type);
        }
        return Preconditions.checkNotNull(FOUNDRY_TO_JDBC_TYPE.get(type));
    }

    /**
     * Takes the field type rather than the schema and returns Class.getName of the mapped class,
     * e.g. DECIMAL gives "java.math.BigDecimal", BINARY gives "[B" and ARRAY gives
     * "java.lang.String".
     */
    public static String jdbcClassNameForFoundryFieldSchema(FoundryFieldType type) throws SQLException {
        if (!FOUNDRY_TO_JDBC_CLASS.containsKey(type)) {
            throw new SQLException("Unknown type: " + type);
        }
        return Preconditions.checkNotNull(FOUNDRY_TO_JDBC_CLASS.get(type)).getName();
    }

    /**
     * An absent catalog or schema becomes SQL NULL. Every field must carry a name, since
     * getName().get() throws when it is empty. The first unmapped type aborts the whole call with
     * SQLException before any result set is built.
     */
    public static ResultSet foundryFieldsToColumnMetadata(
            Optional<String> catalogName,
            Optional<String> schemaName,
            String tableName,
            List<FoundryFieldSchema> fields)
            throws SQLException {
        List<DriverRow> resultSetRows = new ArrayList<>(fields.size());
        // The index i is kept because ORDINAL_POSITION is 1-based: the third field gets 3.
        for (int i = 0; i < fields.size(); i++) {
            FoundryFieldSchema fieldSchema = fields.get(i);
            // Arguments are positional and must match COLUMNS_SCHEMA one for one, 24 values in
            // all.
            resultSetRows.add(GenericDriverRow.of(
                    catalogName.orElse(null), // TABLE_CAT
                    schemaName.orElse(null), // TABLE_SCHEM
                    tableName, // TABLE_NAME
                    fieldSchema.getName().get(), // COLUMN_NAME
                    jdbcTypeForFoundryFieldSchema(fieldSchema), // DATA_TYPE: SQL type from java.sql.Types
                    typeNameForFoundryFieldSchema(fieldSchema), // TYPE_NAME
                    columnSizeForFoundryFieldSchema(fieldSchema), // COLUMN_SIZE
                    -1, // BUFFER_LENGTH (UNUSED)
                    fieldSchema.getScale().orElse(0), // DECIMAL_DIGITS: scale, 0 when absent
                    10, // NUM_PREC_RADIX: decimal
                    // NULLABLE: nullability unknown
                    DatabaseMetaData.columnNullableUnknown,
                    null, // REMARKS (UNUSED)
                    null, // COLUMN_DEF: the default value for the column
                    0, // SQL_DATA_TYPE (UNUSED)
                    0, // SQL_DATETIME_SUB (UNUSED)
                    128, // CHAR_OCTET_LENGTH: max number of bytes in the column, just a big enough number
                    i + 1, // ORDINAL_POSITION: 1-based
                    "YES", // IS_NULLABLE: can contain nulls
                    null, // SCOPE_CATALOG, only applies to reference types
                    null, // SCOPE_SCHEMA, only applies to reference types
                    null, // SCOPE_TABLE, only applies to reference types
                    null, // SOURCE_DATA_TYPE, only applies to reference types
                    "NO", // IS_AUTOINCREMENT: cannot auto-increment
                    "NO")); // IS_GENERATEDCOLUMN: is not generated
        }
        // With an empty field list the result still has all 24 columns, just no rows.
        return FoundryJdbcResultSet.of(COLUMNS_SCHEMA, resultSetRows);
    }

    private static FoundryFieldSchema createIntegerField(String name) {
        return createField(FoundryFieldType.INTEGER, name);
    }

    private static FoundryFieldSchema createShortField(String name) {
        return createField(FoundryFieldType.SHORT, name);
    }

    private static FoundryFieldSchema createStringField(String name) {
        return createField(FoundryFieldType.STRING, name);
    }

    /**
     * Sets only type and name, so the metadata columns carry no precision or scale.
     */
    private static FoundryFieldSchema createField(FoundryFieldType type, String name) {
        return FoundryFieldSchema.builder().type(type).name(name).build();
    }

    /**
     * Worked cases: a STRING or STRUCT column reports 65500; a DECIMAL with precision 38 reports
     * 38; an INTEGER with no precision falls back to 10.
     */
    private static int columnSizeForFoundryFieldSchema(FoundryFieldSchema fieldSchema) {
        if (VAR_CHAR_TYPES.contains(fieldSchema.getType())) {
            return DEFAULT_MAX_STRING_SIZE;
        } else {
            return fieldSchema.getPrecision().orElse(10);
        }
    }
}
