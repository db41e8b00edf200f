/*
 * Single-method callback that receives one int and returns nothing.
 */
package fi.selverel.AlienExplorer;

public interface IntCallback {
    void accept(int value);
}
