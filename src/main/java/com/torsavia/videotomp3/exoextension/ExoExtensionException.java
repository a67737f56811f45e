/*
 * A DecoderException subtype whose two package-private constructors take a message, with or
 * without a cause.
 */
package com.torsavia.videotomp3.exoextension;

import com.google.android.exoplayer2.decoder.DecoderException;

public final class ExoExtensionException extends DecoderException {

    ExoExtensionException(String message) {
        super(message);
    }

    ExoExtensionException(String message, Throwable cause) {
        super(message, cause);
    }

}
