package com.learn.english.daily.phrase.core

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Speaks phrases in US English. Text given before the engine has initialised is not spoken.
 */
class UtteranceCompat(context: Context) : TextToSpeech.OnInitListener {
    private var isReady = false
    private val textToSpeech = TextToSpeech(context, this)

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.language = Locale.US
            isReady = true
        }
    }

    /**
     * Replaces whatever is being spoken.
     */
    fun spell(text: String) {
        if (isReady) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        }
    }

    fun pause() {
        textToSpeech.stop()
    }

    fun shutdown() {
        textToSpeech.shutdown()
    }
}
