package app.home

import app.base.BasePresenter
import app.network.ErrorHandler
import app.network2.RetrofitClient

class StartPresenterImpl : BasePresenter<StartView>(), StartPresenter {

    override fun loadStartData() {
        // The getCategories response is handed to onStartDataLoaded unchanged.
        RetrofitClient.instance.getCategories()
            .subscribe(
                { model ->
                    getView()?.onStartDataLoaded(model)
                },
                ErrorHandler(getView(), true) { throwable, apiError, showErrors ->
                    getView()?.onError(throwable, apiError, showErrors)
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
        // null getView() on arrival drops the result.
        RetrofitClient.instance.registerDevice(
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
                getView()?.onDeviceRegistered(model)
            },
            ErrorHandler(getView(), true) { throwable, apiError, showErrors ->
                getView()?.onError(throwable, apiError, showErrors)
            }
        )
    }
}
