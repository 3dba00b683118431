/*
 * Holds one product's details as non-null strings with no parsing or checks, so prices, ratings,
 * percentages and stock counts must be converted by whoever reads them.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * As a data class, its equals, hashCode, toString and copy use all thirty-three constructor
 * fields. Only quantity is a var, so it is the one field that can change after construction.
 */
data class ProductList(
        val productID: String,
        val productName: String,
        val cateID: String,
        val proRating: String,
        val totRating: String,
        val orgPrice: String,
        val sellPrice: String,
        val proPercentage: String,
        val proImgPath: String,
        val product_id: String,
        val product_title: String,
        val image_url: String,
        val category_id: String,
        val size_id: String,
        val size_name: String,
        var quantity: String,
        val original_price: String,
        val discount_price: String,
        val savings: String,
        val save_percentage: String,
        val is_soldout: String,
        val available_stock: String,
        val pro_availablity: String,
        val pro_availablity_desc: String,
        val delivery_hint: String,
        val pro_color_code: String,
        val cod_option: String,
        val regionName: String,
        val deal_expire: String,
        val current_time: String,
        val complete_delivery_note: String,
        val store_name: String,
        val product_color: String
)
