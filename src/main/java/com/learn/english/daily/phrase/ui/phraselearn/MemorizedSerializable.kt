/*
 * Wraps a mutable list of MemorizeExecutor in a single Serializable object.
 */
package com.learn.english.daily.phrase.ui.phraselearn

import java.io.Serializable

class MemorizedSerializable(val list: MutableList<MemorizeExecutor>) : Serializable
