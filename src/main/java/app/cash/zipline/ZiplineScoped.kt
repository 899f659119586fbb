/*
 * Rewraps an outbound service's call handler with a scope, so calls made through the returned
 * proxy carry that scope.
 */
package app.cash.zipline

import app.cash.zipline.internal.bridge.OutboundService

/**
 * Returns a service whose calls on Zipline interface `T` are constrained to the [scope].
 */
fun <T : ZiplineService> T.withScope(scope: ZiplineScope): T {
  require(this is OutboundService) {
    "cannot scope $this; it isn't an outbound service"
  }
  return callHandler.withScope(scope).outboundService()
}
