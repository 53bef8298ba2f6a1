package shadow.palantir.com.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Meta-annotation used for custom composite annotations: the annotations
 * placed on a composite annotation marked with this one are treated as if
 * they had been used directly.
 * <p>
 * Intended only for annotation types that are annotated with
 * {@link JacksonAnnotation}.
 */
@Target({ ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JacksonAnnotationsInside { }
