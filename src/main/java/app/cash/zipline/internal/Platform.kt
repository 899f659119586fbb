/*
 * Builds the reserved host and guest names from one shared internal prefix.
 */
package app.cash.zipline.internal

internal const val ZIPLINE_INTERNAL_PREFIX = "zipline/"

internal const val ZIPLINE_HOST_NAME = "${ZIPLINE_INTERNAL_PREFIX}host"

internal const val ZIPLINE_GUEST_NAME = "${ZIPLINE_INTERNAL_PREFIX}guest"
