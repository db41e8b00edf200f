package com.google.android.gms.common.data;

/**
 * Stand-in for Google Play Services' Freezable (obfuscated name common.data.f): an empty marker,
 * extended by the project's Plus people-model interfaces.
 */
public interface f {
}
