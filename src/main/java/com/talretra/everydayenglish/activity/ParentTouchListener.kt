/*
 * Keeps a touched view's parent from intercepting the touch sequence until the finger lifts, when
 * interception is allowed again.
 */
package com.talretra.everydayenglish.activity

import android.view.MotionEvent
import android.view.View

internal object ParentTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // 请求父容器不拦截本view的touch事件
        v.parent.requestDisallowInterceptTouchEvent(true)

        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_UP -> {
                // Let the parent intercept touch events again
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning false leaves the event to the view's own handling.
        return false
    }
}
