/*
 * Profile-update callbacks: onProfileUpdated takes a nullable StatusModel, and onError reports
 * failures with a network flag.
 */
package app.registration

import app.base.MvpView
import app.network.ApiError
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel

interface RegistrationView : MvpView{

    fun onProfileUpdated(statusModel: StatusModel?)

    fun onError(throwable: Throwable, apiError: ApiError?, isNetworkError: Boolean)
}
