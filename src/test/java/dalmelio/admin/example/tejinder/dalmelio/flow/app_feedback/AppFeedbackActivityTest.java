/*
 * Robolectric tests for the app feedback screen, run against the test backend that AppTestCase
 * provides: questions load into a list, the user rates some of them, and the form the backend
 * records is checked. The helpers depend on two pieces of shared state. One is the process-wide
 * progress dialog from DialogHolder, whose closing marks that an answer was handled. The other is
 * the backend's queue of recorded requests, which sentAnswers drains. A test calls questions
 * before rate, because rows only exist after the list is laid out.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.app_feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLDecoder;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import app.AppTestCase;
import app.util.DialogHolder;
import com.production.qtsouq.R;
import dalmelio.admin.example.tejinder.dalmelio.flow.more.MoreActivity;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppFeedbackActivityTest extends AppTestCase {
    private static void answered() {
        // Every network call shows the progress dialog, so its closing is taken as the sign that
        // the last answer has arrived and been applied.
        waitFor(() -> !DialogHolder.Companion.getProgressDialog().isShowing());
    }

    private static RecyclerView questions(AppFeedbackActivity screen) {
        answered();
        RecyclerView list = screen.findViewById(R.id.recycler_app_feedback);
        // The list is measured and laid out at a fixed 480 by 1600 pixels, so that
        // findViewHolderForAdapterPosition finds holders for the visible rows; without a layout it
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** The user taps a question's row, then sets its stars. */
    private static void rate(RecyclerView list, int position, int stars) {
        // This throws a NullPointerException if the row at position is not laid out inside the
        // 1600-pixel height.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's left and top are relative to the list, so a point 4 pixels inside its corner
        // falls on that row in the list's own coordinates.
        float x = row.getLeft() + 4, y = row.getTop() + 4;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap that reaches the row's touch
        // handling before the rating is set.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ((RatingBar) row.findViewById(R.id.ratingbar_app_feedback)).setRating(stars);
    }

    /** The form the app sent with its last answers, as the shop received it. */
    private static String sentAnswers() throws Exception {
        String form = null;
        // Every recorded request is drained until takeRequest(2000) returns null. Only the last
        // body whose path ends with /app-feedback-update is kept, URL-decoded.
        for (RecordedRequest request; (request = backend().takeRequest(2000)) != null; )
            if (request.getPath().endsWith("/app-feedback-update")) form = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        // This is null when no feedback update arrived, which nothingRatedIsNotSent relies on.
        return form;
    }

    @Test
    public void theAnswersGoToTheShopAndTheScreenClosesAfterThanks() throws Exception {
        // The screen is reached the way a user reaches it: the card on MoreActivity is clicked,
        // and the intent that click started builds the feedback activity.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.card_view_app_feedback).performClick();
        AppFeedbackActivity screen = Robolectric.buildActivity(AppFeedbackActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        RecyclerView list = questions(screen);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("How easy was it to find what you wanted?",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_feedback_question)).getText().toString());
        rate(list, 0, 4);
        rate(list, 2, 5);
        screen.findViewById(R.id.txt_app_feedback_submit).performClick();
        answered();
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you for your feedback", ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        String form = sentAnswers();
        // Ratings of 4 on row 0 and 5 on row 2 appear in question order 1 to 5, and unrated
        // questions are sent as 0, which gives 4,0,5,0,0.
        assertTrue(form, form.contains("question_id=1,2,3,4,5") && form.contains("answer_id=4,0,5,0,0"));
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that the dialog's click handler finishes the screen before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void questionsLoadedAgainAfterAnOfflineSubmitAreNotRepeated() throws Exception {
        AppFeedbackActivity screen = Robolectric.buildActivity(AppFeedbackActivity.class).setup().get();
        rate(questions(screen), 0, 4);
        // The network is restored in finally, so a timeout in waitFor cannot leave later tests
        // offline.
        try {
            network(false);
            screen.findViewById(R.id.txt_app_feedback_submit).performClick();
            waitFor(() -> screen.findViewById(R.id.app_feedback_no_internet).getVisibility() == View.VISIBLE);
        } finally {
            network(true);
        }
        screen.findViewById(R.id.retry).performClick();
        // After the retry the list holds the same 5 questions, not 10, so questions loaded again
        // are not appended to the earlier ones.
        assertEquals(5, questions(screen).getAdapter().getItemCount());
    }

    @Test
    public void nothingRatedIsNotSent() throws Exception {
        AppFeedbackActivity screen = Robolectric.buildActivity(AppFeedbackActivity.class).setup().get();
        questions(screen);
        // This first call drains the requests from loading the questions, so the later call sees
        // only what the submit sent.
        sentAnswers();
        screen.findViewById(R.id.txt_app_feedback_submit).performClick();
        assertEquals("Please answer the questions", ShadowToast.getTextOfLatestToast());
        assertEquals(null, sentAnswers());
    }
}
