package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' Api (Plus.API, Games.API): an inert token handed to the
 * client builder k.
 */
public final class Api {
}
