/*
 * Gets a task's result from Purposes.submit and is never called if the task throws.
 */
package com.learn.english.daily.phrase.core.purpose

interface SimplePurposeDelegate<V> {
    fun didCompleted(result: V)
}
