package com.torsavia.videotomp3.exoextension;

import unnamed.ExtensionException;

/**
 * Constructors are package-private, so only code in this package can create this exception.
 */
public final class ExoExtensionException extends ExtensionException {

    ExoExtensionException(String message) {
        super(message);
    }

    ExoExtensionException(String message, Throwable cause) {
        super(message, cause);
    }

}
