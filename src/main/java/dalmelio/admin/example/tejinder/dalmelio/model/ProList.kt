/*
 * Holds one product listing's fields, keeping prices, ratings and percentages as strings; only
 * isOpened is mutable and defaults to false.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

class ProList(val productID:Int,val productName:String,val cateID:String,
              val proRating:String,val totRating:String,val orgPrice:String,
              val sellPrice:String,val proPercentage:String, val proImgPath:String,
              val categoryName: String,val deal_expire:String,val coupon_code:String, val coupon_id:String,
              val description:String, var isOpened:Boolean=false)
