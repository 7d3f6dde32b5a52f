/*
 * Runs the placement test flow, starting on SelectLevelFragment. The hosted fragment reports back
 * through TestingActivityLevelProtocol in one of two ways. Picking a level directly saves it and
 * opens the main screen. A test outcome goes through sendNewLevel, which either swaps in the next
 * LevelTestFragment while an overlay briefly announces that level, or hands the final level to
 * ResultTestActivity. Every fragment uses the same tag, so a recreated activity does not add a
 * duplicate.
 */
package com.learn.english.daily.phrase.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.amplitude.api.Amplitude
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.Profile
import com.learn.english.daily.phrase.ui.fragment.leveltest.LevelTestFragment
import com.learn.english.daily.phrase.ui.fragment.leveltest.SelectLevelFragment
import com.learn.english.daily.phrase.ui.main.MainActivity
import com.learn.english.daily.phrase.util.runDelayedOnUiThread

class TestingActivity : AppCompatActivity(), TestingActivityLevelProtocol {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_testing)

        if (supportFragmentManager.findFragmentByTag("tag") == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, SelectLevelFragment(), "tag")
                .commit()
        }

        // The level overlay starts hidden and is shown only by showNewLevel.
        findViewById<FrameLayout>(R.id.wingsLayout).visibility = View.GONE

        Amplitude.getInstance().logEvent("Intro: Start Intro")
    }

    /**
     * The overlay fades in over 215 ms. After the 1200 delay it fades out, and after a further
     * 215, matching that fade, it is set GONE so it stops covering the test. The empty click
     * listener keeps taps from reaching the views beneath it meanwhile.
     */
    private fun showNewLevel(level: Int) {
        findViewById<FrameLayout>(R.id.wingsLayout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.wingsLayout).alpha = 0f
        // Swallow taps while the overlay is shown
        findViewById<FrameLayout>(R.id.wingsLayout).setOnClickListener {  }

        findViewById<FrameLayout>(R.id.wingsLayout).animate()
            .alpha(1.0f)
            .setDuration(215)
            .setInterpolator(DecelerateInterpolator())
            .start()

        val testLevel = TestLevel.values()[level]
        // The level is shown one-based, so a level field of 0 displays "1".
        findViewById<TextView>(R.id.levelLabel).text = (testLevel.level + 1).toString()
        findViewById<TextView>(R.id.detailsLevelLabel).text = getString(testLevel.levelName)

        runDelayedOnUiThread ({
            findViewById<FrameLayout>(R.id.wingsLayout).animate()
                .alpha(0f)
                .setDuration(215)
                .setInterpolator(DecelerateInterpolator())
                .start()

            runDelayedOnUiThread ({
                findViewById<FrameLayout>(R.id.wingsLayout)?.let {
                    it.visibility = View.GONE
                }
            }, 215)
        }, 1200)
    }

    override fun didSelectLevel(level: Int) {
        val profile = Profile.current

        // This matches by each TestLevel's level field, whereas sendNewLevel indexes values() by
        // position.
        TestLevel.values().first {
            it.level == level
        }.let {
            profile.testLevel = it
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

    }

    override fun sendNewLevel(level: Int, success: LevelStarterProtocol) {
        val launchResultProtocol: (Int) -> Unit = {
            val intent = Intent(this, ResultTestActivity::class.java)
            intent.putExtra(ResultTestActivity.PARAM_LEVEL, TestLevel.values()[it])
            startActivity(intent)
            finish()
        }

        val launchNewLevelProtocol: (Int) -> Unit = {
            showNewLevel(it)
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                .replace(R.id.frameLayout, LevelTestFragment.newInstance(TestLevel.values()[it]), "tag")
                .commit()
        }

        // LAUNCH always opens the given level. SUCCESSFUL opens it too unless it runs past the
        // last level; then the result is the last level passed. For example, with four levels, a
        // success reporting 4 shows index 3. FAILED shows the reported level itself as the result.
        when(success) {
            LevelStarterProtocol.LAUNCH -> {
                launchNewLevelProtocol(level)
            }
            LevelStarterProtocol.SUCCESSFUL -> {
                if (level >= TestLevel.values().size) {
                    launchResultProtocol(level -1)
                } else {
                    launchNewLevelProtocol(level)
                }
            }
            LevelStarterProtocol.FAILED -> {
                launchResultProtocol(level)
            }
        }
    }
}
