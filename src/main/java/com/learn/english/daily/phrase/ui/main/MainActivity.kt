/*
 * Hosts the app's main screen. Users who haven't passed onboarding are sent away first; everyone
 * else gets a toolbar with a navigation drawer and a five-page ViewPager2 whose tabs come from
 * TabLayoutMediator. MainActivityViewModel holds the purchase state: it decides whether the
 * premium drawer item shows, whether the subscription screen opens and whether an interstitial is
 * loaded, and it runs the purchase flow for incoming links. NotificationCenter events registered
 * in onCreate re-run these checks when setup finishes or a subscription succeeds. onDestroy
 * unregisters them and clears every Rx subscription held in the shared CompositeDisposable.
 */
package com.learn.english.daily.phrase.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.amplitude.api.Amplitude
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.Profile
import com.learn.english.daily.phrase.core.advertisement.InterstitialController
import com.learn.english.daily.phrase.ui.OnboardingActivity
import com.learn.english.daily.phrase.ui.fragment.PhraseTopicFragment
import com.learn.english.daily.phrase.ui.fragment.RulesSetFragment
import com.learn.english.daily.phrase.ui.fragment.SelectReadingFragment
import com.learn.english.daily.phrase.ui.fragment.VocabularyFragment
import com.learn.english.daily.phrase.ui.redirectwelcome.RedirectWelcomeActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.Single
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity(),
    BottomNavigationView.OnNavigationItemSelectedListener,
    NotificationCenter.NotificationCenterDelegate {

    /**
     * Built lazily on first access through the factory, which injects the PayrollClient the view
     * model needs.
     */
    private val viewModel: MainActivityViewModel by viewModels { MainActivityViewModelFactory() }
    /**
     * Stays null until canShowAdvertisement emits true, so back presses show no interstitial
     * before then.
     */
    private var interstitialController: InterstitialController? = null
    /**
     * Holds the Rx subscriptions from prepareUri and loadAdvertisement so that onDestroy can drop
     * them together.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be applied before super.onCreate and before any inflation so that the
        // inflated views use it.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)

        // Users who haven't passed onboarding are sent there, and returning before setContentView
        // leaves this activity without a layout, observers or subscriptions.
        if (!Profile.current.landingPassed) {
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        checkPayrollConditions()
        loadAdvertisement()

        // Both drawer items close the drawer afterwards, and returning true marks the tap as
        // handled.
        findViewById<NavigationView>(R.id.navigationView).setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.menu_premium -> {
                    val intent = Intent(this, SubscriptionActivity::class.java)
                    startActivity(intent)
                }
                R.id.menu_share -> {
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, "https://app-link.example/study")
                    }
                    val shareIntent = Intent.createChooser(sendIntent, getString(R.string.title_share_chooser))
                    startActivity(shareIntent)
                    Amplitude.getInstance().logEvent("Share result tapped")
                }
            }
            val drawer: DrawerLayout = findViewById(R.id.drawerLayout)
            drawer.closeDrawer(GravityCompat.START)
            true
        }

        // These three registrations are matched by removals in onDestroy, and the events they
        // deliver are routed in didReceivedNotification.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didMoPubConfigure)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didPayrollClientConfigure)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didSuccessSubscription)
        // On the first run the flag is unset, so the welcome redirect opens once and the flag is
        // stored; on later runs an unsubscribed user is sent to the subscription screen instead.
        if (!Profile.current.prefs().getBoolean("alert:notification", false)) {
            this.startActivity(Intent(this, RedirectWelcomeActivity::class.java))
            Profile.current.prefs().edit()
                .putBoolean("alert:notification", true).apply()
        } else if (!this.viewModel.isSubscribed) {
            this.startActivity(Intent(this, SubscriptionActivity::class.java))
        }

        // A link that launched the activity goes through the same purchase path as one delivered
        // later to onNewIntent.
        intent?.data?.toString()?.let { prepareUri(it) }

        checkNavigationMenuPremium()
        val toggle = ActionBarDrawerToggle(this, findViewById(R.id.drawerLayout), findViewById(R.id.toolbar), R.string.app_name, R.string.app_name)
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(toggle)
        toggle.syncState()

        findViewById<ViewPager2>(R.id.viewPager).adapter = MainActivityPagerAdapter(this)

        // Titles are indexed by page position, so their order has to match the adapter's getItem
        // order; for example, position 2 shows RulesSetFragment under the rules title.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabLayout),
            findViewById<ViewPager2>(R.id.viewPager)
        ) { tab, position ->
            val tabTitles = arrayListOf(
                R.string.bottom_tab_topics,
                R.string.fragment_text,
                R.string.bottom_tab_rules,
                R.string.bottom_tab_vocabulary,
                R.string.bottom_tab_subscription,
            )

            tab.text = getString(tabTitles[position])
        }.attach()

        // Keeps two pages on each side of the visible one alive, so switching to a nearby tab
        // doesn't recreate its fragment.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 2

        Amplitude.getInstance().logEvent("App: App Started")
    }

    /**
     * Shows the premium drawer item only while the view model reports a subscription; this runs at
     * start, after payroll setup and after a successful subscription.
     */
    private fun checkNavigationMenuPremium() {
        val navView = findViewById<NavigationView>(R.id.navigationView)
        navView.menu.findItem(R.id.menu_premium).isVisible = viewModel.isSubscribed
    }

    /**
     * Shows the interstitial first when one was loaded, then lets the default back handling run.
     */
    override fun onBackPressed() {
        this.interstitialController?.present()
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.data?.toString()?.let { prepareUri(it) }
    }

    // Starts the purchase flow for the subscription named in the incoming link.
    private fun prepareUri(uriData: String) {
        // Keywords are checked in order and the first one found in the link wins; for example, a
        // link containing both trial_month and weekonboarding selects trial_month.
        val sku = when {
            uriData.contains("trial_month") -> "trial_month"
            uriData.contains("yearprosubscription") -> "yearprosubscription"
            uriData.contains("weekonboarding") -> "weekonboarding"
            else -> ""
        }
        // Fetches all subscription details, keeps the one whose sku equals the chosen one, and
        // turns a missing match into an error, so the success branch only ever receives a real
        // detail and no flow is launched otherwise.
        disposable += viewModel
            .getSubscriptionsDetails().flatMap {
                val sd = it.firstOrNull { sd -> sd.sku == sku }
                if (sd == null) {
                    Single.error(IllegalStateException("A"))
                } else {
                    Single.just(sd)
                }
            }
            .subscribe({
                viewModel.launchSubscriptionFlow(this, it)
            }, {
            })
    }

    /**
     * Can run several times, at start and on each ad or payroll setup event, and every true result
     * replaces the controller with a new one.
     */
    private fun loadAdvertisement() {
        disposable += viewModel.canShowAdvertisement()
            .subscribe({
                if (it) {
                    interstitialController = InterstitialController(this, this.viewModel)
                }
            }, {})
    }

    /**
     * Unregisters the observers first so no notification reaches this activity while it is torn
     * down, then cancels pending Rx work.
     */
    override fun onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didMoPubConfigure)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didPayrollClientConfigure)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didSuccessSubscription)
        disposable.clear()
        super.onDestroy()
    }

    /**
     * Payroll setup triggers all three checks, a successful subscription refreshes only the menu
     * and payroll checks, and ad setup only reloads the ad.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        if (id == NotificationCenter.didMoPubConfigure) {
            loadAdvertisement()
        } else if (id == NotificationCenter.didPayrollClientConfigure) {
            checkPayrollConditions()
            checkNavigationMenuPremium()
            loadAdvertisement()
        } else if (id == NotificationCenter.didSuccessSubscription) {
            checkNavigationMenuPremium()
            checkPayrollConditions()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Mirrors the drawer's share action for the toolbar menu item; any other item falls back to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_share -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, "https://app-link.example/study")
                }
                val shareIntent = Intent.createChooser(sendIntent, getString(R.string.title_share_chooser))
                startActivity(shareIntent)
                Amplitude.getInstance().logEvent("Share result tapped")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun checkPayrollConditions() {
    }

    /**
     * Reports every bottom navigation item as handled without acting on it.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean = true

    /**
     * Supplies a new fragment for each of the five tabs, while FragmentStateAdapter decides when
     * to call createFragment and keeps the fragments' saved state.
     */
    inner class MainActivityPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount(): Int {
            return 5
        }

        /**
         * Positions outside 0 to 4 throw, and getItemCount keeps the pager from asking for them.
         */
        private fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> PhraseTopicFragment()
                1 -> SelectReadingFragment()
                2 -> RulesSetFragment()
                3 -> VocabularyFragment()
                4 -> SubscriptionFragment()
                else -> throw NotImplementedError()
            }
        }

        override fun createFragment(position: Int): Fragment {
            return getItem(position)
        }
    }
}
