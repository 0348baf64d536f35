/*
 * Runnable that calls one AdmCacheMonitor method on the held monitor, chosen by kind: 0
 * scheduleRefresh, 1 checkCache, any other value clearExpired.
 */
package com.renlarix.sdk;

public final class AdmCacheMonitorTask implements Runnable {

    public final int kind;
    public final AdmCacheMonitor monitor;

    public AdmCacheMonitorTask(AdmCacheMonitor monitor, int kind) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: AdmCacheMonitor.scheduleRefresh(this.monitor);
                return;
            case 1: AdmCacheMonitor.checkCache(this.monitor);
                return;
            default: AdmCacheMonitor.clearExpired(this.monitor);
                return;
        }
    }
}
