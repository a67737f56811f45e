/*
 * Singleton implementing u0.a, with its sole instance held in field a.
 */
package com.google.android.exoplayer2;

public final class d0 implements u0.a {
  public static final d0 a = new d0();

  private d0() {}
}
