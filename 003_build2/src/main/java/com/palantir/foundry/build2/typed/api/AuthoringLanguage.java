/*
 * Models an open set of authoring-language values that keeps working when it meets text it does
 * not recognise. There are eight known constants, plus UNKNOWN instances that hold the upper-cased
 * raw string. Jackson reads text through valueOf and writes it back through toString, so an
 * unrecognised value round-trips as its upper-cased text instead of failing. Callers branch either
 * by switching on get() or by passing a Visitor to accept. The staged visitor builder makes them
 * supply a handler for every known value in a fixed order, then choose how unknown values are
 * handled, before build() becomes reachable.
 */
package com.palantir.foundry.build2.typed.api;

@com.palantir.logsafe.Safe
@com.google.errorprone.annotations.Immutable
public final class AuthoringLanguage {
    /**
     * The known constants are the only instances for recognised names, because valueOf hands back
     * these shared objects; equals therefore needs only reference identity for them.
     */
    public static final AuthoringLanguage SQL = new AuthoringLanguage(Value.SQL, "SQL");

    public static final AuthoringLanguage FLINK_SQL = new AuthoringLanguage(Value.FLINK_SQL, "FLINK_SQL");

    public static final AuthoringLanguage PYTHON = new AuthoringLanguage(Value.PYTHON, "PYTHON");

    public static final AuthoringLanguage JAVA = new AuthoringLanguage(Value.JAVA, "JAVA");

    public static final AuthoringLanguage MESA = new AuthoringLanguage(Value.MESA, "MESA");

    public static final AuthoringLanguage R = new AuthoringLanguage(Value.R, "R");

    public static final AuthoringLanguage JUPYTER_NOTEBOOK = new AuthoringLanguage(Value.JUPYTER_NOTEBOOK, "JUPYTER_NOTEBOOK");

    public static final AuthoringLanguage PYTHON_SCRIPT = new AuthoringLanguage(Value.PYTHON_SCRIPT, "PYTHON_SCRIPT");

    /**
     * Holds only the eight known constants, in declaration order; UNKNOWN instances made by
     * valueOf never appear here, and the list cannot be modified.
     */
    private static final java.util.List<AuthoringLanguage> values =
            java.util.Collections.unmodifiableList(java.util.Arrays.asList(SQL, FLINK_SQL, PYTHON, JAVA, MESA, R, JUPYTER_NOTEBOOK, PYTHON_SCRIPT));

    /**
     * Value.UNKNOWN marks an instance created by valueOf's default branch; every other value
     * belongs to one of the constants above.
     */
    private final Value value;

    /**
     * Serialised text and the basis of hashCode; for unknown instances it is also the basis of
     * equality, and it is always upper-cased when it comes from valueOf.
     */
    private final String string;

    /**
     * Private, so instances come only from the constants and from valueOf.
     */
    private AuthoringLanguage(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    @Override
    @com.fasterxml.jackson.annotation.JsonValue
    public String toString() {
        return this.string;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        // Two unknown instances are separate objects, so they compare equal when their upper-cased
        // strings match. A known constant never equals an unknown instance, because valueOf never
        // gives an unknown instance a known name: valueOf("mesa") returns MESA itself.
        return this == other
                || (this.value == Value.UNKNOWN
                        && other instanceof AuthoringLanguage
                        && string.equals(((AuthoringLanguage) other).string));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal unknown instances share the same string, and each constant
        // always hashes the same text.
        return string.hashCode();
    }

    /**
     * Jackson calls this with the raw JSON string. Matching ignores case: "python_script" and
     * "Python_Script" both become "PYTHON_SCRIPT" and return the shared constant. Any other text
     * yields a new UNKNOWN instance holding the upper-cased text, so "Scala" is written back as
     * "SCALA".
     */
    @com.fasterxml.jackson.annotation.JsonCreator(mode = com.fasterxml.jackson.annotation.JsonCreator.Mode.DELEGATING)
    public static AuthoringLanguage valueOf(@javax.annotation.Nonnull @com.palantir.logsafe.Safe String value) {
        com.palantir.logsafe.Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the mapping independent of the default locale; under a Turkish locale
        // "flink_sql" would otherwise upper-case its i to a dotted capital and miss the FLINK_SQL
        // case.
        String upperCasedValue = value.toUpperCase(java.util.Locale.ROOT);
        switch (upperCasedValue) {
            case "SQL":
                return SQL;
            case "FLINK_SQL":
                return FLINK_SQL;
            case "PYTHON":
                return PYTHON;
            case "JAVA":
                return JAVA;
            case "MESA":
                return MESA;
            case "R":
                return R;
            case "JUPYTER_NOTEBOOK":
                return JUPYTER_NOTEBOOK;
            case "PYTHON_SCRIPT":
                return PYTHON_SCRIPT;
            default:
                return new AuthoringLanguage(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // Calls exactly one visitor method. An unknown instance passes its stored upper-cased
        // string to visitUnknown, which for a builder-made visitor either applies the caller's
        // function or throws.
        switch (this.value) {
            case SQL:
                return visitor.visitSql();
            case FLINK_SQL:
                return visitor.visitFlinkSql();
            case PYTHON:
                return visitor.visitPython();
            case JAVA:
                return visitor.visitJava();
            case MESA:
                return visitor.visitMesa();
            case R:
                return visitor.visitR();
            case JUPYTER_NOTEBOOK:
                return visitor.visitJupyterNotebook();
            case PYTHON_SCRIPT:
                return visitor.visitPythonScript();
            default:
                return visitor.visitUnknown(this.string);
        }
    }

    public static java.util.List<AuthoringLanguage> values() {
        return values;
    }

    /**
     * Callers switching on get() must handle UNKNOWN themselves, since no constant of the outer
     * class carries it.
     */
    public enum Value {
        SQL,
        FLINK_SQL,
        PYTHON,
        JAVA,
        MESA,
        R,
        JUPYTER_NOTEBOOK,
        PYTHON_SCRIPT,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitSql();

        T visitFlinkSql();

        T visitPython();

        T visitJava();

        T visitMesa();

        T visitR();

        T visitJupyterNotebook();

        T visitPythonScript();

        T visitUnknown(String unknownType);

        /**
         * Starts at the SQL stage. Each stage interface exposes one method, and that method
         * returns the next stage, so the compiler enforces this order: SQL, FLINK_SQL, PYTHON,
         * JAVA, MESA, R, JUPYTER_NOTEBOOK, PYTHON_SCRIPT, unknown handling, build.
         */
        static <T> SqlStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object implements every stage interface, so each stage method stores its handler
     * and returns this, typed as the next stage.
     */
    private static final class VisitorBuilder<T>
            implements SqlStageVisitorBuilder<T>,
                    FlinkSqlStageVisitorBuilder<T>,
                    PythonStageVisitorBuilder<T>,
                    JavaStageVisitorBuilder<T>,
                    MesaStageVisitorBuilder<T>,
                    RStageVisitorBuilder<T>,
                    JupyterNotebookStageVisitorBuilder<T>,
                    PythonScriptStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private java.util.function.Supplier<T> sqlVisitor;

        private java.util.function.Supplier<T> flinkSqlVisitor;

        private java.util.function.Supplier<T> pythonVisitor;

        private java.util.function.Supplier<T> javaVisitor;

        private java.util.function.Supplier<T> mesaVisitor;

        private java.util.function.Supplier<T> rVisitor;

        private java.util.function.Supplier<T> jupyterNotebookVisitor;

        private java.util.function.Supplier<T> pythonScriptVisitor;

        /**
         * Set by either visitUnknown or throwOnUnknown, whichever the caller picks at the last
         * stage before build.
         */
        private java.util.function.Function<@com.palantir.logsafe.Safe String, T> unknownVisitor;

        @Override
        public FlinkSqlStageVisitorBuilder<T> visitSql(@javax.annotation.Nonnull java.util.function.Supplier<T> sqlVisitor) {
            // Rejects a null handler immediately, so the built visitor never has a missing branch
            // for a known value.
            com.palantir.logsafe.Preconditions.checkNotNull(sqlVisitor, "sqlVisitor cannot be null");
            this.sqlVisitor = sqlVisitor;
            return this;
        }

        @Override
        public PythonStageVisitorBuilder<T> visitFlinkSql(@javax.annotation.Nonnull java.util.function.Supplier<T> flinkSqlVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(flinkSqlVisitor, "flinkSqlVisitor cannot be null");
            this.flinkSqlVisitor = flinkSqlVisitor;
            return this;
        }

        @Override
        public JavaStageVisitorBuilder<T> visitPython(@javax.annotation.Nonnull java.util.function.Supplier<T> pythonVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(pythonVisitor, "pythonVisitor cannot be null");
            this.pythonVisitor = pythonVisitor;
            return this;
        }

        @Override
        public MesaStageVisitorBuilder<T> visitJava(@javax.annotation.Nonnull java.util.function.Supplier<T> javaVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(javaVisitor, "javaVisitor cannot be null");
            this.javaVisitor = javaVisitor;
            return this;
        }

        @Override
        public RStageVisitorBuilder<T> visitMesa(@javax.annotation.Nonnull java.util.function.Supplier<T> mesaVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(mesaVisitor, "mesaVisitor cannot be null");
            this.mesaVisitor = mesaVisitor;
            return this;
        }

        @Override
        public JupyterNotebookStageVisitorBuilder<T> visitR(@javax.annotation.Nonnull java.util.function.Supplier<T> rVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(rVisitor, "rVisitor cannot be null");
            this.rVisitor = rVisitor;
            return this;
        }

        @Override
        public PythonScriptStageVisitorBuilder<T> visitJupyterNotebook(@javax.annotation.Nonnull java.util.function.Supplier<T> jupyterNotebookVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(jupyterNotebookVisitor, "jupyterNotebookVisitor cannot be null");
            this.jupyterNotebookVisitor = jupyterNotebookVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitPythonScript(@javax.annotation.Nonnull java.util.function.Supplier<T> pythonScriptVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(pythonScriptVisitor, "pythonScriptVisitor cannot be null");
            this.pythonScriptVisitor = pythonScriptVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@javax.annotation.Nonnull java.util.function.Function<@com.palantir.logsafe.Safe String, T> unknownVisitor) {
            com.palantir.logsafe.Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Wraps the caller's function in a forwarding lambda, so the field always holds a
            // function that delegates to the caller's handler.
            this.unknownVisitor = (String unknownType) -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // With this handler, visiting an unknown value throws and carries the text as a safe
            // argument. For example, valueOf("scala").accept(visitor) throws with unknownType
            // "SCALA".
            this.unknownVisitor = (String unknownType) -> {
                throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                        "Unknown variant of the 'AuthoringLanguage' union",
                        com.palantir.logsafe.SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // The handlers are copied into effectively final locals, so the returned visitor
            // captures those present at build time, and later writes to this builder's fields do
            // not change it.
            java.util.function.Supplier<T> sqlVisitor = this.sqlVisitor;
            java.util.function.Supplier<T> flinkSqlVisitor = this.flinkSqlVisitor;
            java.util.function.Supplier<T> pythonVisitor = this.pythonVisitor;
            java.util.function.Supplier<T> javaVisitor = this.javaVisitor;
            java.util.function.Supplier<T> mesaVisitor = this.mesaVisitor;
            java.util.function.Supplier<T> rVisitor = this.rVisitor;
            java.util.function.Supplier<T> jupyterNotebookVisitor = this.jupyterNotebookVisitor;
            java.util.function.Supplier<T> pythonScriptVisitor = this.pythonScriptVisitor;
            java.util.function.Function<@com.palantir.logsafe.Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitSql() {
                    return sqlVisitor.get();
                }

                @Override
                public T visitFlinkSql() {
                    return flinkSqlVisitor.get();
                }

                @Override
                public T visitPython() {
                    return pythonVisitor.get();
                }

                @Override
                public T visitJava() {
                    return javaVisitor.get();
                }

                @Override
                public T visitMesa() {
                    return mesaVisitor.get();
                }

                @Override
                public T visitR() {
                    return rVisitor.get();
                }

                @Override
                public T visitJupyterNotebook() {
                    return jupyterNotebookVisitor.get();
                }

                @Override
                public T visitPythonScript() {
                    return pythonScriptVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Stage interfaces: each returns the type of the next stage, so a caller cannot skip a
     * language or reach build() early.
     */
    public interface SqlStageVisitorBuilder<T> {
        FlinkSqlStageVisitorBuilder<T> visitSql(@javax.annotation.Nonnull java.util.function.Supplier<T> sqlVisitor);
    }

    public interface FlinkSqlStageVisitorBuilder<T> {
        PythonStageVisitorBuilder<T> visitFlinkSql(
                @javax.annotation.Nonnull java.util.function.Supplier<T> flinkSqlVisitor);
    }

    public interface PythonStageVisitorBuilder<T> {
        JavaStageVisitorBuilder<T> visitPython(@javax.annotation.Nonnull java.util.function.Supplier<T> pythonVisitor);
    }

    public interface JavaStageVisitorBuilder<T> {
        MesaStageVisitorBuilder<T> visitJava(@javax.annotation.Nonnull java.util.function.Supplier<T> javaVisitor);
    }

    public interface MesaStageVisitorBuilder<T> {
        RStageVisitorBuilder<T> visitMesa(@javax.annotation.Nonnull java.util.function.Supplier<T> mesaVisitor);
    }

    public interface RStageVisitorBuilder<T> {
        JupyterNotebookStageVisitorBuilder<T> visitR(@javax.annotation.Nonnull java.util.function.Supplier<T> rVisitor);
    }

    public interface JupyterNotebookStageVisitorBuilder<T> {
        PythonScriptStageVisitorBuilder<T> visitJupyterNotebook(
                @javax.annotation.Nonnull java.util.function.Supplier<T> jupyterNotebookVisitor);
    }

    public interface PythonScriptStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitPythonScript(
                @javax.annotation.Nonnull java.util.function.Supplier<T> pythonScriptVisitor);
    }

    /**
     * The final stage offers two choices: a function that receives the unknown upper-cased text,
     * or a handler that throws.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(
                @javax.annotation.Nonnull java.util.function.Function<@com.palantir.logsafe.Safe String, T>
                        unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
