/*
 * Opens a reading lesson screen. Callers build the launch intent with getBundleIntent, which
 * stores the lesson object as an extra. onCreate reads that extra back and shows it in a
 * ReadingFragment below a toolbar with an up arrow.
 */
package com.learn.english.daily.phrase.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.amplitude.api.Amplitude
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.ui.fragment.ReadingFragment
import com.learn.english.daily.phrase.ui.fragment.ReadingLessonObject

class ReadingActivity : AppCompatActivity() {

    companion object {
        private const val INTENT_ARG_READING = ":intent:arg:reading"

        /**
         * The lesson travels as a Serializable extra under INTENT_ARG_READING, the same key
         * onCreate casts back from, so both sides must keep using this one key.
         */
        fun getBundleIntent(activity: Context, data: ReadingLessonObject): Intent {
            val intent = Intent(activity, ReadingActivity::class.java)
            intent.putExtra(INTENT_ARG_READING, data)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reading)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val lessonObject = intent.getSerializableExtra(INTENT_ARG_READING) as ReadingLessonObject

        // The fragment is added only when none with this tag exists, so a recreated activity keeps
        // the fragment the system restored instead of stacking a second one.
        if (supportFragmentManager.findFragmentByTag("tag") == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentLayout, ReadingFragment.newInstance(lessonObject), "tag")
                .commit()
        }

        title = getString(R.string.activity_reading)
        Amplitude.getInstance().logEvent("Lesson: Text Started")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
