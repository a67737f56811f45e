/*
 * Singleton marker type implementing u0.a, shared through its static field a.
 */
package com.google.android.exoplayer2;

public final class a0 implements u0.a {
  public static final a0 a = new a0();

  private a0() {}
}
