package com.chinaway.framework.swordfish.db.sqlite;

/**
 * Replacement for the swordfish framework's WHERE builder: collects the caller's own SQL expressions.
 * toString() gives them joined by spaces, empty when none (then no WHERE is used).
 */
public class WhereBuilder {

    private final StringBuilder expression = new StringBuilder();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public WhereBuilder expr(String expr) {
        if (expression.length() > 0) {
            expression.append(' ');
        }
        expression.append(expr);
        return this;
    }

    @Override
    public String toString() {
        return expression.toString();
    }
}
