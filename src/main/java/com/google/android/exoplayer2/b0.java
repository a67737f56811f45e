/*
 * Singleton implementing u0.a; the private constructor leaves field a as its only instance.
 */
package com.google.android.exoplayer2;

public final class b0 implements u0.a {
  public static final b0 a = new b0();

  private b0() {}
}
