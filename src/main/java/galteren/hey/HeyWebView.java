package galteren.hey;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The browser's own WebView: links open inside the same tab, and page scripts run.
 */
public class HeyWebView extends WebView {
    public HeyWebView(Context context) {
        // Passes no attributes, so views built in code get the same client and JavaScript setting
        // as inflated ones.
        this(context, null);
    }

    public HeyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
        getSettings().setJavaScriptEnabled(true);
    }
}
