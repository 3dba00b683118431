/*
 * Checks the two web screens. ShowWebView loads a page from a URL extra, and WebviewActivity shows
 * HTML passed in the intent. title reads the header text, and rendered turns the data a WebView
 * recorded back into page text so it can be compared with the input.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;
import app.AppTestCase;
import com.production.qtsouq.R;
import java.nio.charset.StandardCharsets;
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

    /** The page a WebView makes of loaded data: base64, or else URL-encoded text that ends at a '#'. */
    private static String rendered(ShadowWebView.LoadData data) {
        // In data that is not base64, a raw '#' ends the page, so only the text before the first
        // '#' is URL-decoded. A page sent that way with an unescaped '#' comes back cut short.
        if ("base64".equals(data.encoding)) return new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        return Uri.decode(data.data.split("#", -1)[0]);
    }

    @Test
    public void aPageOpensByItsUrlAndAPdfInTheViewer() throws Exception {
        // The page URL points at the test backend, and the screen must load it unchanged.
        String about = backend().baseUrl() + "page/about-us";
        ShowWebView page = Robolectric.buildActivity(ShowWebView.class, new Intent().putExtra("page_url", about).putExtra("page_name", "About us")).setup().get();
        assertEquals("About us", title(page));
        WebView view = page.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        assertEquals(about, web.getLastLoadedUrl());

        // The extension is upper case and followed by a query string, yet the screen still hands
        // the file to the external document viewer. getQueryParameter decodes the url parameter,
        // so it must equal the original exactly.
        String pdf = backend().baseUrl() + "page/terms.PDF?v=2&lang=en";
        ShowWebView document = Robolectric.buildActivity(ShowWebView.class, new Intent().putExtra("page_url", pdf).putExtra("page_name", "Terms")).setup().get();
        Uri viewer = Uri.parse(shadowOf((WebView) document.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("http://docs.google.com/gview", viewer.getScheme() + "://" + viewer.getHost() + viewer.getPath());
        assertEquals("true", viewer.getQueryParameter("embedded"));
        assertEquals(pdf, viewer.getQueryParameter("url"));
    }

    @Test
    public void aPageGivenAsHtmlIsShownAsIs() {
        // The '#' and '%' in this HTML make the check strict: with plain URL-encoded loading, '#'
        // would cut the page short and '%' would be misread, so equality with the input shows that
        // both survive.
        String html = "<h1 style=\"width:100%\">Returns</h1><p>Within 14 days, order #1 too.</p>";
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("description", html).putExtra("page_name", "Returns")).setup().get();
        assertEquals("Returns", title(page));
        ShadowWebView.LoadData shown = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadData();
        assertEquals(html, rendered(shown));
        assertEquals("text/html; charset=UTF-8", shown.mimeType);
    }
}
