package com.unity3d.ads.core.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Timer executor that runs the action with a delay on the given [scope]
 */
class CommonCoroutineTimer(private val scope: CoroutineScope) {

    /**
     * Starts the timer
     *
     * @param delayStartMillis [Long] initial delay to run the action lambda
     * @param repeatMillis [Long] periodic delay between runs
     * @param action [Function0] lambda running after specified delay [delayStartMillis]
     */
    fun start(delayStartMillis : Long, repeatMillis : Long, action : () -> Unit) {
        scope.launch {
            delay(delayStartMillis)
            // Loops until the scope is cancelled. Each delay follows the action, so a start delay
            // of 1000 and a repeat of 500 with an instant action give runs near 1000, 1500 and
            // 2000 ms.
            while(isActive){
                action()
                delay(repeatMillis)
            }
        }
    }
}
