// Stand-in for Google Play services' ResultCallback: what an answered call is handed to.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
