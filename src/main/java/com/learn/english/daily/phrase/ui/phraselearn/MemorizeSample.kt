/*
 * Lists the memorize exercise kinds. Each kind carries its own distinct string key in
 * memorizeValue, so code can look an exercise up by that key.
 */
package com.learn.english.daily.phrase.ui.phraselearn

import java.io.Serializable

enum class MemorizeSample(val memorizeValue: String) : Serializable {

    WORD_TO_TRANSLATION("isWordTranslationDone"),
    WORD_CARDS("isWordCardsDone"),
    BUILDER("isBuildWordDone"),
    TRANSLATION_TO_WORD("isTranslationWordDone"),
    AUDITION("isAuditionDone"),
    CORRELATION("isCorrelationDone")

}
