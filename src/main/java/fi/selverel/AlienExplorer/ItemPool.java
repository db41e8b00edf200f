/*
 * Pool that creates twenty PooledItem objects up front in the free list and starts with an empty
 * active list; neither list keeps order.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

public final class ItemPool {
    Array free;
    Array active;

    public ItemPool() {
        Array freeItems = new Array(false, 20);
        this.free = freeItems;
        this.active = new Array(false, 20);
        for (int i = 0; i < 20; i++) {
            freeItems.add(new PooledItem(this));
        }
    }
}
