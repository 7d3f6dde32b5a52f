/*
 * Declares didChangeBuild, which takes a phrase uuid and a boolean flag.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

interface BuildTheWordFragmentDelegate {

    fun didChangeBuild(uuid: String, isBuilt: Boolean)
}
