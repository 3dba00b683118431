/*
 * Immutable value holding a third-level category along with the ids and names of its main category
 * and sub category.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

data class ThirdCategoryList(
    val third_cat_id: String,
    val third_cat_name: String,
    val third_cat_image: String,
    val main_category_id: String,
    val main_category_name: String,
    val sub_category_id: String,
    val sub_category_name: String
)
