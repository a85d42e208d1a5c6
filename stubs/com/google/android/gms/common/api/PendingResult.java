/*
 * Stand-in for Google Play services PendingResult (com.google.android.gms.common.api): a result
 * that a caller waits for with await(time, unit).
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {

    /** Blocks the calling thread until the result is there, at most the given time. */
    public abstract R await(long time, TimeUnit unit);
}
