package shadow.palantir.com.fasterxml.jackson.annotation;

/**
 * Constants that control how null input values are handled.
 */
public enum Nulls
{
    /**
     * Nulls are set as Java null values.
     */
    SET,

    /**
     * Nulls are skipped.
     */
    SKIP,
    
    /**
     * Nulls are not allowed and are reported as an error.
     */
    FAIL,
    
    /**
     * Nulls are mapped to the "empty" value of the type.
     */
    AS_EMPTY,
    
    /**
     * The default handling applies.
     */
    DEFAULT
    ;
}
