/*
 * Runnable that holds a service and its notification settings and, only when run() is invoked,
 * hands both to access$7300, deferring that call past construction.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService.NotificationSettings zzekg;
    private CastRemoteDisplayLocalService zzekd;

    zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.zzekd = service;
        this.zzekg = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$7300(this.zzekd, this.zzekg);
    }
}
