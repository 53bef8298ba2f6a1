/*
 * Checks the rules FoundrySchema and FoundryFieldSchemas enforce when a schema is built, whether
 * by the builder or by Jackson. Failures surface as ServiceExceptions, and error() turns one into
 * a short code of the error name plus its subtype argument. Most asserts therefore compare a
 * string like Schema:InvalidFieldSchema/INVALID_NAME. When the schema is read from JSON, the same
 * exception arrives as the cause of a JsonMappingException. The helpers build fields and schemas
 * with a fixed reader class, so each test varies just the part under check.
 */
package com.palantir.foundry.schemas.api.types;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.foundry.schemas.api.CustomStrategy;
import com.palantir.foundry.schemas.api.LatestWinsMultipleColumnsStrategy;
import com.palantir.foundry.schemas.api.LatestWinsStrategy;
import com.palantir.foundry.schemas.api.PrimaryKey;
import com.palantir.foundry.schemas.api.PrimaryKeyResolution;
import com.palantir.foundry.schemas.api.PrimaryKeyResolutionDuplicate;
import com.palantir.foundry.schemas.api.PrimaryKeyResolutionStrategy;
import com.palantir.foundry.schemas.api.PrimaryKeyResolutionUnique;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class FoundrySchemaValidationTest {
    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new Jdk8Module());
    private static final String READER = "com.example.ParquetReader";
    /**
     * Used with the "format" custom metadata in the name tests, where json and csv give different
     * outcomes for the same name.
     */
    private static final String JSON_READER = "com.palantir.foundry.spark.input.DataSourceDataFrameReader";

    @Test
    void validatesADatasetSchemaBuiltOrReadFromJson() throws Exception {
        FoundrySchema built = schema(field("id", FoundryFieldType.LONG), decimal("amount", 10, 2))
                .primaryKey(PrimaryKey.of(List.of("id"), PrimaryKeyResolution.unique(PrimaryKeyResolutionUnique.of())))
                .build();
        // Validation also runs when Jackson builds the schema, so a valid schema must survive a
        // write and a read unchanged.
        assertEquals(built, MAPPER.readValue(MAPPER.writeValueAsString(built), FoundrySchema.class));

        // A space in the name is rejected during the read; Jackson wraps the ServiceException,
        // hence getCause.
        JsonMappingException invalid = assertThrows(JsonMappingException.class, () -> MAPPER.readValue(
                "{\"dataFrameReaderClass\":\"" + READER + "\",\"fieldSchemaList\":[{\"type\":\"STRING\",\"name\":\"a b\"}]}",
                FoundrySchema.class));
        assertEquals("Schema:InvalidFieldSchema/INVALID_NAME", error(invalid.getCause()));

        // Precision 38 is the largest accepted (39 fails below), and scale may equal precision.
        assertDoesNotThrow(() -> FoundryFieldSchemas.validate(decimal("amount", 38, 38)));
        // A DECIMAL with precision but no scale is reported as missing a field required by the
        // type.
        assertEquals("Schema:InvalidFieldSchema/FIELD_SHOULD_BE_SET_ON_TYPE",
                error(() -> FoundryFieldSchemas.validate(FoundryFieldSchema.builder()
                        .type(FoundryFieldType.DECIMAL).precision(10).build())));
    }

    @Test
    void rejectsMissingAndIllegalNames() {
        // A field with no name fails at the schema's build, not at the field's own build.
        assertEquals("Schema:InvalidFieldSchema/MISSING_NAME",
                build(schema(FoundryFieldSchema.builder().type(FoundryFieldType.STRING).build())));
        assertEquals("Schema:InvalidFieldSchema/INVALID_NAME", build(schema(field("a=b", FoundryFieldType.STRING))));
        // Names are checked inside STRUCT sub-schemas too: the unnamed INTEGER child makes the
        // schema fail.
        assertEquals("Schema:InvalidFieldSchema/MISSING_NAME", build(schema(FoundryFieldSchema.builder()
                .type(FoundryFieldType.STRUCT).name("s")
                .subSchemas(List.of(FoundryFieldSchema.builder().type(FoundryFieldType.INTEGER).build())).build())));
        // The JSON data source reader lifts the character rule only with format "json".
        assertEquals("Schema:InvalidFieldSchema/INVALID_NAME", build(schema(field("a b", FoundryFieldType.STRING))
                .dataFrameReaderClass(JSON_READER).putCustomMetadata("format", "csv")));
        assertDoesNotThrow(() -> schema(field("a b", FoundryFieldType.STRING))
                .dataFrameReaderClass(JSON_READER).putCustomMetadata("format", "json").build());
    }

    @Test
    void rejectsNamesThatCollideIgnoringCase() {
        // Id and ID differ only in case and are reported as one colliding group; name stays out of
        // the result.
        ServiceException e = assertThrows(ServiceException.class, () -> schema(
                field("Id", FoundryFieldType.LONG), field("ID", FoundryFieldType.LONG), field("name", FoundryFieldType.STRING))
                .build());
        assertEquals("Schema:CollidingFieldSchemaNames", e.getErrorType().name());
        assertEquals("[[Id, ID]]", e.getArgs().get(0).getValue().toString());
    }

    @Test
    void rejectsANameListedTwice() {
        // An exact repeat is also a collision and is listed once in its group: [[id]].
        ServiceException e = assertThrows(ServiceException.class, () -> schema(
                field("id", FoundryFieldType.LONG), field("id", FoundryFieldType.STRING)).build());
        assertEquals("Schema:CollidingFieldSchemaNames", e.getErrorType().name());
        assertEquals("[[id]]", e.getArgs().get(0).getValue().toString());
    }

    @Test
    void rejectsTypeSpecificAttributesOnTheWrongTypeOrMissing() {
        String notSet = "Schema:InvalidFieldSchema/FIELD_SHOULD_BE_SET_ON_TYPE";
        String setOnOther = "Schema:InvalidFieldSchema/FIELD_SHOULD_NOT_BE_SET_ON_TYPE";
        FoundryFieldSchema string = FoundryFieldSchema.builder().type(FoundryFieldType.STRING).build();
        // ARRAY needs arraySubtype, MAP needs both key and value types, and STRUCT needs
        // subSchemas; a missing one gives notSet.
        assertEquals(notSet, validate(FoundryFieldSchema.builder().type(FoundryFieldType.ARRAY)));
        assertEquals(notSet, validate(FoundryFieldSchema.builder().type(FoundryFieldType.MAP).mapKeyType(string)));
        assertEquals(notSet, validate(FoundryFieldSchema.builder().type(FoundryFieldType.STRUCT)));
        // precision on a STRING, or subSchemas on an ARRAY, belongs to another type and gives
        // setOnOther.
        assertEquals(setOnOther, validate(FoundryFieldSchema.builder().type(FoundryFieldType.STRING).precision(3)));
        assertEquals(setOnOther, validate(FoundryFieldSchema.builder().type(FoundryFieldType.ARRAY)
                .arraySubtype(string).subSchemas(List.of(string))));
        // Nested types are checked too.
        assertEquals(notSet, validate(FoundryFieldSchema.builder().type(FoundryFieldType.ARRAY)
                .arraySubtype(FoundryFieldSchema.builder().type(FoundryFieldType.DECIMAL).build())));
        // The LONG map value carries a scale, so the error comes from inside the map.
        assertEquals(setOnOther, validate(FoundryFieldSchema.builder().type(FoundryFieldType.MAP).mapKeyType(string)
                .mapValueType(FoundryFieldSchema.builder().type(FoundryFieldType.LONG).scale(1).build())));
    }

    @Test
    void rejectsDecimalPrecisionAndScaleOutOfRange() {
        // With precision p, the accepted range is 1..38 for p and 0..p for scale. Here 0 and 39
        // fail on precision, while -1 and 11 (with p = 10) fail on scale.
        assertEquals("Schema:InvalidFieldSchema/INVALID_PRECISION", build(schema(decimal("d", 0, 0))));
        assertEquals("Schema:InvalidFieldSchema/INVALID_PRECISION", build(schema(decimal("d", 39, 2))));
        assertEquals("Schema:InvalidFieldSchema/INVALID_SCALE", build(schema(decimal("d", 10, -1))));
        assertEquals("Schema:InvalidFieldSchema/INVALID_SCALE", build(schema(decimal("d", 10, 11))));
        // The boundaries pass: precision 1 with scale 0, and scale equal to precision 10.
        assertDoesNotThrow(() -> schema(decimal("d", 1, 0), decimal("e", 10, 10)).build());
    }

    @Test
    void rejectsInvalidPrimaryKeys() {
        // keyed fields: id LONG, flag BOOLEAN, name STRING, score DOUBLE. An empty column list is
        // rejected.
        assertEquals("Schema:PrimaryKeyEmpty", build(keyed(List.of(), unique())));
        // id and ID name the same column when case is ignored, so the key counts as duplicated.
        assertEquals("Schema:PrimaryKeyComponentDuplicated", build(keyed(List.of("id", "ID"), unique())));
        // Id matches no field: key columns are looked up case-sensitively, although the duplicate
        // check above ignores case.
        assertEquals("Schema:PrimaryKeyComponentNotPresent", build(keyed(List.of("Id"), unique())));
        // A DOUBLE key column is rejected, while LONG id and BOOLEAN flag are accepted on the next
        // line.
        assertEquals("Schema:PrimaryKeyComponentInvalidType", build(keyed(List.of("score"), unique())));
        assertDoesNotThrow(() -> keyed(List.of("id", "flag"), unique()).build());
    }

    @Test
    void rejectsInvalidDuplicateResolutions() {
        // A CustomStrategy with no properties, so these cases test only the deletion column.
        PrimaryKeyResolutionStrategy custom = PrimaryKeyResolutionStrategy.customStrategy(CustomStrategy.builder().build());
        // gone is not a field, name is a STRING, and flag is already a key column; the BOOLEAN
        // flag outside the key is accepted.
        assertEquals("Schema:DeletionColumnNotPresent", build(keyed(List.of("id"), duplicate(custom, "gone"))));
        assertEquals("Schema:DeletionColumnInvalidType", build(keyed(List.of("id"), duplicate(custom, "name"))));
        assertEquals("Schema:DeletionColumnIsPrimaryKeyColumn", build(keyed(List.of("id", "flag"), duplicate(custom, "flag"))));
        assertDoesNotThrow(() -> keyed(List.of("id"), duplicate(custom, "flag")).build());

        // gone is absent, the BOOLEAN flag is rejected as an ordering type, id is a key column,
        // and the STRING name passes.
        assertEquals("Schema:PrimaryKeyResolutionStrategyColumnNotPresent", build(keyed(List.of("id"), latestWins("gone"))));
        assertEquals("Schema:PrimaryKeyResolutionStrategyColumnInvalidType", build(keyed(List.of("id"), latestWins("flag"))));
        assertEquals("Schema:PrimaryKeyResolutionStrategyColumnIsPrimaryKeyColumn", build(keyed(List.of("id"), latestWins("id"))));
        // The multi-column strategy reports its column type error with the same code as single
        // latestWins.
        assertEquals("Schema:PrimaryKeyResolutionStrategyColumnInvalidType", build(keyed(List.of("id"), duplicate(
                PrimaryKeyResolutionStrategy.latestWinsMultipleColumns(
                        LatestWinsMultipleColumnsStrategy.of(List.of("name", "score"))), null))));
        assertDoesNotThrow(() -> keyed(List.of("id"), latestWins("name")).build());
    }

    @Test
    void rejectsUnknownResolutionsAndStrategies() {
        // A minimal valid schema body in JSON, so the only fault in each document is the primary
        // key.
        String fields = "\"dataFrameReaderClass\":\"" + READER + "\",\"fieldSchemaList\":[{\"type\":\"LONG\",\"name\":\"id\"}]";
        // The type "later" is neither unique nor duplicate. PrimaryKeyResolution reads it as
        // unknown, and the schema check then rejects it.
        assertEquals("Schema:UnknownPrimaryKeyResolution", error(assertThrows(JsonMappingException.class, () -> MAPPER.readValue(
                "{" + fields + ",\"primaryKey\":{\"columns\":[\"id\"],\"resolution\":{\"type\":\"later\",\"later\":{}}}}",
                FoundrySchema.class)).getCause()));
        assertEquals("Schema:UnknownPrimaryKeyResolutionStrategy", error(assertThrows(JsonMappingException.class,
                () -> MAPPER.readValue("{" + fields + ",\"primaryKey\":{\"columns\":[\"id\"],\"resolution\":"
                        + "{\"type\":\"duplicate\",\"duplicate\":{\"resolutionStrategy\":{\"type\":\"later\"}}}}}",
                        FoundrySchema.class)).getCause()));
    }

    private static FoundryFieldSchema field(String name, FoundryFieldType type) {
        return FoundryFieldSchema.builder().type(type).name(name).build();
    }

    private static FoundryFieldSchema decimal(String name, int precision, int scale) {
        return FoundryFieldSchema.builder().type(FoundryFieldType.DECIMAL).name(name).precision(precision).scale(scale).build();
    }

    /**
     * Sets READER, which the schema needs, so callers add only fields, key or metadata.
     */
    private static FoundrySchema.Builder schema(FoundryFieldSchema... fields) {
        FoundrySchema.Builder builder = FoundrySchema.builder();
        builder.dataFrameReaderClass(READER).addFieldSchemaList(fields);
        return builder;
    }

    /** A schema with a LONG id, a BOOLEAN flag, a STRING name and a DOUBLE score, keyed as given. */
    private static FoundrySchema.Builder keyed(List<String> columns, PrimaryKeyResolution resolution) {
        FoundrySchema.Builder builder = schema(field("id", FoundryFieldType.LONG), field("flag", FoundryFieldType.BOOLEAN),
                field("name", FoundryFieldType.STRING), field("score", FoundryFieldType.DOUBLE));
        builder.primaryKey(PrimaryKey.of(columns, resolution));
        return builder;
    }

    private static PrimaryKeyResolution unique() {
        return PrimaryKeyResolution.unique(PrimaryKeyResolutionUnique.of());
    }

    /**
     * A null deletionColumn leaves it unset instead of passing null to the builder.
     */
    private static PrimaryKeyResolution duplicate(PrimaryKeyResolutionStrategy strategy, String deletionColumn) {
        PrimaryKeyResolutionDuplicate.Builder builder = PrimaryKeyResolutionDuplicate.builder().resolutionStrategy(strategy);
        if (deletionColumn != null) {
            builder.deletionColumn(deletionColumn);
        }
        return PrimaryKeyResolution.duplicate(builder.build());
    }

    private static PrimaryKeyResolution latestWins(String orderingColumn) {
        return duplicate(PrimaryKeyResolutionStrategy.latestWins(LatestWinsStrategy.of(orderingColumn)), null);
    }

    /**
     * Returns the error code and fails the test if build does not throw a ServiceException.
     */
    private static String build(FoundrySchema.Builder builder) {
        return error(builder::build);
    }

    /**
     * Names the field f so the name rules pass and only the type attributes are judged. The build
     * sits outside the lambda, so any throw must come from validate.
     */
    private static String validate(FoundryFieldSchema.Builder field) {
        FoundryFieldSchema built = field.name("f").build();
        return error(() -> FoundryFieldSchemas.validate(built));
    }

    private static String error(Executable executable) {
        return error(assertThrows(ServiceException.class, executable));
    }

    /** The error's name, and its subtype where it has one. */
    private static String error(Throwable thrown) {
        // Fails the test if the throwable, such as a JsonMappingException's cause, is not a
        // ServiceException.
        ServiceException e = assertInstanceOf(ServiceException.class, thrown);
        // Only the first subtype argument is used; an error with none, such as
        // Schema:PrimaryKeyEmpty, yields the name alone.
        return e.getErrorType().name() + e.getArgs().stream()
                .filter(arg -> arg.getName().equals("subtype"))
                .map(arg -> "/" + arg.getValue())
                .findFirst().orElse("");
    }
}
