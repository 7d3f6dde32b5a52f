/*
 * Shows a three-plan subscription screen: it fills price labels from billing SKU details supplied
 * by an activity-scoped view model and starts a purchase for the highlighted plan when Continue is
 * tapped. After the view exists, configureActivity wires the click listeners, subscribes to the
 * price list and selects index 2 by default. makeSelection restyles the old and new plan through
 * index-based view lookup helpers. The selectionId field links both paths, because index 0, 1 and
 * 2 pick the "yearprosubscription", "trial_month" and "weekonboarding" ids and their matching
 * views. Rx subscriptions live in one CompositeDisposable that is cleared when the view is
 * destroyed.
 */
package com.learn.english.daily.phrase.ui.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.android.billingclient.api.SkuDetails
import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.StatisticsManager
import com.learn.english.daily.phrase.util.AndroidUtilities

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

class SubscriptionFragment : Fragment() {

    /**
     * Shared with the host activity and built by the factory on first access, so this fragment and
     * the activity see the same billing state.
     */
    private val viewModel: SubscriptionActivityViewModel by activityViewModels {
        SubscriptionActivityViewModelFactory()
    }
    private val disposable = CompositeDisposable()
    /**
     * -1 means nothing is highlighted yet; makeSelection checks it so it has no previous plan to
     * grey out on the first call.
     */
    private var selectionId = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because configureActivity calls requireView, which
        // fails before the view is returned.
        configureActivity()
        StatisticsManager.submitSubscriptionScreen()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_subscription, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose leaves the container usable if the view is created again,
        // while dropping pending price lookups and purchase chains.
        disposable.clear()
    }

    private fun configureActivity() {
        // A host that is not an AppCompatActivity gets no listeners, no price labels and no
        // default selection.
        val activityRef = activity as? AppCompatActivity ?: return
        requireView().findViewById<MaterialButton>(R.id.buttonContinue).setOnClickListener {
            val selectedSubscriptionLabel = ArrayList<String>()

            selectedSubscriptionLabel.add("yearprosubscription")
            selectedSubscriptionLabel.add("trial_month")
            selectedSubscriptionLabel.add("weekonboarding")
            // The list order matches the makeSelection indices; for example, tapping buttonQuarter
            // sets 1, which picks "trial_month".
            val sub = selectedSubscriptionLabel[selectionId]

            // Each tap starts a new fetch and adds another chain to the container, so repeated
            // taps run several lookups.
            disposable += viewModel.getSubscriptionsDetails()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap { pricies ->
                    val info = pricies.firstOrNull { it.sku == sub }

                    // If the chosen id is missing from the returned details, the error goes to the
                    // empty error handler and the tap silently does nothing.
                    return@flatMap if (info == null) {
                        Single.error<SkuDetails>(IllegalStateException("A"))
                    } else {
                        Single.just(info)
                    }
                }
                .subscribe({
                    // Opens the purchase flow for the matched SkuDetails from the current
                    // activity.
                    viewModel.launchSubscriptionFlow(
                        activityRef = requireActivity() as AppCompatActivity,
                        skuDetails = it
                    )
                }, {})
        }

        // Runs once per view creation; only the three known ids update labels, and any other SKU
        // in the list is ignored.
        disposable += viewModel.getSubscriptionsDetails()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it.forEach {
                    when (it.sku) {
                        "yearprosubscription" -> {
                            // With price "$9.99", the label reads "$9.99/" followed by the
                            // label_annual_pricing string.
                            requireView().findViewById<TextView>(R.id.labelAnnualPricing)
                                ?.text = "${it.price}/${getString(R.string.label_annual_pricing)}"
                        }
                        "trial_month" -> {
                            requireView().findViewById<TextView>(R.id.labelQuarterPricing)?.text =
                                "${it.price}/${getString(R.string.label_month)}"
                        }
                        "weekonboarding" -> {
                            // label_then_per_week is used as a format pattern, so it needs a
                            // placeholder that receives the price.
                            requireView().findViewById<TextView>(R.id.labelMonthPricing).text =
                                String.format(getString(R.string.label_then_per_week),
                                    it.price)
                        }
                    }
                }
            }, {})

        requireView().findViewById<RelativeLayout>(R.id.buttonAnnualSubscription)
            .setOnClickListener {
                makeSelection(0)
            }
        requireView().findViewById<RelativeLayout>(R.id.buttonQuarter).setOnClickListener {
            makeSelection(1)
        }
        // Only inside SubscriptionActivity does the heading get the extra top margin from
        // AndroidUtilities.dp(64).
        if (activityRef is SubscriptionActivity) {
            val labelGetEverything = requireView().findViewById<TextView>(R.id.labelGetEverything)
            (labelGetEverything.layoutParams as? LinearLayout.LayoutParams)?.topMargin =
                AndroidUtilities.dp(64)
        }
        requireView().findViewById<RelativeLayout>(R.id.buttonSubscribeMonth).setOnClickListener {
            makeSelection(2)
        }
        // The default selection ensures selectionId is a valid list index before Continue can be
        // tapped.
        makeSelection(2)
    }

    private fun makeSelection(selectionId: Int) {
        // The old plan is greyed only when it exists and differs. Tapping the current plan again
        // just reapplies the active style. Going from 2 to 0 greys index 2's labels, gives it the
        // inactive background, hides its check mark, then highlights index 0.
        if (selectionId != this.selectionId && this.selectionId != -1) {
            val inactiveColor = ContextCompat.getColor(requireContext(), R.color.colorSubscriptionGrey)
            getTopLabel(this.selectionId)?.setTextColor(inactiveColor)
            getBottomLabel(this.selectionId)?.setTextColor(inactiveColor)
            val inactiveButtonBg = ContextCompat.getDrawable(requireContext(), R.drawable.button_try_for_free)
            getButtonSubs(this.selectionId)?.background = inactiveButtonBg
            getCheckIndicator(this.selectionId)?.visibility = View.INVISIBLE
            getSubFrame(this.selectionId)?.background = ContextCompat.getDrawable(requireContext(),
                R.drawable.frame_subscription)
        }
        this.selectionId = selectionId
        val activeColor = ContextCompat.getColor(requireContext(), R.color.colorAccent)
        getTopLabel(this.selectionId)?.setTextColor(activeColor)
        getBottomLabel(this.selectionId)?.setTextColor(activeColor)
        val activeButtonBg = ContextCompat.getDrawable(requireContext(), R.drawable.button_subscribe)
        getButtonSubs(this.selectionId)?.background = activeButtonBg
        getCheckIndicator(this.selectionId)?.visibility = View.VISIBLE
        getSubFrame(this.selectionId)?.background = ContextCompat.getDrawable(requireContext(),
            R.drawable.frame_subscription_highlited)
    }

    /**
     * Each lookup helper maps an index to one view and returns null for anything else, so calls
     * with -1 do nothing through the safe calls.
     */
    private fun getButtonSubs(selectionId: Int): RelativeLayout? {
        return when (selectionId) {
            0 -> requireView().findViewById<RelativeLayout>(R.id.buttonAnnualSubscription)
            1 -> requireView().findViewById<RelativeLayout>(R.id.buttonQuarter)
            2 -> requireView().findViewById<RelativeLayout>(R.id.buttonSubscribeMonth)
            else -> null
        }
    }

    private fun getTopLabel(selectionId: Int): TextView? {
        return when (selectionId) {
            0 -> requireView().findViewById<TextView>(R.id.labelAnnualSavings)
            1 -> requireView().findViewById<TextView>(R.id.labelQuarter)
            2 -> requireView().findViewById<TextView>(R.id.labelSubscribeMonth)
            else -> null
        }
    }

    private fun getBottomLabel(selectionId: Int): TextView?{
        return when (selectionId) {
            0 ->  requireView().findViewById<TextView>(R.id.labelAnnualPricing)
            1 -> requireView().findViewById<TextView>(R.id.labelQuarterPricing)
            2 -> requireView().findViewById<TextView>(R.id.labelMonthPricing)
            else -> null
        }
    }

    /**
     * Index 2 has no frame here, so the weekly plan keeps its frame background whatever the
     * selection.
     */
    private fun getSubFrame(selectionId: Int): TextView? {
        return when (selectionId) {
            0 ->  requireView().findViewById<TextView>(R.id.savingsYearLabel)
            1 -> requireView().findViewById<TextView>(R.id.savingQuarterLabel)
            else -> null
        }
    }

    private fun getCheckIndicator(selectionId: Int): ImageView? {
        return when (selectionId) {
            0 -> requireView().findViewById<AppCompatImageView>(R.id.fillCheckIndicator)
            1 -> requireView().findViewById<ImageView>(R.id.fillCheckQuarterIndicator)
            2 -> requireView().findViewById<AppCompatImageView>(R.id.fillCheckMonthIndicator)
            else -> null
        }
    }
}
