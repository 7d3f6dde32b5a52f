/*
 * Shows the subscription step of onboarding, with a trial and an annual plan button whose prices
 * come from the view model's subscription details, and a close button that fades in later. Clicks
 * write the chosen plan into the shared subscriptionValue, and its observer restyles both buttons
 * through changeSelection, so the view never sets its own selection directly. The price lookup
 * lives in a CompositeDisposable that is cleared with the view. The delayed fade is posted on
 * resume and removed on pause. The view model is scoped to the activity, so other onboarding
 * screens see the same selection and showing state.
 */
package com.learn.english.daily.phrase.ui.fragment.landing

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.ui.OnboardingActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import java.util.Locale

import kotlin.math.max
import kotlin.text.toFloatOrNull

/**
 * Implements Runnable itself so the fragment can post itself to its own handler and remove itself
 * by identity in onResume and onPause.
 */
class OnboardingSubscriptionFragment : Fragment(), Runnable {

    /**
     * Taken from the hosting activity's store, so the plan choice and showingState are shared with
     * the activity and its other fragments; the factory only runs when no instance exists yet.
     */
    private val viewModel:OnboardingViewModel by activityViewModels {
        OnboardingViewModelFactory()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_onboarding_subscription, container, false)

    /**
     * Holds the price lookup; it is cleared in onDestroyView rather than disposed, so it can take
     * a new subscription if the view is created again.
     */
    private val disposable = CompositeDisposable()

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.headerLabel).setTextColor(Theme.colorHeaderOnboarding)
        requireView().findViewById<TextView>(R.id.headerLabel).text = getString(R.string.label_get_everything)
        // Give the trial button the larger of both plan button heights once laid out
        requireView().findViewById<RelativeLayout>(R.id.buttonSavings).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @SuppressLint("ObsoleteSdkInt")
            override fun onGlobalLayout() {
                // Removed first so the resize runs once per registration, since each assignment to
                // layoutParams requests another layout pass and would call this again.
                requireView().findViewById<RelativeLayout>(R.id.buttonSavings)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // If the annual button measures 180 px and the trial button 150 px, the trial
                // button becomes 180 px; it is never made shorter than its own height.
                val height = max(requireView().findViewById<RelativeLayout>(R.id.buttonSavings).height, requireView().findViewById<RelativeLayout>(R.id.buttonTry).height)
                val params = requireView().findViewById<RelativeLayout>(R.id.buttonTry).layoutParams
                params.height = height
                requireView().findViewById<RelativeLayout>(R.id.buttonTry).layoutParams = params
            }
        })
        requireView().findViewById<TextView>(R.id.savingsLabel).text = getString(R.string.onboarding_savings)
        requireView().findViewById<TextView>(R.id.periodLabel).text = getString(R.string.label_year_period)
        requireView().findViewById<TextView>(R.id.tryLabel).text = getString(R.string.onboarding_try)

        // Clicks only write the shared value; the observer further down does the restyling.
        requireView().findViewById<RelativeLayout>(R.id.buttonTry).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                viewModel.subscriptionValue.value = OnboardingViewModel.OnboardingSubscriptions.TRIAL
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.buttonSavings).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                viewModel.subscriptionValue.value = OnboardingViewModel.OnboardingSubscriptions.ANNUAL
            }
        })

        // With a host other than OnboardingActivity the cast yields null and the click does
        // nothing.
        requireView().findViewById<ImageButton>(R.id.buttonClose).setOnClickListener {
            (activity as? OnboardingActivity)?.defaultFinish()
        }

        // Both schedulers are the main thread, so the callbacks may touch views directly. Errors
        // are ignored, which leaves the labels with the resource strings set above.
        disposable += viewModel.getSubscriptionsDetails()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only the first detail with this sku is used. If its price holds no number,
                    // the whole callback returns and the weekly label below is not filled either.
                    it.firstOrNull { it.sku== "yearprosubscription" }?.let{
                        val exp = "-?\\d+(\\.\\d+)?".toRegex()
                        exp.find(it.price)?.value?.toFloatOrNull()?.let { price ->
                            val priceString = it.price.replace("-?\\d+(\\.\\d+)?+,?".toRegex(), "")
                            // With a price of "$59.99", the regex finds 59.99 and the replace
                            // leaves "$". The division gives 59.99 / 12 = 4.999, which is
                            // formatted as "$5.00", and the decimal separator follows the default
                            // locale.
                            val stringTodisplay = String.format(Locale.getDefault(), "%s%.2f", priceString.trim(), price / 12)
                            requireView().findViewById<TextView>(R.id.periodLabel).text = String.format(getString(R.string.label_year_period), stringTodisplay)
                        } ?: return@subscribe
                    }
                    // Parsed the same way as the yearly plan but not divided, so "$4.99" shows as
                    // "$4.99". A missing or unparseable entry leaves this label unchanged.
                    it.firstOrNull { it.sku== "weekonboarding" }?.let {
                        val exp = "-?\\d+(\\.\\d+)?".toRegex()
                        exp.find(it.price)?.value?.toFloatOrNull()?.let { price ->
                            val priceString = it.price.replace("-?\\d+(\\.\\d+)?+,?".toRegex(), "")
                            val stringTodisplay = String.format(Locale.getDefault(), "%s%.2f", priceString.trim(), price)
                            requireView().findViewById<TextView>(R.id.tryPeriodLabel).text = String.format(getString(R.string.label_then_per_week), stringTodisplay)
                        }
                    }
                }, {
                })

        // Tied to viewLifecycleOwner so it stops with the view. LiveData replays the current
        // value, so a recreated view gets back the earlier choice. A null value leaves both
        // buttons with their layout styling.
        viewModel.subscriptionValue.observe(viewLifecycleOwner, object : Observer<OnboardingViewModel.OnboardingSubscriptions?> {
            override fun onChanged(t: OnboardingViewModel.OnboardingSubscriptions?) {
                t ?: return
                changeSelection(t)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.clear()
    }

    /**
     * Uses the looper of the thread that builds the fragment; run() touches views, so that has to
     * be the main thread.
     */
    private val handler = Handler()

    // Only the current pager page is resumed, so the close button fades in a few seconds after
    // the plan page is shown; leaving the page cancels it before the view can be gone.
    override fun onResume() {
        super.onResume()
        handler.postDelayed(this, 3000)
    }

    override fun onPause() {
        handler.removeCallbacks(this)
        super.onPause()
    }

    /**
     * Fades the close button in over 300 ms, but only while showingState is true; a null or false
     * state leaves the button as it is. Alpha is set to 0 first, so the fade starts from invisible
     * even if the button was already shown.
     */
    override fun run() {
        val button = requireView().findViewById<ImageButton>(R.id.buttonClose) ?: return
        val value = viewModel.showingState.value
        value ?: return
        if (!value) return
        button.visibility = View.VISIBLE
        button.alpha = 0.0f
        button.animate().alpha(1.0f).setDuration(300).setInterpolator(DecelerateInterpolator()).start()
    }

    /**
     * Gives the chosen plan the selected drawable, the primary color and the checked radio, and
     * gives the other plan the plain drawable and the header color. Each branch sets every styled
     * view, so the result does not depend on the earlier selection.
     */
    private fun changeSelection(value: OnboardingViewModel.OnboardingSubscriptions) {
        val color = Theme.SHARED.colorPrimary
        when (value) {
            OnboardingViewModel.OnboardingSubscriptions.TRIAL -> {
                requireView().findViewById<RelativeLayout>(R.id.buttonTry).setBackgroundResource(R.drawable.shape_select_selected_plan)
                requireView().findViewById<RelativeLayout>(R.id.buttonSavings).setBackgroundResource(R.drawable.shape_select_plan)
                requireView().findViewById<TextView>(R.id.savingsLabel).setTextColor(Theme.colorHeaderOnboarding)
                requireView().findViewById<TextView>(R.id.periodLabel).setTextColor(Theme.colorHeaderOnboarding)
                requireView().findViewById<TextView>(R.id.tryPeriodLabel).setTextColor(color)
                requireView().findViewById<TextView>(R.id.tryLabel).setTextColor(color)
                requireView().findViewById<RadioButton>(R.id.savingsRadio).isChecked = false
                requireView().findViewById<RadioButton>(R.id.tryRadio).isChecked = true
            }
            OnboardingViewModel.OnboardingSubscriptions.ANNUAL -> {
                requireView().findViewById<RelativeLayout>(R.id.buttonSavings).setBackgroundResource(R.drawable.shape_select_selected_plan)
                requireView().findViewById<RelativeLayout>(R.id.buttonTry).setBackgroundResource(R.drawable.shape_select_plan)
                requireView().findViewById<TextView>(R.id.savingsLabel).setTextColor(color)
                requireView().findViewById<TextView>(R.id.periodLabel).setTextColor(color)
                requireView().findViewById<TextView>(R.id.tryPeriodLabel).setTextColor(Theme.colorHeaderOnboarding)
                requireView().findViewById<TextView>(R.id.tryLabel).setTextColor(Theme.colorHeaderOnboarding)
                requireView().findViewById<RadioButton>(R.id.savingsRadio).isChecked = true
                requireView().findViewById<RadioButton>(R.id.tryRadio).isChecked = false
            }
        }
    }

    /**
     * A configuration change can rewrap the labels and change the buttons' heights, so the height
     * matching from onViewCreated is registered again for the next layout pass.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        requireView().findViewById<RelativeLayout>(R.id.buttonSavings).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @SuppressLint("ObsoleteSdkInt")
            override fun onGlobalLayout() {
                requireView().findViewById<RelativeLayout>(R.id.buttonSavings)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val height = max(requireView().findViewById<RelativeLayout>(R.id.buttonSavings).height, requireView().findViewById<RelativeLayout>(R.id.buttonTry).height)
                val params = requireView().findViewById<RelativeLayout>(R.id.buttonTry).layoutParams
                params.height = height
                requireView().findViewById<RelativeLayout>(R.id.buttonTry).layoutParams = params
            }
        })
    }

}
