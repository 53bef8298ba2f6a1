package shadow.palantir.com.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method or field as an "any getter": an accessor returning a set of
 * key/value pairs to be written out along with the regular properties of the POJO.
 */
@Target({ ElementType.ANNOTATION_TYPE, ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JsonAnyGetter
{
    /**
     * Optional property that defines whether application of any-getter
     * is explicitly enabled or not; true (default) means it is,
     * false means it is not.
     */
    public boolean enabled() default true;
}
