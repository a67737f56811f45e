package com.torsavia.videotomp3.utils;

/** unnamed.FileUtils under the name these callers import. */
public class FileUtils extends unnamed.FileUtils {
}
