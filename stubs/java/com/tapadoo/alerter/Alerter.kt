// Stand-in for Tapadoo's Alerter: show() puts the text as a banner (a TextView in the given
// background colour) at the top of the activity's decor view, above its content, until
// clearCurrent(activity) removes it, the user taps it (when dismissable) or, without infinite
// duration, 3 seconds pass. One banner at a time: showing a new one replaces the old. The
// companion's isShowing and currentBanner tell whether a banner is up and which view it is. No
// icon is drawn and nothing vibrates; those settings are accepted and not kept.
package com.tapadoo.alerter

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

class Alerter private constructor(private val activity: Activity) {

    private var text: CharSequence = ""
    @ColorRes
    private var backgroundColorRes: Int = 0
    private var dismissable = true
    private var outsideTouchDisabled = false
    private var infiniteDuration = false

    fun setText(text: CharSequence): Alerter {
        this.text = text
        return this
    }

    fun setDismissable(dismissable: Boolean): Alerter {
        this.dismissable = dismissable
        return this
    }

    /** Touches outside the banner are swallowed while it shows. */
    fun disableOutsideTouch(): Alerter {
        outsideTouchDisabled = true
        return this
    }

    fun enableIconPulse(pulse: Boolean): Alerter {
        return this
    }

    fun enableVibration(vibrate: Boolean): Alerter {
        return this
    }

    fun enableInfiniteDuration(infiniteDuration: Boolean): Alerter {
        this.infiniteDuration = infiniteDuration
        return this
    }

    fun setBackgroundColorRes(@ColorRes colorResId: Int): Alerter {
        backgroundColorRes = colorResId
        return this
    }

    fun showIcon(showIcon: Boolean): Alerter {
        return this
    }

    fun hideIcon(): Alerter = showIcon(false)

    /** Shows the banner and returns it, or null when the activity has no window yet. */
    fun show(): TextView? {
        val decor = activity.window?.decorView as? ViewGroup ?: return null
        clearCurrent(activity)

        val banner = TextView(activity)
        banner.text = text
        banner.setTextColor(Color.WHITE)
        banner.setBackgroundColor(
            if (backgroundColorRes != 0) ContextCompat.getColor(activity, backgroundColorRes) else DEFAULT_COLOR
        )
        val pad = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, activity.resources.displayMetrics
        ).toInt()
        banner.setPadding(pad, pad, pad, pad)

        val added: View
        if (outsideTouchDisabled) {
            val cover = FrameLayout(activity)
            cover.isClickable = true
            cover.addView(banner, FrameLayout.LayoutParams(MATCH, WRAP, Gravity.TOP))
            decor.addView(cover, FrameLayout.LayoutParams(MATCH, MATCH))
            added = cover
        } else {
            decor.addView(banner, FrameLayout.LayoutParams(MATCH, WRAP, Gravity.TOP))
            added = banner
        }
        added.tag = TAG

        if (dismissable) {
            banner.setOnClickListener { remove(added) }
        }
        if (!infiniteDuration) {
            banner.postDelayed({ remove(added) }, DURATION_MS)
        }
        current = WeakReference(added)
        currentText = WeakReference(banner)
        return banner
    }

    companion object {
        private const val TAG = "com.tapadoo.alerter.Alerter"
        private const val DURATION_MS = 3000L
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
        private val DEFAULT_COLOR = Color.parseColor("#FF3F51B5")

        private var current: WeakReference<View>? = null
        private var currentText: WeakReference<TextView>? = null

        @JvmStatic
        fun create(activity: Activity): Alerter = Alerter(activity)

        /** Removes the banner shown over this activity, if any. */
        @JvmStatic
        fun clearCurrent(activity: Activity) {
            val decor = activity.window?.decorView as? ViewGroup ?: return
            for (i in decor.childCount - 1 downTo 0) {
                val child = decor.getChildAt(i)
                if (child.tag == TAG) {
                    remove(child)
                }
            }
        }

        /** True while a banner is attached to an activity's window. */
        val isShowing: Boolean
            get() = current?.get()?.parent != null

        /** The TextView of the banner now showing, or null. */
        val currentBanner: TextView?
            get() = if (isShowing) currentText?.get() else null

        private fun remove(view: View) {
            (view.parent as? ViewGroup)?.removeView(view)
        }
    }
}
