/*
 * Replaces the synthetic view accessors for fragment_translation_word that the Gradle-only
 * kotlin-android-extensions plugin generated.
 * Each property looks its view up by id in the fragment's view on every access.
 */

package kotlinx.android.synthetic.main.fragment_translation_word

import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R

val Fragment.translateLabel: TextView get() = requireView().findViewById(R.id.translateLabel)

val Fragment.phraseLabel: TextView get() = requireView().findViewById(R.id.phraseLabel)

val Fragment.transcriptionLabel: TextView get() = requireView().findViewById(R.id.transcriptionLabel)

val Fragment.buttonTrue: MaterialButton get() = requireView().findViewById(R.id.buttonTrue)

val Fragment.buttonFalse: MaterialButton get() = requireView().findViewById(R.id.buttonFalse)

val Fragment.buttonUtterance: View get() = requireView().findViewById(R.id.buttonUtterance)
