/*
 * Wraps the product list sent under intl_shop_details; as a data class it gets equals and copy.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

data class InternationalShopDetails(val intl_shop_details:  List<ProductList>)
