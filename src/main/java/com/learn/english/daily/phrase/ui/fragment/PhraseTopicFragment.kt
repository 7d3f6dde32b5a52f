/*
 * Shows a scrollable list of phrase topics loaded from a bundled Realm database and sends taps
 * either to the learning screens or to the subscription screen. onCreateView inflates the layout,
 * and onViewCreated then reads the topics, builds an inline adapter, and attaches it to the
 * RecyclerView only once the shared view model's status stream emits. Binding reads the view
 * model's isSubscribed flag and each record's isPaid flag to pick an icon and a click action. A
 * NotificationCenter signal makes the adapter rebind so those choices are made again, and the Rx
 * subscription and the observers are released in onDestroyView and onDestroy.
 */
package com.learn.english.daily.phrase.ui.fragment

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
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
import com.bumptech.glide.Glide
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.PhraseCourseRealm
import com.learn.english.daily.phrase.realm.PhraseTopicRealm
import com.learn.english.daily.phrase.ui.cell.PhraseTopicHeaderCell
import com.learn.english.daily.phrase.ui.cell.WidgetPhraseCourseCell
import com.learn.english.daily.phrase.ui.cell.WidgetPhraseTopicCell
import com.learn.english.daily.phrase.ui.main.MainActivityViewModel
import com.learn.english.daily.phrase.ui.main.MainActivityViewModelFactory
import com.learn.english.daily.phrase.ui.phrasecourse.PhraseCourseActivity
import com.learn.english.daily.phrase.ui.phraseprepare.PhrasePrepareActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

class PhraseTopicFragment : Fragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Scoped to the hosting activity, so this fragment shares one MainActivityViewModel instance
     * with anything else in that activity; it supplies both the status stream and the isSubscribed
     * flag.
     */
    internal val activityViewModel: MainActivityViewModel by activityViewModels { MainActivityViewModelFactory() }

    /**
     * Built in onViewCreated and reused by didReceivedNotification to force a rebind.
     */
    private lateinit var mTopicAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    /**
     * Holds the status subscription so onDestroyView can drop it together with the view.
     */
    private val disposable = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stops setup if the fragment is no longer attached, since the adapter and click handlers
        // capture both context and activity.
        val context = context ?: return
        val activity = activity ?: return

        // Item and layout animations are turned off and predictive animations are disabled, so a
        // full rebind after notifyDataSetChanged updates rows in place without animating.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutAnimation = null
            itemAnimator = null
            layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                override fun supportsPredictiveItemAnimations() = false
            }
        }

        // copyFromRealm returns unmanaged copies, so the list stays readable after the Realm
        // instance is closed right after the query.
        val coursesList = InstanceHelper.getAssetInstance().run {
            copyFromRealm(where(PhraseTopicRealm::class.java).findAll()).also { close() }
        }

        // A mixed list of Any: getItemViewType and onBindViewHolder pick a row type by the runtime
        // class of each entry.
        val dataSet = arrayListOf<Any>().apply {
            addAll(coursesList)
        }

        // mutate() gives this drawable its own state, so tinting it does not change other users of
        // the same resource; the one instance is then shared by every locked row.
        val subscriptionDrawable = ContextCompat.getDrawable(context, R.drawable.ic_lock)!!.mutate()
            .apply {
                DrawableCompat.setTint(this, Theme.SHARED.colorIcons)
            }

        val nextInLineDrawable = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right)!!.mutate()
            .apply {
                DrawableCompat.setTint(this, Theme.SHARED.colorIcons)
            }

        mTopicAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // View types come from getItemViewType; any value other than the two constants
                // throws NotImplementedError.
                return when (viewType) {
                    TYPE_HEADER -> {
                        PhraseTopicHeaderCell(
                                LayoutInflater.from(context).inflate(R.layout.widget_topic_header_cell, parent, false)
                        )

                    }

                    TYPE_TOPIC -> {
                        WidgetPhraseCourseCell(
                                LayoutInflater.from(activity).inflate(R.layout.widget_phrase_course_cell, parent, false)
                        )
                    }

                    else -> {
                        throw NotImplementedError()
                    }
                }
            }

            override fun getItemCount() = dataSet.count()

            override fun onBindViewHolder(cell: RecyclerView.ViewHolder, position: Int) {
                when (cell) {
                    is PhraseTopicHeaderCell -> {
                        // A safe cast plus return leaves the cell unbound if the entry at this
                        // position is not a topic.
                        val topicRealm = dataSet[position] as? PhraseTopicRealm ?: return

                        cell.headlineLabel.text = topicRealm.topic

                        // The header image is chosen by adapter position, not by topic data:
                        // positions 0 to 5 map to six fixed drawables, and any later position
                        // passes resource id 0.
                        Glide.with(LearnApplication.applicationContext)
                                .asDrawable()
                                .load(
                                        when (position) {
                                            0 -> R.drawable.image_acquaintance
                                            1 -> R.drawable.image_basic_skills
                                            2 -> R.drawable.image_home
                                            3 -> R.drawable.image_work
                                            4 -> R.drawable.image_trip
                                            5 -> R.drawable.image_emergency
                                            else -> 0
                                        }
                                )
                                .into(cell.imageView)

                        // The bottom sheet gets the topic uuid and this position and is shown
                        // through the child fragment manager, so it belongs to this fragment.
                        cell.learnButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                CoursesBottomSheetFragment
                                        .newInstance(topicRealm.uuid, position)
                                        .show(childFragmentManager, "tag")
                            }
                        })
                    }
                    is WidgetPhraseCourseCell -> {
                        val phraseCourseRealm = dataSet[position] as? PhraseCourseRealm ?: return

                        cell.titleLabel.text = phraseCourseRealm.course

                        val goToOlivePhrase = object : View.OnClickListener {
                            override fun onClick(view: View) {

                                // Nearest topic at or above this position
                                val topicId = run {
                                    for (p in position downTo 0) {
                                        if (dataSet[p] is PhraseTopicRealm) {
                                            return@run (dataSet[p] as PhraseTopicRealm).uuid
                                        }
                                    }

                                    return@run ""
                                }

                                // When no topic lies at or above the row, the fallback result
                                // makes the tap return without starting anything.
                                if (topicId.isEmpty()) {
                                    return
                                }

                                val intent = PhrasePrepareActivity.getBundleIntent(activity, topicId)
                                startActivity(intent)
                            }
                        }

                        // Opens the subscription screen, adding a shared element transition on API
                        // 21 and later.
                        val canDownloadOrPurchase = object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val intent = Intent(context, SubscriptionActivity::class.java)

                                // makeSceneTransitionAnimation needs API 21, so older devices
                                // start the activity without options.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    val statusBarView: View? = activity.findViewById<View>(android.R.id.statusBarBackground)
                                    val navigationBarView: View? = activity.findViewById<View>(android.R.id.navigationBarBackground)

                                    val pairs = arrayListOf<android.util.Pair<View, String>>()

                                    // The system bar background views may not exist, so only the
                                    // ones found are paired with their standard transition names;
                                    // an empty pair list still yields valid options.
                                    if (statusBarView != null) {
                                        pairs.add(android.util.Pair.create(statusBarView, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
                                    }

                                    if (navigationBarView != null) {
                                        pairs.add(android.util.Pair.create(navigationBarView, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
                                    }

                                    val options = ActivityOptions.makeSceneTransitionAnimation(activity, * pairs.toTypedArray()).toBundle()

                                    startActivity(intent, options)
                                } else {
                                    startActivity(intent)
                                }
                            }
                        }

                        // A subscribed user gets the chevron and the learning screen for every
                        // course; otherwise paid courses show the lock and lead to the
                        // subscription screen, and free ones act as if subscribed.
                        if (activityViewModel.isSubscribed) {
                            cell.imageView.setImageDrawable(nextInLineDrawable)

                            cell.itemView.setOnClickListener(goToOlivePhrase)
                        } else {
                            if (phraseCourseRealm.isPaid) {
                                cell.imageView.setImageDrawable(subscriptionDrawable)

                                cell.itemView.setOnClickListener(canDownloadOrPurchase)
                            } else {
                                cell.imageView.setImageDrawable(nextInLineDrawable)

                                cell.itemView.setOnClickListener(goToOlivePhrase)
                            }
                        }
                    }
                    is WidgetPhraseTopicCell -> {
                        // The index is clamped to the last color, so with six colors, position 7
                        // uses index 5.
                        if (position < BACKGROUND_COLOR.size) {
                            cell.itemView.setBackgroundColor(BACKGROUND_COLOR[position])
                        } else {
                            cell.itemView.setBackgroundColor(BACKGROUND_COLOR[BACKGROUND_COLOR.size - 1])
                        }

                        // This row reads its title and uuid from coursesList by adapter position,
                        // not from dataSet.
                        cell.titleLabel.text = coursesList[position].topic

                        // Clamped like the background color, so every position past the end reuses
                        // the last image.
                        val letterImage = if (position < LETTER_IMAGE.size) LETTER_IMAGE[position] else LETTER_IMAGE[LETTER_IMAGE.size - 1]

                        val goToCourses = object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // The chosen letter image is passed on together with the topic
                                // uuid so the next screen receives the same picture.
                                val intent = PhraseCourseActivity.getBundleIntent(activity, coursesList[position].uuid, letterImage)
                                startActivity(intent)
                            }
                        }

                        // Same subscription launch as in the course row, including the API 21
                        // shared element transition for the system bar backgrounds.
                        val canDownloadOrPurchase = object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val intent = Intent(context, SubscriptionActivity::class.java)

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    val statusBarView: View? = activity.findViewById<View>(android.R.id.statusBarBackground)
                                    val navigationBarView: View? = activity.findViewById<View>(android.R.id.navigationBarBackground)

                                    val pairs = arrayListOf<android.util.Pair<View, String>>()

                                    if (statusBarView != null) {
                                        pairs.add(android.util.Pair.create(statusBarView, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
                                    }

                                    if (navigationBarView != null) {
                                        pairs.add(android.util.Pair.create(navigationBarView, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
                                    }

                                    val options = ActivityOptions.makeSceneTransitionAnimation(activity, * pairs.toTypedArray()).toBundle()

                                    startActivity(intent, options)
                                } else {
                                    startActivity(intent)
                                }
                            }
                        }

                        cell.imageView.setImageResource(letterImage)

                        // Clearing the subscription image with null makes sure a recycled cell
                        // that last showed the lock does not keep it.
                        if (activityViewModel.isSubscribed) {
                            cell.subscriptionImageView.setImageBitmap(null)
                            cell.itemView.setOnClickListener(goToCourses)
                        } else {
                            if (coursesList[position].isPaid) {
                                cell.subscriptionImageView.setImageDrawable(subscriptionDrawable)
                                cell.itemView.setOnClickListener(canDownloadOrPurchase)
                            } else {
                                cell.subscriptionImageView.setImageBitmap(null)
                                cell.itemView.setOnClickListener(goToCourses)
                            }
                        }
                    }
                }
            }

            override fun getItemViewType(position: Int): Int {
                // Only topic records are headers; every other entry is treated as a course row.
                return if (dataSet[position] is PhraseTopicRealm) {
                    TYPE_HEADER
                } else {
                    TYPE_TOPIC
                }
            }
        }

        // The adapter is attached only when status emits, so the list stays empty until then;
        // errors from the stream are ignored.
        disposable += activityViewModel.status.subscribe({
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mTopicAdapter
        }, {

        })

        // Registered here and removed in onDestroy, so the fragment keeps receiving these ids
        // between view teardown and destruction.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didPayrollClientConfigure)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didSuccessSubscription)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didMoPubConfigure)
    }

    override fun onDestroyView() {
        // clear() disposes the current subscription but leaves the container usable, so a later
        // onViewCreated can add a new one.
        disposable.clear()

        super.onDestroyView()
    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        // A rebind makes onBindViewHolder read isSubscribed again and reset icons and click
        // actions; the other two ids are received but change nothing.
        if (id == NotificationCenter.didPayrollClientConfigure) {
            mTopicAdapter.notifyDataSetChanged()
        } else if (id == NotificationCenter.didMoPubConfigure) {

        } else if (id == NotificationCenter.didSuccessSubscription) {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must contain the RecyclerView with id recyclerView, which onViewCreated and
        // the status callback look up.
        return inflater.inflate(R.layout.fragment_phrase_topic, container, false)
    }

    override fun onDestroy() {
        // Removes the same three ids registered in onViewCreated.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didPayrollClientConfigure)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didSuccessSubscription)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didMoPubConfigure)

        super.onDestroy()
    }

    companion object {
        /**
         * Returned by getItemViewType and matched in onCreateViewHolder.
         */
        private const val TYPE_HEADER = 1
        private const val TYPE_TOPIC = 2

        /**
         * Opaque ARGB values written as Long literals, since values with the top bit set do not
         * fit an Int literal; toInt() keeps the same bits for setBackgroundColor.
         */
        internal val BACKGROUND_COLOR = arrayListOf(
                0xFF78C2C5.toInt(), 0xFF156C80.toInt(), 0xFF63BCB8.toInt(),
                0xFF9EE0DE.toInt(), 0xFFFFBF41.toInt(), 0xFF78CFE3.toInt()
        )

        /**
         * One image per topic position, indexed in the same order as the background colors and
         * clamped to the last entry.
         */
        internal val LETTER_IMAGE = arrayListOf(
                R.drawable.greetings_image, R.drawable.basic_aknowledgments, R.drawable.at_home_image,
                R.drawable.at_the_work_image, R.drawable.in_travelling_image, R.drawable.emergencies_image
        )
    }
}
