package shadow.palantir.com.fasterxml.jackson.annotation;

import java.lang.annotation.Annotation;

/**
 * Lets an instance report which annotation type it supplies a value for.
 */
public interface JacksonAnnotationValue<A extends Annotation>
{
    /**
     * Method that returns the {@link Annotation} type for which
     * this instance can provide a value.
     */
    Class<A> valueFor();
}
