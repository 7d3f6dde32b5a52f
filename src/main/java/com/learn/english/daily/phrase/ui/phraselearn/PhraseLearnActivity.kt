/*
 * Runs one phrase-study session. It builds a queue of exercise entries for the given phrases,
 * shows them one fragment at a time, and moves through the queue as the exercise fragments report
 * answers through the delegate callbacks. onCreate either builds the queue from the course and the
 * learnt-phrase records or restores it from saved state, then newItem advances currentItem and
 * swaps in the fragment that makeFragment picks for that entry. Correct answers mark entries done,
 * record progress through LearntManager and move the progress bar, while wrong answers append a
 * retry entry to the end of the queue. The session finishes once every entry is done, and
 * interstitials are loaded through the view model and shown every ninth entry and on exit.
 */
package com.learn.english.daily.phrase.ui.phraselearn

import android.animation.ObjectAnimator
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.DecelerateInterpolator
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.amplitude.api.Amplitude
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.StatisticsManager
import com.learn.english.daily.phrase.core.UtteranceCompat
import com.learn.english.daily.phrase.core.advertisement.InterstitialController
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.LearntManager
import com.learn.english.daily.phrase.realm.LearntPhraseRealm
import com.learn.english.daily.phrase.realm.PhraseCourseRealm
import com.learn.english.daily.phrase.ui.fragment.lexical.AuditionWordFragment
import com.learn.english.daily.phrase.ui.fragment.lexical.AuditionWordFragmentDelegate
import com.learn.english.daily.phrase.ui.fragment.lexical.BuildTheWordFragment
import com.learn.english.daily.phrase.ui.fragment.lexical.BuildTheWordFragmentDelegate
import com.learn.english.daily.phrase.ui.fragment.lexical.CorrelationWordFragment
import com.learn.english.daily.phrase.ui.fragment.lexical.CorrelationWordFragmentDelegate
import com.learn.english.daily.phrase.ui.fragment.lexical.PhraseMemorizeFragmentDelegate
import com.learn.english.daily.phrase.ui.fragment.lexical.PhraseQuestionFragmentDelegate
import com.learn.english.daily.phrase.ui.fragment.lexical.TranslationWordFragment
import com.learn.english.daily.phrase.ui.fragment.lexical.TranslationWordFragmentDelegate
import com.learn.english.daily.phrase.ui.fragment.lexical.WordCardsFragment
import com.learn.english.daily.phrase.ui.fragment.lexical.WordTranslationFragment
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_phrase_learn.*
import java.util.Random

class PhraseLearnActivity : AppCompatActivity(),
        PhraseMemorizeFragmentDelegate,
        PhraseQuestionFragmentDelegate,
        NotificationCenter.NotificationCenterDelegate,
        BuildTheWordFragmentDelegate,
        TranslationWordFragmentDelegate,
        AuditionWordFragmentDelegate,
        CorrelationWordFragmentDelegate {

    /**
     * Denominator of the progress fraction, set once in onCreate from the queue.
     */
    private var totalPhase: Int = 0
    /**
     * Count of correct answers so far, saved and restored with instance state so the bar resumes
     * where it was.
     */
    private var currentPhase: Int = 0
    /**
     * Stays null until canShowAdvertisement emits true. It is set back to null after a successful
     * subscription, so the safe-call present() calls do nothing from then on.
     */
    private var interstitialController: InterstitialController? = null

    /**
     * Ordered queue of exercises, indexed by currentItem. Entries are only appended (retries) and
     * never removed, so indexes already shown stay valid.
     */
    private val learnExecutor = mutableListOf<MemorizeExecutor>()

    var utteranceCompat: UtteranceCompat = UtteranceCompat(LearnApplication.applicationContext)

    private val disposable = CompositeDisposable()

    /**
     * Starts at -1 so that the first newItem call moves it to index 0.
     */
    private var currentItem = -1

    companion object {
        private const val INTENT_PARAM_COURSE_UUID = ":intent:topic:uuid"
        private const val INTENT_PARAM_PHRASES_UUIDS = ":intent:topics:uuid_s"

        private const val INTENT_PARAM_SAVED_POSITION = ":intent:saved:position"
        private const val INTENT_PARAM_SAVED_EXECUTOR = ":intent:saved:executor"
        private const val INTENT_PARAM_SAVED_PHRASE = ":intent:saved:phrase"

        /**
         * Scale of the progress bar; fractions in [0, 1] are multiplied by it.
         */
        private const val MAX_PROGRESS = 10000

        /**
         * Builds the intent that onCreate reads; if either extra is missing there, the activity
         * finishes at once.
         */
        fun getBundleIntent(activity: Context, courseUuid: String, phraseUuids: Array<String>): Intent {
            val callIntent = Intent(activity, PhraseLearnActivity::class.java)
            callIntent.putExtra(INTENT_PARAM_PHRASES_UUIDS, phraseUuids)
            callIntent.putExtra(INTENT_PARAM_COURSE_UUID, courseUuid)

            return callIntent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrase_learn)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar.max = MAX_PROGRESS
        progressBar.progress = 0

        // Both extras are checked before any database work, so a bad intent closes the screen
        // without opening a realm.
        val phraseUuids = intent?.getStringArrayExtra(INTENT_PARAM_PHRASES_UUIDS)
        if (phraseUuids == null) {
            finish()
            return
        }
        val courseUuid = intent?.getStringExtra(INTENT_PARAM_COURSE_UUID)
        if (courseUuid == null) {
            finish()
            return
        }

        // The title is read from a detached copy while the asset realm is still open; a missing
        // course leaves an empty title, and the realm is closed before finishing.
        val asset = InstanceHelper.getAssetInstance()
        val currentCourse = asset.where(PhraseCourseRealm::class.java).equalTo("uuid", courseUuid).findFirst()
        title = if (currentCourse != null) asset.copyFromRealm(currentCourse).course else ""
        if (currentCourse == null) {
            asset.close()
            finish()
            return
        }

        // A detached copy keeps the course tasks readable after the asset realm is closed on the
        // next line.
        val copiedCourse: PhraseCourseRealm = asset.copyFromRealm(currentCourse)
        asset.close()

        // The queue is built only on a fresh start; after recreation it comes from the saved
        // bundle instead.
        if (savedInstanceState == null) {
            val random = Random(System.currentTimeMillis())
            val learnt = InstanceHelper.getLearntInstance()
            // Chains uuid == a OR uuid == b and so on, skipping or() after the last element so the
            // query does not end on an open or.
            val learntPhrases = learnt.where(LearntPhraseRealm::class.java).apply {
                phraseUuids.forEachIndexed { index, element ->
                    this.equalTo("uuid", element)
                    if (index + 1 < phraseUuids.size) {
                        this.or()
                    }
                }
            }.findAll()

            // Only records not yet learnt are kept. A phrase whose record is already learnt is
            // absent from filtered, so the loops below treat it like a phrase with no record and
            // queue every exercise for it.
            val filtered: MutableList<LearntPhraseRealm> = learntPhrases?.run {
                learnt.copyFromRealm(this).filter { !it.isLearnt }.toMutableList()
            } ?: arrayListOf()
            learnt.close()

            //add all audition
            phraseUuids.forEach { uuid: String ->
                val phrase = filtered.firstOrNull { it.uuid == uuid }
                // An exercise is queued unless an unlearnt record already marks that exercise
                // done; the same rule repeats for each task type below.
                if (phrase == null || !phrase.isAuditionDone) {
                    learnExecutor.add(MemorizeExecutor(uuid, MemorizeSample.AUDITION, false, 0))
                }
            }
            //add all build
            phraseUuids.forEach { uuid: String ->
                val phrase = filtered.firstOrNull { it.uuid == uuid }
                if (phrase == null || !phrase.isBuildWordDone) {
                    learnExecutor.add(MemorizeExecutor(uuid, MemorizeSample.BUILDER, false, 0))
                }
            }

            // add all translation
            phraseUuids.forEach { uuid: String ->
                val phrase = filtered.firstOrNull { it.uuid == uuid }
                if (phrase == null || !phrase.isTranslationWordDone) {
                    // nextInt(100) gives 0 to 99, so 49 of 100 draws (51 to 99) use this phrase's
                    // own text and the rest use the text of a randomly picked other task. With a
                    // one-task course the filtered list is empty and nextInt(0) throws
                    // IllegalArgumentException.
                    val data: String? = if (random.nextInt(100) > 50) {
                        // Each phrase uuid must match a task of the course, or first throws
                        // NoSuchElementException.
                        copiedCourse.tasks.first { it.uuid == uuid }.phrase
                    } else {
                        copiedCourse.tasks.filter { it.uuid != uuid }[Random(System.currentTimeMillis())
                                .nextInt(copiedCourse.tasks.filter { it.uuid != uuid }.size)]
                                ?.phrase ?: ""
                    }
                    // anyData carries the chosen text to makeFragment, which casts it back to
                    // String.
                    learnExecutor.add(MemorizeExecutor(uuid, MemorizeSample.TRANSLATION_TO_WORD, false, 0).apply {
                        anyData = data
                    })
                }
            }

            //add all word translation
            phraseUuids.forEach { uuid: String ->
                val phrase = filtered.firstOrNull { it.uuid == uuid }
                if (phrase == null || !phrase.isWordTranslationDone) {
                    // Same 49-in-100 choice as above, but with the translation text instead of the
                    // phrase.
                    val data: String? = if (random.nextInt(100) > 50) {
                        copiedCourse.tasks.first { it.uuid == uuid }.translation
                    } else {
                        copiedCourse.tasks.filter { it.uuid != uuid }[Random(System.currentTimeMillis())
                                .nextInt(copiedCourse.tasks.filter { it.uuid != uuid }.size)]
                                ?.translation ?: ""
                    }
                    learnExecutor.add(MemorizeExecutor(uuid, MemorizeSample.WORD_TO_TRANSLATION, false, 0).apply {
                        anyData = data
                    })
                }
            }

            //add all word cards
            phraseUuids.forEach { uuid: String ->
                val phrase = filtered.firstOrNull { it.uuid == uuid }
                // Word cards need no extra data, so anyData is left unset.
                if (phrase == null || !phrase.isWordCardsDone) {
                    learnExecutor.add(MemorizeExecutor(uuid, MemorizeSample.WORD_CARDS, false, 0))
                }
            }

            // The shuffle mixes all per-phrase exercises; the correlation entry is appended
            // afterwards, so it is always last in a freshly built queue.
            learnExecutor.shuffle(Random(System.currentTimeMillis()))

            // The uuid here is a fixed key, not a phrase uuid; this entry is found by its task
            // type instead.
            learnExecutor.add(MemorizeExecutor("correlation", MemorizeSample.CORRELATION, false, 0).apply {
                // Correlation gets the phrases that have no unlearnt record marked audition-done.
                anyData = phraseUuids.filter { phraseUuid: String ->
                    !filtered.any { it.uuid == phraseUuid && it.isAuditionDone }
                }.toMutableList()
            })
        } else {
            // The restored list keeps done flags, counts and any retry entries exactly as they
            // were saved.
            learnExecutor.addAll((savedInstanceState.getSerializable(INTENT_PARAM_SAVED_EXECUTOR) as MemorizedSerializable).list)
        }

        // totalPhase is fixed at the initial queue size, and retries do not raise it. currentPhase
        // grows only on correct answers, so each original task adds exactly one step to the bar.
        // For example, 11 tasks with 5 answered correctly gives 5/11, or 4545 of 10000. A retry
        // repeats the uuid and task of its entry, so a restored queue counts each pair once.
        totalPhase = learnExecutor.distinctBy { it.uuid to it.task }.size
        // On a fresh start totalPhase is at least 1, because the correlation entry is always
        // queued, so the division below yields 0.
        currentPhase = savedInstanceState?.getInt(INTENT_PARAM_SAVED_PHRASE, 0) ?: 0
        setProgressAnimated((currentPhase).toFloat() / totalPhase.toFloat())
        // After recreation the fragment manager restores the fragment that was shown, so newItem
        // runs only on a fresh start.
        currentItem = savedInstanceState?.getInt(INTENT_PARAM_SAVED_POSITION, -1) ?: -1
        if (savedInstanceState == null) {
            newItem()
        }

        // Observers added here are removed in onDestroy.
        loadInterstitial()
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didPayrollClientConfigure)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didMoPubConfigure)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didSuccessSubscription)

        StatisticsManager.submitPhrasesStart()

        Amplitude.getInstance().logEvent("Lesson: Phrase Study Started")
    }

    /**
     * Chooses the fragment for an entry by task type. The casts rely on anyData set when the queue
     * was built: a String for the two translation tasks and a list of uuids for correlation. Retry
     * entries copy anyData, so they cast the same way.
     */
    private fun makeFragment(position: Int): Fragment {
        return when (learnExecutor[position].task) {
            MemorizeSample.WORD_TO_TRANSLATION -> WordTranslationFragment.newMemorize(learnExecutor[position].uuid,
                    learnExecutor[position].anyData as String)
            MemorizeSample.WORD_CARDS -> WordCardsFragment.newQuestion(learnExecutor[position].uuid)
            MemorizeSample.BUILDER -> BuildTheWordFragment.newBuilder(learnExecutor[position].uuid)
            MemorizeSample.TRANSLATION_TO_WORD -> TranslationWordFragment.newTranslation(learnExecutor[position].uuid,
                    learnExecutor[position].anyData as String)
            MemorizeSample.AUDITION -> AuditionWordFragment.newBuilder(learnExecutor[position].uuid)
            MemorizeSample.CORRELATION -> CorrelationWordFragment.newCorrelation(learnExecutor[position].anyData as List<String>)
        }
    }

    /**
     * Moves to the next entry. Past the end of the queue it returns without changing the screen,
     * leaving the last fragment shown.
     */
    private fun newItem() {
        currentItem++

        if (currentItem >= learnExecutor.size) {
            return
        }

        // Fires at indexes 0, 9, 18 and so on: it shows any loaded interstitial, then starts
        // loading the next one. On the first call from onCreate the controller is still null,
        // because loadInterstitial has not run yet.
        if (currentItem % 9 == 0) {
            interstitialController?.present()
            loadInterstitial()
        }

        val fragment = makeFragment(currentItem)
        val transaction = supportFragmentManager.beginTransaction()
        // The first fragment appears without the slide animation; later ones slide in.
        if (currentItem > 0) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
        }
        transaction.replace(R.id.fragmentContainer, fragment, "learn_fragment").commit()
    }

    /**
     * Each exercise callback maps to its task type and goes through didChangeUuidTaskStatus.
     */
    override fun didChangeAudition(uuid: String, isBuilt: Boolean) {
        didChangeUuidTaskStatus(isBuilt, uuid, MemorizeSample.AUDITION)
    }

    override fun didChangeTranslation(uuid: String, isTranslated: Boolean) {
        didChangeUuidTaskStatus(isTranslated, uuid, MemorizeSample.TRANSLATION_TO_WORD)
    }

    override fun didChangeBuild(uuid: String, isBuilt: Boolean) {
        didChangeUuidTaskStatus(isBuilt, uuid, MemorizeSample.BUILDER)
    }

    /**
     * Every correlation entry is marked done whether or not the answer is correct, so a failed
     * correlation is never queued again. Only a correct answer records the listed uuids as learnt
     * and moves the progress bar.
     */
    override fun didCorrelate(list: List<String>, isCorrelated: Boolean) {
        if (isCorrelated) {
            learnExecutor.filter { it.task == MemorizeSample.CORRELATION }.forEach {
                it.done = true
                it.count++
            }

            list.forEach {
                LearntManager.convertPendingToLearnt(it, MemorizeSample.CORRELATION.memorizeValue, true)
            }

            currentPhase++
            setProgressAnimated((currentPhase).toFloat() / totalPhase.toFloat())
            // Unlike the other tasks, completing through correlation also logs the completion
            // event.
            if (isCompleted()) {
                Amplitude.getInstance().logEvent("Lesson: Phrase Study Completed")

                interstitialController?.present()

                StatisticsManager.submitPhrasesEnd()
                finish()
                return
            }
        } else {
            learnExecutor.filter { it.task == MemorizeSample.CORRELATION }.forEach {
                it.done = true
                it.count++
            }
            // A failed correlation that was the last undone entry still ends the session.
            if (isCompleted()) {
                interstitialController?.present()

                StatisticsManager.submitPhrasesEnd()
                finish()
                return
            }
        }

        // Reached when the session is not complete; shows the next entry.
        newItem()
    }

    /**
     * Either configuration notice triggers another ad load attempt. A subscription rebuilds the
     * menu so the unlock item goes away, and drops the controller so no more interstitials appear.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any) {
        if (id == NotificationCenter.didMoPubConfigure) {
            loadInterstitial()
        } else if (id == NotificationCenter.didPayrollClientConfigure) {
            loadInterstitial()
        } else if (id == NotificationCenter.didSuccessSubscription) {
            invalidateOptionsMenu()
            interstitialController = null
        }
    }

    /**
     * Adds the unlock item only when the user is not subscribed and the item is missing, and
     * removes it once subscribed, so repeated calls never duplicate it.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (!viewModel.isSubscribed && menu?.findItem(R.id.menu_unlock) == null) {
            menuInflater.inflate(R.menu.menu_unlock, menu)
        } else if (viewModel.isSubscribed) {
            if (menu?.findItem(R.id.menu_unlock) != null) {
                menu.removeItem(R.id.menu_unlock)
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Each call adds one more subscription to disposable, and each true emission replaces any
     * previous controller. Errors are swallowed, leaving the controller as it was.
     */
    private fun loadInterstitial() {
        disposable += viewModel.canShowAdvertisement()
                .subscribe({
                    if (it) {
                        interstitialController = InterstitialController(this, viewModel)
                    }
                }, {

                })
    }

    override fun didChangeMemorize(uuid: String, remembered: Boolean) {
        didChangeUuidTaskStatus(remembered, uuid, MemorizeSample.WORD_TO_TRANSLATION)
    }

    /**
     * Speech is paused when the screen is no longer visible and shut down only in onDestroy.
     */
    override fun onStop() {
        super.onStop()
        utteranceCompat.pause()
    }

    /**
     * Unregisters the three observers added in onCreate and clears pending ad subscriptions before
     * the activity is released.
     */
    override fun onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didPayrollClientConfigure)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didMoPubConfigure)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didSuccessSubscription)
        utteranceCompat.shutdown()
        disposable.clear()
        super.onDestroy()
    }

    /**
     * On a correct answer, every entry for this uuid and task is marked done, including earlier
     * failed copies; the pending record is converted and the bar advances. On a wrong answer,
     * every entry for the pair is marked done and a fresh undone copy is appended with the new
     * count and the same anyData. For example, a first failure turns count 0 into 1 and queues a
     * retry with count 1. Failing that retry raises both entries to 2 and queues a third entry
     * with count 2.
     */
    private fun didChangeUuidTaskStatus(isCorrect: Boolean, uuid: String, currentTask: MemorizeSample) {
        if (isCorrect) {
            learnExecutor.filter { it.uuid == uuid && it.task == currentTask }.forEach {
                it.done = true
                it.count++
            }

            if (canSetFulfilled(uuid, currentTask))
                LearntManager.convertPendingToLearnt(uuid, currentTask.memorizeValue, true)

            currentPhase++
            setProgressAnimated((currentPhase).toFloat() / totalPhase.toFloat())
            if (isCompleted()) {
                interstitialController?.present()

                StatisticsManager.submitPhrasesEnd()
                finish()
                return
            }
        } else {
            var count = 0
            // first throws NoSuchElementException if no entry has this uuid and task.
            val mem = learnExecutor.first { it.uuid == uuid && it.task == currentTask }
                learnExecutor.filter { it.uuid == uuid && it.task == currentTask }.forEach {
                    it.done = true
                    it.count++
                    count = it.count
                }
                learnExecutor.add(MemorizeExecutor(uuid, currentTask, false, count).apply {
                    anyData = mem.anyData
                })
        }

        // Runs after a wrong answer, or after a correct one that does not finish the session.
        newItem()
    }

    /**
     * Asks for confirmation before leaving. On OK, any loaded interstitial is shown before
     * finishing; cancel only dismisses the dialog.
     */
    private fun askForExit() {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.alert_quit)
            setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton(android.R.string.ok) { _, _ ->
                //show interstitial
                interstitialController?.present()
                finish()
            }
        }.show()
    }

    /**
     * Back and the toolbar home button both go through the same confirmation.
     */
    override fun onBackPressed() {
        askForExit()
    }

    override fun didAnswerQuestion(uuid: String, remembered: Boolean) {
        didChangeUuidTaskStatus(remembered, uuid, MemorizeSample.WORD_CARDS)
    }

    /**
     * Because retries are appended undone, the session cannot finish while a retry is still
     * pending.
     */
    private fun isCompleted(): Boolean {
        return learnExecutor.all { it.done }
    }

    /**
     * True only when every entry for this uuid and task is done, including retry copies.
     */
    private fun canSetFulfilled(uuid: String, task: MemorizeSample): Boolean {
        return learnExecutor.filter { it.uuid == uuid && task == it.task }.all { it.done }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> askForExit()
            R.id.menu_unlock -> {
                val intent = Intent(this, SubscriptionActivity::class.java)
                // On Lollipop and later, the system bar backgrounds are shared in a scene
                // transition; each pair is added only if its view exists.
                if (SDK_INT >= LOLLIPOP) {
                    val statusBar = findViewById<View>(android.R.id.statusBarBackground)
                    val navigationBar = findViewById<View>(android.R.id.navigationBarBackground)

                    val pairs = mutableListOf<Pair<View, String>>()
                    if (statusBar != null) {
                        pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
                    }
                    if (navigationBar != null) {
                        pairs.add(Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
                    }

                    val options =
                            ActivityOptions.makeSceneTransitionAnimation(this, *pairs.toTypedArray())
                    startActivity(intent,
                            options.toBundle())
                } else {
                    startActivity(intent)
                }
            }
        }

        // Every item, including the handled ones, falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Animates from the current progress to value times MAX_PROGRESS over 200 ms; for example, 0.5
     * animates to 5000.
     */
    private fun setProgressAnimated(value: Float) {
        val anim = ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, (MAX_PROGRESS * value).toInt())
        anim.interpolator = DecelerateInterpolator()
        anim.duration = 200
        anim.start()
    }

    /**
     * Saves the three values onCreate reads back on recreation; the queue is wrapped in
     * MemorizedSerializable so it fits in the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(INTENT_PARAM_SAVED_POSITION, currentItem)
        outState.putSerializable(INTENT_PARAM_SAVED_EXECUTOR, MemorizedSerializable(learnExecutor))
        outState.putInt(INTENT_PARAM_SAVED_PHRASE, currentPhase)
        super.onSaveInstanceState(outState)
    }

    /**
     * Created lazily through the factory and shared by loadInterstitial, the menu checks and the
     * interstitial controller.
     */
    private val viewModel: PhraseLearnViewModel by viewModels { PhraseLearnViewModelFactory() }
}
