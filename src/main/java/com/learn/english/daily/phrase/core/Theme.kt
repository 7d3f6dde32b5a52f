/*
 * Keeps the app's colors in one lazily created shared instance. The resource colors are read from
 * the application context when SHARED is first used, so that context must be available by then.
 */
package com.learn.english.daily.phrase.core

import androidx.core.content.ContextCompat
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.R

class Theme private constructor() {

    companion object {
        val SHARED: Theme by lazy { Theme() }

        /**
         * Sits on the companion, so it can be read without creating the shared instance or
         * touching resources.
         */
        val colorHeaderOnboarding = 0xFF4F4F4F.toInt()
    }

    val colorWrongAnswer = 0xFFD32F2F.toInt()
    val colorCorrectAnswer = 0xFFFBC02D.toInt()
    val colorIcons: Int
    val colorAccent: Int
    val colorMaterialDisabled: Int
    val colorPrimary: Int

    init {
        LearnApplication.applicationContext.apply {
            colorIcons = ContextCompat.getColor(this, R.color.colorIcons)
            colorAccent = ContextCompat.getColor(this, R.color.colorAccent)
            colorMaterialDisabled = ContextCompat.getColor(this, R.color.Button_Material_Disabled)
            colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary)
        }
    }
}
