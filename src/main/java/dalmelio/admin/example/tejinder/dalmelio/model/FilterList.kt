package dalmelio.admin.example.tejinder.dalmelio.model

/**
 * isSelected is a mutable string flag defaulting to "0", not a Boolean.
 */
class FilterList (val Name: String,val Count: Int,val filter: Int, var isSelected: String = "0"){
}
