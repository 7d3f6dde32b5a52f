/*
 * Host callback told which uuids were correlated, and whether they were.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

interface CorrelationWordFragmentDelegate {

  fun didCorrelate(list: List<String>, isCorrelated: Boolean)

}
