/*
 * Runnable that MessagePool.post queues to request one render; run never reads the stored pool.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;

final class RenderRequest implements Runnable {
    final MessagePool pool;

    RenderRequest(final MessagePool pool) {
        this.pool = pool;
    }

    @Override
    public final void run() {
        Gdx.graphics.requestRendering();
    }
}
