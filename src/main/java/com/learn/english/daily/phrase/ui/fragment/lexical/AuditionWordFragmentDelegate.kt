/*
 * Callback that AuditionWordFragment calls with the phrase uuid and true.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

interface AuditionWordFragmentDelegate {

    fun didChangeAudition(uuid: String, isBuilt: Boolean)
}
