package com.learn.english.daily.phrase.ui.sheet

/**
 * Called once per popup, 150 ms after Continue starts removing it.
 */
interface WrongAnswerSheetDelegate {
    fun didContinueClick()
}
