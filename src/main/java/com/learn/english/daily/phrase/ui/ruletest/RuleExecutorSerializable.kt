package com.learn.english.daily.phrase.ui.ruletest

import java.io.Serializable

/**
 * RuleExecutorSerializable
 */

class RuleExecutorSerializable(val list: List<RuleExecutor>) : Serializable
