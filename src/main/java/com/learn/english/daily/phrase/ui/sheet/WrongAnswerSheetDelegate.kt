package com.learn.english.daily.phrase.ui.sheet

/**
 * Called once per sheet, 150 ms after Continue starts removing it.
 */
interface WrongAnswerSheetDelegate {
    fun didContinueClick()
}
