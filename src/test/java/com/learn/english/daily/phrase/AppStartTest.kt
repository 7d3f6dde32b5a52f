/*
 * Robolectric tests of how the app is entered: the activity that answers the launcher intent, the
 * onboarding pager and its plan page, the welcome redirect from the main screen, and browsable
 * links resolved through the package manager. Each test starts from startState() in setUp and
 * calls it again with named arguments when it needs another starting profile. Activities are built
 * with launch, and the intents they started are read back with startedBy. idle is called after
 * taps so that posted main-looper work has run before the asserts read pager positions,
 * Profile.current flags or started intents.
 */
package com.learn.english.daily.phrase

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.BillingStore
import com.google.android.material.tabs.TabLayout
import com.learn.english.daily.phrase.core.Profile
import com.learn.english.daily.phrase.ui.OnboardingActivity
import com.learn.english.daily.phrase.ui.fragment.SelectTimeFragment
import com.learn.english.daily.phrase.ui.main.MainActivity
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnActivity
import com.learn.english.daily.phrase.ui.phraseprepare.PhrasePrepareActivity
import com.learn.english.daily.phrase.ui.redirectwelcome.RedirectWelcomeActivity
import com.learn.english.daily.phrase.ui.rule.RuleActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The way into the app: launcher start, onboarding, the one-time welcome redirect and deep links.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Runs before every test, so each one begins from startState's default arguments unless the
     * test calls it again.
     */
    @Before
    fun setUp() = startState()

    @Test
    fun freshInstallReachesOnboardingThenMainScreenShowsFiveTabs() {
        // With landingPassed = false, the launcher activity is expected to hand off to onboarding
        // and finish itself.
        startState(landingPassed = false)
        val context = LearnApplication.applicationContext
        // The launcher intent is limited to this package, so resolveActivity finds the app's own
        // MAIN/LAUNCHER entry, which must be MainActivity.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        assertEquals(MainActivity::class.java.name, context.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name)
        val first = launch<MainActivity>(launcher)
        assertEquals(OnboardingActivity::class.java.name, startedBy(first)?.component?.className)
        assertTrue(first.isFinishing)

        // Back to the defaults, so the second MainActivity stays open instead of redirecting.
        startState()
        val main = launch<MainActivity>()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        // Expected titles in tab order, read through the activity so they match the strings the
        // tabs are built from.
        val titles = listOf(
            R.string.bottom_tab_topics, R.string.fragment_text, R.string.bottom_tab_rules,
            R.string.bottom_tab_vocabulary, R.string.bottom_tab_subscription,
        ).map { main.getString(it) }
        // Compares the text of every tab by index, so a missing, extra or reordered tab fails.
        assertEquals(titles, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertFalse(main.isFinishing)
    }

    @Test
    fun onboardingPagesOnAndCancelledPurchaseLeadsToMainScreen() {
        startState(landingPassed = false)
        val onboarding = launch<OnboardingActivity>()
        val pager = onboarding.findViewById<ViewPager2>(R.id.viewPager)
        val next = onboarding.findViewById<View>(R.id.buttonNext)
        // Each Next tap followed by idle moves the pager one page, from 0 through 2.
        assertEquals(0, pager.currentItem)
        next.performClick()
        idle()
        assertEquals(1, pager.currentItem)
        next.performClick()
        idle()
        assertEquals(2, pager.currentItem)
        // Reaching the plan page alone does not mark onboarding as passed.
        assertFalse(Profile.current.landingPassed)

        // Next with no plan does nothing, and a plan tapped after it starts no flow until Next.
        next.performClick()
        idle()
        onboarding.findViewById<View>(R.id.buttonTry).performClick()
        idle()
        // Tapping buttonTry checks tryRadio, and without Next nothing is started.
        assertTrue(onboarding.findViewById<RadioButton>(R.id.tryRadio).isChecked)
        assertNull(startedBy(onboarding))
        next.performClick()
        idle()
        // The stand-in cancels the one flow; the cancel notification leaves onboarding.
        assertTrue(Profile.current.landingPassed)
        // The first started intent is MainActivity, and the following null shows that only one
        // activity was started.
        assertEquals(MainActivity::class.java.name, startedBy(onboarding)?.component?.className)
        assertNull(startedBy(onboarding))
        assertTrue(onboarding.isFinishing)
        // After the cancelled flow, no purchase is stored.
        assertTrue(BillingStore.getPurchases().isEmpty())
    }

    @Test
    fun onboardingCloseButtonFadesInOnPlanPageAndLeadsToMainScreen() {
        startState(landingPassed = false)
        val onboarding = launch<OnboardingActivity>()
        // Jumps straight to the plan page, and idle lets the page change settle.
        onboarding.findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
        idle()
        val close = onboarding.findViewById<View>(R.id.buttonClose)
        // The close button starts invisible and must be visible after five seconds of looper time.
        assertEquals(View.INVISIBLE, close.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(View.VISIBLE, close.visibility)
        // A chosen plan with a payable flow waiting: closing must still buy nothing.
        onboarding.findViewById<View>(R.id.buttonTry).performClick()
        // A purchase is queued here, so the empty purchase list asserted at the end shows that
        // closing ran no flow.
        BillingStore.queuePurchase()
        // Tapped through the window, as a finger would: nothing may cover it.
        val at = IntArray(2).also { close.getLocationInWindow(it) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // Both events use down time 0, event time 0 and meta state 0. Dispatching through the
            // decor view sends the touch to whatever view is on top at that point, so an overlay
            // would take the tap.
            onboarding.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + close.width / 2f, at[1] + close.height / 2f, 0))
        }
        idle()
        assertTrue(Profile.current.landingPassed)
        assertEquals(MainActivity::class.java.name, startedBy(onboarding)?.component?.className)
        assertTrue(onboarding.isFinishing)
        assertTrue(BillingStore.getPurchases().isEmpty())
    }

    @Test
    fun welcomeRedirectNotNowOpensTimeDialogAndTryStartsFirstFreeLesson() {
        // With welcomed = false, MainActivity is expected to start RedirectWelcomeActivity as its
        // first intent.
        startState(welcomed = false)
        val main = launch<MainActivity>()
        val redirect = startedBy(main)!!
        assertEquals(RedirectWelcomeActivity::class.java.name, redirect.component?.className)
        // Starting that redirect also leaves the alert:notification preference set to true.
        assertTrue(Profile.current.prefs().getBoolean("alert:notification", false))

        // The redirect starts SubscriptionActivity at once, and that intent is consumed here
        // before the buttons are tested.
        val welcome = launch<RedirectWelcomeActivity>(redirect)
        assertEquals(SubscriptionActivity::class.java.name, startedBy(welcome)?.component?.className)
        welcome.findViewById<View>(R.id.buttonNotNow).performClick()
        idle()
        // The time dialog is found under the fragment tag "tag", and the cast fails the test if
        // another fragment type holds that tag.
        val timeDialog = welcome.supportFragmentManager.findFragmentByTag("tag") as SelectTimeFragment
        assertTrue(timeDialog.dialog!!.isShowing)
        assertFalse(welcome.isFinishing)

        // Try starts the first free lesson: the greetings course and its phrases 1 to 4, passed in
        // the :intent: extras.
        welcome.findViewById<View>(R.id.buttonTry).performClick()
        val lesson = startedBy(welcome)!!
        assertEquals(PhraseLearnActivity::class.java.name, lesson.component?.className)
        assertEquals("course-greetings", lesson.getStringExtra(":intent:topic:uuid"))
        assertEquals((1..4).map { "phrase-greetings-$it" }, lesson.getStringArrayExtra(":intent:topics:uuid_s")!!.toList())
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun deepLinksOpenTheCourseAndTheRule() {
        // Each link must resolve to its activity, stay open, and show the title of the content
        // named by the last path segment.
        val course = follow<PhrasePrepareActivity>("https://app-link.example/course/course-greetings")
        assertEquals("Greetings", course.title)
        assertFalse(course.isFinishing)
        val rule = follow<RuleActivity>("https://app-link.example/rule/rule-present-simple")
        assertEquals("Present Simple", rule.title)
        assertFalse(rule.isFinishing)
    }

    /** Resolves a link as the system would, checks it lands on [T] and starts it. */
    private inline fun <reified T : Activity> follow(link: String): T {
        // CATEGORY_BROWSABLE is added as a browser would add it, so only filters that accept
        // browsable links match.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = LearnApplication.applicationContext.packageManager.resolveActivity(intent, 0)
        // Fails when resolution picks another activity or none, before anything is launched.
        assertEquals(T::class.java.name, target?.activityInfo?.name)
        return launch(intent)
    }
}
