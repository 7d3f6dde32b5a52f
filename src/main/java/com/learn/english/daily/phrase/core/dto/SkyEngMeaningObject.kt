/*
 * One meaning of a translation entry: id, translated text and note.
 */
package com.learn.english.daily.phrase.core.dto

data class SkyEngMeaningObject(
    val id: Int,
    val translation: String,
    val translation_note: String
)
