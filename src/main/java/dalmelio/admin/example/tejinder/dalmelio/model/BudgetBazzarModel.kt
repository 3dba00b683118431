package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Status_Response holds the campaigns; as a plain class, equality is by reference.
 */
class BudgetBazzarModel(val Status: Int, val header_name: String, val Status_Response: List<BudgetBazzarList>)
