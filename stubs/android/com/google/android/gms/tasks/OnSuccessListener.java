// Stand-in for Play services' com.google.android.gms.tasks.OnSuccessListener (Play services
// are on no reachable registry): called with a task's result when it succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
