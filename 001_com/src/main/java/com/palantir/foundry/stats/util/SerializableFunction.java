/*
 * Function type that is also Serializable, so its lambdas can be serialized.
 */
package com.palantir.foundry.stats.util;

import java.io.Serializable;
import java.util.function.Function;

public interface SerializableFunction<T, R> extends Function<T, R>, Serializable {}
