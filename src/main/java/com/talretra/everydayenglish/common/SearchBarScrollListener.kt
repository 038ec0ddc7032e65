/*
 * Slides a search bar up out of view as a list scrolls down and back in as it scrolls up, and
 * dismisses the keyboard once scrolling starts. onScrolled decides which way to move the bar, and
 * showBar or hideBar animate translationY for 300 ms. Their listeners set the shown and animating
 * flags, which stop a new slide from starting until the current one ends. When scrolling stops at
 * the list's end with ads enabled, an AdLoader is created for the host activity. setShown and
 * setAnimating let callers override both flags.
 */
package com.talretra.everydayenglish.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.talretra.everydayenglish.ads.AdLoader

class SearchBarScrollListener(
    private var context: Context,
    private val searchLayout: ViewGroup,
    private val searchInput: EditText
): RecyclerView.OnScrollListener() {
    private val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    /**
     * Stays 0 until the first scroll event that sees a laid-out bar, since the height is read
     * lazily in onScrolled.
     */
    private var barHeight = 0
    private var shown = true
    /**
     * While true, onScrolled starts no animation, so a reverse scroll during a slide is ignored.
     */
    private var animating = false
    private var scrollOffset = 0

    fun showBar() {
        val objectAnimator =
            ObjectAnimator.ofFloat(searchLayout, "translationY", -barHeight.toFloat(), 0f)
        objectAnimator.duration = 300L
        objectAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                animating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                shown = true
                animating = false
                animation.removeAllListeners()
            }
        })
        objectAnimator.start()
    }

    fun setAnimating(animating: Boolean) {
        this.animating = animating
    }

    fun hideBar() {
        val objectAnimator =
            ObjectAnimator.ofFloat(searchLayout, "translationY", 0f, -barHeight.toFloat())
        objectAnimator.duration = 300L
        objectAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                animating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                shown = false
                animating = false
                animation.removeAllListeners()
            }
        })
        objectAnimator.start()
    }

    fun setShown(shown: Boolean) {
        this.shown = shown
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Runs on every state change, including the start of a drag; losing focus also lets
        // onScrolled move the bar again.
        if (searchInput.isFocused) {
            searchInput.clearFocus()
            inputMethodManager.hideSoftInputFromWindow(searchInput.windowToken, 0)
        }
        // Scrolling stopped at the bottom of the list
        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
            !recyclerView.canScrollVertically(1) && AdManager.isAdEnabled()
        ) {
            if (context is Activity) {
                AdLoader(context as Activity, 20, 1)
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (searchInput.isFocused) return
        if (barHeight == 0) barHeight = searchLayout.height
        // This is the net scroll since attach: scrolling up subtracts. With a 120 px bar, the bar
        // does not hide until the total passes 120, e.g. after 130 px down; scrolling up shows it.
        scrollOffset += dy
        // With a 120 px bar, a 50 px offset and dy = 10, nothing happens; with dy = -5, a hidden
        // bar is shown.
        if (!animating && (scrollOffset > barHeight || dy < 0)) {
            val wasShown = shown
            if (dy < 0) {
                if (!wasShown)
                    showBar()
            } else {
                if (wasShown) {
                    hideBar()
                }
            }
        }
    }
}
