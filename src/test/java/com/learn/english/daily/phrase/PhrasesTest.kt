/*
 * Drives the phrase screens under Robolectric: the topics tab and its course sheet on the main
 * screen, the course list screen, the phrase prepare screen, the vocabulary tab and the preview
 * screen. Each test launches a screen, reads its list rows through cells, taps views and runs the
 * main looper with idle. It then checks either the texts shown or the intent the screen started,
 * read back with startedBy. The expected names and uuids, such as course-greetings, come from the
 * app's bundled content. Learnt state is written through LearntManager or straight into the learnt
 * Realm before the screen is launched.
 */
package com.learn.english.daily.phrase

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.LearntManager
import com.learn.english.daily.phrase.realm.LearntPhraseRealm
import com.learn.english.daily.phrase.ui.PhrasePreviewActivity
import com.learn.english.daily.phrase.ui.cell.HeaderCell
import com.learn.english.daily.phrase.ui.cell.PhraseTopicHeaderCell
import com.learn.english.daily.phrase.ui.cell.WidgetPhraseCourseCell
import com.learn.english.daily.phrase.ui.cell.WidgetPhraseLearnCell
import com.learn.english.daily.phrase.ui.fragment.CoursesBottomSheetFragment
import com.learn.english.daily.phrase.ui.fragment.PhraseCourseFragment
import com.learn.english.daily.phrase.ui.fragment.PhraseTopicFragment
import com.learn.english.daily.phrase.ui.fragment.VocabularyFragment
import com.learn.english.daily.phrase.ui.main.MainActivity
import com.learn.english.daily.phrase.ui.phrasecourse.PhraseCourseActivity
import com.learn.english.daily.phrase.ui.phraselearn.MemorizeSample
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnActivity
import com.learn.english.daily.phrase.ui.phraseprepare.PhrasePrepareActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date

/** The phrase jobs: topics tab and its courses sheet, the course screen, phrase prepare, vocabulary, preview. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // tall enough for every row of each list to be laid out
class PhrasesTest {
    /**
     * Read again from LearnApplication on each access, not held by the test.
     */
    private val context get() = LearnApplication.applicationContext

    /**
     * Runs before every test. The tests that expect nothing learnt, such as the empty vocabulary
     * one, depend on the state it sets.
     */
    @Before
    fun setUp() = startState()

    @Test
    fun topicsTabOpensTheCoursesSheetAndItsCourses() {
        val main = launch<MainActivity>()
        // The result is dropped, so the later startedBy(main) checks see the intents that the taps
        // caused, not the one from start.
        startedBy(main) // the subscription offer a non-subscriber gets on start
        val topics = main.supportFragmentManager.fragments.filterIsInstance<PhraseTopicFragment>().single()
        // Every row of the topics list must be a PhraseTopicHeaderCell, or the cast fails the
        // test.
        val headers = cells(topics.requireView()).map { it as PhraseTopicHeaderCell }
        assertEquals(listOf("Acquaintance", "Basic skills", "At home"), headers.map { it.headlineLabel.text.toString() })

        // Taps the first topic's learn button and reads the sheet found under the tag "tag" in the
        // topics fragment's child manager. It is called a second time so that the free course is
        // tapped on a freshly opened sheet.
        fun openSheet(): List<WidgetPhraseCourseCell> {
            headers[0].learnButton.performClick()
            idle()
            val sheet = topics.childFragmentManager.findFragmentByTag("tag") as CoursesBottomSheetFragment
            return cells(sheet.requireView()).map { it as WidgetPhraseCourseCell }
        }
        val courses = openSheet()
        assertEquals(listOf("Greetings", "Saying goodbye", "Thank you"), courses.map { it.titleLabel.text.toString() })
        // Tapping a paid course leads to SubscriptionActivity rather than the prepare screen.
        courses[2].itemView.performClick() // paid
        idle()
        assertEquals(SubscriptionActivity::class.java.name, startedBy(main)!!.component!!.className)

        openSheet()[0].itemView.performClick()
        idle()
        // The started intent is launched as a real PhrasePrepareActivity, so the course uuid it
        // takes from the extras can be checked.
        assertEquals("course-greetings", launch<PhrasePrepareActivity>(startedBy(main)!!).mCourseUuid)
    }

    @Test
    fun courseScreenListsTheTopicsCoursesAndOpensTheTappedOne() {
        // Opens the course screen for topic-acquaintance, passing 0 as the last argument of
        // getBundleIntent.
        val screen = launch<PhraseCourseActivity>(PhraseCourseActivity.getBundleIntent(context, "topic-acquaintance", 0))
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<PhraseCourseFragment>().single()
        val courses = cells(fragment.requireView()).map { it as WidgetPhraseCourseCell }
        assertEquals(listOf("Greetings", "Saying goodbye", "Thank you"), courses.map { it.titleLabel.text.toString() })

        courses[1].itemView.performClick()
        idle()
        val prepare = launch<PhrasePrepareActivity>(startedBy(screen)!!)
        assertEquals("course-goodbye", prepare.mCourseUuid)
        // The prepare screen takes the tapped course's name as its title.
        assertEquals("Saying goodbye", prepare.title.toString())
    }

    @Test
    fun phrasePrepareListsThePhrasesAndContinueOpensALessonOfTheFirstUnlearnt() {
        val prepare = launch<PhrasePrepareActivity>(PhrasePrepareActivity.getBundleIntent(context, "course-greetings"))
        // The prepare screen is an activity, so its list is searched for from the window's decor
        // view.
        val rows = cells(prepare.window.decorView).map { it as WidgetPhraseLearnCell }
        assertEquals(
            listOf("Buenos días", "¿Cómo estás?", "Encantado de conocerte", "Me llamo Anna", "¿De dónde eres?"),
            rows.map { it.translateLabel.text.toString() }
        )
        // The phrase label may hold more text after the phrase itself, so only its start is
        // compared.
        assertTrue(rows[0].phraseLabel.text.startsWith("Good morning"))

        // With nothing learnt, Continue starts a lesson. It holds the first four of the course's
        // five phrases, so phrase-greetings-5 is left out.
        prepare.findViewById<View>(R.id.buttonContinue).performClick()
        idle()
        val lesson = startedBy(prepare)!!
        assertEquals(PhraseLearnActivity::class.java.name, lesson.component!!.className)
        assertEquals(
            listOf("phrase-greetings-1", "phrase-greetings-2", "phrase-greetings-3", "phrase-greetings-4"),
            lesson.getStringArrayExtra(":intent:topics:uuid_s")!!.toList()
        )
    }

    @Test
    fun phrasePrepareShowsAllDoneWhenEveryPhraseIsLearnt() {
        (1..5).forEach { n ->
            MemorizeSample.values().forEach { LearntManager.convertPendingToLearnt("phrase-greetings-$n", it.memorizeValue, true) }
        }
        // Every MemorizeSample value was converted for all five phrases, so none is left to learn.
        // Continue then shows the alert_all_done dialog and starts nothing.
        val prepare = launch<PhrasePrepareActivity>(PhrasePrepareActivity.getBundleIntent(context, "course-greetings"))
        prepare.findViewById<View>(R.id.buttonContinue).performClick()
        idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.alert_all_done), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(startedBy(prepare))
    }

    @Test
    fun vocabularyGroupsLearntPhrasesByDay() {
        // 2 × 24 × 3600 × 1000 = 172,800,000 ms before now, which falls on a different calendar
        // day from today.
        val twoDaysAgo = Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
        // Writes the learnt rows straight into the learnt Realm in one transaction. use closes the
        // instance once the block ends.
        InstanceHelper.getLearntInstance().use { realm ->
            realm.beginTransaction()
            // greetings-2 is written before greetings-1, yet the expected list has Buenos días
            // (greetings-1) first. The order within a day therefore does not follow the order of
            // writing, and today's group comes before the older day.
            listOf("phrase-goodbye-1" to twoDaysAgo, "phrase-greetings-2" to Date(), "phrase-greetings-1" to Date())
                .forEach { (uuid, day) -> realm.createObject(LearntPhraseRealm::class.java, uuid).apply { date = day; isLearnt = true } }
            // This row is marked audition done but not learnt, and it is absent from the expected
            // rows.
            realm.createObject(LearntPhraseRealm::class.java, "phrase-colors-1").apply { isAuditionDone = true }
            realm.commitTransaction()
        }
        // The target type of launch is inferred from vocabularyOf as MainActivity.
        val vocabulary = vocabularyOf(launch())
        assertEquals(View.GONE, vocabulary.requireView().findViewById<View>(R.id.noPhrasesView).visibility)
        val rows = cells(vocabulary.requireView())
        assertEquals(
            listOf("day", "Buenos días", "¿Cómo estás?", "day", "Hasta luego"),
            rows.map { if (it is HeaderCell) "day" else (it as WidgetPhraseLearnCell).translateLabel.text.toString() }
        )
        // The two headers must show different texts, since they stand for different days.
        assertNotEquals((rows[0] as HeaderCell).headlineLabel.text.toString(), (rows[3] as HeaderCell).headlineLabel.text.toString())
    }

    @Test
    fun vocabularyShowsItsEmptyViewWhenNothingIsLearnt() {
        // With no learnt row, the empty view is shown and the adapter has no items.
        val vocabulary = vocabularyOf(launch())
        assertEquals(View.VISIBLE, vocabulary.requireView().findViewById<View>(R.id.noPhrasesView).visibility)
        assertEquals(0, vocabulary.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun vocabularyWithoutItsViewTakesAPhraseLearntMeanwhileWhenTheViewComesBack() {
        val main = launch<MainActivity>()
        val vocabulary = vocabularyOf(main)
        // Detaching destroys the fragment's view while the fragment stays in the manager.
        // commitNow runs the change at once, so the phrase below is learnt while no view exists.
        main.supportFragmentManager.beginTransaction().detach(vocabulary).commitNow()
        MemorizeSample.values().forEach { LearntManager.convertPendingToLearnt("phrase-greetings-1", it.memorizeValue, true) }
        // Attaching builds a new view, and it must reflect the phrase learnt in the meantime.
        main.supportFragmentManager.beginTransaction().attach(vocabulary).commitNow()
        assertEquals(View.GONE, vocabulary.requireView().findViewById<View>(R.id.noPhrasesView).visibility)
    }

    @Test
    fun phrasePreviewWithoutAListShowsTheErrorToastAndCloses() {
        // Launched with no intent extras, so there is no phrase list to preview.
        val preview = launch<PhrasePreviewActivity>()
        assertEquals(context.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast())
        assertTrue(preview.isFinishing)
    }

    /** The vocabulary tab of [main], brought to the screen as a tap on its tab would. */
    private fun vocabularyOf(main: MainActivity): VocabularyFragment {
        // Page 3 of the pager is the vocabulary tab. idle lets the pager create its fragment
        // before it is looked up.
        main.findViewById<ViewPager2>(R.id.viewPager).currentItem = 3
        idle()
        return main.supportFragmentManager.fragments.filterIsInstance<VocabularyFragment>().single()
    }

    /** The bound rows of the first list under [root], in adapter order. */
    private fun cells(root: View): List<RecyclerView.ViewHolder> {
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)
        // 50 ms of main-looper time gives the list a frame or two to lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // a frame or two: the list lays its rows out
        // findViewHolderForAdapterPosition returns null for a row that was not laid out. The !!
        // then fails, which is why the class asks for a tall screen.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!! }
    }
}
