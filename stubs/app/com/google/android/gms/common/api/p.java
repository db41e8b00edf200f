package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' Result (obfuscated name common.api.p): a marker.
 */
public interface p {
}
