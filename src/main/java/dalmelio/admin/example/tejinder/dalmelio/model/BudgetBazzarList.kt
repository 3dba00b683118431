/*
 * One campaign entry: name, redirect URL, id and status, all Strings.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class BudgetBazzarList(val campaignName: String, val redirectURL: String, val campaignID: String, val campaignStatus: String)
