/*
 * Creates a client for a service interface by reflection. callStaticFactoryMethod first tries a
 * public static of(Channel, ConjureRuntime); only when that method is absent does it instantiate
 * the DialogueServiceFactory named in the @DialogueService annotation. Reflective failures on
 * either path become SafeRuntimeException carrying the client's class name.
 */
package com.palantir.foundry.sql.driver.clients;

import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.palantir.dialogue.Channel;
import com.palantir.dialogue.ConjureRuntime;
import com.palantir.dialogue.DialogueService;
import com.palantir.dialogue.DialogueServiceFactory;
import com.palantir.dialogue.EndpointChannelFactory;

/**
 * Makes a client of a service interface: through its static {@code of(Channel, ConjureRuntime)}, or,
 * for interfaces that have none, through the factory named by their {@code @DialogueService}.
 */
final class Reflection {
    private Reflection() {}

    static <T> T callStaticFactoryMethod(Class<T> clientClass, Channel channel, ConjureRuntime runtime) {
        try {
            // getMethod sees only public methods, so a non-public of also takes the annotation
            // path.
            Method of = clientClass.getMethod("of", Channel.class, ConjureRuntime.class);
            return clientClass.cast(of.invoke(null, channel, runtime));
        } catch (NoSuchMethodException e) {
            return fromAnnotation(clientClass, channel, runtime);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new SafeRuntimeException(
                    "Cannot create the client", e, SafeArg.of("client", clientClass.getName()));
        }
    }

    private static <T> T fromAnnotation(Class<T> clientClass, Channel channel, ConjureRuntime runtime) {
        DialogueService annotation = clientClass.getAnnotation(DialogueService.class);
        if (annotation == null) {
            throw new SafeIllegalArgumentException(
                    "The client has neither of(Channel, ConjureRuntime) nor @DialogueService",
                    SafeArg.of("client", clientClass.getName()));
        }
        // A channel that is already an EndpointChannelFactory is used as is; any other channel is
        // adapted by binding each endpoint to it through the runtime's client factory.
        EndpointChannelFactory endpoints = channel instanceof EndpointChannelFactory
                ? (EndpointChannelFactory) channel
                : endpoint -> runtime.clients().bind(channel, endpoint);
        try {
            // The factory needs a no-argument constructor; exceptions thrown by create that are
            // not reflective pass through unwrapped.
            DialogueServiceFactory<?> factory = annotation.value().getDeclaredConstructor().newInstance();
            return clientClass.cast(factory.create(endpoints, runtime));
        } catch (ReflectiveOperationException e) {
            throw new SafeRuntimeException(
                    "Cannot create the client", e, SafeArg.of("client", clientClass.getName()));
        }
    }
}
