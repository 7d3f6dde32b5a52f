package com.learn.english.daily.phrase.core

import com.google.gson.Gson
import com.learn.english.daily.phrase.core.dto.SkyEngMeaningObject
import com.learn.english.daily.phrase.core.dto.SkyEngTranslationObject
import com.learn.english.daily.phrase.core.purpose.MainThreadExecutor
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * The single instance is reached through SHARED. Requests run one at a time off the main thread.
 */
class NetworkManager private constructor() {
    /**
     * Root of the dictionary service, without a trailing slash.
     */
    var baseUrl = "https://dictionary.skyeng.ru/api/public/v1"

    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Looks the word up with GET <baseUrl>/words/search?search=<word>. The callback runs on the
     * main thread and gets an empty list on any failure.
     */
    fun getSkyEngTranslations(word: String, callback: (List<SkyEngTranslationObject>) -> Unit) {
        val url = "$baseUrl/words/search?search=${URLEncoder.encode(word, "UTF-8")}"
        executor.execute {
            val result = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                try {
                    connection.inputStream.bufferedReader().use {
                        Gson().fromJson(it, Array<SkyEngTranslationObject>::class.java)
                    }.map { translation ->
                        // Gson leaves a missing note null despite the non-null type, so it
                        // becomes "".
                        translation.copy(meanings = translation.meanings.map { meaning: SkyEngMeaningObject ->
                            meaning.copy(translation_note = (meaning.translation_note as String?) ?: "")
                        })
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                emptyList<SkyEngTranslationObject>()
            }
            MainThreadExecutor.INSTANCE.execute { callback(result) }
        }
    }

    companion object {
        val SHARED by lazy { NetworkManager() }
    }
}
