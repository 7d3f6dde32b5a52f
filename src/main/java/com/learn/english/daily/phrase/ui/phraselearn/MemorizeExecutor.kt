/*
 * A Serializable unit of one memorize task for an item uuid, with a done flag, a count and untyped
 * extra data.
 */
package com.learn.english.daily.phrase.ui.phraselearn

import java.io.Serializable

class MemorizeExecutor(val uuid: String,
                       val task: MemorizeSample,
                       var done: Boolean = false, var count: Int) : Serializable {

    var anyData: Any? = null

}
