/*
 * Looks up a contextual serializer and throws instead of handing back null when none is
 * registered.
 */
package app.cash.zipline.internal.bridge

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.SerializersModule

/**
 * Call this function instead of SerializersModule.getContextual(kClass).
 * Fails if no contextual serializer is registered for [kClass].
 */
@PublishedApi
internal fun <T> SerializersModule.requireContextual(
  kClass: KClass<*>,
  typeArgumentsSerializers: List<KSerializer<*>>,
): KSerializer<T> {
  val contextual = getContextual(kClass, typeArgumentsSerializers)
    ?: throw IllegalStateException("No contextual serializer for $kClass is registered")
  // The cast is unchecked, so a serializer registered for a type other than T goes unnoticed here.
  @Suppress("UNCHECKED_CAST")
  return contextual as KSerializer<T>
}
