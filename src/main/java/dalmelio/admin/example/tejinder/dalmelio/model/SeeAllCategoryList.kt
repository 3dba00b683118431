/*
 * Holds one category's ids, names, type and image path; equality compares all seven fields.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

data class SeeAllCategoryList(
        val categoryID : String,
        val cateName : String,
        val cateName_Ar : String,
        val catType : String,
        val mainCatID : String,
        val subCatID : String,
        val catImgPath : String

)
