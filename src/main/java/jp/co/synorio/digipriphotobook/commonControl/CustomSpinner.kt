package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner

class CustomSpinner(context: Context, attr: AttributeSet) : androidx.appcompat.widget.AppCompatSpinner(context, attr){
    private var mOpenInitiated = false
    private var mListener : OnSpinnerEventsListener? = null

    /**
     * The open flag is set before the listener runs, so the listener already sees hasBeenOpened()
     * as true.
     */
    override fun performClick(): Boolean {
        // Register that the Spinner was opened so we have a status
        // indicator for when the container holding this Spinner lost its
        // focus.
        mOpenInitiated = true
        mListener?.onSpinnerOpened(this)
        return super.performClick()
    }

    /**
     * When the dropdown is dismissed, window focus returns to the spinner, and that is taken as
     * the close event.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Here we check the boolean to see if we previously opened the Spinner

        if(hasBeenOpened() && hasFocus){
            performClosedEvent()
        }
    }

    /**
     * Register a listener that will fire an event when the [android.widget.Spinner] view is
     * opened or closed.
     *
     * @param onSpinnerEventsListener
     * Implementation of [CustomSpinner.OnSpinnerEventsListener]
     */
    fun setSpinnerEventsListener(onSpinnerEventsListener : OnSpinnerEventsListener) {
        // Only one listener is kept, and a new call replaces the earlier one.
        mListener = onSpinnerEventsListener
    }

    /**
     * This is a custom method to indicate that an event has been performed.
     */
    fun performClosedEvent() {
        // The flag is cleared first, so a later focus change cannot report the same close twice.
        mOpenInitiated = false
        mListener?.onSpinnerClosed(this)
    }

    /**
     * @return boolean that's true when the [android.widget.Spinner] view has been opened but
     * not closed.
     */
    fun hasBeenOpened() : Boolean {
        return mOpenInitiated
    }

    /**
     * Spinner Event Listener class used to indicate when the **Spinner** ([AppCompatSpinner]) has been opened or
     * closed.
     */
    interface OnSpinnerEventsListener {
        /**
         * Callback triggered when the Spinner ([AppCompatSpinner]) view is opened/touched/clicked.
         *
         * @param spinner
         * The Spinner ([AppCompatSpinner]) view that allows you to access the current state of the View.
         */
        fun onSpinnerOpened(spinner: Spinner)

        /**
         * Callback triggered when the Spinner ([CustomSpinner]) has been closed (when the view loses
         * focus once again).
         *
         * @param spinner
         * The Spinner ([AppCompatSpinner]) View that allows you to access the current state of the View.
         */
        fun onSpinnerClosed(spinner: Spinner)
    }
}
