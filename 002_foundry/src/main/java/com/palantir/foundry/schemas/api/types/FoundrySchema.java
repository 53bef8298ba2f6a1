/*
 * Validates an immutable Foundry dataset schema whenever one is built, and serializes it to and
 * from JSON through the generated ImmutableFoundrySchema. The check hook walks every field once.
 * It rejects missing or badly formed names, runs per-field validation, and groups names by a
 * lower-cased key to report case-insensitive collisions. Only after the names are known to be
 * distinct does it check the optional primary key: its columns, their types, and its resolution.
 * For a duplicate resolution that also covers the deletion column and any latest-wins ordering
 * columns. Column lookups match exact names against the field list, while duplicate detection uses
 * the lower-cased key.
 */
package com.palantir.foundry.schemas.api.types;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.CharMatcher;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.palantir.foundry.schemas.api.AbstractSchema;
import com.palantir.foundry.schemas.api.CustomStrategy;
import com.palantir.foundry.schemas.api.InvalidFieldSchemaSubtype;
import com.palantir.foundry.schemas.api.LatestWinsMultipleColumnsStrategy;
import com.palantir.foundry.schemas.api.LatestWinsStrategy;
import com.palantir.foundry.schemas.api.PrimaryKey;
import com.palantir.foundry.schemas.api.PrimaryKeyResolution;
import com.palantir.foundry.schemas.api.PrimaryKeyResolutionDuplicate;
import com.palantir.foundry.schemas.api.PrimaryKeyResolutionStrategy;
import com.palantir.foundry.schemas.api.PrimaryKeyResolutionUnique;
import com.palantir.foundry.schemas.api.SchemaErrors;
import com.palantir.logsafe.Unsafe;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.immutables.value.Value;

@Unsafe
@JsonSerialize(as = ImmutableFoundrySchema.class)
@JsonDeserialize(as = ImmutableFoundrySchema.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@Value.Immutable(lazyhash = true)
@Value.Style(visibility = Value.Style.ImplementationVisibility.PACKAGE, jdkOnly = true)
public abstract class FoundrySchema extends AbstractSchema {
    /**
     * Characters a field name may not contain, unless the schema reads JSON through the data
     * source reader; it is public so callers can test names against the same set.
     */
    public static final ImmutableSet<Character> ILLEGAL_FIELD_NAME_CHARS = ImmutableSet.of(
            ' ', ',', ';', '{', '}', '(', ')', '\n', '\t', '=');

    /**
     * One matcher over the whole set, built by joining the characters into a single string and
     * precomputed once because it runs on every field name of every schema built.
     */
    private static final CharMatcher ILLEGAL_FIELD_NAME_MATCHER = CharMatcher.anyOf(
            ILLEGAL_FIELD_NAME_CHARS.stream().map(Object::toString).collect(Collectors.joining()))
            .precomputed();

    /**
     * Types a primary key column may have; a key column of any other type is rejected in
     * checkPrimaryKey.
     */
    private static final ImmutableSet<FoundryFieldType> PRIMARY_KEY_ALLOWED_COLUMN_TYPES =
            ImmutableSet.of(
                    FoundryFieldType.BYTE,
                    FoundryFieldType.SHORT,
                    FoundryFieldType.INTEGER,
                    FoundryFieldType.LONG,
                    FoundryFieldType.DECIMAL,
                    FoundryFieldType.BOOLEAN,
                    FoundryFieldType.STRING,
                    FoundryFieldType.TIMESTAMP,
                    FoundryFieldType.DATE);

    /**
     * A deletion column must be BOOLEAN; any other type trips the invalid-type check.
     */
    private static final ImmutableSet<FoundryFieldType> DELETION_COLUMN_ALLOWED_TYPES =
            ImmutableSet.of(
                    FoundryFieldType.BOOLEAN);

    /**
     * Types a latest-wins ordering column may have: the primary key types minus BOOLEAN.
     */
    private static final ImmutableSet<FoundryFieldType> ORDERABLE_COLUMN_TYPES =
            ImmutableSet.of(
                    FoundryFieldType.BYTE,
                    FoundryFieldType.SHORT,
                    FoundryFieldType.INTEGER,
                    FoundryFieldType.LONG,
                    FoundryFieldType.DECIMAL,
                    FoundryFieldType.STRING,
                    FoundryFieldType.TIMESTAMP,
                    FoundryFieldType.DATE);

    /**
     * Returns true only when both conditions hold: the reader class is exactly the data source
     * reader, and the custom metadata entry "format" is the String "json". An absent or non-string
     * format, or any other reader, keeps the name character check on.
     */
    private boolean shouldAllowAllFieldNameChars() {
        String dataFrameReaderClass = getDataFrameReaderClass();
        // If JSON is used as the source format then we assume that it is fine to permit any and all column
        // names to be returned.
        if (!dataFrameReaderClass.equals("com.palantir.foundry.spark.input.DataSourceDataFrameReader")) {
            return false;
        }

        Object format = getCustomMetadata().get("format");
        if (format != null && format instanceof String) {
            String formatString = (String) format;
            return formatString.equals("json");
        }
        return false;
    }

    /**
     * Immutables calls this hook each time an instance is built, so an invalid FoundrySchema never
     * exists; every failure is thrown as a schema error rather than returned.
     */
    @Value.Check
    protected final void check() {
        // If the strategy is using JSON as the source format, allow any field names.
        boolean allowAllFieldNamesChars = shouldAllowAllFieldNameChars();

        List<FoundryFieldSchema> fieldSchemaList = getFieldSchemaList();
        // A list multimap keeps repeated values, so an exact duplicate name yields two entries
        // under one key and is caught; a set multimap would fold the pair into one.
        Multimap<String, String> lowercaseNameMap = ArrayListMultimap.create();
        for (FoundryFieldSchema fieldSchema : fieldSchemaList) {
            Optional<String> nameOpt = fieldSchema.getName();
            if (!nameOpt.isPresent()) {
                // A field with no name fails first, and only its type can be reported.
                throw SchemaErrors.invalidFieldSchema(
                        InvalidFieldSchemaSubtype.MISSING_NAME,
                        fieldSchema.getType().toString(),
                        Optional.empty(),
                        Optional.empty());
            }
            String name = nameOpt.get();
            // Skipped entirely when JSON input allows any characters; per-field validation and
            // collision detection still run.
            if (!allowAllFieldNamesChars && !isValidFieldName(name)) {
                throw SchemaErrors.invalidFieldSchema(
                        InvalidFieldSchemaSubtype.INVALID_NAME,
                        fieldSchema.getType().toString(),
                        Optional.empty(),
                        fieldSchema.getName());
            }

            FoundryFieldSchemas.validate(fieldSchema);

            // Example: fields "Id", "ID" and "name" give id -> [Id, ID] and name -> [name].
            lowercaseNameMap.put(normalizeColumnName(name), name);
        }

        Set<Set<String>> collidingFieldNames = new HashSet<>();
        for (String fieldName : lowercaseNameMap.keySet()) {
            // Copying to a set folds identical spellings together for reporting. A name listed
            // twice exactly the same, or differing spellings such as "Id" and "ID", form a
            // collision.
            Set<String> collisions = ImmutableSet.copyOf(lowercaseNameMap.get(fieldName));
            // Counts the raw list, not the copied set. For the example above only id has two
            // entries, so the error carries the single group {Id, ID}. Fields "a" and "a" give the
            // group {a}.
            if (lowercaseNameMap.get(fieldName).size() > 1) {
                collidingFieldNames.add(collisions);
            }
        }
        // Every colliding group is gathered first so that one error reports all collisions.
        if (!collidingFieldNames.isEmpty()) {
            throw SchemaErrors.collidingFieldSchemaNames(collidingFieldNames);
        }

        // Runs after the collision check, so each exact column name matches at most one field in
        // the lookups that follow.
        getPrimaryKey().ifPresent(this::checkPrimaryKey);
    }

    public static boolean isValidFieldName(String name) {
        return ILLEGAL_FIELD_NAME_MATCHER.matchesNoneOf(name);
    }

    /**
     * Applies passes in order: the key must be non-empty, no two columns may be equal after
     * lower-casing, and each column must exist by exact name with an allowed type. Only then is
     * the resolution checked.
     */
    private void checkPrimaryKey(PrimaryKey primaryKey) {
        if (primaryKey.getColumns().isEmpty()) {
            throw SchemaErrors.primaryKeyEmpty();
        }

        Set<String> normalizedNames = new HashSet<>();
        for (String componentName : primaryKey.getColumns()) {
            // Set.add returns false on a repeat, so ["id", "ID"] fails at "ID" with the normalized
            // form "id".
            if (!normalizedNames.add(normalizeColumnName(componentName))) {
                throw SchemaErrors.primaryKeyComponentDuplicated(
                        componentName, normalizeColumnName(componentName));
            }
        }

        for (String componentName : primaryKey.getColumns()) {
            // The match is exact and case-sensitive: a key column "ID" does not find a field named
            // "id" and fails as not present.
            Optional<FoundryFieldSchema> component =
                    getFieldSchemaList().stream()
                            .filter(fieldSchema -> fieldSchema
                                    .getName()
                                    .map(componentName::equals)
                                    .orElse(false))
                            .findAny();

            if (!component.isPresent()) {
                throw SchemaErrors.primaryKeyComponentNotPresent(componentName);
            }
            FoundryFieldType type = component.get().getType();
            if (!PRIMARY_KEY_ALLOWED_COLUMN_TYPES.contains(type)) {
                throw SchemaErrors.primaryKeyComponentInvalidType(type, componentName);
            }
        }

        // The resolution is checked only once every key column is known to exist with an allowed
        // type.
        checkPrimaryKeyResolution(primaryKey);
    }

    private void checkPrimaryKeyResolution(PrimaryKey primaryKey) {
        // Dispatches on the resolution kind: a unique resolution needs no further check, a
        // duplicate resolution checks its columns, and an unrecognized kind is rejected.
        primaryKey.getResolution().accept(new PrimaryKeyResolution.Visitor<Void>() {
            @Override
            public Void visitUnique(PrimaryKeyResolutionUnique _value) {
                return null; // nothing to test
            }

            @Override
            public Void visitDuplicate(PrimaryKeyResolutionDuplicate value) {
                checkPrimaryKeyResolutionDuplicate(value, primaryKey.getColumns());
                return null;
            }

            @Override
            public Void visitUnknown(String _unknownType) {
                throw SchemaErrors.unknownPrimaryKeyResolution(primaryKey.getResolution());
            }
        });
    }

    /**
     * Checks the optional deletion column and then the resolution strategy, looking up each column
     * by exact name through getColumnType; the first rule that fails throws.
     */
    private void checkPrimaryKeyResolutionDuplicate(PrimaryKeyResolutionDuplicate value, List<String> primaryKeyColumns) {
        value.getDeletionColumn().ifPresent(deletionColumn -> {
            FoundryFieldType columnType = getColumnType(deletionColumn)
                    .orElseThrow(() -> SchemaErrors.deletionColumnNotPresent(deletionColumn));
            // The throwIf helpers take the failing condition as their first argument and throw
            // only when it is true.
            SchemaErrors.throwIfDeletionColumnInvalidType(
                    !DELETION_COLUMN_ALLOWED_TYPES.contains(columnType),
                    columnType,
                    deletionColumn);
            // The deletion column must differ from every key column, compared by exact name.
            SchemaErrors.throwIfDeletionColumnIsPrimaryKeyColumn(
                    primaryKeyColumns.contains(deletionColumn),
                    deletionColumn,
                    primaryKeyColumns);
        });
        // Custom strategies pass with no column checks, latest-wins strategies have each ordering
        // column checked, and unknown strategy kinds are rejected.
        value.getResolutionStrategy().accept(new PrimaryKeyResolutionStrategy.Visitor<Void>() {
            @Override
            public Void visitCustomStrategy(CustomStrategy _value) {
                return null;
            }

            @Override
            public Void visitLatestWins(LatestWinsStrategy value) {
                validateOrderingColumn(value.getOrderingColumn(), primaryKeyColumns);
                return null;
            }

            @Override
            public Void visitLatestWinsMultipleColumns(LatestWinsMultipleColumnsStrategy value) {
                // Columns are checked in list order, so the first bad one decides the error.
                value.getOrderingColumns().forEach(orderingColumn -> validateOrderingColumn(orderingColumn, primaryKeyColumns));
                return null;
            }

            // An ordering column must exist, have an orderable type and not be one of the key
            // columns.
            private void validateOrderingColumn(String orderingColumn, List<String> primaryKeyColumns) {
                FoundryFieldType columnType = getColumnType(orderingColumn)
                        .orElseThrow(() -> SchemaErrors.primaryKeyResolutionStrategyColumnNotPresent(orderingColumn));
                SchemaErrors.throwIfPrimaryKeyResolutionStrategyColumnInvalidType(
                        !ORDERABLE_COLUMN_TYPES.contains(columnType),
                        columnType,
                        orderingColumn);
                SchemaErrors.throwIfPrimaryKeyResolutionStrategyColumnIsPrimaryKeyColumn(
                        primaryKeyColumns.contains(orderingColumn),
                        orderingColumn,
                        primaryKeyColumns);
            }

            @Override
            public Void visitUnknown(String _unknownType) {
                throw SchemaErrors.unknownPrimaryKeyResolutionStrategy(value.getResolutionStrategy());
            }
        });
    }

    /**
     * Returns the type of the field whose name equals columnName exactly, or empty when none does.
     * After the collision check at most one field can match, so findAny has a single candidate.
     */
    private Optional<FoundryFieldType> getColumnType(String columnName) {
        return getFieldSchemaList().stream()
                .filter(fieldSchema -> fieldSchema
                        .getName()
                        .map(columnName::equals)
                        .orElse(false))
                .map(FoundryFieldSchema::getType)
                .findAny();
    }

    // Case-insensitive key used to detect colliding column names
    private static String normalizeColumnName(String name) {
        // Locale.US keeps lower-casing independent of the default locale, so the same name always
        // maps to the same key.
        return name.toLowerCase(Locale.US);
    }

    /**
     * Returns the public builder; its build() runs check().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The style setting makes the generated ImmutableFoundrySchema and its builder
     * package-private, so this public subclass is how other packages build schemas.
     */
    public static final class Builder extends ImmutableFoundrySchema.Builder {}
}
