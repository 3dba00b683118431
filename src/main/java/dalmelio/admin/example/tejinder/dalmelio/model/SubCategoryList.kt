/*
 * Holds one subcategory's id, name, image and parent category, with third_category nested as a
 * StatusModel.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

data class SubCategoryList(
        val sub_cat_id: String,
        val sub_cat_name: String,
        val sub_cat_image: String,
        val main_category_id: String,
        val main_category_name: String,
        val third_category: StatusModel
)
