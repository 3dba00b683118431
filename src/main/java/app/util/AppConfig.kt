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
    companion object accessor {

        const val appVersion = "2"
        // The shop server's address; the start and tests point it at the local stand-in first.
        var baseUrl = "https://www.shop.example/api/"

        var countryChanged = false
        var profileEdited = false


        const val itemsPerPage = 10

        // Mutable state
        var thirdCategory = "3"
        var secondCategory = "2"
        var mainCategory = "1"

        var offlineMode = false
        var socialLoginCompleted = false
        var shipAddressChanged = false
        var mobileLoginCompleted = false

        // The value of the ApiKey header: the shop's key is not part of this source.
        fun apiKey() = ""

        fun getAppVersion() = appVersion

        fun getVersionName() = appVersion

        fun pageSize() = itemsPerPage

        fun mainCategoryType() = mainCategory

        fun secondCategoryType() = secondCategory

        fun thirdCategoryType() = thirdCategory
    }
}
