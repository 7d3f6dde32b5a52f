/*
 * Shows a closable screen titled with the daily-phrases string. It expects a phrase list passed as
 * an extra built by newInstance. A missing list shows an error toast and closes the screen, and
 * the toolbar's up button also closes it.
 */
package com.learn.english.daily.phrase.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.learn.english.daily.phrase.R

class PhrasePreviewActivity : AppCompatActivity() {
    companion object {
        private const val PARAM_PHRASES_LIST = ":param:phrases:list"
        private const val TAG_PREVIEW_FRAGMENT = ":preview:fragment:phrases"

        /**
         * The list is copied into an ArrayList because putStringArrayListExtra accepts only that
         * type.
         */
        fun newInstance(context: Context, phrases: List<String>): Intent {
            val intent = Intent(context, PhrasePreviewActivity::class.java)
            intent.putStringArrayListExtra(PARAM_PHRASES_LIST, ArrayList(phrases))
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrases_preview)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The close icon is mutated before tinting, so the white tint does not spread to other
        // users of the same drawable. The !! throws if the resource cannot be loaded.
        supportActionBar?.setHomeAsUpIndicator(
            ContextCompat.getDrawable(this, R.drawable.ic_close)?.mutate()!!
                .let {
                    DrawableCompat.setTint(it, Color.WHITE)
                    it
                }
        )

        title = getString(R.string.activity_daily_phrases)

        // Without the extra, the activity shows a toast, finishes and returns early, so nothing
        // after this runs.
        intent?.getStringArrayListExtra(PARAM_PHRASES_LIST)
            ?: kotlin.run {
                Toast.makeText(
                    this,
                    getString(R.string.toast_error),
                    Toast.LENGTH_SHORT
                ).show()
                finish()
                return
            }

        supportFragmentManager.findFragmentByTag(TAG_PREVIEW_FRAGMENT)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow, shown as a close icon, finishes this activity rather than navigating to a
        // parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
