/*
 * Fixed pool of 50 Message objects for events posted from any thread. post fills a free message,
 * queues it and asks libgdx to render. obtain dequeues one, copies it into a single shared Message
 * and returns the queued object to the free list. Both lists are guarded by the lock on
 * freeMessages.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

public final class MessagePool {
    private Array freeMessages;
    private Array pendingMessages;

    private Message currentMessage;

    static final int MAX_MESSAGES = 50;

    public MessagePool() {
        // These arrays are unordered. removeIndex(0) moves the last pending item into slot 0, so
        // with A, B and C pending, obtain returns A, then C, then B.
        freeMessages = new Array(false, MAX_MESSAGES);
        pendingMessages = new Array(false, MAX_MESSAGES);

        currentMessage = new Message(this);
        for (int i = 0; i < MAX_MESSAGES; ++i) {
            freeMessages.add(new Message(this));
        }
    }

    /**
     * The returned object is always currentMessage, and the next obtain overwrites it, so callers
     * must read its fields first. Returns null when nothing is pending.
     */
    public final Message obtain() {
        synchronized (freeMessages) {
            if (pendingMessages.size > 0) {
                final Message message = (Message) pendingMessages.removeIndex(0);

                currentMessage.type = message.type;
                currentMessage.arg = message.arg;

                if (message.text != null) {
                    currentMessage.text = new String(message.text);
                } else {
                    currentMessage.text = null;
                }

                freeMessages.add(message);

                return currentMessage;
            } else {
                return null;
            }
        }
    }

    public final void post(final int message) {
        synchronized (freeMessages) {
            // When all 50 messages are pending, the new event is dropped silently, but a render is
            // still requested below.
            if (freeMessages.size > 0) {
                final Message msg = (Message) freeMessages.pop();
                if (msg != null) {
                    msg.type = message;
                    msg.arg = 0;
                    msg.text = null;
                    pendingMessages.add(msg);
                }
            }
        }
        Gdx.app.postRunnable(new RenderRequest(this));
    }
}
