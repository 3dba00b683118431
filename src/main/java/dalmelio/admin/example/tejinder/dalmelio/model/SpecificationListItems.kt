/*
 * Holds one specification entry's title, name and description text.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class SpecificationListItems (
      val title:String,
      val name:String,
    val description:String

)
