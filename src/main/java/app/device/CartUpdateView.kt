package app.device

import app.base.MvpPresenter

/**
 * Presenter contract for loading the cart; results go to CartResponseView.
 */
interface CartUpdateView : MvpPresenter<CartResponseView>{
    fun loadCart(token:String,deviceId:String,userId : String)
    
}
