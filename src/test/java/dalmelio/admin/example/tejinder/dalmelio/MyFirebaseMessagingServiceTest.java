/*
 * Feeds data-only push payloads to MyFirebaseMessagingService and inspects what it leaves behind:
 * the notification on the shadowed NotificationManager, the Intent a tap would fire, the
 * broadcasts sent and the token kept in PrefsStore. push() runs the message handler on a newly
 * created service, then polls until a notification with the payload's title appears, since posting
 * may complete later. The tests cover linked pushes, which open a category or product with an
 * optional big picture, plain pushes routed through SliderActivity, the badge broadcast and token
 * refresh.
 */
package dalmelio.admin.example.tejinder.dalmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.AppTestCase;
import app.util.PrefsStore;
import com.google.firebase.messaging.RemoteMessage;
import dalmelio.admin.example.tejinder.dalmelio.flow.notificationlist.NotificatonActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.productList.ProductListActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.product_details.ProductDetailsActivity;
import dalmelio.admin.example.tejinder.dalmelio.flow.slider.SliderActivity;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTestCase {
    /**
     * Every notification currently posted through the application's NotificationManager, read from
     * its Robolectric shadow.
     */
    private static List<Notification> shown() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** What tapping the notification opens. */
    private static Intent opens(Notification notification) {
        // The content PendingIntent is unwrapped through its shadow to recover the Intent it was
        // built from.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Hands a push to a fresh service, as Firebase does, and waits until it is on show. */
    private static Notification push(String... data) {
        Map<String, String> payload = new HashMap<>();
        // Arguments are read as key, value pairs, so ("title", "Hi", "body", "x") becomes
        // {title=Hi, body=x}. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) payload.put(data[i], data[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("shop", payload));
        // A one-element array lets the lambda hand the found notification out, since a lambda may
        // only capture effectively final locals.
        Notification[] shown = new Notification[1];
        // The notification is found by its title, so pushes within one test need distinct titles.
        // A payload without "title" would make titled call equals on null.
        waitFor(() -> (shown[0] = titled(payload.get("title"))) != null);
        return shown[0];
    }

    private static Notification titled(String title) {
        for (Notification n : shown()) if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        return null;
    }

    private static String web() throws IOException {
        // The site root is the API base URL with "api/" removed. Links are then built as root +
        // "category/..." or root + "product-details/...".
        return backend().baseUrl().replace("api/", "");
    }

    @Test
    public void aPushWithALinkOpensItsCategoryOrProductAndShowsItsPicture() throws IOException {
        // The category link ends in two segments. The assertions below expect 2 as the "type"
        // extra, 41 as "category_id" and the push title as "third_cat_title".
        Notification category = push("title", "Snacks", "body", "New snacks are in.", "url", web() + "category/2/41",
                "image", backend().baseUrl() + "img/n3.png");
        assertEquals("New snacks are in.", category.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("android.app.Notification$BigPictureStyle", category.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent list = opens(category);
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("41", list.getStringExtra("category_id"));
        assertEquals("2", list.getStringExtra("type"));
        assertEquals("Snacks", list.getStringExtra("third_cat_title"));

        Notification product = push("title", "T-shirt sale", "body", "Cotton tees", "url", web() + "product-details/cotton-crew-t-shirt");
        // This payload has no "image" key, so the notification must not use the big picture
        // template.
        assertNotEquals("android.app.Notification$BigPictureStyle", product.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent details = opens(product);
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("cotton-crew-t-shirt", details.getStringExtra("product_url"));
    }

    @Test
    public void aPushWithoutALinkOpensTheNotificationListThroughTheStart() {
        // Sets the stored first-time flag to "true". In that state, SliderActivity built from the
        // tap's Intent is expected to start NotificatonActivity next.
        new PrefsStore(RuntimeEnvironment.getApplication()).setFirstTime("true");
        Intent start = opens(push("title", "Hello", "body", "News from the shop"));
        assertEquals(SliderActivity.class.getName(), start.getComponent().getClassName());
        Activity slides = Robolectric.buildActivity(SliderActivity.class, start).setup().get();
        assertEquals(NotificatonActivity.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachPushSendsTheLauncherBadgeAndANewTokenIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsStore session = new PrefsStore(app);
        push("title", "One", "body", "1");
        push("title", "Two", "body", "2");
        // The two pushes carry different titles yet only one notification is posted, so each push
        // replaces the previous one.
        assertEquals(1, shown().size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked. After two pushes its badge count is expected to be
        // 1, naming SliderActivity as the badge's class.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(SliderActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        // The token goes to a separate service instance and is read back through a PrefsStore made
        // earlier, so it must be persisted rather than held in the service.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-2");
        assertEquals("token-2", session.getFcmToken());
    }
}
