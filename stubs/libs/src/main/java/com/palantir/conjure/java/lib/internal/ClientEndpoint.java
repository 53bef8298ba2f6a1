// Stand-in for conjure-lib (com.palantir.conjure.java.lib.internal): records a client method's HTTP method and path.
package com.palantir.conjure.java.lib.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ClientEndpoint {
    String method();

    String path();
}
