/*
 * Represents a decimal number that may also be NaN or positive or negative infinity, by pairing an
 * optional BigDecimal with a status. Values are built from strings or from Number.toString output.
 * They are combined with add, subtract, square and divide, which follow double-like rules for the
 * special values. They are printed back as plain strings rounded to 10 decimal places. Instances
 * are immutable.
 */
package com.palantir.foundry.stats.util;

import java.math.BigDecimal;
import java.util.Optional;

public final class BigNumber {

    private static final String NAN_STRING = "NaN";
    private static final String POS_INF_STRING = "Infinity";
    private static final String NEG_INF_STRING = "-Infinity";

    /**
     * Present exactly when status is NORMAL; every arithmetic method calls get() only after
     * checking the status.
     */
    private final Optional<BigDecimal> bigDecimal;
    private final Status status;

    private BigNumber(Optional<BigDecimal> bigDecimal, Status status) {
        this.bigDecimal = bigDecimal;
        this.status = status;
    }

    /**
     * Goes through toString so that a Double NaN or infinity maps to its special status; for
     * example, 2.5 becomes BigDecimal 2.5.
     */
    public static BigNumber fromNumber(Number number) {
        return fromString(number.toString());
    }

    /**
     * Any string other than the three exact special spellings is parsed by BigDecimal, which
     * throws NumberFormatException if it is not a valid decimal.
     */
    public static BigNumber fromString(String string) {
        switch (string) {
            case NAN_STRING:
                return new BigNumber(Optional.empty(), Status.NAN);
            case POS_INF_STRING:
                return new BigNumber(Optional.empty(), Status.POS_INF);
            case NEG_INF_STRING:
                return new BigNumber(Optional.empty(), Status.NEG_INF);
            default:
                return new BigNumber(Optional.of(new BigDecimal(string)), Status.NORMAL);
        }
    }

    /**
     * NaN with anything gives NaN, infinity plus a finite value stays that infinity, and opposite
     * infinities give NaN.
     */
    public BigNumber add(BigNumber other) {
        switch (other.status) {
            case NORMAL:
                if (status == Status.NORMAL) {
                    return new BigNumber(Optional.of(bigDecimal.get().add(other.bigDecimal.get())), Status.NORMAL);
                } else {
                    return this;
                }
            case NAN:
                return new BigNumber(Optional.empty(), Status.NAN);
            case POS_INF:
                if (status == Status.NORMAL) {
                    return new BigNumber(Optional.empty(), Status.POS_INF);
                } else if (status == Status.NEG_INF) {
                    return new BigNumber(Optional.empty(), Status.NAN);
                } else {
                    return this;
                }
            case NEG_INF:
                if (status == Status.NORMAL) {
                    return new BigNumber(Optional.empty(), Status.NEG_INF);
                } else if (status == Status.POS_INF) {
                    return new BigNumber(Optional.empty(), Status.NAN);
                } else {
                    return this;
                }
            default:
                throw new RuntimeException("Unknown status: " + other.status);
        }
    }

    public BigNumber subtract(BigNumber subtrahend) {
        if (status == Status.NORMAL && subtrahend.status == Status.NORMAL) {
            return new BigNumber(Optional.of(bigDecimal.get().subtract(subtrahend.bigDecimal.get())), Status.NORMAL);
        } else {
            // Negates an infinite subtrahend and adds it, so Infinity minus Infinity becomes
            // Infinity plus -Infinity, which add turns into NaN. A NaN or finite subtrahend is
            // added as is; with a finite subtrahend this side is special, so its value comes back
            // unchanged.
            return add(subtrahend.status == Status.POS_INF ? fromString(NEG_INF_STRING)
                    : subtrahend.status == Status.NEG_INF ? fromString(POS_INF_STRING) : subtrahend);
        }
    }

    /**
     * Squaring negative infinity gives positive infinity; NaN and positive infinity are returned
     * unchanged.
     */
    public BigNumber square() {
        if (status == Status.NORMAL) {
            return new BigNumber(Optional.of(bigDecimal.get().multiply(bigDecimal.get())), Status.NORMAL);
        } else if (status == Status.NEG_INF) {
            return fromString(POS_INF_STRING);
        } else {
            return this;
        }
    }

    public BigNumber divide(BigNumber divisor) {
        // A finite number divided by an infinity is 0; NaN on either side, or infinity over
        // infinity, gives NaN.
        if (divisor.status != Status.NORMAL) {
            return status == Status.NORMAL && divisor.status != Status.NAN ? fromNumber(0) : fromString(NAN_STRING);
        }
        if (status == Status.NORMAL) {
            // Finite division keeps 10 decimal places with half-even rounding, so 1/3 gives
            // 0.3333333333; a zero divisor makes BigDecimal throw ArithmeticException.
            return new BigNumber(Optional.of(bigDecimal.get().divide(divisor.bigDecimal.get(), 10, BigDecimal
                .ROUND_HALF_EVEN)), Status.NORMAL);
        } else if (status != Status.NAN && divisor.bigDecimal.get().signum() < 0) {
            return status == Status.POS_INF ? fromString(NEG_INF_STRING) : fromString(POS_INF_STRING);
        } else {
            return this;
        }
    }

    /**
     * Get plain string value of number with precision of 10 decimal places,
     * using half even rounding mode.
     */
    public String getStringValue() {
        switch (status) {
            case NORMAL:
                // For example, 2.50000000004 rounds to 2.5000000000, trailing zeros are stripped
                // to give 2.5, and toPlainString prints 1000 rather than 1E+3.
                return bigDecimal.get().setScale(10, BigDecimal.ROUND_HALF_EVEN).stripTrailingZeros().toPlainString();
            case NAN:
                return NAN_STRING;
            case POS_INF:
                return POS_INF_STRING;
            case NEG_INF:
                return NEG_INF_STRING;
            default:
                throw new RuntimeException("Unknown status: " + status);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || getClass() != other.getClass()) {
            return false;
        } else {
            BigNumber bigNumber = (BigNumber) other;
            // Compares decimals with compareTo, so 2.0 equals 2.00, unlike with BigDecimal.equals.
            return ((!bigDecimal.isPresent() && !bigNumber.bigDecimal.isPresent()) ||
                bigDecimal.isPresent() && bigNumber.bigDecimal.isPresent() &&
                bigDecimal.get().compareTo(bigNumber.bigDecimal.get()) == 0) &&
                status == bigNumber.status;
        }
    }

    @Override
    public int hashCode() {
        // Strips trailing zeros before hashing, so values that are equal under compareTo, such as
        // 2.0 and 2.00, hash alike.
        int result = (bigDecimal != null ? bigDecimal.map(BigDecimal::stripTrailingZeros).hashCode() : 0);
        result = 31 * result + status.hashCode();
        return result;
    }

    private enum Status {
        NORMAL,
        NAN,
        POS_INF,
        NEG_INF
    }
}
