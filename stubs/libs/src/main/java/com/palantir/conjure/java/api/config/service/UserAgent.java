// Stand-in for conjure service-config (com.palantir.conjure.java.api.config.service): the User-Agent a client sends.
package com.palantir.conjure.java.api.config.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/** A primary agent and any informational agents; {@link #toString()} is the header text. */
public final class UserAgent {
    // An HTTP token (RFC 9110 tchar), so that "name/version" stays one product in the header.
    private static final Pattern TOKEN = Pattern.compile("[A-Za-z0-9!#$%&'*+.^_`|~-]+");

    private final Agent primary;
    private final List<Agent> informational;

    private UserAgent(Agent primary, List<Agent> informational) {
        this.primary = Objects.requireNonNull(primary, "primary");
        this.informational = List.copyOf(informational);
    }

    public static UserAgent of(Agent primary) {
        return new UserAgent(primary, List.of());
    }

    /** A copy of this user agent with one more informational agent at the end. */
    public UserAgent addAgent(Agent agent) {
        List<Agent> agents = new ArrayList<>(informational);
        agents.add(Objects.requireNonNull(agent, "agent"));
        return new UserAgent(primary, agents);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserAgent
                && primary.equals(((UserAgent) other).primary)
                && informational.equals(((UserAgent) other).informational);
    }

    @Override
    public int hashCode() {
        return Objects.hash(primary, informational);
    }

    /** "primary/1.0.0 other/2.0.0": the value of the User-Agent header. */
    @Override
    public String toString() {
        StringBuilder header = new StringBuilder(primary.toString());
        informational.forEach(agent -> header.append(' ').append(agent));
        return header.toString();
    }

    public static final class Agent {
        private final String name;
        private final String version;

        private Agent(String name, String version) {
            this.name = name;
            this.version = version;
        }

        /** One product: both parts must be HTTP tokens. */
        public static Agent of(String name, String version) {
            if (name == null || !TOKEN.matcher(name).matches()) {
                throw new IllegalArgumentException("Illegal user agent name: " + name);
            }
            if (version == null || !TOKEN.matcher(version).matches()) {
                throw new IllegalArgumentException("Illegal user agent version: " + version);
            }
            return new Agent(name, version);
        }

        public String name() {
            return name;
        }

        public String version() {
            return version;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Agent && name.equals(((Agent) other).name)
                    && version.equals(((Agent) other).version);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, version);
        }

        @Override
        public String toString() {
            return name + "/" + version;
        }
    }
}
