/*
 * Mutable event record of type, arg and text, bound to its MessagePool.
 */
package fi.selverel.AlienExplorer;

public final class Message {
    int type;
    int arg;

    String text;

    final MessagePool pool;

    public Message(final MessagePool pool) {
        this.pool = pool;
    }
}
