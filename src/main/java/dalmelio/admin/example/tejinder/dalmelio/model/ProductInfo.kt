/*
 * Data class holding one purchased product's details, all as strings.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

data class ProductInfo(val product_name:String,val product_price:String,val purchased_qty:String,val share_url:String, val pro_img_path:String,val product_id:String)
