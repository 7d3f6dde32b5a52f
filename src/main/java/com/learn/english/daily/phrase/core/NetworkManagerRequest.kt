/*
 * Holds one string tag as an immutable value with generated equality and copy.
 */
package com.learn.english.daily.phrase.core

data class NetworkManagerRequest(val tag: String)
