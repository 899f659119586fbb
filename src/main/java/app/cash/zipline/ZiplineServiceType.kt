/*
 * Reads the source and target service types stored in an outbound service's call handler, and
 * yields null for both on any other service.
 */
package app.cash.zipline

import app.cash.zipline.internal.bridge.OutboundService

val <T : ZiplineService> T.sourceType: ZiplineServiceType<T>?
  get() {
    if (this !is OutboundService) return null
    @Suppress("UNCHECKED_CAST")
    return callHandler.sourceType as ZiplineServiceType<T>
  }

val <T : ZiplineService> T.targetType: ZiplineServiceType<T>?
  get() {
    if (this !is OutboundService) return null
    @Suppress("UNCHECKED_CAST")
    return callHandler.targetType as ZiplineServiceType<T>
  }
