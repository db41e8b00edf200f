/*
 * Record of a callback, time and count, tied to its owning pool.
 */
package fi.selverel.AlienExplorer;

final class PooledItem {
    IntCallback callback;
    float time;
    int count;
    final ItemPool pool;

    PooledItem(ItemPool itemPool) {
        this.pool = itemPool;
    }
}
