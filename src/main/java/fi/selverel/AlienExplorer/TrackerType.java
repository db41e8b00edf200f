/*
 * Three tracker kinds: app, global and ecommerce.
 */
package fi.selverel.AlienExplorer;

public enum TrackerType {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER,
}
