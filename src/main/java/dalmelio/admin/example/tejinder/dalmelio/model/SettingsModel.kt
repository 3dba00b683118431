/*
 * Carries the customer care email and number as two strings.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class SettingsModel(
    val customer_care_email: String,
    val customer_care_number: String

)
