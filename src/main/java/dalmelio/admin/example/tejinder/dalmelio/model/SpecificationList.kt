package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Status is an Int; Status_Response holds zero or more SpecificationListItems.
 */
class SpecificationList(
        val Status: Int,
        val Status_Response: List<SpecificationListItems>
)
