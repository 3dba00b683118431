/*
 * Holds the three string keys for the force-update requirement, current version and store URL.
 */
package app.common

class ForceUpdateKeys {
    companion object {
        val requireKey = "force_update_require"
        val currentVersionKey = "force_update_current_version"
        val storeUrlKey = "force_update_store_url"
    }
}
