/*
 * Empty interface that adds no members to the interface f it extends.
 */
package com.google.android.gms.plus.a.a;

public abstract interface d
  extends com.google.android.gms.common.data.f
{}
