/*
 * Routes a Didomi callback to one of two methods on the held extension, chosen by an integer mode
 * that is fixed at construction.
 */
package com.sellevan.common;

import io.didomi.sdk.functionalinterfaces.DidomiCallable;

// lambda
public final class DidomiResultCallable implements DidomiCallable {

    public final DidomiPlatformExtension extension;
    public final int mode;

    public DidomiResultCallable(DidomiPlatformExtension extension, int mode) {
        this.mode = mode;
        this.extension = extension;
    }

    @Override
    public final void call() {
        // Mode 0 calls onError, and any other value, such as 1 or -1, calls onReady.
        switch (mode) {
            case 0:
                extension.onError();
                return;
            default:
                extension.onReady();
                return;
        }
    }
}
