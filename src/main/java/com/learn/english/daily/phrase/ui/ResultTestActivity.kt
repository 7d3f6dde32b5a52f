/*
 * Shows the outcome of the placement test. It reads the TestLevel passed under PARAM_LEVEL,
 * displays its name and suggestion text, and saves it as the profile's test level. A button then
 * opens the main screen and closes this one.
 */
package com.learn.english.daily.phrase.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.Profile
import com.learn.english.daily.phrase.ui.main.MainActivity

class ResultTestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_result_test)

        val level = intent.getSerializableExtra(PARAM_LEVEL) as TestLevel
        findViewById<TextView>(R.id.resultLevelLabel).text = getString(level.levelName)
        findViewById<TextView>(R.id.suggestLabel).text = getString(level.knowsLabel)

        // The level is saved as soon as the screen opens, whether or not the user taps the button.
        Profile.current.testLevel = level

        findViewById<MaterialButton>(R.id.buttonStartLearning).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    companion object {
        const val PARAM_LEVEL = ":param:level"
    }
}
