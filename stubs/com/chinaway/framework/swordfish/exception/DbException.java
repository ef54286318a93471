package com.chinaway.framework.swordfish.exception;

/**
 * Replacement for the swordfish framework's database error: a failed query or entity mapping in DbUtils.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
