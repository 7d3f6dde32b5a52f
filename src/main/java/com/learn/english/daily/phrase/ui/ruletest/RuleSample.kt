/*
 * Names the kinds of task a quiz entry can hold; QUESTION is the only one.
 */
package com.learn.english.daily.phrase.ui.ruletest

import java.io.Serializable

/**
 * RuleSample
 */

enum class RuleSample(val memorizeValue: String) : Serializable {

    QUESTION("question")
}
