/*
 * Shows the courses of one phrase topic as a vertical list. The topic UUID is passed in by
 * newCourse and read in onCreate. onViewCreated loads that topic from the asset Realm, keeps a
 * detached copy, and builds an adapter. Each row opens the course, or opens SubscriptionActivity
 * for a paid course when the shared view model reports no subscription. Two NotificationCenter
 * events make the list rebind so the lock icons follow the subscription state, and the observers
 * are removed again in onDestroy.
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
import com.learn.english.daily.phrase.realm.PhraseTopicRealm
import com.learn.english.daily.phrase.ui.cell.WidgetPhraseCourseCell
import com.learn.english.daily.phrase.ui.phrasecourse.PhraseCourseViewModel
import com.learn.english.daily.phrase.ui.phrasecourse.PhraseCourseViewModelFactory
import com.learn.english.daily.phrase.ui.phraseprepare.PhrasePrepareActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity

class PhraseCourseFragment : Fragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Set in onCreate, so reading it earlier throws an uninitialized-property exception.
     */
    private lateinit var mSelectedUuid: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fragment created without the arguments that newCourse sets fails here with an
        // IllegalStateException.
        mSelectedUuid = arguments?.getString(PARAM_TOPIC_UUID) ?: error("It mustn't be so")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the fragment is already detached, it returns before any adapter is set.
        val context = context ?: return
        val activity = activity ?: return

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Layout, item and predictive animations are all turned off, so a full rebind redraws the
        // rows without animating.
        recyclerView.layoutAnimation = null
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }

        // If no topic has this UUID, the instance is still closed and the list is left without an
        // adapter.
        val instance = InstanceHelper.getAssetInstance()
        val findTopic = instance.where(PhraseTopicRealm::class.java)
                .equalTo("uuid", mSelectedUuid)
                .findFirst() ?: run {
            instance.close()
            return
        }

        // The adapter reads mTopic after the instance is closed, so it needs this unmanaged copy;
        // Realm objects that are still managed become invalid once their Realm is closed.
        val mTopic = instance.copyFromRealm(findTopic)
        instance.close()

        // mutate() keeps the tint from spreading to other users of the same drawable resource, and
        // `!!` throws if the resource cannot be loaded.
        val nextInLineDrawable = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right)!!.mutate()
        DrawableCompat.setTint(nextInLineDrawable, Theme.SHARED.colorIcons)

        val subscriptionDrawable = ContextCompat.getDrawable(context, R.drawable.ic_lock)!!.mutate()
        DrawableCompat.setTint(subscriptionDrawable, Theme.SHARED.colorIcons)

        // The adapter reads the courses from the mTopic snapshot taken above, so later changes in
        // the Realm do not show until the view is created again.
        recyclerView.adapter = object : RecyclerView.Adapter<WidgetPhraseCourseCell>() {
            override fun onCreateViewHolder(containerView: ViewGroup, viewType: Int): WidgetPhraseCourseCell {
                val cellView = LayoutInflater.from(activity).inflate(R.layout.widget_phrase_course_cell, containerView, false)

                return WidgetPhraseCourseCell(cellView)
            }

            override fun getItemCount(): Int {
                return mTopic.courses.size
            }

            override fun onBindViewHolder(cell: WidgetPhraseCourseCell, position: Int) {
                // Titles are trimmed. A null course sets null text, which leaves the label empty.
                cell.titleLabel.text = mTopic.courses[position]?.course?.trim()

                val launchListener = View.OnClickListener {
                    // The position is captured at bind time, and a course with a null uuid makes
                    // the click do nothing.
                    startActivity(PhrasePrepareActivity.getBundleIntent(activity, mTopic.courses[position]?.uuid ?: return@OnClickListener))
                }

                val subscriptionLauncherListener = View.OnClickListener {
                    val intent = Intent(context, SubscriptionActivity::class.java)
                    // On Lollipop and later, the system bar backgrounds are shared in the scene
                    // transition. Only the bars that actually exist are added, because either
                    // lookup can return null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val statusBar = activity.findViewById<View>(android.R.id.statusBarBackground)
                        val navigationBar = activity.findViewById<View>(android.R.id.navigationBarBackground)
                        val pairs = ArrayList<Pair<View, String>>()
                        if (statusBar != null) {
                            pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
                        }
                        if (navigationBar != null) {
                            pairs.add(Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
                        }
                        val options = ActivityOptions.makeSceneTransitionAnimation(activity, *pairs.toTypedArray()).toBundle()
                        startActivity(intent, options)
                    } else {
                        startActivity(intent)
                    }
                }

                // Paid courses are locked until the user subscribes
                if (viewModel.isSubscribed) {
                    cell.imageView.setImageDrawable(nextInLineDrawable)
                    cell.itemView.setOnClickListener(launchListener)
                } else {
                    // For example, an unsubscribed user sees a lock on a course with isPaid true.
                    // A course with isPaid false or null still gets the chevron and opens
                    // directly.
                    if (mTopic.courses[position]?.isPaid == true) {
                        cell.imageView.setImageDrawable(subscriptionDrawable)
                        cell.itemView.setOnClickListener(subscriptionLauncherListener)
                    } else {
                        cell.imageView.setImageDrawable(nextInLineDrawable)
                        cell.itemView.setOnClickListener(launchListener)
                    }
                }
            }

        }

        // Either event triggers a rebind in didReceivedNotification.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didPayrollClientConfigure)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didSuccessSubscription)
    }

    /**
     * The model is scoped to the hosting activity and created lazily, the first time
     * onBindViewHolder reads isSubscribed.
     */
    internal val viewModel: PhraseCourseViewModel by activityViewModels { PhraseCourseViewModelFactory() }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        // Rebind the list so lock icons reflect the new subscription state
        if (NotificationCenter.didPayrollClientConfigure == id || NotificationCenter.didSuccessSubscription == id) {
            // Nothing happens if the view is already gone, or if no adapter was set because the
            // topic was not found.
            val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // Removes both observers registered in onViewCreated.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didPayrollClientConfigure)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didSuccessSubscription)

        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This layout must contain R.id.recyclerView, which onViewCreated and
        // didReceivedNotification look up.
        return inflater.inflate(R.layout.fragment_phrase_course, container, false)
    }

    companion object {
        /**
         * The argument key under which newCourse stores the topic UUID.
         */
        private const val PARAM_TOPIC_UUID = ":topic:uuid"

        /**
         * Supplies the UUID argument that onCreate requires.
         */
        fun newCourse(topicUuid: String): PhraseCourseFragment {
            val fragment = PhraseCourseFragment()
            fragment.arguments = Bundle().apply {
                putString(PARAM_TOPIC_UUID, topicUuid)
            }
            return fragment
        }
    }
}
