package dalmelio.admin.example.tejinder.dalmelio.flow.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import app.AppTestCase;
import com.production.qtsouq.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestCase {
    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void aPageOpensByItsUrlAndAPdfInTheViewer() throws Exception {
        String about = backend().baseUrl() + "page/about-us";
        ShowWebView page = Robolectric.buildActivity(ShowWebView.class, new Intent().putExtra("page_url", about).putExtra("page_name", "About us")).setup().get();
        assertEquals("About us", title(page));
        WebView view = page.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        assertEquals(about, web.getLastLoadedUrl());

        String pdf = backend().baseUrl() + "page/terms.PDF";
        ShowWebView document = Robolectric.buildActivity(ShowWebView.class, new Intent().putExtra("page_url", pdf).putExtra("page_name", "Terms")).setup().get();
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + pdf, shadowOf((WebView) document.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aPageGivenAsHtmlIsShownAsIs() {
        String html = "<h1>Returns</h1><p>Within 14 days.</p>";
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("description", html).putExtra("page_name", "Returns")).setup().get();
        assertEquals("Returns", title(page));
        ShadowWebView.LoadData shown = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadData();
        assertEquals(html, shown.data);
        assertEquals("text/html; charset=UTF-8", shown.mimeType);
    }
}
