/*
 * Marker interface with no methods; Tween clears its callback once advance finishes.
 */
package fi.selverel.AlienExplorer;

public interface TweenCallback {
}
