package com.norbetor.android.exception;

/**
 * Thrown when an object over a native resource could not be created.
 */
public class FMObjectException extends Exception {

    public FMObjectException(Class<?> cls, String message) {
        super(cls.getSimpleName() + ": " + message);
    }
}
