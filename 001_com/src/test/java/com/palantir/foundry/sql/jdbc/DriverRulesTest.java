/*
 * Checks two driver rules through their public helpers. The first is how a JDBC metadata name
 * pattern becomes a regex for filtering names and, sometimes, one exact name for the service
 * request. The second is how a prepared statement counts its ? placeholders.
 */
package com.palantir.foundry.sql.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.palantir.foundry.sql.driver.catalog.PatternValue;
import com.palantir.foundry.sql.driver.statement.ParameterizedQuery;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The rules the metadata and prepared-statement jobs rest on. */
class DriverRulesTest {

    /**
     * Builds the pattern's regex and uses matches(), so the whole name must match, not just a part
     * of it.
     */
    private static boolean like(String jdbcPattern, String name) {
        return FoundryJdbcDatabaseMetaData.pattern(jdbcPattern).asRegex().matcher(name).matches();
    }

    @Test
    void likePatternsAndEscapes() {
        assertTrue(like("CUST%", "CUSTOMERS"));
        assertTrue(like("%", ""));
        assertTrue(like("C_STOMERS", "CUSTOMERS"));
        assertFalse(like("C_STOMERS", "CSTOMERS"));
        assertFalse(like("CUST", "CUSTOMERS"), "the whole name must match");
        assertFalse(like("cust%", "CUSTOMERS"), "names are case-sensitive");
        // regex characters in names are literal
        assertTrue(like("A.B(C)", "A.B(C)"));
        assertFalse(like("A.B", "AxB"));
        // escaped wildcards are literal, an escaped escape is one backslash, a trailing escape is literal
        assertTrue(like("TYPES\\_DEMO", "TYPES_DEMO"));
        assertFalse(like("TYPES\\_DEMO", "TYPESXDEMO"));
        assertTrue(like("100\\%", "100%"));
        assertFalse(like("100\\%", "1000"));
        // The Java literal is the pattern A, two backslashes, B; the pair collapses to the single
        // backslash in the name A\B.
        assertTrue(like("A\\\\B", "A\\B"));
        // The pattern ends in an escape with nothing after it, so that backslash matches itself.
        assertTrue(like("A\\", "A\\"));
        // null means any name, "" means no name
        assertTrue(like(null, "ANY"));
        assertTrue(FoundryJdbcDatabaseMetaData.pattern("").isEmpty());
        assertFalse(like("", "ANY"));

        // only a name without wildcards narrows the service request, unescaped
        assertEquals(Optional.of("TYPES_DEMO"), FoundryJdbcDatabaseMetaData.pattern("TYPES\\_DEMO").asApi());
        // The unescaped _ here is a wildcard, so no exact name is returned and only the regex can
        // select names.
        assertEquals(Optional.empty(), FoundryJdbcDatabaseMetaData.pattern("TYPES_DEMO").asApi());
        assertEquals(Optional.empty(), FoundryJdbcDatabaseMetaData.pattern(null).asApi());
        // A literal pattern treats % as a plain character: asApi returns it unchanged and the
        // regex matches only that exact name.
        assertEquals(Optional.of("A%B"), PatternValue.literal("A%B").asApi());
        assertTrue(PatternValue.literal("A%B").asRegex().matcher("A%B").matches());
        assertFalse(PatternValue.literal("A%B").asRegex().matcher("AxB").matches());
        assertTrue(PatternValue.literal(Optional.empty()).asRegex().matcher("ANY").matches());
    }

    @Test
    void placeholdersCountOnlyOutsideQuotesAndComments() {
        assertEquals(0, ParameterizedQuery.of("SELECT 1").numUniqueParams());
        assertEquals(3, ParameterizedQuery.of("SELECT ? , ?, X FROM T WHERE Y = ?").numUniqueParams());
        // A ? inside single, double or backtick quotes is text; only the one after A = counts.
        assertEquals(1, ParameterizedQuery.of("SELECT '?', \"?\", `?` FROM T WHERE A = ?").numUniqueParams());
        assertEquals(1, ParameterizedQuery.of("SELECT 'it''s ?' , ?").numUniqueParams());
        assertEquals(1, ParameterizedQuery.of("SELECT ? -- what?\nFROM T").numUniqueParams());
        // The ? before the first comment and the one after it count; the comment left open at the
        // end hides the last ?.
        assertEquals(2, ParameterizedQuery.of("SELECT ? /* ? */ , ? /* ?").numUniqueParams());
        // An unclosed quote runs to the end of the text, so its ? is never counted.
        assertEquals(0, ParameterizedQuery.of("SELECT 'unclosed ?").numUniqueParams());
        String sql = "SELECT * FROM T WHERE A = ? -- ?";
        // Only the counting skips quotes and comments; sql() returns the text as given, comment
        // included.
        assertEquals(sql, ParameterizedQuery.of(sql).sql(), "the SQL is sent as written");
    }
}
