/*
 * Turns touches on a RecyclerView into item click and long-press callbacks. Touches over an item
 * are fed to a GestureDetector: a completed tap reports onItemClick, and a held press reports
 * onItemLongClick, each with the child view and its adapter position.
 */
package app.util

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class RecyclerItemClickListener(context: Context, recyclerView: RecyclerView, private val listener: OnItemClickListener?) : RecyclerView.OnItemTouchListener {

    private val gestureDetector: GestureDetector

    init {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                // The detector passes the event where the press began, so the child is found at
                // the initial touch point.
                val child = recyclerView.findChildViewUnder(e.x, e.y)
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
                }
            }

            // Returning true makes the detector report the lift of a tap as handled, which is the
            // signal onInterceptTouchEvent uses to fire onItemClick.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }
        })

    }

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val childView = view.findChildViewUnder(e.x, e.y)
        // Because the checks short-circuit, the detector only sees events over a child while a
        // listener is set; the position may be RecyclerView.NO_POSITION for an item leaving the
        // adapter.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView))
        }
        // Returning false never claims the gesture, so the list still scrolls and its children
        // still receive the events.
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {

    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onItemLongClick(view: View?, position: Int)
    }
}
