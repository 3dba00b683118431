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
                ErrorHandler(view, true) { throwable, apiError, showErrors ->
                    view?.onError(throwable, apiError, showErrors)
                }
            )
    }

    override fun registerDevice(
        deviceId: String,
        deviceType: String,
        userId: String,
        county: String,
        deviceToken: String,
        token: String,
        laung: String
    ) {
        // Seven Strings are forwarded by position; a swap still compiles but sends wrong values. A
        // null view on arrival drops the result.
        RetrofitClient.instance.getHomeDetails(
            deviceId,
            deviceType,
            userId,
            county,
            deviceToken,
            token,
            laung
        )
        .subscribe(
            { model ->
                view?.onDeviceRegistered(model)
            },
            ErrorHandler(view, true) { throwable, apiError, showErrors ->
                view?.onError(throwable, apiError, showErrors)
            }
        )
    }
}
