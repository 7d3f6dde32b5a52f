package com.learn.english.daily.phrase.core

object StringUtilise {
    /**
     * Lowercases and drops every character that isIgnoringCharacter accepts, e.g. "I'm here!"
     * gives "imhere".
     */
    fun clearDefault(text: String): String {
        return text.lowercase().filterNot { isIgnoringCharacter(it.toString()) }
    }

    /**
     * True for spaces and punctuation, i.e. anything that is not a letter or a digit. These are
     * not puzzle pieces.
     */
    fun isIgnoringCharacter(text: String): Boolean {
        return text.all { !it.isLetterOrDigit() }
    }
}
