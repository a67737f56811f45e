package com.torsavia.videotomp3.utils;

import java.util.concurrent.ConcurrentSkipListSet;

/**
 * A set of ids that the main thread writes and the converter thread reads.
 */
public class UniqueLongSet<E> extends ConcurrentSkipListSet<E> {
}
