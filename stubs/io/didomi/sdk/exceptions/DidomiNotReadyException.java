// Stand-in for the Didomi SDK's checked exception, thrown while the SDK is not ready.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    public DidomiNotReadyException() {
        super("Didomi SDK is not ready");
    }
}
