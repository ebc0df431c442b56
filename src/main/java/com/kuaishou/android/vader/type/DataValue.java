/*
 * Walks a log message one public field at a time and then tests the value reached against a
 * condition's operator and text. A chain of parse calls builds the path, and validate gives the
 * final answer.
 */
package com.kuaishou.android.vader.type;

import java.lang.reflect.Field;

/**
 * A value inside a log message: {@link #parse} steps into a public field by name (a message's
 * fields are public), {@link #validate} compares the value reached with a condition's value.
 */
public class DataValue {
    private final Object value;

    DataValue(Object value) {
        this.value = value;
    }

    public DataValue parse(String field) throws NoSuchFieldException, IllegalAccessException {
        if (value == null) {
            // A null part of the path ends the walk with the same exception as a missing field, so
            // callers handle both alike.
            throw new NoSuchFieldException(field + " of a null value");
        }
        // getField sees only public fields, including inherited ones. A private or misspelled name
        // throws NoSuchFieldException.
        Field f = value.getClass().getField(field);
        return new DataValue(f.get(value));
    }

    /**
     * Numbers compare as numbers, anything else as its text; a missing value matches only ne.
     */
    public boolean validate(Operator operator, String expected) {
        if (operator == Operator.noop) {
            return true;
        }
        // A null value fails every operator except ne and noop.
        if (value == null) {
            return operator == Operator.ne;
        }
        String text = String.valueOf(value);
        switch (operator) {
            case eq:
                return compare(expected) == 0;
            case ne:
                return compare(expected) != 0;
            case gt:
                return compare(expected) > 0;
            case lt:
                return compare(expected) < 0;
            case contains:
                // contains matches on the value's text, so 1234 contains "23".
                return text.contains(expected);
            default:
                return false;
        }
    }

    private int compare(String expected) {
        // Booleans only test equality by text: true against "false" gives 1, so ne and gt hold and
        // lt never does.
        if (value instanceof Number || value instanceof Boolean) {
            if (value instanceof Boolean) {
                return String.valueOf(value).equals(expected) ? 0 : 1;
            }
            try {
                // Numbers compare numerically: 10 against "9.5" compares 10.0 with 9.5 and is
                // greater.
                return Double.compare(((Number) value).doubleValue(), Double.parseDouble(expected));
            } catch (NumberFormatException e) {
                // When the expected text is not a number, the comparison falls back to text.
                return String.valueOf(value).compareTo(expected);
            }
        }
        // Text compares lexically, so "10" is less than "9".
        return String.valueOf(value).compareTo(expected);
    }
}
