package app.mvp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import app.AppTestCase;
import app.network.ApiError;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.model.StatusModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationPresenterTest extends AppTestCase {
    private final List<Integer> toasts = new ArrayList<>();
    private ApiError error;
    /**
     * Boxed, so null means onError has not run yet; waitFor watches for that change.
     */
    private Boolean networkError;
    private StatusModel loggedIn;

    private final RegistrationCallback view = new RegistrationCallback() {
        @Override public void onMobileLoginSuccess(StatusModel model) { }
        @Override public void onSocialLoginSuccess(StatusModel model) { }
        @Override public void onLoginSuccess(StatusModel model) { loggedIn = model; }
        @Override public void onError(Throwable t, ApiError apiError, boolean network) { error = apiError; networkError = network; }
        @Override public void showToast(int message) { toasts.add(message); }
    };

    @Test
    public void aWrongPasswordReachesTheViewWithTheServersMessage() {
        RegistrationPresenter presenter = new RegistrationPresenter();
        presenter.attachView(view);

        presenter.loginUser("sara@example.com", "not-her-password", "device-1", "token-1");
        waitFor(() -> networkError != null);

        assertNull(loggedIn);
        assertFalse(networkError);
        assertEquals(401, error.getCode());
        assertEquals("Invalid email or password", error.getErrorMessage());
        // Exactly one toast, the generic server_error, rather than the server's own text.
        assertEquals(List.of(R.string.server_error), toasts);
    }
}
