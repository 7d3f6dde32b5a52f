/*
 * Provides string helpers that decode Base64 into UTF-8 text and cut a string to a set length.
 */
package com.learn.english.daily.phrase.core

import android.util.Base64

fun String.base64Decoded(): String {
    val data = Base64.decode(this, Base64.DEFAULT)
    return String(data, Charsets.UTF_8)
}

/**
 * When the length is at least maxLength, the string is cut and a dot is added. For example
 * "abcdef" with 3 gives "abc.", and "abc" with 3 also gives "abc.".
 */
fun String.injectDotComponent(maxLength: Int): String {
    if (this.length < maxLength) {
        return this
    }
    val substring = substring(0, maxLength)
    return "$substring."
}
