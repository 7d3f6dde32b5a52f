/*
 * Replaces the synthetic view accessors for fragment_build_the_word that the Gradle-only
 * kotlin-android-extensions plugin generated.
 * Each property looks its view up by id in the fragment's view on every access.
 */

package kotlinx.android.synthetic.main.fragment_build_the_word

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.learn.english.daily.phrase.R

val Fragment.phraseLabel: TextView get() = requireView().findViewById(R.id.phraseLabel)

val Fragment.translateLabel: TextView get() = requireView().findViewById(R.id.translateLabel)

val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)

val Fragment.rootView: ViewGroup get() = requireView().findViewById(R.id.rootView)

val Fragment.buttonHint: View get() = requireView().findViewById(R.id.buttonHint)

val Fragment.buttonUtterance: View get() = requireView().findViewById(R.id.buttonUtterance)
