/*
 * Shows the rule list and keeps each row's lock in step with the subscription state. onCreate
 * registers for two notifications before any view exists. onViewCreated loads the rules once,
 * detached from Realm, and builds an adapter that reads activityViewModel.isSubscribed on every
 * bind. When either notification arrives, notifyDataSetChanged reruns those binds, so locked rows
 * unlock or lock without reloading. onDestroy removes exactly the two registrations that onCreate
 * added.
 */
package com.learn.english.daily.phrase.ui.fragment

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.RuleRealm
import com.learn.english.daily.phrase.ui.cell.WidgetRuleCell
import com.learn.english.daily.phrase.ui.main.MainActivityViewModel
import com.learn.english.daily.phrase.ui.main.MainActivityViewModelFactory
import com.learn.english.daily.phrase.ui.rule.RuleActivity
import com.learn.english.daily.phrase.ui.ruletest.RuleTestActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity

/**
 * MainActivity's rules tab: every rule of the asset Realm, each with a Start (read the rule) and a
 * Test (its tasks) button.
 */
class RulesSetFragment : Fragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Scoped to the host activity, so anything else asking the activity's store gets this same
     * instance; isSubscribed is read from it at each bind, never cached here.
     */
    internal val activityViewModel: MainActivityViewModel by activityViewModels { MainActivityViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Removed in onDestroy; a notification that comes while there is no view is skipped.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didPayrollClientConfigure)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didSuccessSubscription)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rules_set, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listeners below capture these non-null locals, so a tap never reads context or
        // activity again.
        val context = context ?: return
        val activity = activity ?: return

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // With no animator, the rebind after a notification changes rows in place instead of
        // animating them.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // copyFromRealm detaches the rules, so the adapter can read them after the instance is
        // closed.
        val rules = InstanceHelper.getAssetInstance().run {
            // Loaded once per view: rules that change in Realm later only show after the view is
            // created again.
            copyFromRealm(where(RuleRealm::class.java).findAll()).also { close() }
        }

        // mutate gives this drawable its own state, so the tint reaches no other ic_lock drawable.
        // This single instance is shared by every locked row. The !! throws if the resource cannot
        // be loaded.
        val subscriptionDrawable = ContextCompat.getDrawable(context, R.drawable.ic_lock)!!.mutate()
            .apply {
                DrawableCompat.setTint(this, Theme.SHARED.colorIcons)
            }

        // One listener serves both buttons of every locked row.
        val subscriptionLauncherListener = View.OnClickListener {
            val intent = Intent(context, SubscriptionActivity::class.java)
            // Scene transitions need API 21; the bars are shared elements so they stay in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val statusBar = activity.findViewById<View>(android.R.id.statusBarBackground)
                val navigationBar = activity.findViewById<View>(android.R.id.navigationBarBackground)
                // Only bars found in the window are added; with neither present, the transition
                // runs with no shared elements.
                val pairs = ArrayList<Pair<View, String>>()
                if (statusBar != null) {
                    pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
                }
                if (navigationBar != null) {
                    pairs.add(Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
                }
                // toTypedArray spreads the collected pairs into the varargs parameter.
                val options = ActivityOptions.makeSceneTransitionAnimation(activity, *pairs.toTypedArray()).toBundle()
                startActivity(intent, options)
            } else {
                startActivity(intent)
            }
        }

        recyclerView.adapter = object : RecyclerView.Adapter<WidgetRuleCell>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WidgetRuleCell {
                return WidgetRuleCell(LayoutInflater.from(activity).inflate(R.layout.widget_rule_cell, parent, false))
            }

            override fun getItemCount() = rules.size

            override fun onBindViewHolder(cell: WidgetRuleCell, position: Int) {
                // The click lambdas capture this rule, so each listener opens the rule that was
                // bound when it was set.
                val rule = rules[position]

                cell.titleLabel.text = rule.name

                // Paid rules are locked until the user subscribes; both buttons then lead to the
                // subscription screen.
                if (!activityViewModel.isSubscribed && rule.isPaid) {
                    cell.subscriptionImageView.setImageDrawable(subscriptionDrawable)
                    cell.buttonStart.setOnClickListener(subscriptionLauncherListener)
                    cell.buttonTest.setOnClickListener(subscriptionLauncherListener)
                } else {
                    // Cells are recycled, so the lock must be cleared explicitly.
                    cell.subscriptionImageView.setImageBitmap(null)
                    cell.buttonStart.setOnClickListener {
                        startActivity(RuleActivity.getBundleIntent(activity, rule.uuid))
                    }
                    cell.buttonTest.setOnClickListener {
                        // Task uuids go in the order of rule.tasks, together with the rule uuid; a
                        // rule with no tasks passes an empty array.
                        val taskUuids = rule.tasks.map { it.uuid }.toTypedArray()
                        startActivity(RuleTestActivity.getBundleIntent(activity, taskUuids, rule.uuid))
                    }
                }
            }
        }
    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        // Rebind the list so the locks reflect the new subscription state
        if (NotificationCenter.didPayrollClientConfigure == id || NotificationCenter.didSuccessSubscription == id) {
            // A null view skips the refresh, and the next onViewCreated binds with the current
            // subscription state anyway.
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // Pairs with the adds in onCreate, so after destroy the center holds no reference to this
        // fragment.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didPayrollClientConfigure)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didSuccessSubscription)

        super.onDestroy()
    }
}
