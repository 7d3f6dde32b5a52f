/*
 * Declares one callback taking an answer position and a boolean result.
 */
package com.learn.english.daily.phrase.ui.fragment.leveltest

interface SelectLevelProtocol {

    fun didAnswer(position: Int, result: Boolean)
}
