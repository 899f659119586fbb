// Stand-in for the Didomi SDK's DidomiCallable (consent service, not rebuilt): a callback.
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {
    void call() throws Exception;
}
