package dalmelio.admin.example.tejinder.dalmelio.model

////POJO class used for setting the product colors

    class ProColorsStatusResponse( val color_name:String, val color_code:String,
                                   val is_size_option:Int, val pro_size_list:List<ProSizeList>, val images:List<String>? = null, var iscliked:Boolean=false){
    }
