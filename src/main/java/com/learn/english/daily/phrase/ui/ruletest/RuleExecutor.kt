package com.learn.english.daily.phrase.ui.ruletest

import java.io.Serializable

/**
 * RuleExecutor
 */

class RuleExecutor(
    val uuid: String,
    val task: RuleSample,
    var done: Boolean = false,
    var count: Int
) : Serializable
