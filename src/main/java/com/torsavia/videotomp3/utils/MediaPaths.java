package com.torsavia.videotomp3.utils;

/** unnamed.OutputPathUtils (the output folder rule) under the name these callers import. */
public class MediaPaths extends unnamed.OutputPathUtils {
}
