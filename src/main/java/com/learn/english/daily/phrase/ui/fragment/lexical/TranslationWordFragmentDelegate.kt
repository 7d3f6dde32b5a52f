/*
 * Receives the outcome of one translation judgement, keyed by phrase uuid.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

interface TranslationWordFragmentDelegate {
    fun didChangeTranslation(uuid: String, isTranslated: Boolean)
}
