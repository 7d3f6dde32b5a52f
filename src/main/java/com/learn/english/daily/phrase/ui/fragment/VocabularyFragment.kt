/*
 * Shows the user's learnt phrases as a list grouped under date headers, with native ads mixed in.
 * renewPhrases reads the learnt stubs from one Realm, copies the matching phrases out of the asset
 * Realm, and flattens them into realmResult. In that list a Date becomes a header row and a
 * PhraseRealm becomes a phrase row. An inner adapter draws that list, and a MoPubRecyclerAdapter
 * wraps it and places ads through the registered renderers. NotificationCenter events rebuild the
 * list, retry loading ads or clear them; the observers are added in onViewCreated and removed in
 * onDestroyView.
 */
package com.learn.english.daily.phrase.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.ApplicationHelper
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.NotificationCenter.NotificationCenterDelegate
import com.learn.english.daily.phrase.core.NotificationCenter.didMoPubConfigure
import com.learn.english.daily.phrase.core.NotificationCenter.didPayrollClientConfigure
import com.learn.english.daily.phrase.core.NotificationCenter.didPhrasesStatusChange
import com.learn.english.daily.phrase.core.NotificationCenter.didSuccessSubscription
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.LearntPhraseRealm
import com.learn.english.daily.phrase.realm.PhraseRealm
import com.learn.english.daily.phrase.ui.cell.HeaderCell
import com.learn.english.daily.phrase.ui.cell.WidgetPhraseLearnCell
import com.learn.english.daily.phrase.ui.main.MainActivityViewModel
import com.learn.english.daily.phrase.ui.main.MainActivityViewModelFactory
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.ViewBinder
import com.mopub.nativeads.YandexNativeAdRenderer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.fragment_vocabulary.view.*
import org.ocpsoft.prettytime.PrettyTime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VocabularyFragment : Fragment(), NotificationCenterDelegate {

    private lateinit var mVocabularyAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    private lateinit var mMoPubAdapter: MoPubRecyclerAdapter

    /**
     * A flat mixed list: each Date header is followed by that day's PhraseRealm rows. renewPhrases
     * refills it in place, so the adapter always reads the current contents through the same
     * reference.
     */
    private var realmResult: MutableList<Any> = mutableListOf()

    private val viewModel: MainActivityViewModel by activityViewModels { MainActivityViewModelFactory() }
    private val disposable = CompositeDisposable()

    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_ITEM = 2
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vocabulary, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This observer is added before the null checks and before the adapter exists. That is why
        // didReceivedNotification checks whether mVocabularyAdapter is initialized.
        NotificationCenter.getInstance().addObserver(this, didPhrasesStatusChange)
        val context = this.context ?: return
        val activity = this.activity ?: return
        // Layout and item animations are turned off, so no row animations run when the whole list
        // is replaced by notifyDataSetChanged.
        requireView().recyclerView.layoutAnimation = null
        requireView().recyclerView.itemAnimator = null

        requireView().recyclerView.layoutManager =
            object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                override fun supportsPredictiveItemAnimations() = false
            }
        // Fills realmResult and sets the empty-state view before the adapter below is built. The
        // adapter then starts from the filled list.
        renewPhrases()

        // mutate() gives this drawable its own state, so tinting it with the accent colour does
        // not change other users of ic_learnt. The same tinted instance is shared by every phrase
        // row.
        val checkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_learnt)?.mutate()!!
        DrawableCompat.setTint(checkDrawable, Theme.SHARED.colorAccent)
        // One PrettyTime is shared by all header bindings. It formats each header's Date as a
        // relative time.
        val prettyTime = PrettyTime()
        mVocabularyAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parentView: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                when (viewType) {
                    TYPE_ITEM -> {
                        val view = LayoutInflater.from(context).inflate(
                            R.layout.widget_phrase_learn_cell,
                            parentView, false
                        )
                        WidgetPhraseLearnCell(view)
                    }
                    TYPE_HEADER -> {
                        val view = LayoutInflater.from(context).inflate(
                            R.layout.widget_header_cell,
                            parentView, false
                        )
                        HeaderCell(view)
                    }
                    else -> throw IllegalStateException("Wow!!!")
                }


            override fun getItemCount() = realmResult.size

            // The row type depends only on the element's runtime type: a Date gives a header, and
            // anything else gives a phrase cell.
            override fun getItemViewType(position: Int) =
                if (realmResult[position] is Date) TYPE_HEADER
                else TYPE_ITEM

            override fun onBindViewHolder(cell: RecyclerView.ViewHolder, position: Int) {
                // Both the element type and the holder type must match for anything to be bound.
                // An unmatched pair leaves the holder unchanged.
                when (val item = realmResult[position]) {
                    is PhraseRealm -> {
                        if (cell is WidgetPhraseLearnCell) {
                            cell.phraseLabel.text = item.phrase + " " + item.transcription
                            cell.translateLabel.text = item.translation
                            cell.statusView.setImageDrawable(checkDrawable)
                            cell.itemView.setOnClickListener {

                            }
                        }
                    }
                    is Date -> {
                        if (cell is HeaderCell) {
                            cell.headlineLabel.text = prettyTime.format(item)
                        }
                    }
                }
            }
        }
        // Client-side ad slots: the first ad goes at position 3, and later ads repeat at an
        // interval of 5 positions.
        val positioning = MoPubNativeAdPositioning.clientPositioning()
            .addFixedPosition(3)
            .enableRepeatingPositions(5)


        val viewBinder = ViewBinder.Builder(R.layout.cell_vocabulary_advertisement)
            .callToActionId(R.id.callToActionView)
            .iconImageId(R.id.iconImageView)
            .titleId(R.id.titleLabel)
            .textId(R.id.bodyLabel)
            .privacyInformationIconImageId(R.id.privacyInformationView)
            .build()

        // The Google renderer takes a MediaViewBinder. The MoPub static renderer uses the plain
        // ViewBinder above, which maps the same view ids in the same layout.
        val admobViewBinder = MediaViewBinder.Builder(R.layout.cell_vocabulary_advertisement)
            .callToActionId(R.id.callToActionView)
            .iconImageId(R.id.iconImageView)
            .titleId(R.id.titleLabel)
            .textId(R.id.bodyLabel)
            .privacyInformationIconImageId(R.id.privacyInformationView)
            .build()

        // The Yandex layout maps its extra ad fields by key to its own extra views, in addition to
        // the standard ones.
        val viewBinderYandex = ViewBinder.Builder(R.layout.cell_vocabulary_advertisement_yandex)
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
            .build()

        // The RecyclerView is given this wrapper rather than mVocabularyAdapter, so ad slots are
        // mixed in between the phrase and header rows.
        mMoPubAdapter = MoPubRecyclerAdapter(activity, mVocabularyAdapter, positioning)

        mMoPubAdapter.registerAdRenderer(GooglePlayServicesAdRenderer(admobViewBinder))
        mMoPubAdapter.registerAdRenderer(MoPubStaticNativeAdRenderer(viewBinder))

        mMoPubAdapter.registerAdRenderer(YandexNativeAdRenderer(viewBinderYandex))


        requireView().recyclerView.adapter = mMoPubAdapter

        // First ad attempt. It does nothing unless the view model allows ads; the configure
        // notifications registered below retry it later.
        loadNative()

        NotificationCenter.getInstance().addObserver(this, didMoPubConfigure)
        NotificationCenter.getInstance().addObserver(this, didSuccessSubscription)
        NotificationCenter.getInstance().addObserver(this, didPayrollClientConfigure)
    }

    @SuppressLint("CheckResult")
    private fun loadNative() {
        // Ads load only when the check emits true. The empty error handler means a failed check
        // simply leaves the list without ads.
        disposable += viewModel.canShowAdvertisement()
            .subscribe({
                if (it) mMoPubAdapter.loadAds(ApplicationHelper.placementNative)
            }, {})
    }

    /**
     * A phrase status change rebuilds realmResult and refreshes the list. Both configure events
     * retry the ad load, and a successful subscription removes the ads already placed. The
     * branches that use mMoPubAdapter come from observers registered only after it is assigned.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        if (id == didPhrasesStatusChange) {
            renewPhrases()
            if (this::mVocabularyAdapter.isInitialized)
                mVocabularyAdapter.notifyDataSetChanged()
        } else if (id == didPayrollClientConfigure)
            loadNative()
        else if (id == didSuccessSubscription)
            mMoPubAdapter.clearAds()
        else if (id == didMoPubConfigure)
            loadNative()
    }

    /**
     * Removes the same four observers that onViewCreated registers, so no notification reaches a
     * fragment whose view is gone.
     */
    override fun onDestroyView() {
        NotificationCenter.getInstance().removeObserver(this, didPhrasesStatusChange)
        NotificationCenter.getInstance().removeObserver(this, didMoPubConfigure)
        NotificationCenter.getInstance().removeObserver(this, didSuccessSubscription)
        NotificationCenter.getInstance().removeObserver(this, didPayrollClientConfigure)
        super.onDestroyView()
    }

    /**
     * The ad wrapper is destroyed with the fragment, not with its view.
     */
    override fun onDestroy() {
        mMoPubAdapter.destroy()
        super.onDestroy()
    }

    private fun renewPhrases() {
        val realmInstance = InstanceHelper.getLearntInstance()
        val assetInstance = InstanceHelper.getAssetInstance()

        // Only stubs marked as learnt are read. Each stub supplies a uuid and a date.
        val resultStubs = realmInstance
            .where(LearntPhraseRealm::class.java)
            .equalTo("isLearnt", true)
            .findAll()
        val resultSet =
            if (resultStubs.isNotEmpty()) {
                assetInstance
                    .where(PhraseRealm::class.java)
                    .`in`("uuid", resultStubs.map { it.uuid }.toTypedArray())
                    .findAll().let { assetInstance.copyFromRealm(it) }
            } else arrayListOf<PhraseRealm>()

        // The list is cleared and refilled in place, not replaced, because the adapter holds the
        // same reference.
        realmResult.clear()

        if (resultSet.isEmpty()) requireView().noPhrasesView.isVisible = true
        else requireView().noPhrasesView.isGone = true
        // Keys ignore the time of day. For example, stubs learnt at 09:00 and at 21:00 on the same
        // day both map to one key and share a single header.
        val formatter = SimpleDateFormat("dd-MM-yyyy", Locale.UK)
        val groupedByDatePhrases = resultStubs.groupBy {
            formatter.format(it.date)
        }


        // groupBy keeps keys in the order they first appear in the results, and reversed() flips
        // that order. So keys [01-03-2020, 02-03-2020] yield a 02-03 header and its phrases, then
        // the 01-03 header and its phrases.
        groupedByDatePhrases.keys.reversed().forEach {
            val dateStubs = groupedByDatePhrases[it] ?: return@forEach

            // The header holds the full Date of the group's first stub, which PrettyTime later
            // formats.
            realmResult.add(dateStubs.first().date)
            val datePhrases = mutableListOf<PhraseRealm>()
            // The rows under each header keep resultSet's order. They are filtered by matching
            // uuid against the stubs of that day.
            resultSet.forEach { phrase ->
                if (dateStubs.any { stub -> stub.uuid == phrase.uuid })
                    datePhrases.add(phrase)
            }
            realmResult.addAll(datePhrases)
        }

        // Both instances are closed here. Only detached phrases and Date values stay in
        // realmResult.
        assetInstance.close()
        realmInstance.close()
    }
}
