/*
 * Shows a bottom sheet listing the courses of one phrase topic, chosen by the uuid and course id
 * passed to newInstance. onCreate reads those arguments, and onViewCreated loads the matching
 * topic from the Realm asset instance, detaches it and binds its course list to an inline
 * RecyclerView adapter. Each row gets a colour from colorList and an icon from the drawable list
 * picked by courseId. Its click listener depends on the shared view model's subscription flag and
 * the course's paid flag. Open rows launch PhrasePrepareActivity, locked rows launch
 * SubscriptionActivity, and both dismiss the sheet afterwards.
 */
package com.learn.english.daily.phrase.ui.fragment

import android.app.ActivityOptions
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.PhraseCourseRealm
import com.learn.english.daily.phrase.realm.PhraseTopicRealm
import com.learn.english.daily.phrase.ui.cell.WidgetPhraseCourseCell
import com.learn.english.daily.phrase.ui.main.MainActivityViewModel
import com.learn.english.daily.phrase.ui.main.MainActivityViewModelFactory
import com.learn.english.daily.phrase.ui.phraseprepare.PhrasePrepareActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity
import io.realm.RealmList

class CoursesBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Scoped to the host activity, so the subscription state read while binding rows is the one
     * the activity holds.
     */
    private val activityViewModel: MainActivityViewModel by activityViewModels { MainActivityViewModelFactory() }

    /**
     * Filled from the fragment arguments in onCreate and used as the index into the icon lists
     * while binding.
     */
    var courseId = 0
    /**
     * Assigned in onCreate, so reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var uuid: String

    /**
     * Row colours indexed by adapter position; rows past the last entry go through the wrap
     * formula in onBindViewHolder.
     */
    val colorList = arrayListOf(
        0xFFD32F2F.toInt(),
        0xFF5D4037.toInt(),
        0xFF7B1FA2.toInt(),
        0xFFC2185B.toInt(),
        0xFFE64A19.toInt(),
        0xFF1976D2.toInt(),
        0xFF00796B.toInt(),
        0xFF303F9F.toInt(),
        0xFF512DA8.toInt(),
        0xFF00796B.toInt(),
        0xFF0097A7.toInt(),
        0xFF388E3C.toInt(),
        0xFFF57C00.toInt(),
        0xFFFBC02D.toInt()
    )

    /**
     * Each drawable list holds the row icons for one courseId, in row order; drawablesList in
     * onBindViewHolder indexes them from zero, starting with this list.
     */
    val drawablesListFirst = arrayListOf(
        R.drawable.ic_greetings,
        R.drawable.ic_goodbye,
        R.drawable.ic_thankyou,
        R.drawable.ic_different,
    )

    val drawablesListSecond = arrayListOf(

        R.drawable.ic_colors,
        R.drawable.ic_timeline,
        R.drawable.ic_days,
        R.drawable.ic_months,
        R.drawable.ic_counter,
        R.drawable.ic_sequence,
        R.drawable.ic_time,
        R.drawable.ic_place,
        R.drawable.ic_question,
        R.drawable.ic_clock_time,
        R.drawable.ic_vehicle,
        R.drawable.ic_pet,
        R.drawable.ic_animal,
        R.drawable.ic_insets,
        R.drawable.ic_birds,
        R.drawable.ic_trees,
        R.drawable.ic_plants,
    )

    val drawableListThird = arrayListOf(
        R.drawable.ic_food,
        R.drawable.ic_store,
    )

    val drawableListFourth = arrayListOf(
        R.drawable.ic_interview,
        R.drawable.ic_office,
    )

    val drawableListFifth = arrayListOf(
        R.drawable.ic_airport,
        R.drawable.ic_money,
        R.drawable.ic_in_transport,
        R.drawable.ic_restaurant,
        R.drawable.ic_hotel,
    )

    val drawableListSixth = arrayListOf(
        R.drawable.ic_emergency_questions,
        R.drawable.ic_emergency_answers,
    )

    companion object {

        private const val ARG_UUID = ":arg:uuid"
        private const val ARG_ID = ":arg:id"

        // Passes the values through the arguments Bundle rather than fields, so they survive when
        // the system recreates the fragment.
        fun newInstance(uuid: String, courseId: Int): BottomSheetDialogFragment {
            return CoursesBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_UUID, uuid)
                    putInt(ARG_ID, courseId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to an empty uuid and course id 0, which then matches no
        // topic or selects the first icon list.
        uuid = arguments?.getString(ARG_UUID, "") ?: ""
        courseId = arguments?.getInt(ARG_ID, 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_courses_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val realm = InstanceHelper.getAssetInstance()
        // copyFromRealm returns detached copies, so topics and their courses stay readable after
        // the realm is closed below.
        val topics = realm
            .copyFromRealm(
                realm.where(PhraseTopicRealm::class.java).equalTo("uuid", uuid).findAll()
            )
        realm.close()

        // mutate gives this sheet its own drawable state, so tinting does not change other users
        // of the same resource.
        val lockIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_lock)!!.mutate()
            .also { DrawableCompat.setTint(it, Theme.SHARED.colorIcons) }

        val chevronRightArrow = ContextCompat.getDrawable(requireContext(), R.drawable.ic_chevron_right)!!
            .mutate()
            .also { DrawableCompat.setTint(it, Theme.SHARED.colorIcons) }

        // No topic matches the uuid, so there is nothing to list and the sheet closes at once.
        if (topics.isEmpty()) {
            dismiss()
            return
        }

        // Only the first matching topic is shown; its course list backs both the adapter count and
        // each row.
        val topic = topics.first()
        val dataSet = topic.courses
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // With the animator removed and predictive animations turned off, list changes redraw
        // without item animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }

        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val v = LayoutInflater.from(requireActivity()).inflate(R.layout.widget_phrase_course_cell, parent, false)
                return WidgetPhraseCourseCell(v)
            }

            override fun getItemCount(): Int {
                return topic.courses.size
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is WidgetPhraseCourseCell) {
                    val course = dataSet[position]
                    // A null entry leaves the recycled row as it was, with nothing bound.
                    if (course != null) {
                        holder.titleLabel.text = course.course

                        // For positions from 14 up the index is (position - 196 / position) % 14
                        // with integer division: position 14 gives (14 - 14) % 14 = 0, position 15
                        // gives (15 - 13) % 14 = 2, position 20 gives (20 - 9) % 14 = 11. Since
                        // 196 / position is at most 14 here, the index is never negative.
                        val color = if (colorList.size <= position && position != 0) {
                            // positions past the end of the colour list reuse earlier colours
                            colorList[(position - (colorList.size * colorList.size) / position) % colorList.size]
                        } else {
                            colorList[position]
                        }

                        // The round background takes the row colour at alpha 80 of 255, so it
                        // shows as a pale version of the icon tint.
                        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.icon_round_background)!!.mutate().also { drawable ->
                            DrawableCompat.setTint(drawable, ColorUtils.setAlphaComponent(color, 80))
                        }

                        holder.indicatorImageView.background = drawable
                        val drawablesList = arrayListOf(
                            drawablesListFirst,
                            drawablesListSecond,
                            drawableListThird,
                            drawableListFourth,
                            drawableListFifth,
                            drawableListSixth
                        )

                        ImageViewCompat.setImageTintList(holder.indicatorImageView, ColorStateList.valueOf(color))

                        // set the course icon only if one exists for this course and position
                        if (drawablesList.size > courseId && drawablesList[courseId].size > position) {
                            holder.indicatorImageView.setImageResource(drawablesList[courseId][position])
                        }

                        // The listener captures the position and the list, and reads the course
                        // only when clicked.
                        val ll = getClickListenerForItem(position, dataSet)

                        // Subscribers can open every course; otherwise only courses whose isPaid
                        // is false open, and paid ones show the lock and lead to the subscription
                        // screen.
                        if (activityViewModel.isSubscribed) {
                            holder.imageView.setImageDrawable(chevronRightArrow)
                            holder.itemView.setOnClickListener(ll)
                        } else {
                            if (course.isPaid) {
                                holder.imageView.setImageDrawable(lockIcon)
                                holder.itemView.setOnClickListener(getSubscriptionLauncherListener())
                            } else {
                                holder.imageView.setImageDrawable(chevronRightArrow)
                                holder.itemView.setOnClickListener(ll)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getClickListenerForItem(
        position: Int,
        data: RealmList<PhraseCourseRealm>
    ): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Returns silently when the course is missing or has a null or empty uuid, so the
                // sheet stays open.
                val course = data[position] ?: return
                val uuid = course.uuid ?: return
                if (uuid.isEmpty()) {
                    return
                }

                // Opens the preparation screen for the course uuid, then closes the sheet.
                val intent = PhrasePrepareActivity.getBundleIntent(activity!!, uuid)
                startActivity(intent)
                dismiss()
            }
        }
    }

    private fun getSubscriptionLauncherListener(): View.OnClickListener {
        return View.OnClickListener {
            val intent = Intent(requireContext(), SubscriptionActivity::class.java)
            // Scene transitions need Lollipop; older versions start the subscription screen
            // without options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val activity = activity!!
                // These system bar background views can be absent, for example when the window
                // does not draw them, hence the null checks below.
                val statusBar = activity.findViewById<View>(android.R.id.statusBarBackground)
                val navigationBar = activity.findViewById<View>(android.R.id.navigationBarBackground)

                // Create pair of transition participants.
                val pairs = ArrayList<Pair<View, String>>()
                if (statusBar != null) {
                    pairs.add(
                        Pair.create(
                            statusBar,
                            Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME
                        )
                    )
                }
                if (navigationBar != null) {
                    pairs.add(
                        Pair.create(
                            navigationBar,
                            Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME
                        )
                    )
                }

                // Sharing the status and navigation bar backgrounds as transition elements keeps
                // the bars in place while the subscription screen animates in.
                val options =
                    ActivityOptions.makeSceneTransitionAnimation(activity, *pairs.toTypedArray())
                startActivity(intent, options.toBundle())
            } else {
                startActivity(intent)
            }
            // Runs on both branches, so the sheet closes once the subscription screen has been
            // started.
            dismiss()
        }
    }
}
