package app.device

import app.base.MvpPresenter

/**
 * Presenter contract for cart quantity updates; results go to CartResponseView.
 */
interface CartUpdateView : MvpPresenter<CartResponseView>{
    fun updateCart(token:String,productId:String,quantity : String)
    
}
