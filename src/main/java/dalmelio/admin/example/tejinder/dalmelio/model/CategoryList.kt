/*
 * Category entry whose isSelected flag is mutable and defaults to false.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

data class CategoryList(val category_id: String, val category_name: String, val category_image: String, val sub_category: StatusModel, var isSelected: Boolean = false)
