/*
 * Pairs a brand id with its image, both held as Strings.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

data class BrandList(val brandID: String, val brandImg: String)
