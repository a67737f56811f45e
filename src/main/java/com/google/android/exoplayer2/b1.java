/*
 * Extends w1 with nested interfaces; of these, only b declares callbacks, which report loading and
 * playing flags.
 */
package com.google.android.exoplayer2;

public interface b1 extends w1 {

   public interface b {
      void e(boolean isLoading);

      void f(boolean isPlaying);
   }

   public interface a {
   }

   public interface c {
   }

   public interface d {
   }


   public interface e {
   }

   public interface f {
   }
}
