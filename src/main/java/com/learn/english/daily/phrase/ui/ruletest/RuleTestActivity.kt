/*
 * Runs a quiz for one rule: each task uuid from the intent becomes a RuleExecutor in a shuffled
 * queue, and the entry at currentItem is shown as a question fragment. Answers come back through
 * didQuestionAnswer: a correct one marks the task done and advances the progress bar, a wrong one
 * appends a fresh copy of the task, and either way the next entry is shown. When a correct answer
 * leaves no undone entry, the rule is recorded as learnt and the activity finishes. Queue,
 * position and phase count survive recreation through the saved-state bundle.
 */
package com.learn.english.daily.phrase.ui.ruletest

import android.animation.ObjectAnimator
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.DecelerateInterpolator
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import com.amplitude.api.Amplitude
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.StatisticsManager
import com.learn.english.daily.phrase.core.UtteranceCompat
import com.learn.english.daily.phrase.core.advertisement.InterstitialController
import com.learn.english.daily.phrase.realm.AssetHelper
import com.learn.english.daily.phrase.realm.LearntManager
import com.learn.english.daily.phrase.ui.fragment.grammar.RuleCardsFragment
import com.learn.english.daily.phrase.ui.fragment.grammar.RuleQuestionFragmentDelegate
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity

/**
 * RuleTestActivity
 */
class RuleTestActivity : AppCompatActivity(), RuleQuestionFragmentDelegate, NotificationCenter.NotificationCenterDelegate {

    companion object {

        private const val INTENT_PARAM_TASK_UUIDS = ":intent:tasks:uuid_s"
        private const val INTENT_PARAM_RULE_UUID = ":intent:rule:uuid"
        private const val INTENT_PARAM_SAVED_POSITION = ":intent:saved:position"
        private const val INTENT_PARAM_SAVED_EXECUTOR = ":intent:saved:executor"
        private const val INTENT_PARAM_SAVED_PHRASE = ":intent:saved:phrase"

        /**
         * The bar runs from 0 to this value, so a fraction of phases becomes a whole number: 3 of
         * 4 tasks gives 7500.
         */
        private const val MAX_PROGRESS = 10000

        /**
         * Each uuid in taskUuids becomes one question task, in shuffled order.
         */
        fun getBundleIntent(activity: Context, taskUuids: Array<String>, ruleUuid: String): Intent {
            val intent = Intent(activity, RuleTestActivity::class.java)
            intent.putExtra(INTENT_PARAM_TASK_UUIDS, taskUuids)
            intent.putExtra(INTENT_PARAM_RULE_UUID, ruleUuid)
            return intent
        }
    }

    private lateinit var ruleUuid: String

    private val viewModel: RuleTestViewModel by viewModels { RuleTestViewModelFactory() }

    /**
     * Index into learnExecutor of the entry on screen; -1 before the first newItem raises it to 0.
     */
    private var currentItem: Int = 0
    private var interstitialController: InterstitialController? = null

    /**
     * Entries in display order; wrong answers append copies and nothing is removed, so its size
     * can exceed totalPhase.
     */
    private val learnExecutor = ArrayList<RuleExecutor>()

    private var totalPhase: Int = 0
    private var currentPhase: Int = 0

    var utteranceCompat: UtteranceCompat = UtteranceCompat(LearnApplication.applicationContext)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rule_test)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val taskUuids = intent?.getStringArrayExtra(INTENT_PARAM_TASK_UUIDS)

        // Without a task array there is nothing to quiz, so the activity closes before ruleUuid or
        // the queue is set.
        if (taskUuids == null) {
            finish()
            return
        }

        ruleUuid = intent?.getStringExtra(INTENT_PARAM_RULE_UUID) ?: ""
        val rule = AssetHelper.getRule(ruleUuid)
        if (rule != null) {
            title = rule.name
        }

        // A fresh start builds one undone entry per uuid and shuffles them; after recreation the
        // saved queue, with its re-queued copies and done flags, is restored in saved order.
        if (savedInstanceState == null) {
            taskUuids.forEach { uuid ->
                learnExecutor += RuleExecutor(uuid, RuleSample.QUESTION, false, 0)
            }
            learnExecutor.shuffle()
        } else {
            with(savedInstanceState.getSerializable(INTENT_PARAM_SAVED_EXECUTOR) as RuleExecutorSerializable) {
                learnExecutor.addAll(list)
            }
        }

        findViewById<ContentLoadingProgressBar>(R.id.progressBar).max = MAX_PROGRESS
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).progress = 0
        // A re-queued copy repeats its task's uuid, so a restored list counts each task once.
        totalPhase = learnExecutor.distinctBy { it.uuid }.size
        currentPhase = savedInstanceState?.getInt(INTENT_PARAM_SAVED_PHRASE, 0) ?: 0
        // With an empty task array totalPhase is 0, 0f/0 is NaN, and NaN.toInt() sends the bar to
        // 0.
        setProgressAnimated(currentPhase.toFloat() / totalPhase)

        currentItem = savedInstanceState?.getInt(INTENT_PARAM_SAVED_POSITION, -1) ?: -1
        // After recreation the fragment manager restores the fragment that was on screen, so only
        // a fresh start shows the first item here.
        if (savedInstanceState == null) newItem()

        if (!viewModel.isSubscribed) {
            loadInterstitial()
        }
        StatisticsManager.submitRuleStart()

        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didSuccessSubscription)

        Amplitude.getInstance().logEvent("Lesson: Rules Study Started")
    }

    private fun newItem() {
        // Past the queue's end the method returns and nothing new is shown.
        currentItem++
        if (currentItem >= learnExecutor.size) return

        // Positions 0, 9, 18 and so on show the pending interstitial, if any, then load a new one;
        // on the first call from onCreate no controller exists yet, so nothing is shown at 0.
        if (currentItem % 9 == 0) {
            interstitialController?.present()
            loadInterstitial()
        }

        val fragment = makeFragment(currentItem)
        val transaction = supportFragmentManager.beginTransaction()
        // The first fragment appears without the slide animation.
        if (currentItem > 0) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
        }
        transaction.replace(R.id.fragmentContainer, fragment, "learn_fragment").commit()
    }

    private fun makeFragment(position: Int): Fragment {
        val executor = learnExecutor[position]
        return when (executor.task) {
            RuleSample.QUESTION -> {
                RuleCardsFragment.newQuestion(learnExecutor[position].uuid)
            }
        }
    }

    /**
     * OK shows the loaded interstitial, if any, before finishing; Cancel leaves the quiz as it is.
     */
    private fun askForExit() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(R.string.alert_quit)
        alertDialog.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
        alertDialog.setPositiveButton(android.R.string.ok) { _, _ ->
                interstitialController?.present()
                finish()
            }
        alertDialog.show()
    }

    private fun loadInterstitial() {
        interstitialController =
            InterstitialController(this, viewModel)
    }

    override fun onBackPressed() {
        askForExit()
    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.didSuccessSubscription -> {
                invalidateOptionsMenu()
                // With the controller null every later present call is skipped, and
                // invalidateOptionsMenu makes onPrepareOptionsMenu remove the unlock item.
                interstitialController = null
            }
        }
    }

    /**
     * Both branches act on every entry with this uuid and task, copies included. Example: a wrong
     * answer on task a gives a done entry with count 1 and an undone copy with count 1; a correct
     * answer on the copy marks both done, raises both counts to 2 and adds one phase.
     */
    private fun didChangeUuidTaskStatus(remembered: Boolean, uuid: String, currentTask: RuleSample) {
        if (remembered) {
            learnExecutor
                .filter { it.uuid == uuid && it.task == currentTask }
                .forEach {
                    it.done = true;
                    it.count += 1;
                }
            // Phase advances only on correct answers, so the bar shows tasks answered right out of
            // totalPhase.
            currentPhase += 1
            setProgressAnimated(currentPhase.toFloat() / totalPhase)
            // Completion is checked only here because a wrong answer always appends an undone
            // entry, so the quiz cannot end on one.
            if (isCompleted()) {
                Amplitude.getInstance().logEvent("Lesson: Rules Study Completed")
                LearntManager.setLearntRule(ruleUuid)
                StatisticsManager.submitRuleEnd()
                finalizeActivity()
                return
            }
        } else {
            // a wrong answer queues the task once more
            val count: Int = learnExecutor
                .filter { it.uuid == uuid && it.task == currentTask }
                .map {
                    it.done = true
                    it.count += 1
                    it.count
                }.lastOrNull() ?: 0

            learnExecutor += RuleExecutor(uuid, currentTask, false, count)
        }
        newItem()
    }

    private fun finalizeActivity() {
        interstitialController?.present()
        ActivityCompat.finishAfterTransition(this)
    }

    private fun isCompleted(): Boolean = learnExecutor.find { !it.done } == null

    override fun didQuestionAnswer(uuid: String, isTrue: Boolean) {
        didChangeUuidTaskStatus(isTrue, uuid, RuleSample.QUESTION)
    }

    private fun setProgressAnimated(fraction: Float) {
        // Animates from the bar's current value to fraction times MAX_PROGRESS over 200 ms; 0.5
        // ends at 5000.
        val animator = ObjectAnimator.ofInt(findViewById<ContentLoadingProgressBar>(R.id.progressBar),
            "progress", findViewById<ContentLoadingProgressBar>(R.id.progressBar).progress, (fraction*MAX_PROGRESS).toInt())
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 200
        animator.start()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                askForExit()
            }
            R.id.menu_unlock -> {
                // open subscription activity
                val intent = Intent(this, SubscriptionActivity::class.java)
                // Scene transitions need API 21; the system bar backgrounds found are passed as
                // shared elements under the window's standard transition names.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val statusBar = findViewById<View>(android.R.id.statusBarBackground)
                    val navigationBar = findViewById<View>(android.R.id.navigationBarBackground)

                    val pairs = ArrayList<android.util.Pair<View, String>>()
                    if (statusBar != null) pairs.add(android.util.Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
                    if (navigationBar != null) pairs.add(android.util.Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))

                    @Suppress("UNCHECKED_CAST")
                    val transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, *pairs.toTypedArray())
                    startActivity(intent, transitionActivityOptions.toBundle())
                } else {
                    startActivity(intent)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        utteranceCompat.pause()
    }

    override fun onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didSuccessSubscription)
        utteranceCompat.shutdown()
        super.onDestroy()
    }

    /**
     * Writes the position, a copy of the queue and the phase count that onCreate reads back on
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(INTENT_PARAM_SAVED_POSITION, currentItem)
        outState.putSerializable(INTENT_PARAM_SAVED_EXECUTOR, RuleExecutorSerializable(learnExecutor.toMutableList()))
        outState.putInt(INTENT_PARAM_SAVED_PHRASE, currentPhase)
        super.onSaveInstanceState(outState)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Checking for the item first keeps repeated calls from inflating it twice for
        // non-subscribers; after a subscription it is removed.
        if (!viewModel.isSubscribed && menu?.findItem(R.id.menu_unlock) == null) {
            menuInflater.inflate(R.menu.menu_unlock, menu)
        } else if (viewModel.isSubscribed) {
            if (menu?.findItem(R.id.menu_unlock) != null) {
                menu.removeItem(R.id.menu_unlock)
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }
}
