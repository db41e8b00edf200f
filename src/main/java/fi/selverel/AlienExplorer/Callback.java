/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package fi.selverel.AlienExplorer;

public interface Callback {
    void run();
}
