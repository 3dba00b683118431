/*
 * Feeds failures straight into ErrorHandler.call and records what reaches its callback and the
 * view's toasts. Each case covers one kind of failure: an HTTP error with a JSON body, one with an
 * unreadable body, a socket timeout, and anything else. Each then checks whether the failure
 * became an ApiError, a network error or a toast.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import app.AppTestCase;
import app.base.MvpView;
import com.production.qtsouq.R;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest extends AppTestCase {
    private final List<Integer> toasts = new ArrayList<>();
    /**
     * MvpView's single abstract method takes a message id, so a list's add serves as the view.
     */
    private final MvpView view = toasts::add;
    private Throwable failure;
    private ApiError apiError;
    private boolean networkError;

    private ErrorHandler<MvpView> handler(boolean showErrors) {
        // return null satisfies the callback's non-void return type; its value is not used here.
        return new ErrorHandler<>(view, showErrors, (e, error, network) -> {
            failure = e;
            apiError = error;
            networkError = network;
            return null;
        });
    }

    private static HttpException httpError(String body) {
        return new HttpException(Response.error(401, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void httpErrorBodyParsesIntoApiErrorAndShowsTheServerError() {
        HttpException error = httpError("{\"code\":401,\"error\":\"Invalid password\"}");
        handler(true).call(error);

        assertEquals(error, failure);
        assertEquals(401, apiError.getCode());
        assertEquals("Invalid password", apiError.getErrorMessage());
        assertFalse(networkError);
        assertEquals(List.of(R.string.server_error), toasts);
    }

    @Test
    public void httpErrorShowsNothingWhenErrorsAreNotShown() {
        handler(false).call(httpError("{\"code\":0,\"error\":\"x\"}"));

        assertEquals("x", apiError.getErrorMessage());
        // With showErrors false, the ApiError is still parsed and passed on, but nothing is
        // toasted.
        assertTrue(toasts.isEmpty());
    }

    @Test
    public void unreadableHttpErrorBodyGivesNoApiError() {
        handler(true).call(httpError("<html>Bad gateway</html>"));

        // A body that is not JSON gives a null ApiError and no toast, even though errors are
        // shown.
        assertNull(apiError);
        assertFalse(networkError);
        assertTrue(toasts.isEmpty());
    }

    @Test
    public void noNetworkIsReportedAsNetworkError() {
        // A timeout counts as a network error, which is passed on but never toasted.
        handler(true).call(new SocketTimeoutException());

        assertTrue(networkError);
        assertNull(apiError);
        assertTrue(toasts.isEmpty());
    }

    @Test
    public void anyOtherFailureIsNeitherNetworkNorApiError() {
        IllegalStateException error = new IllegalStateException("boom");
        handler(true).call(error);

        assertEquals(error, failure);
        assertFalse(networkError);
        assertNull(apiError);
        assertTrue(toasts.isEmpty());
    }
}
