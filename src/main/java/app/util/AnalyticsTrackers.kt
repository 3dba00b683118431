package app.util

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.production.qtsouq.R
import java.util.HashMap

/**
 * Used to access [Tracker] instances for logging Analytics data.
 */
class AnalyticsTrackers private constructor(context: Context) {

    private val trackers = HashMap<TrackingSource, Tracker>()
    private val context: Context;

    /**
     * The set of Google Analytics trackers that can be used.
     */
    enum class TrackingSource {
        APP
    }

    init {
        // Keeps the application context, so this process-wide singleton does not hold on to an
        // Activity.
        this.context = context.applicationContext

    }

    /**
     * Returns a Tracker for the given target, creating it if necessary.
     */
    @Synchronized
    fun getTracker(target: TrackingSource): Tracker? {
        // The tracker is built only on the first request for a source. Later calls return the
        // cached one.
        if (!trackers.containsKey(target)) {
            val t: Tracker
            when (target) {
                TrackingSource.APP -> t = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker)

                else -> throw IllegalArgumentException("Unhandled analytics target $target")
            }
            trackers.put(target, t)
        }
        return trackers[target]
    }

    companion object
    {

        // Set once by initialize. Until then getInstance throws IllegalStateException.
        private var instance: AnalyticsTrackers? = null

        @Synchronized
        fun getInstance(): AnalyticsTrackers {
            if (instance == null) {
                throw IllegalStateException("Call initialize() before getInstance()");
            }
            return instance as AnalyticsTrackers
        }

        @Synchronized
        fun initialize(context:Context) {
            // A second initialization throws rather than replacing the existing instance and its
            // cached trackers.
            if (instance != null) {
                throw IllegalStateException("Extra call to initialize analytics trackers");
            }
            instance = AnalyticsTrackers(context)
        }
    }
}
