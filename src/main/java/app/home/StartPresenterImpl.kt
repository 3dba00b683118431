package app.home

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class StartPresenterImpl : BasePresenter<StartView>(), StartPresenter {

    override fun loadStartData() {
        // The ad-banners response is handed to onStartDataLoaded unchanged.
        RetrofitClient.instance.getAdBanners()
            .subscribe(
                { model ->
                    view?.onStartDataLoaded(model)
                },
                ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
                    view?.onError(throwable, apiError, isNetworkError)
                }
            )
    }

    override fun registerDevice(
        deviceId: String,
        deviceType: String,
        userId: String,
        country: String,
        deviceToken: String,
        token: String,
        language: String
    ) {
        // Seven Strings are forwarded by position; a swap still compiles but sends wrong values. A
        // null view on arrival drops the result.
        RetrofitClient.instance.getHomeDetails(
            deviceId,
            deviceType,
            userId,
            country,
            deviceToken,
            token,
            language
        )
        .subscribe(
            { model ->
                view?.onDeviceRegistered(model)
            },
            ErrorHandler(view, true) { throwable, apiError, isNetworkError ->
                view?.onError(throwable, apiError, isNetworkError)
            }
        )
    }
}
