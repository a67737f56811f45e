package com.torsavia.videotomp3.utils;

import unnamed.CodecTable;

/**
 * The format tables under the name some callers use; they live in {@link CodecTable}.
 */
public final class AppConstants extends CodecTable {

    private AppConstants() {
    }
}
