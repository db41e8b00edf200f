/*
 * Application subclass that caches one object per TrackerType. Each object is made on first
 * request by com.google.android.gms.a.c.a(this).d() and reused afterwards.
 */
package fi.selverel.AlienExplorer;

import android.app.Application;

import java.util.HashMap;

/**
 * Analytics
 */

public class AlienExplorerApp extends Application {
  HashMap clientCache = new HashMap();


    /**
     * Synchronized, so concurrent first calls for the same key create only one object.
     */
    final synchronized com.google.android.gms.a.l getClient(TrackerType trackerId) {
        if (!clientCache.containsKey(trackerId)) {
            com.google.android.gms.a.l t = com.google.android.gms.a.c.a(this).d();
            clientCache.put(trackerId, t);
        }
        return (com.google.android.gms.a.l) clientCache.get(trackerId);
    }
}
