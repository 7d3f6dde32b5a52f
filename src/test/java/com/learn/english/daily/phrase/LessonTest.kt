/*
 * Robolectric tests that drive PhraseLearnActivity through its exercise fragments by tapping their
 * views, and check what the lesson writes to the learnt store. setUp copies course-goodbye out of
 * the asset Realm; answerRight matches the shown fragment's labels against that course's tasks,
 * taps the right answer, and then tapContinue dismisses the answer sheet. cells spends a little
 * looper time so the RecyclerView has laid out its rows before view holders are read. The tall
 * screen qualifier keeps every row laid out, because findViewHolderForAdapterPosition finds only
 * rows that exist.
 */
package com.learn.english.daily.phrase

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.learn.english.daily.phrase.core.StringUtilise
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.LearntManager
import com.learn.english.daily.phrase.realm.LearntPhraseRealm
import com.learn.english.daily.phrase.realm.PhraseCourseRealm
import com.learn.english.daily.phrase.realm.PhraseRealm
import com.learn.english.daily.phrase.ui.cell.BuildWordCell
import com.learn.english.daily.phrase.ui.cell.CorrelationWordCell
import com.learn.english.daily.phrase.ui.fragment.lexical.AuditionWordFragment
import com.learn.english.daily.phrase.ui.fragment.lexical.BuildTheWordFragment
import com.learn.english.daily.phrase.ui.fragment.lexical.CorrelationWordFragment
import com.learn.english.daily.phrase.ui.fragment.lexical.TranslationWordFragment
import com.learn.english.daily.phrase.ui.fragment.lexical.WordCardsFragment
import com.learn.english.daily.phrase.ui.fragment.lexical.WordTranslationFragment
import com.learn.english.daily.phrase.ui.phraselearn.MemorizeSample
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnActivity
import com.learn.english.daily.phrase.ui.sheet.CorrectAnswerSimplyDelegate
import com.learn.english.daily.phrase.ui.sheet.CorrectAnswerSimplySheet
import com.learn.english.daily.phrase.ui.sheet.WrongAnswerSheet
import com.learn.english.daily.phrase.ui.sheet.WrongAnswerSheetDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A phrase lesson run through its six exercise kinds, and the rules that record what was learnt. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // tall enough for every row of each list to be laid out
class LessonTest {
    /**
     * A detached copy of course-goodbye, usable after its Realm is closed; the lessons and their
     * answers come from its tasks.
     */
    private lateinit var course: PhraseCourseRealm

    @Before
    fun setUp() {
        startState()
        course = InstanceHelper.getAssetInstance().use { realm ->
            realm.copyFromRealm(realm.where(PhraseCourseRealm::class.java).equalTo("uuid", "course-goodbye").findFirst()!!)
        }
    }

    @Test
    fun lessonAnsweredRightToItsEndRecordsThePhrasesAsLearnt() {
        val uuids = course.tasks.map { it.uuid }
        // Every phrase of the course is passed in, in task order.
        val lesson = launch<PhraseLearnActivity>(PhraseLearnActivity.getBundleIntent(LearnApplication.applicationContext, course.uuid, uuids.toTypedArray()))
        val answered = mutableListOf<Class<*>>()
        // The cap of 30 stops the loop if the lesson never finishes, so the test fails on the
        // asserts instead of hanging.
        while (!lesson.isFinishing && answered.size < 30) answered += answerRight(lesson).javaClass
        assertTrue(lesson.isFinishing)
        assertEquals(4 * 5 + 1, answered.size) // five exercises a phrase, then one correlation of all four
        // All six exercise kinds appear at least once.
        assertEquals(6, answered.toSet().size)
        val learnt = learntRecords().filter { it.isLearnt }.map { it.uuid }
        // Every phrase of the course ends as learnt, compared as sorted lists.
        assertEquals(uuids.sorted(), learnt.sorted())
    }

    @Test
    fun learntOnlyWhenAllSixStepsAreDone() {
        val record = LearntPhraseRealm()
        // The six step names, one for each MemorizeSample value.
        val steps = MemorizeSample.values().map { it.memorizeValue }
        steps.dropLast(1).forEach { record.updateField(it, true) }
        // Setting the learnt field directly is ignored while a step is missing, because isLearnt
        // follows the six steps.
        record.updateField(LearntPhraseRealm.FIELD_LEARNT, true)
        assertFalse(record.isLearnt)
        record.updateField(steps.last(), true)
        assertTrue(record.isLearnt)
        // An unknown field name changes nothing.
        record.updateField("isSomethingElse", false)
        assertTrue(record.isLearnt)
        // Clearing any one step takes the learnt state away again.
        record.updateField(steps.first(), false)
        assertFalse(record.isLearnt)
    }

    @Test
    fun pickFirstUnlearntSkipsOnlyLearntPhrasesInTaskOrderUpToTheDailyCount() {
        val greetings = InstanceHelper.getAssetInstance().use { realm ->
            realm.copyFromRealm(realm.where(PhraseCourseRealm::class.java).equalTo("uuid", "course-greetings").findFirst()!!)
        }
        // With nothing learnt, the first four of the five greetings phrases are returned in task
        // order.
        fun pick() = LearntManager.pickFirstUnlearnt(greetings).map { it.uuid }
        assertEquals((1..4).map { "phrase-greetings-$it" }, pick())

        // Greetings 1 and 3 are fully learnt, plus a goodbye phrase that must not affect the
        // greetings pick.
        MemorizeSample.values().forEach {
            LearntManager.convertPendingToLearnt("phrase-greetings-1", it.memorizeValue, true)
            LearntManager.convertPendingToLearnt("phrase-greetings-3", it.memorizeValue, true)
            LearntManager.convertPendingToLearnt("phrase-goodbye-1", it.memorizeValue, true)
        }
        LearntManager.convertPendingToLearnt("phrase-greetings-2", MemorizeSample.AUDITION.memorizeValue, true)
        // Only 2, 4 and 5 are left unlearnt, so three come back; greetings 2 counts as unlearnt
        // with audition alone done.
        assertEquals(listOf("phrase-greetings-2", "phrase-greetings-4", "phrase-greetings-5"), pick())
    }

    @Test
    fun wrongAnswerShowsTheSolutionAndRecordsNoStepAndTheBarStillFillsAfterRecreation() {
        val uuid = course.tasks.first().uuid
        // The controller is kept so the same activity can be recreated later.
        val controller = Robolectric.buildActivity(PhraseLearnActivity::class.java,
            PhraseLearnActivity.getBundleIntent(LearnApplication.applicationContext, course.uuid, arrayOf(uuid))).setup()
        idle()
        var lesson = controller.get()
        // Answers up to four exercises, stopping once word cards is shown.
        repeat(4) { if (shown(lesson) !is WordCardsFragment) answerRight(lesson) }
        val root = (shown(lesson) as WordCardsFragment).requireView()
        // Taps the first card whose text differs from the phrase, which gives a wrong answer.
        cells(root).map { (it as BuildWordCell).buttonWord }.first { it.text != course.tasks.first().phrase }.performClick()
        // The wrong-answer sheet shows the right phrase as its solution.
        assertEquals(course.tasks.first().phrase, root.findViewById<TextView>(R.id.solutionLabel).text.toString())
        tapContinue(root)
        assertFalse(lesson.isFinishing)
        // A wrong answer records no word cards step for any phrase.
        assertTrue(learntRecords().none { it.isWordCardsDone })

        // Recreated with the retry queued, as on a rotation: answered to its end, the bar is full.
        lesson = controller.recreate().get()
        idle()
        // Up to ten right answers, stopping once the lesson finishes.
        repeat(10) { if (!lesson.isFinishing) answerRight(lesson) }
        assertTrue(lesson.isFinishing)
        // Advances looper time by 300 ms so pending updates to the bar have run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val bar = lesson.findViewById<ProgressBar>(R.id.progressBar)
        assertEquals(bar.max, bar.progress)
    }

    @Test
    fun correlationKeepsAPairResolvedWhileAWrongPairClearsAndAFailedLastStepEndsTheLesson() {
        val pair = course.tasks.take(2)
        // Both phrases get every step except audition and correlation, so the lesson still asks
        // for those.
        pair.forEach { phrase ->
            (MemorizeSample.values().toList() - MemorizeSample.AUDITION - MemorizeSample.CORRELATION)
                .forEach { LearntManager.convertPendingToLearnt(phrase.uuid, it.memorizeValue, true) }
        }
        val lesson = launch<PhraseLearnActivity>(
            PhraseLearnActivity.getBundleIntent(LearnApplication.applicationContext, course.uuid, pair.map { it.uuid }.toTypedArray())
        )
        // Two answered exercises bring up the correlation board for the pair.
        repeat(2) { answerRight(lesson) }
        val board = (shown(lesson) as CorrelationWordFragment).requireView()
        // Finds a card by its headline text among the laid-out cells.
        fun card(text: String) = cells(board).map { it as CorrelationWordCell }.first { it.headlineLabel.text.toString() == text }.cardView
        val (first, second) = pair
        card(first.phrase).performClick()
        card(second.translation).performClick() // wrong: cleared after a second
        card(second.phrase).performClick()
        card(second.translation).performClick() // right, within that second
        // After one second, the right pair stays marked in the accent colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(Theme.SHARED.colorAccent, card(second.translation).cardBackgroundColor.defaultColor)
        // The first phrase, left from the wrong pair, is back to white.
        assertEquals(Color.WHITE, card(first.phrase).cardBackgroundColor.defaultColor)

        // The board reports a failure as the last step: the lesson ends all the same.
        lesson.didCorrelate(pair.map { it.uuid }, false)
        // Even when false is reported, the lesson finishes, because this was its last step.
        assertTrue(lesson.isFinishing)
    }

    @Test
    fun answerSheetShownAgainReportsEachContinue() {
        val lesson = launch<PhraseLearnActivity>(
            PhraseLearnActivity.getBundleIntent(LearnApplication.applicationContext, course.uuid, arrayOf(course.tasks.first().uuid))
        )
        // Both sheets are given the content view, and the test reads each shown sheet as its last
        // child.
        val root = lesson.findViewById<ViewGroup>(android.R.id.content)
        var continued = 0
        val correct = CorrectAnswerSimplySheet(lesson, root, object : CorrectAnswerSimplyDelegate {
            override fun didContinueClick() { continued++ }
        })
        val wrong = WrongAnswerSheet(lesson, root, "", "", object : WrongAnswerSheetDelegate {
            override fun didContinueClick() { continued++ }
        })
        // Each sheet is shown twice, so it must keep working after its first Continue; four taps
        // must give four callbacks.
        listOf(correct::show, wrong::show).forEach { show ->
            repeat(2) {
                show()
                tapContinue(root.getChildAt(root.childCount - 1))
            }
        }
        assertEquals(4, continued)
    }

    /**
     * Fails the test through !! when no fragment is shown under the tag learn_fragment.
     */
    private fun shown(lesson: PhraseLearnActivity): Fragment = lesson.supportFragmentManager.findFragmentByTag("learn_fragment")!!

    /**
     * Answers the exercise on screen rightly through its views, as a learner who knows the course would,
     * then goes on; returns the exercise answered.
     */
    private fun answerRight(lesson: PhraseLearnActivity): Fragment {
        val fragment = shown(lesson)
        val root = fragment.requireView()
        fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
        fun tap(id: Int) = root.findViewById<View>(id).performClick()
        val phrases: List<PhraseRealm> = course.tasks
        when (fragment) {
            is WordTranslationFragment -> {
                // The answer is right when the shown translation belongs to the shown phrase.
                val phrase = phrases.first { it.phrase == text(R.id.phraseLabel) }
                tap(if (text(R.id.translateLabel) == phrase.translation) R.id.buttonTrue else R.id.buttonFalse)
            }
            is TranslationWordFragment -> {
                // The reverse exercise shows the translation in phraseLabel and a candidate phrase
                // in translateLabel.
                val phrase = phrases.first { it.translation == text(R.id.phraseLabel) }
                tap(if (text(R.id.translateLabel) == phrase.phrase) R.id.buttonTrue else R.id.buttonFalse)
            }
            is WordCardsFragment -> {
                val phrase = phrases.first { it.question == text(R.id.questionLabel) }
                // The correct card carries the phrase text itself.
                cells(root).map { (it as BuildWordCell).buttonWord }.first { it.text == phrase.phrase }.performClick()
            }
            is BuildTheWordFragment -> {
                // The prompt ends in " ?", which is removed before matching the translation.
                val phrase = phrases.first { it.translation == text(R.id.phraseLabel).removeSuffix(" ?") }
                val tiles = cells(root).map { (it as BuildWordCell).buttonWord }
                // Taps one visible tile per cleared letter, in order; filtering on visibility lets
                // a repeated letter take another tile.
                StringUtilise.clearDefault(phrase.phrase).forEach { letter ->
                    tiles.first { it.visibility == View.VISIBLE && it.text.toString() == letter.toString() }.performClick()
                }
            }
            is AuditionWordFragment -> {
                // Types the phrase whose translation is shown, then checks it.
                root.findViewById<EditText>(R.id.editText).setText(phrases.first { it.translation == text(R.id.phraseLabel) }.phrase)
                tap(R.id.buttonCheck)
            }
            is CorrelationWordFragment -> {
                val cards = cells(root).map { it as CorrelationWordCell }
                // Phrases sit at even positions and translations at odd ones; each phrase is
                // tapped, then its matching translation.
                cards.filterIndexed { position, _ -> position % 2 == 0 }.forEach { word ->
                    val translation = phrases.first { it.phrase == word.headlineLabel.text.toString() }.translation
                    word.cardView.performClick()
                    cards.first { it.headlineLabel.text.toString() == translation }.cardView.performClick()
                }
                // For this kind, idle lets the board's posted work run, and no Continue is tapped.
                idle()
                return fragment
            }
        }
        tapContinue(root)
        return fragment
    }

    /** Taps the answer sheet's Continue and lets its slide-out delay pass. */
    private fun tapContinue(root: View) {
        root.findViewById<View>(R.id.buttonContinue).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /**
     * Copies every learnt row out before the Realm closes.
     */
    private fun learntRecords(): List<LearntPhraseRealm> =
        InstanceHelper.getLearntInstance().use { realm -> realm.copyFromRealm(realm.where(LearntPhraseRealm::class.java).findAll()) }

    private fun cells(root: View): List<RecyclerView.ViewHolder> {
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // a frame or two: the list lays its rows out
        // Every adapter position must already have a view holder, otherwise !! fails.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!! }
    }
}
