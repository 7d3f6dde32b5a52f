/*
 * Names three states, each carrying a distinct integer param from 0 to 2.
 */
package com.learn.english.daily.phrase.ui

enum class LevelStarterProtocol(val param: Int) {
    LAUNCH(0), SUCCESSFUL(1), FAILED(2)
}
