/*
 * Callbacks from the level-test fragments to their hosting activity.
 */
package com.learn.english.daily.phrase.ui

interface TestingActivityLevelProtocol {
    fun didSelectLevel(level: Int)
    fun sendNewLevel(level: Int, success: LevelStarterProtocol)
}
