/*
 * A WebView whose constructor, on Android 5.x only, passes the view a context made from an empty
 * Configuration instead of the caller's context.
 */
package cl.talvatra.metroapp.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attributeSet) {
        super(createLollipopContext(context), attributeSet);
    }

    // On API 21-22 the WebView gets a context built from a fresh configuration.
    private static Context createLollipopContext(Context context) {
        // Below API 21 and from API 23 on, the caller's context is passed through unchanged.
        if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 23) {
            return context;
        } else {
            return context.createConfigurationContext(new Configuration());
        }
    }
}
