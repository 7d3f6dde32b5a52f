/*
 * Host callback receiving a phrase uuid and its remembered flag.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

interface PhraseMemorizeFragmentDelegate {

  fun didChangeMemorize(uuid: String, remembered: Boolean)

}
