/*
 * Shows a bundled HTML page in a plain dialog whose whole content is a WebView.
 */
package shared.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * Shows an HTML page from the app's assets.
 */
public class HtmlDialog extends Dialog {

    /**
     * Constructor
     *
     * @param context the context
     * @param assetName the page's path under the assets folder
     */
    public HtmlDialog(Context context, String assetName) {
        super(context);
        WebView webView = new WebView(context);
        webView.loadUrl("file:///android_asset/" + assetName);
        setContentView(webView);
    }
}
