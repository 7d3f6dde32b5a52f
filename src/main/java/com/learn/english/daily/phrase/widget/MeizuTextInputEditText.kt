package com.learn.english.daily.phrase.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/**
 * The edit text of fragment_audition_word; it adds nothing to TextInputEditText.
 */
class MeizuTextInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputEditText(context, attrs)
