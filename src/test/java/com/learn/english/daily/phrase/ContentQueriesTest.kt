/*
 * Robolectric tests of the data layer: learnt progress recorded through LearntManager, the picks
 * made by PhraseManager, RuleManager and AssetHelper, the migration of learnt.realm, the text
 * clearing behind the word puzzle, link uuid parsing and NotificationCenter delivery. Each test
 * starts from startState() and writes progress through learn, one convertPendingToLearnt call per
 * step field for a uuid. It reads results back either through the manager queries under test or
 * through copyFromRealm copies, which stay readable after their Realm is closed. The six fields in
 * steps drive both partial and full learning, and the tests expect a phrase to count as learnt
 * only once all six are set.
 */
package com.learn.english.daily.phrase

import android.net.Uri
import android.os.Looper
import com.learn.english.daily.phrase.core.DynamicLinkHelper
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.StringUtilise
import com.learn.english.daily.phrase.realm.AssetHelper
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.LearntManager
import com.learn.english.daily.phrase.realm.LearntPhraseRealm
import com.learn.english.daily.phrase.realm.LearntRuleRealm
import com.learn.english.daily.phrase.realm.PhraseManager
import com.learn.english.daily.phrase.realm.RuleManager
import com.learn.english.daily.phrase.repository.payroll.PayrollInterface
import io.reactivex.Single
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date
import kotlin.concurrent.thread

/**
 * The content queries against the shipped linguo.realm and this test's own learnt.realm, and the
 * small rules the lessons and links rest on.
 */
@RunWith(RobolectricTestRunner::class)
class ContentQueriesTest {
    /**
     * The six exercise step fields; take(1) gives the audition step alone and drop(1) gives the
     * other five.
     */
    private val steps = listOf(
        LearntPhraseRealm.FIELD_AUDITION, LearntPhraseRealm.FIELD_BUILD_WORD, LearntPhraseRealm.FIELD_CORRELATION,
        LearntPhraseRealm.FIELD_WORD_CARDS, LearntPhraseRealm.FIELD_WORD_TRANSLATION, LearntPhraseRealm.FIELD_TRANSLATION_WORD
    )

    @Before
    fun setUp() = startState()

    /**
     * Defaults to the first step only, which leaves the phrase partly learnt.
     */
    private fun learn(uuid: String, fields: List<String> = steps.take(1)) =
        fields.forEach { LearntManager.convertPendingToLearnt(uuid, it, true) }

    /**
     * Copies the rows out before use closes the Realm, so the returned list stays readable.
     */
    private fun learntPhrases(): List<LearntPhraseRealm> = InstanceHelper.getLearntInstance().use {
        it.copyFromRealm(it.where(LearntPhraseRealm::class.java).findAll())
    }

    /**
     * Feeds getUnlearntCourse a fixed subscription answer, with isSubscribed and status agreeing,
     * and returns the chosen course's uuid or null.
     */
    private fun courseFor(subscribed: Boolean): String? = LearntManager.getUnlearntCourse(object : PayrollInterface {
        override val isSubscribed = subscribed
        override val status: Single<Boolean> = Single.just(subscribed)
    })?.uuid

    @Test
    fun learntRecordsAreKeptOncePerUuidAndListenersAreTold() {
        val told = mutableListOf<Any?>()
        // The observer reads the store inside the callback, so the row must already be written
        // with audition done when listeners are told.
        val observer = NotificationCenter.NotificationCenterDelegate { _, args ->
            told += args[0] to learntPhrases().single().isAuditionDone
        }
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.didPhrasesStatusChange)
        try {
            learn("phrase-greetings-1")
        } finally {
            // Removed in finally, so a failing learn call leaves no observer behind for later
            // tests.
            NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.didPhrasesStatusChange)
        }
        // Exactly one notification, carrying the uuid as its first argument.
        assertEquals(listOf("phrase-greetings-1" to true), told)
        assertFalse(learntPhrases().single().isLearnt)
        // The other five steps land on the same row, since single() fails if a second row appears.
        learn("phrase-greetings-1", steps.drop(1))
        assertTrue(learntPhrases().single().isLearnt)

        LearntManager.setLearntRule("rule-articles")
        InstanceHelper.getLearntInstance().use {
            it.beginTransaction()
            // Backdates the stored rule to the epoch, so the second setLearntRule can be seen to
            // refresh it.
            it.where(LearntRuleRealm::class.java).findFirst()!!.date = Date(0)
            it.commitTransaction()
        }
        LearntManager.setLearntRule("rule-articles")
        val rules = InstanceHelper.getLearntInstance().use { it.copyFromRealm(it.where(LearntRuleRealm::class.java).findAll()) }
        // Setting the same rule twice keeps one row, and its date moves past 0.
        assertEquals(listOf("rule-articles"), rules.map { it.uuid })
        assertTrue(rules.single().date.time > 0)
    }

    @Test
    fun unlearntCourseFollowsTheOldestRecordWithinWhatTheUserMayOpen() {
        // With no progress, the first free course is offered.
        assertEquals("course-greetings", courseFor(subscribed = false))
        learn("phrase-time-1")
        // A short pause, so the two records get different dates and the time phrase's record is
        // the oldest.
        Thread.sleep(5)
        learn("phrase-colors-2")
        // The oldest record's course, found by its tasks; a paid one falls back to the first free course.
        assertEquals("course-time", courseFor(subscribed = true))
        assertEquals("course-greetings", courseFor(subscribed = false))
    }

    @Test
    fun fullyLearntCourseGivesWayToTheNextOne() {
        (1..4).forEach { learn("phrase-greetings-$it", steps) }
        // Four of the five greetings phrases fully learnt still leave that course on offer;
        // learning the fifth moves the offer to goodbye.
        assertEquals("course-greetings", courseFor(subscribed = false))
        learn("phrase-greetings-5", steps)
        assertEquals("course-goodbye", courseFor(subscribed = false))
    }

    @Test
    fun phraseQueriesSkipLearntPhrasesAndSelectByUuid() {
        val all = PhraseManager.getPhrasesRealm(emptyList()).map { it.uuid }
        // With an empty uuid list, getPhrasesRealm returns every phrase, 25 of them, in its own
        // order.
        assertEquals(25, all.size)
        assertEquals(emptyList<String>(), PhraseManager.pollLearnt())
        // Pending phrases are the first ten unlearnt ones in that same order.
        assertEquals(all.take(10), PhraseManager.pollPendingToLearn())

        learn("phrase-greetings-1", steps)
        learn("phrase-greetings-3", steps)
        learn("phrase-greetings-2") // one step done: still to learn
        assertEquals(setOf("phrase-greetings-1", "phrase-greetings-3"), PhraseManager.pollLearnt().toSet())
        // Removing greetings 1 and 3 shifts the window to the next ten in order, and greetings 2
        // stays in it because it has only one step.
        assertEquals((all - setOf("phrase-greetings-1", "phrase-greetings-3")).take(10), PhraseManager.pollPendingToLearn())
        val picked = PhraseManager.getPhrasesRealm(listOf("phrase-colors-1", "phrase-greetings-1"))
        // The result follows the stored order, not the order of the requested uuids.
        assertEquals(listOf("phrase-greetings-1", "phrase-colors-1"), picked.map { it.uuid })
        assertEquals("Good morning", picked.first().phrase)
    }

    @Test
    fun rulesAreOfferedUntilEachIsLearntAndLookedUpByUuid() {
        // Rules are offered one at a time in a fixed order until all three are learnt, and then
        // null.
        assertEquals("rule-present-simple", RuleManager.getRuleToLearn()?.uuid)
        LearntManager.setLearntRule("rule-present-simple")
        assertEquals("rule-articles", RuleManager.getRuleToLearn()?.uuid)
        LearntManager.setLearntRule("rule-articles")
        LearntManager.setLearntRule("rule-past-simple")
        assertNull(RuleManager.getRuleToLearn())

        // A null or unknown uuid gives null, not an exception.
        assertNull(AssetHelper.getRule(null))
        assertNull(AssetHelper.getRule("rule-missing"))
        val rule = AssetHelper.getRule("rule-articles")!!
        assertEquals("Articles a and an", rule.name)
        assertEquals((1..4).map { "rule-task-articles-$it" }, rule.tasks.map { it.uuid })
    }

    @Test
    fun learntStoreMigratesFromVersionZero() {
        // App start only set the default configuration; the store is read on its first opening.
        val file = File(LearnApplication.applicationContext.filesDir, "learnt.realm")
        // Writes the store file directly as schema version 0 before anything opens it, so the
        // first read has to run the migration.
        file.writeText(
            """{"__schemaVersion": 0, "LearntPhraseRealm": [{"uuid": "phrase-greetings-1", "date": 1500000000000}],
               "PendingPhraseRealm": [{"uuid": "phrase-greetings-2", "date": 1500000000000}]}"""
        )
        // Only the learnt row is left, keeping its uuid and date.
        val row = learntPhrases().single()
        assertEquals("phrase-greetings-1", row.uuid)
        assertEquals(1500000000000, row.date.time)
        // Migrated rows get every step flag and the learnt flag set to false.
        assertFalse(
            row.isAuditionDone || row.isBuildWordDone || row.isCorrelationDone || row.isWordCardsDone ||
                row.isWordTranslationDone || row.isTranslationWordDone || row.isLearnt
        )
        val stored = JSONObject(file.readText())
        // The file is written back with version 1, and the pending table is gone.
        assertEquals(1, stored.getInt("__schemaVersion"))
        assertFalse(stored.has("PendingPhraseRealm"))
        val migrated = stored.getJSONArray("LearntPhraseRealm").getJSONObject(0)
        // Every step field and the learnt field are present and false.
        assertTrue((steps + LearntPhraseRealm.FIELD_LEARNT).all { migrated.has(it) && !migrated.getBoolean(it) })
    }

    @Test
    fun clearedPhraseHoldsExactlyThePuzzleTiles() {
        // clearDefault drops spaces, apostrophes and punctuation and lowercases the rest, keeping
        // digits and accented letters: " Room 101, café? " becomes room101café.
        assertEquals("imhere", StringUtilise.clearDefault("I'm here!"))
        assertEquals("room101café", StringUtilise.clearDefault(" Room 101, café? "))
        // True for strings made only of dropped characters, even two of them as in "?!", and false
        // once a letter or digit is present, as in "a!".
        assertTrue(listOf(" ", "'", "?", ",", "?!").all { StringUtilise.isIgnoringCharacter(it) })
        assertFalse(listOf("a", "7", "é", "a!").any { StringUtilise.isIgnoringCharacter(it) })

        // BuildTheWordFragment walks the trimmed phrase: each letter takes one tile, the rest is
        // appended after a correct tap, so every tile must be used and the first character taken.
        PhraseManager.getPhrasesRealm(emptyList()).map { it.phrase.trim() }.forEach { phrase ->
            val tiles = StringUtilise.clearDefault(phrase).toMutableList()
            // The first character of each trimmed phrase must be a tile, never a dropped
            // character.
            assertFalse(phrase, StringUtilise.isIgnoringCharacter(phrase.take(1)))
            // Each kept character removes one lowercased tile: a missing tile fails with the
            // phrase as message, and leftover tiles fail below.
            phrase.filterNot { StringUtilise.isIgnoringCharacter(it.toString()) }
                .forEach { assertTrue(phrase, tiles.remove(it.lowercaseChar())) }
            assertTrue(phrase, tiles.isEmpty())
        }
    }

    @Test
    fun dynamicLinkUuidComesFromTheQueryElseTheLastSegment() {
        // A uuid query parameter takes precedence over the path, even when the path has a last
        // segment of its own.
        assertEquals("abc", DynamicLinkHelper.getUuid(Uri.parse("https://learn.example/rule?uuid=abc")))
        assertEquals("abc", DynamicLinkHelper.getUuid(Uri.parse("https://learn.example/course/def?uuid=abc")))
        assertEquals("abc", DynamicLinkHelper.getUuid(Uri.parse("https://learn.example/course/abc")))
        // No query and no path segment give null.
        assertNull(DynamicLinkHelper.getUuid(Uri.parse("https://learn.example")))
    }

    @Test
    fun notificationsSurviveObserversLeavingAndReachTheMainThread() {
        val center = NotificationCenter.getInstance()
        val id = 1000 // no screen listens to it
        val calls = mutableListOf<String>()
        val dropped = NotificationCenter.NotificationCenterDelegate { _, _ -> calls += "dropped" }
        lateinit var once: NotificationCenter.NotificationCenterDelegate
        // Removes itself and dropped during the first delivery, so dropped, registered after it,
        // must not be called in that same delivery.
        once = NotificationCenter.NotificationCenterDelegate { _, _ ->
            calls += "once"
            center.removeObserver(once, id)
            center.removeObserver(dropped, id)
        }
        val always = NotificationCenter.NotificationCenterDelegate { _, args ->
            calls += "${args[0]} on main: ${Looper.myLooper() == Looper.getMainLooper()}"
        }
        // Registration order matters here: once runs first and removes dropped before dropped's
        // turn.
        listOf(once, always, dropped).forEach { center.addObserver(it, id) }
        try {
            center.postNotificationName(id, "a")
            // Posted on the main thread, delivery happens at once, to once and always only.
            assertEquals(listOf("once", "a on main: true"), calls)
            calls.clear()
            // Posted from another thread, delivery waits for the main looper, so nothing has
            // arrived until idle runs it.
            thread { center.postNotificationName(id, "b") }.join()
            assertEquals(emptyList<String>(), calls)
            idle()
            assertEquals(listOf("b on main: true"), calls)
        } finally {
            // Only always is still registered, so only it needs removing.
            center.removeObserver(always, id)
        }
    }
}
