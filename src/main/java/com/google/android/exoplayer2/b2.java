/*
 * Abstract u0 implementation whose static field c holds j0.a, typed as u0.a<b2>.
 */
package com.google.android.exoplayer2;

public abstract class b2 implements u0 {
   public static final u0.a<b2> c = j0.a;
}
