package com.torsavia.videotomp3.utils;

/** unnamed.DensityUtil under the name these callers import. */
public class DisplayUtils extends unnamed.DensityUtil {
}
