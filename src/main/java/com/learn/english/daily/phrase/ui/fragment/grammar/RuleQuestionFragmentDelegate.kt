/*
 * Callback through which the host receives each answered question's uuid and result.
 */
package com.learn.english.daily.phrase.ui.fragment.grammar

interface RuleQuestionFragmentDelegate {
    fun didQuestionAnswer(uuid: String, isTrue: Boolean)
}
