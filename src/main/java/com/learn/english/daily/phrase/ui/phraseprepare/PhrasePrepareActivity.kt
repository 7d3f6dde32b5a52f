/*
 * Shows one phrase course as a list where each phrase has a learnt or not-learnt icon, mixes
 * native ads into that list, and opens the learning screen for the phrases still to learn. The
 * course uuid comes from a dynamic link or an intent extra. The course is copied out of the asset
 * Realm so the list can keep reading it after that instance is closed, and learnt status is looked
 * up in a separate learnt Realm each time a row is bound. The plain adapter is wrapped in a
 * MoPubRecyclerAdapter. NotificationCenter events refresh the rows, retry ad loading or clear ads
 * after a subscription, and onDestroy removes every observer.
 */
package com.learn.english.daily.phrase.ui.phraseprepare

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.ApplicationHelper
import com.learn.english.daily.phrase.core.DynamicLinkHelper
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.LearntManager
import com.learn.english.daily.phrase.realm.LearntPhraseRealm
import com.learn.english.daily.phrase.realm.PhraseCourseRealm
import com.learn.english.daily.phrase.ui.cell.WidgetPhraseLearnCell
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnActivity
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.ViewBinder
import com.mopub.nativeads.YandexNativeAdRenderer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_phrase_prepare.*

class PhrasePrepareActivity : AppCompatActivity(),
    NotificationCenter.NotificationCenterDelegate {
  // Created lazily through the factory; here it only answers whether ads may be shown.
  private val viewModel by viewModels<PhrasePrepareViewModel> { PhrasePrepareViewModelFactory() }
  // Collects the ad-eligibility subscriptions made by loadNative so onDestroy can clear them.
  private val disposable = CompositeDisposable()
  // Inner adapter over the course tasks; the ad wrapper is built around it and status changes
  // notify it directly.
  private lateinit var mAdapter: RecyclerView.Adapter<WidgetPhraseLearnCell>
  private lateinit var mMoPubAdapter: MoPubRecyclerAdapter
  // Assigned only when a uuid is found; in every other case the activity finishes before reading
  // it.
  lateinit var mCourseUuid: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_phrase_prepare)
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    // With layout and item animations off, ad rows inserted by the wrapper and full refreshes
    // redraw without animating.
    recyclerView.layoutAnimation = null
    recyclerView.itemAnimator = null
    recyclerView.layoutManager = object: LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
      override fun supportsPredictiveItemAnimations() = false
    }
    // Registered before the uuid check, so it is also registered when onCreate finishes early;
    // onDestroy removes it either way.
    NotificationCenter.getInstance()
        .addObserver(this, NotificationCenter.didPhrasesStatusChange)
    // Dynamic link data wins; if there is no data or no uuid can be taken from it, the intent
    // extra is used.
    var uuid: String? = intent?.data?.let { DynamicLinkHelper.getUuid(it) }
        ?: intent?.getStringExtra(INTENT_PARAM_COURSE_UUID)
    if (uuid != null) {
      mCourseUuid = uuid
      val localInstance = InstanceHelper.getAssetInstance()
      val course = localInstance.where(PhraseCourseRealm::class.java)
          .equalTo("uuid", mCourseUuid)
          .findFirst()
      // An unknown uuid closes the asset instance and leaves the screen, so no adapter or ads are
      // set up.
      if (course == null) {
        localInstance.close()
        finish()
        return
      }
      // The detached copy stays readable after the instance is closed on the next line, which the
      // adapter closures need.
      val mCourse = localInstance.copyFromRealm(course)
      localInstance.close()
      title = mCourse.course
      // mutate gives this screen its own drawable, so the tint does not spread to other users of
      // the same resource; the !! throws if the resource cannot be loaded.
      val drawableLearnt = ContextCompat.getDrawable(this, R.drawable.ic_learnt)?.mutate()!!
      DrawableCompat.setTint(drawableLearnt, Theme.SHARED.colorAccent)
      val flushIcon = ContextCompat.getDrawable(this, R.drawable.ic_round_flush)?.mutate()!!
      DrawableCompat.setTint(flushIcon, Theme.SHARED.colorWrongAnswer)
      mAdapter = object :
          RecyclerView.Adapter<WidgetPhraseLearnCell>() {
        override fun onCreateViewHolder(
          parentView: ViewGroup,
          viewType: Int,
        ): WidgetPhraseLearnCell {
          val view =
            LayoutInflater.from(this@PhrasePrepareActivity)
                .inflate(R.layout.widget_phrase_learn_cell, parentView, false)
          return WidgetPhraseLearnCell(view)
        }

        // Counts only course tasks; ad rows are added by the wrapping adapter.
        override fun getItemCount() = mCourse.tasks.size

        override fun onBindViewHolder(
          cell: WidgetPhraseLearnCell,
          position: Int,
        ) {
          // Phrase "hello" with no transcription gives "hello " with a trailing space; a null task
          // shows "null ".
          cell.phraseLabel.text = "${mCourse.tasks[position]?.phrase} ${mCourse.tasks[position]?.transcription ?: ""}"
          cell.translateLabel.text = mCourse.tasks[position]?.translation
          // Opens the learnt instance on each bind and closes it through use; a task with a null
          // uuid keeps the icon the recycled cell already had.
          mCourse.tasks[position]?.uuid?.let { uuid ->
            InstanceHelper.getLearntInstance().use { localInstance ->
              val learntPhrase = localInstance.where(LearntPhraseRealm::class.java)
                  .equalTo("isLearnt", true)
                  .equalTo("uuid", uuid)
                  .findFirst()
              if (learntPhrase != null) {
                cell.statusView.setImageDrawable(drawableLearnt)
              } else cell.statusView.setImageDrawable(flushIcon)
            }
          }
          cell.itemView.setOnClickListener { }
        }
      }
      // Only reached when the observer is alive. After the first layout the button has a real
      // height, which the padding below needs.
      if (buttonContinue.viewTreeObserver.isAlive) {
        buttonContinue.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
          override fun onGlobalLayout() {
            // Removing the listener first makes the padding run once instead of on every layout
            // pass.
            buttonContinue.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Keep the last rows visible above the continue button
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                buttonContinue.height)
          }
        })
      }
      buttonContinue.setOnClickListener(object : View.OnClickListener {
        override fun onClick(clickedView: View) {
          // If the course has no unlearnt phrases, the list is empty, so a dialog appears and the
          // learning screen is not opened.
          val needLearnUuids: List<String> = LearntManager.pickFirstUnlearnt(mCourse).map { it.uuid }
          if (needLearnUuids.isEmpty()) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this@PhrasePrepareActivity)
            builder.setMessage(getString(R.string.alert_all_done))
            builder.setPositiveButton(getString(android.R.string.ok), DialogInterface.OnClickListener { _, _ -> })
            builder.show()
            return
          }
          // Passes the course uuid and the picked phrase uuids to the learning screen.
          val intentLearn: Intent = PhraseLearnActivity.getBundleIntent(
              this@PhrasePrepareActivity,
              mCourseUuid,
              needLearnUuids.toTypedArray())
          startActivity(intentLearn)
        }
      })
      // Places an ad at adapter position 2, then every 11 rows after it, at positions 2, 13, 24
      // and so on.
      val adPositioning = MoPubNativeAdPositioning.clientPositioning()
          .addFixedPosition(2)
          .enableRepeatingPositions(11)

      // Both binders use the same ad layout. This plain one serves the static MoPub renderer.
      val viewBinder = ViewBinder.Builder(R.layout.cell_vocabulary_advertisement)
          .callToActionId(R.id.callToActionView)
          .iconImageId(R.id.iconImageView)
          .titleId(R.id.titleLabel)
          .textId(R.id.bodyLabel)
          .privacyInformationIconImageId(R.id.privacyInformationView)
          .build()

      // The media binder is needed by the Google Play Services renderer, which uses the same
      // layout ids.
      val mediaViewBinder = MediaViewBinder.Builder(R.layout.cell_vocabulary_advertisement)
          .callToActionId(R.id.callToActionView)
          .iconImageId(R.id.iconImageView)
          .titleId(R.id.titleLabel)
          .textId(R.id.bodyLabel)
          .privacyInformationIconImageId(R.id.privacyInformationView)
          .build()

      val adRenderer = GooglePlayServicesAdRenderer(mediaViewBinder)
      val staticAdRenderer = MoPubStaticNativeAdRenderer(viewBinder)
      // Uses its own layout. Each addExtra maps a named Yandex asset to the view that shows it.
      val yandexRenderer = YandexNativeAdRenderer(ViewBinder.Builder(R.layout.cell_rules_advertisement_yandex)
          .iconImageId(R.id.appinstall_icon)
          .mainImageId(R.id.appinstall_image)
          .titleId(R.id.appinstall_title)
          .textId(R.id.appinstall_body)
          .callToActionId(R.id.appinstall_call_to_action)
          .addExtra("age", R.id.appinstall_age)
          .addExtra("domain", R.id.appinstall_domain)
          .addExtra("price", R.id.appinstall_price)
          .addExtra("rating", R.id.appinstall_rating)
          .addExtra("review_count", R.id.appinstall_review_count)
          .addExtra("sponsored", R.id.appinstall_sponsored)
          .addExtra("warning", R.id.appinstall_warning)
          .build());

      // Renderers are registered before any loadAds call, so loaded ads can be matched to a
      // renderer.
      mMoPubAdapter = MoPubRecyclerAdapter(this, mAdapter, adPositioning)
      mMoPubAdapter.registerAdRenderer(adRenderer)
      mMoPubAdapter.registerAdRenderer(staticAdRenderer)
      mMoPubAdapter.registerAdRenderer(yandexRenderer)

      recyclerView.adapter = mMoPubAdapter


      // A first attempt that is refused here can still load later, because the configure
      // notifications below rerun loadNative.
      loadNative()
      NotificationCenter.getInstance()
          .addObserver(this, NotificationCenter.didMoPubConfigure)
      NotificationCenter.getInstance()
          .addObserver(this, NotificationCenter.didSuccessSubscription)
      NotificationCenter.getInstance()
          .addObserver(this, NotificationCenter.didPayrollClientConfigure)
      Amplitude.getInstance().logEvent("App: Phrase Prepare")
    } else {
      finish()
    }
  }

  // Routes each observed event. didPhrasesStatusChange rebinds rows, so every icon is queried
  // again. Both configure events retry ad loading. A successful subscription removes the ads
  // already in the list.
  override fun didReceivedNotification(notificationId: Int, vararg args: Any?) {
    if (notificationId == NotificationCenter.didPhrasesStatusChange) {
      mAdapter.notifyDataSetChanged()
    } else if (notificationId == NotificationCenter.didPayrollClientConfigure) {
      loadNative()
    } else if (notificationId == NotificationCenter.didSuccessSubscription) {
      mMoPubAdapter.clearAds()
    } else if (notificationId == NotificationCenter.didMoPubConfigure) {
      loadNative()
    }
  }

  // Asks the view model whether ads are allowed and loads the native placement only on true;
  // errors are swallowed by the empty consumer.
  private fun loadNative() {
    disposable += viewModel.canShowAdvertisement().subscribe(Consumer { canShow: Boolean ->
      if (canShow) {
        mMoPubAdapter.loadAds(ApplicationHelper.placementNative)
      }
    }, Consumer { })
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Home finishes with any shared-element transition, then still falls through to the default
    // handling.
    if (item.itemId == android.R.id.home)
      ActivityCompat.finishAfterTransition(this)
    return super.onOptionsItemSelected(item)
  }

  override fun onDestroy() {
    NotificationCenter.getInstance()
        .removeObserver(this, NotificationCenter.didPhrasesStatusChange)
    NotificationCenter.getInstance()
        .removeObserver(this, NotificationCenter.didMoPubConfigure)
    NotificationCenter.getInstance()
        .removeObserver(this, NotificationCenter.didSuccessSubscription)
    NotificationCenter.getInstance()
        .removeObserver(this, NotificationCenter.didPayrollClientConfigure)
    // The guard is needed because onCreate can finish before the ad adapter is created.
    if (this::mMoPubAdapter.isInitialized) mMoPubAdapter.destroy()
    disposable.clear()
    super.onDestroy()
  }

  companion object {
    /**
     * Extra key under which getBundleIntent stores the course uuid that onCreate reads back.
     */
    private const val INTENT_PARAM_COURSE_UUID = ":intent:topic:uuid"
    /**
     * Builds the intent that opens this screen for a course uuid without a dynamic link.
     */
    fun getBundleIntent(
      activity: Context,
      courseUuid: String,
    ): Intent {
      val intent = Intent(activity, PhrasePrepareActivity::class.java)
      intent.putExtra(INTENT_PARAM_COURSE_UUID, courseUuid)
      return intent
    }
  }
}
