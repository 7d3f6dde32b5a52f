/*
 * Host callback receiving an answered phrase uuid and remembered flag.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

interface PhraseQuestionFragmentDelegate {

  fun didAnswerQuestion(uuid: String, remembered: Boolean)

}
