/*
 * Utility class holding one static method a, which takes a b1.b listener and a boolean.
 */
package com.google.android.exoplayer2;

public final class c1 {

   public static void a(b1.b listener, boolean value) {
   }
}
