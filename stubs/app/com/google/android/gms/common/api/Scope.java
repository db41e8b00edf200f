package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' Scope (Plus and Games sign-in scopes): an inert token handed
 * to the client builder k.
 */
public final class Scope {
}
