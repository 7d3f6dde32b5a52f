/*
 * Checks the two daily reminders, the level test and the cloud message dispatch. The reminder
 * tests read alarms through the AlarmManager shadow, fire the phrase alarm and inspect the posted
 * notification. They also set the phrase time through the welcome screen's time picker, and
 * compute the expected trigger day under a time zone fixed by the test. The level tests tick known
 * rows page by page and check the level shown and the level saved in Profile.current. The phrase
 * time in Profile.current is saved in setUp and written back after each test, because the tests
 * change it.
 */
package com.learn.english.daily.phrase

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.learn.english.daily.phrase.core.Profile
import com.learn.english.daily.phrase.core.messaging.CloudMessageScheduler
import com.learn.english.daily.phrase.core.messaging.CloudMessageTask
import com.learn.english.daily.phrase.reminder.DailyPhrasesReminder
import com.learn.english.daily.phrase.reminder.DailyRuleReminder
import com.learn.english.daily.phrase.ui.ResultTestActivity
import com.learn.english.daily.phrase.ui.TestLevel
import com.learn.english.daily.phrase.ui.TestingActivity
import com.learn.english.daily.phrase.ui.cell.LevelTestCell
import com.learn.english.daily.phrase.ui.fragment.SelectTimeFragment
import com.learn.english.daily.phrase.ui.phraseprepare.PhrasePrepareActivity
import com.learn.english.daily.phrase.ui.redirectwelcome.RedirectWelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import java.time.Duration
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The daily reminders and their time, the level test, and the cloud message dispatch. */
@RunWith(RobolectricTestRunner::class)
class RemindersAndLevelTest {

    private val context: Context get() = LearnApplication.applicationContext
    /**
     * A new shadow of the AlarmManager is taken on each access.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    /**
     * Set in setUp after startState, and read by restorePhraseTime and the reminder tests.
     */
    private lateinit var phraseTime: Pair<Int, Int>

    @Before
    fun setUp() {
        startState()
        phraseTime = Profile.current.run { notificationHourPhrase to notificationMinutePhrase }
    }

    /** Profile.current outlives the test; the phrase reminder time goes back to where it was. */
    @After
    fun restorePhraseTime() {
        Profile.current.notificationHourPhrase = phraseTime.first
        Profile.current.notificationMinutePhrase = phraseTime.second
    }

    @Test
    fun appStartArmsBothRemindersAndAFiredReminderPostsItsNotificationAndRearms() {
        val now = System.currentTimeMillis()
        mapOf(
            DailyPhrasesReminder::class.java to phraseTime,
            DailyRuleReminder::class.java to Profile.current.run { notificationHourRule to notificationMinuteRule }
        ).forEach { (receiver, time) ->
            val alarm = alarmOf(receiver)
            assertEquals(time, localTime(alarm))
            // The alarm must lie no more than one minute before now and no more than one day after
            // it.
            assertTrue(alarm.triggerAtTime > now - 60_000 && alarm.triggerAtTime <= now + DAY)
        }

        // fireAlarm delivers the phrase alarm's broadcast, and idle lets the receiver run.
        alarms.fireAlarm(alarmOf(DailyPhrasesReminder::class.java))
        idle()
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java))
            .getNotification(DailyPhrasesReminder().remindIndex)
        assertEquals(context.getString(R.string.phrase_reminder_body),
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // A course is left to learn, so the notification opens its preparation.
        assertEquals(PhrasePrepareActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // After firing, exactly one phrase alarm exists again, at the same local time.
        assertEquals(phraseTime, localTime(alarmOf(DailyPhrasesReminder::class.java)))
    }

    @Test
    fun notNowPicksThePhraseReminderTimeStoresItAndArmsIt() {
        val welcome = launch<RedirectWelcomeActivity>()
        // Not now opens a SelectTimeFragment under the tag "tag".
        welcome.findViewById<View>(R.id.buttonNotNow).performClick()
        idle()
        val picker = welcome.supportFragmentManager.findFragmentByTag("tag") as SelectTimeFragment
        val dialog = picker.dialog as TimePickerDialog
        // Sets the picker to 7:45 before the positive button confirms it.
        dialog.updateTime(7, 45)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(7 to 45, Profile.current.run { notificationHourPhrase to notificationMinutePhrase })
        // The time is also stored in the profile's preferences. The -1 defaults make a missing key
        // fail the comparison.
        assertEquals(7 to 45, Profile.current.prefs().run { getInt(Profile.PHRASE_HOUR, -1) to getInt(Profile.PHRASE_MINUTE, -1) })
        assertEquals(7 to 45, localTime(alarmOf(DailyPhrasesReminder::class.java)))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun nextAlarmIsTodayWhileTheTimeIsAheadElseTomorrow() {
        val saved = TimeZone.getDefault()
        val now = System.currentTimeMillis()
        // A zone in which it is now 12:30:30, without daylight saving.
        val localNow = (12 * 60 + 30) * 60_000L + 30_000L
        // The offset is first brought into [0, DAY), then moved into (−12 h, +12 h]. A zone with
        // that raw offset reads now as 12:30:30.
        var offset = Math.floorMod(localNow - now, DAY)
        if (offset > DAY / 2) offset -= DAY
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "Test"))
        try {
            // The instant, in epoch milliseconds, of this zone's local midnight today.
            val todayStart = now - localNow
            // 14:00 and 12:45 are still ahead, so they fall on today. 12:30 is 30 s past, and
            // 12:10 and 9:00 are past too, so those move to tomorrow.
            listOf(Triple(14, 0, 0), Triple(12, 45, 0), Triple(12, 30, 1), Triple(12, 10, 1), Triple(9, 0, 1))
                .forEach { (hour, minute, days) ->
                    Profile.current.notificationHourPhrase = hour
                    Profile.current.notificationMinutePhrase = minute
                    // alarmOf uses single, so each registration must leave exactly one phrase
                    // alarm.
                    DailyPhrasesReminder().registerReminder(context)
                    assertEquals("$hour:$minute", todayStart + days * DAY + (hour * 60 + minute) * 60_000L,
                        alarmOf(DailyPhrasesReminder::class.java).triggerAtTime)
                }
        } finally {
            // The default zone is restored even if an assertion fails.
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun levelTestStepsUpAtHalfKnownAndFailingShowsAndSavesTheReachedLevel() {
        val testing = launch<TestingActivity>()
        testing.findViewById<View>(R.id.advancedButton).performClick()
        settle()
        val levelLabel = testing.findViewById<TextView>(R.id.levelLabel)
        assertEquals("1", levelLabel.text.toString())
        // Ticking (n + 1) / 2 of n rows is enough to move up: 5 of 10, or 5 of 9.
        answerLevel(testing) { (it + 1) / 2 }
        assertEquals("2", levelLabel.text.toString())
        // One row fewer than that, such as 4 of 10, ends the test at the level reached.
        answerLevel(testing) { (it + 1) / 2 - 1 }
        val result = launch<ResultTestActivity>(startedBy(testing)!!)
        assertEquals(result.getString(TestLevel.ELEMENTARY.levelName),
            result.findViewById<TextView>(R.id.resultLevelLabel).text.toString())
        assertEquals(TestLevel.ELEMENTARY, Profile.current.testLevel)
    }

    @Test
    fun passingEveryLevelEndsAtTheLastLevel() {
        val testing = launch<TestingActivity>()
        testing.findViewById<View>(R.id.advancedButton).performClick()
        settle()
        // Every row of every level is ticked, once per TestLevel value.
        repeat(TestLevel.values().size) { answerLevel(testing) { it } }
        val result = launch<ResultTestActivity>(startedBy(testing)!!)
        assertEquals(result.getString(TestLevel.ADVANCED.levelName),
            result.findViewById<TextView>(R.id.resultLevelLabel).text.toString())
        assertEquals(TestLevel.ADVANCED, Profile.current.testLevel)
    }

    @Test
    fun cloudMessageTaskRunsOnTheMainLooperOnlyTheAddedSchedulersWhoseConditionHolds() {
        val executed = mutableListOf<Pair<String, Map<String, String>>>()
        // Each scheduler's condition holds only when the message's type equals its own type.
        fun scheduler(type: String) = object : CloudMessageScheduler() {
            override fun isSuccessIndex() = data["type"] == type
            override fun execute(context: Context) {
                executed += type to data
            }
        }
        val rule = scheduler("rule")
        // It has the same condition as rule but is never added to the task.
        val notAdded = scheduler("rule")
        val task = CloudMessageTask.create().add(rule).add(scheduler("phrase"))
        val message = mapOf("type" to "rule")

        // run only posts the work, so nothing executes until the looper is idled.
        task.run(context, message)
        assertTrue(executed.isEmpty())
        idle()
        // Only the added rule scheduler ran; the phrase scheduler's condition did not hold.
        assertEquals(listOf("rule" to message), executed)

        // A scheduler not in the task is refused, and its data stays null.
        assertFalse(task.call(context, notAdded, message))
        assertNull(notAdded.data)
        task.remove(rule)
        // Once removed, rule is refused as well, and nothing more runs after idle.
        assertFalse(task.call(context, rule, message))
        idle()
        assertEquals(1, executed.size)
    }

    /** Ticks the first known(rows) rows of the shown level as known, then taps Done. */
    private fun answerLevel(testing: TestingActivity, known: (Int) -> Int) {
        // The shown level's page is the fragment under the tag "tag".
        val page = testing.supportFragmentManager.findFragmentByTag("tag")!!.requireView()
        val rows = page.findViewById<RecyclerView>(R.id.recyclerView)
        repeat(known(rows.adapter!!.itemCount)) {
            // Scrolling and settling let the row at that position be laid out, so its holder
            // exists.
            rows.scrollToPosition(it)
            settle()
            (rows.findViewHolderForAdapterPosition(it) as LevelTestCell).knownCheckBox.performClick()
        }
        page.findViewById<View>(R.id.buttonDone).performClick()
        settle()
    }

    private fun alarmOf(receiver: Class<*>): ScheduledAlarm =
        alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component!!.className == receiver.name }

    private fun localTime(alarm: ScheduledAlarm): Pair<Int, Int> =
        Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
            .let { it[Calendar.HOUR_OF_DAY] to it[Calendar.MINUTE] }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private companion object {
        // Milliseconds in 24 hours.
        const val DAY = 86_400_000L
    }
}
