/*
 * Completion callback for the task that stops a remote display on a CastRemoteDisplayLocalService:
 * it reports the outcome through the service's zzdo, then passes the service and null to
 * access$8600.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzekd;

    zzaa(CastRemoteDisplayLocalService service) {
        this.zzekd = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        // Only the task's success flag picks the message; a failed task's exception is never read.
        if (task.isSuccessful()) {
            this.zzekd.zzdo("remote display stopped");
        } else {
            this.zzekd.zzdo("Unable to stop the remote display, result unsuccessful");
        }
        CastRemoteDisplayLocalService.access$8600(this.zzekd, null);
    }
}
