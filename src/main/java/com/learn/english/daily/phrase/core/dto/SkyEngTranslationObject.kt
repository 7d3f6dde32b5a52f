/*
 * One translation entry: its id, source text and list of meanings.
 */
package com.learn.english.daily.phrase.core.dto

data class SkyEngTranslationObject(
    val id: Int,
    val text: String,
    val meanings: List<SkyEngMeaningObject>
)
