/*
 * Singleton marker implementing u0.a, reachable only through its static field a.
 */
package com.google.android.exoplayer2;

public final class c0 implements u0.a {
  public static final c0 a = new c0();

  private c0() {}
}
