/*
 * Covers the reading tab and the rules tab. The reading test opens the first lesson, waits for its
 * text to be loaded off the main thread, and checks it against the asset file. It then taps word
 * spans and reads the toasts they show. The rules tests compare the list with the rules read from
 * the asset Realm, then follow a paid rule to the subscription screen and a free one to its rule
 * screen and rule test. A last test checks, for every reading lesson, the word offsets that
 * TextDataSource builds.
 */
package com.learn.english.daily.phrase

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.learn.english.daily.phrase.core.TextDataSource
import com.learn.english.daily.phrase.realm.AssetHelper
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.LearntRuleRealm
import com.learn.english.daily.phrase.realm.RuleRealm
import com.learn.english.daily.phrase.ui.ReadingActivity
import com.learn.english.daily.phrase.ui.cell.WidgetRuleCell
import com.learn.english.daily.phrase.ui.fragment.ReadingLessonObject
import com.learn.english.daily.phrase.ui.fragment.RulesSetFragment
import com.learn.english.daily.phrase.ui.fragment.SelectReadingFragment
import com.learn.english.daily.phrase.ui.main.MainActivity
import com.learn.english.daily.phrase.ui.rule.RuleActivity
import com.learn.english.daily.phrase.ui.ruletest.RuleTestActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The reading tab with its word look-up, and the rules tab with its rule screen and rule test. */
@RunWith(RobolectricTestRunner::class)
class ReadingAndRulesTest {

    /**
     * Runs startState() before every test.
     */
    @Before
    fun setUp() = startState()

    @Test
    fun readingTextShowsTheLessonAndLooksUpKnownAndUnknownWords() {
        val main = mainScreen()
        val select = main.supportFragmentManager.fragments.filterIsInstance<SelectReadingFragment>().single()
        // Taps the first reading lesson, whose file name is read back from dataSet[0] below.
        select.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val reading = launch<ReadingActivity>(startedBy(main)!!)
        val content = reading.findViewById<TextView>(R.id.contentView)
        // The content is filled from background work, so plain idling is not enough and waitFor
        // polls for it.
        waitFor { content.text.isNotEmpty() }
        val file = reading.assets.open("reading/" + select.dataSet[0].fileName).reader().readText()
        // Only leading and trailing white space may differ between the file and the shown text.
        assertEquals(file.trim(), content.text.toString().trim())

        // Finds the first whole-word match through the \b boundaries, then requires exactly one
        // ClickableSpan there, covering exactly that word. It calls onClick directly and waits
        // until the toast count grows past the count taken before the tap.
        fun tap(word: String): String {
            val text = content.text as Spanned
            val at = Regex("\\b$word\\b").find(text)!!.range.first
            val span = text.getSpans(at, at + word.length, ClickableSpan::class.java).single()
            assertEquals(at to at + word.length, text.getSpanStart(span) to text.getSpanEnd(span))
            val shown = ShadowToast.shownToastCount()
            span.onClick(content)
            waitFor { ShadowToast.shownToastCount() > shown }
            return ShadowToast.getTextOfLatestToast()
        }
        // Each meaning on its own line; a note follows its translation after "-".
        assertEquals("asustado\ncon miedo-be afraid of: tener miedo de", tap("afraid"))
        // A word without a translation still has a span, and its toast reads nothing.
        assertEquals("nothing", tap("Imagine"))
    }

    @Test
    fun rulesTabListsTheRulesOpensTheRuleScreenAndLocksPaidRules() {
        val main = mainScreen()
        // Rule names and paid flags come from the asset Realm, so the test follows whatever rules
        // the assets hold.
        val rules = assetRules()
        val cells = ruleCells(main, rules.size)
        assertEquals(rules.map { it.name }, cells.map { it.titleLabel.text.toString() })

        // Both buttons of the first paid rule must lead to SubscriptionActivity.
        val paid = cells[rules.indexOfFirst { it.isPaid }]
        listOf(paid.buttonStart, paid.buttonTest).forEach {
            it.performClick()
            assertEquals(SubscriptionActivity::class.java.name, startedBy(main)!!.component!!.className)
        }

        val free = rules.indexOfFirst { !it.isPaid }
        cells[free].buttonStart.performClick()
        val ruleScreen = launch<RuleActivity>(startedBy(main)!!)
        assertEquals(rules[free].name, ruleScreen.title)
        // The WebView shadow records the last loadDataWithBaseURL call, so the HTML passed can be
        // compared with the rule's text.
        val loaded = shadowOf(ruleScreen.findViewById<WebView>(R.id.ruleView)).lastLoadDataWithBaseURL
        assertEquals(rules[free].rule, loaded.data)
        assertEquals("text/html", loaded.mimeType)
        // A non-subscriber keeps the unlock item however often the menu is prepared.
        val menu = ruleScreen.findViewById<Toolbar>(R.id.toolbar).menu
        // onPrepareOptionsMenu is called directly, twice, on the toolbar's own menu.
        repeat(2) {
            ruleScreen.onPrepareOptionsMenu(menu)
            assertNotNull(menu.findItem(R.id.menu_unlock))
        }
    }

    @Test
    fun ruleScreenForAnUnknownRuleShowsTheErrorAndCloses() {
        // The uuid matches no rule in the assets.
        val ruleScreen = launch<RuleActivity>(RuleActivity.getBundleIntent(LearnApplication.applicationContext, "no-such-rule"))
        assertTrue(ruleScreen.isFinishing)
        assertEquals(ruleScreen.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ruleTestRunFromTheRulesTabRequeuesAWrongAnswerAndRecordsTheRule() {
        val main = mainScreen()
        val rules = assetRules()
        val index = rules.indexOfFirst { !it.isPaid }
        // The full rule comes from AssetHelper, since its tasks supply the questions and the right
        // answers.
        val rule = AssetHelper.getRule(rules[index].uuid)!!
        ruleCells(main, rules.size)[index].buttonTest.performClick()
        val test = launch<RuleTestActivity>(startedBy(main)!!)

        // The map is keyed by question, so two tasks sharing a question would collapse into one
        // key.
        val answers = rule.tasks.associate { it.question to it.answer }
        val asked = mutableListOf<String>()
        // The first card is answered wrongly, so it comes back once at the end.
        repeat(rule.tasks.size + 1) { round ->
            assertTrue(!test.isFinishing)
            // The card is fetched again on each round, since each new question shows its own
            // learn_fragment.
            val card = test.supportFragmentManager.findFragmentByTag("learn_fragment")!!.requireView()
            val question = card.findViewById<TextView>(R.id.questionLabel).text.toString()
            asked += question
            val tiles = card.findViewById<RecyclerView>(R.id.recyclerView)
                .let { list -> (0 until list.childCount).map { list.getChildAt(it) as Button } }
            // Round 0 picks a tile whose text is not the answer, because false equals false; every
            // later round picks the right tile.
            tiles.first { (it.text.toString() == answers[question]) == (round > 0) }.performClick()
            card.findViewById<Button>(R.id.buttonContinue).performClick()
            // Lets the card transition run before the next question is read.
            settle()
        }
        // With 3 tasks, there are 4 rounds: 3 questions plus the repeated first one, after which
        // the screen finishes.
        assertTrue(test.isFinishing)
        assertEquals(answers.keys, asked.toSet())
        assertEquals(asked.first(), asked.last())
        // Exactly one learnt rule row must exist, and its uuid is this rule's.
        val learnt = InstanceHelper.getLearntInstance().use { realm ->
            realm.where(LearntRuleRealm::class.java).findAll().map { it.uuid }
        }
        assertEquals(listOf(rule.uuid), learnt)
    }

    @Test
    fun textDataSourceOffsetsIndexTheRebuiltTextAndSkipPunctuationAndSpaces() {
        // Checks every lesson listed by a new SelectReadingFragment.
        SelectReadingFragment().dataSet.forEach { lesson ->
            val (text, words) = TextDataSource(lesson).call()
            assertTrue(lesson.fileName, words.isNotEmpty())
            // Marks every character that falls inside some word's range.
            val covered = BooleanArray(text.length)
            var previousEnd = 0
            words.forEach { (word, range) ->
                assertEquals(word, text.substring(range.first, range.second))
                assertTrue(word, Character.isLetterOrDigit(word[0]) && word.none { it.isWhitespace() })
                assertTrue(range.first >= previousEnd)
                previousEnd = range.second
                (range.first until range.second).forEach { covered[it] = true }
            }
            // Every letter or digit of the text must lie inside some word.
            assertTrue(text.indices.filter { Character.isLetterOrDigit(text[it]) }.all { covered[it] })
        }
        // A text that cannot be read gives nothing to show.
        assertEquals("" to emptyList<Any>(), TextDataSource(ReadingLessonObject("none", "missing.txt")).call())
    }

    /** The main screen, with what it started on its own (the subscription offer) set aside. */
    private fun mainScreen(): MainActivity = launch<MainActivity>().also { main ->
        while (startedBy(main) != null) Unit
    }

    /**
     * copyFromRealm takes the rules out of the Realm, so they can still be read after use closes
     * it.
     */
    private fun assetRules(): List<RuleRealm> = InstanceHelper.getAssetInstance().use { realm ->
        realm.copyFromRealm(realm.where(RuleRealm::class.java).findAll())
    }

    private fun ruleCells(main: MainActivity, count: Int): List<WidgetRuleCell> {
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<RulesSetFragment>().single()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // An `as` cast of null throws, so a rule row that was not laid out fails the test here.
        return (0 until count).map { list.findViewHolderForAdapterPosition(it) as WidgetRuleCell }
    }

    /** Lets the sheets' delayed callbacks and the card transitions run. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Waits for work of a background thread that reports on the main looper (5 s at most). */
    private fun waitFor(condition: () -> Boolean) {
        // 100 rounds with 50 ms sleeps come to about 5 s. idle runs, on each round, whatever the
        // background work has posted to the main looper.
        repeat(100) {
            idle()
            if (condition()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }
}
