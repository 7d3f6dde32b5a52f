/*
 * Holds a lesson's display name and its text file name; it is Serializable so it fits in a Bundle.
 */
package com.learn.english.daily.phrase.ui.fragment

import java.io.Serializable

data class ReadingLessonObject(
    val name: String,
    val fileName: String
) : Serializable
