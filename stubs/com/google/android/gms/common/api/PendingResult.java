// Stand-in for Google Play Services' PendingResult. The in-process data layer answers at once,
// so the result is known when the call returns and a callback receives it as soon as it is set.
package com.google.android.gms.common.api;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
