package app.util

/*
* Some values are used as global application configurations. It is the single point of accessing and
* updating the configuration
* */
class AppConfig {

    /**
     * Process-wide values shared by every caller. Changes are kept in memory only and reset when
     * the process restarts.
     */
    companion object {

        var appVersion = "2"

        var loggingEnabled = false
        var testMode = false


        val maxRetries = 10

        // Mutable state
        var apiKeyPrefix = "3"
        var environment = "2"
        var buildType = "1"

        var offlineMode = false
        var analyticsEnabled = false
        var crashReportingEnabled = false
    }
}
