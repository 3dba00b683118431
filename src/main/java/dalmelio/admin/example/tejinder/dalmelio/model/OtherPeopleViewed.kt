package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * Status is an Int; each Status_Response entry carries its own totNumItems.
 */
class OtherPeopleViewed(val Status: Int,
                        val Header_Name: String,
                        val Status_Response: List<PeopleViewProductDetails>
) {

}
