/*
 * Singleton marker type implementing u0.a, exposed through static field a.
 */
package com.google.android.exoplayer2;

public final class b implements u0.a {
  public static final b a = new b();

  private b() {}
}
