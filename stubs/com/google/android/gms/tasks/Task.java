package com.google.android.gms.tasks;

/** Stand-in for Play services' finished task (com.google.android.gms, not served): its result or its failure. */
public class Task<T> {
    private final T result;
    private final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /** The result; the failure is thrown when it is of the given type (else wrapped in a RuntimeException). */
    public <X extends Throwable> T getResult(Class<X> failureType) throws X {
        if (failure == null) {
            return result;
        }
        if (failureType.isInstance(failure)) {
            throw failureType.cast(failure);
        }
        throw new RuntimeException(failure);
    }
}
