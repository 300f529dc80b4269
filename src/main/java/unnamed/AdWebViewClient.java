/*
 * Routes each WebView navigation through handleUrl, which takes one of three paths. An
 * intent-scheme URL is launched as an activity, or its fallback URL from the extras is opened
 * instead. A URL with a given prefix becomes a TrackerCore event and is never loaded. Any other
 * URL whose scheme is not in schemeWhitelist is handed to an external activity. openAppLink,
 * isHandledByPackage and startExternal are the launch helpers, and they fall back to one another
 * in that order.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdWebViewClient extends WebViewClient {
    public final Context context;
    /**
     * Both constructors build this list empty, and a list from Arrays.asList cannot grow. So the
     * check at the end of handleUrl never matches, and every non-empty URL that reaches it is sent
     * outside the WebView.
     */
    public final List schemeWhitelist;
    /**
     * Put into every tracking event built by handleUrl; it stays empty unless the two-argument
     * constructor sets it.
     */
    public String referrer = "";

    public AdWebViewClient(Context context) {
        this.schemeWhitelist = Arrays.asList(new String[]{});
        this.context = context;
    }

    public AdWebViewClient(Context context, String referrer) {
        this.schemeWhitelist = Arrays.asList(new String[]{});
        this.context = context;
        this.referrer = referrer;
    }

    /**
     * Both overloads return true when handleUrl consumed the URL; otherwise they leave the
     * decision to the default WebViewClient.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (handleUrl(view, url)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A request with no URL becomes an empty string, which handleUrl rejects with false, so
        // the default handling applies.
        if (handleUrl(view, request.getUrl() != null ? request.getUrl().toString() : "")) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Builds an implicit intent with the URL as its data. newTask adds FLAG_ACTIVITY_NEW_TASK,
     * which startActivity needs when the context is not an activity. Failures such as no matching
     * activity are printed, not thrown.
     */
    public final void startExternal(Context context, String url, Boolean newTask) {
        if (context == null || TextUtils.isEmpty(url)) return;
        try {
            Intent intent = new Intent(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}), Uri.parse(url));
            if (newTask)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Boolean handleUrl(WebView view, String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        if (uri == null) return false;
        if (StringDecryptor.decrypt(new byte[]{}, new byte[]{}).equals(uri.getScheme())) {
            try {
                // URI_INTENT_SCHEME parses the intent-URI syntax into an Intent, including any
                // extras written in the URL.
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // With the category added and the component and selector cleared, the intent
                    // resolves only by its action and data to browsable activities, never to a
                    // target named explicitly in the page's URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // MATCH_DEFAULT_ONLY counts only activities that declare the default category,
                    // which is what startActivity needs to launch an implicit intent.
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        context.startActivity(intent);
                        return true;
                    }

                    // No activity resolves the intent: open the URL carried in its extras instead
                    String fallbackUrl = intent.getStringExtra(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        // A fallback with this prefix goes to openAppLink without forcing the
                        // package; any other fallback is loaded in the same WebView. Both cases
                        // report the URL as handled.
                        if (fallbackUrl.startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))) {
                            openAppLink(context, fallbackUrl, false);
                        } else {
                            view.loadUrl(fallbackUrl);
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Any exception while parsing or launching above is swallowed, and the URL falls through
        // to these prefix and whitelist checks.
        if (url.startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), referrer);
            String source = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
            String eventType;
            // Three cases: the first marker selects one event type, the second marker another, and
            // a URL with neither is tracked at once with a source and the full URL but without its
            // query parameters.
            if (url.contains(StringDecryptor.decrypt(new byte[]{}, new byte[]{})))
            {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + url);
                eventType = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
            }
            else
            {
                if (!url.contains(StringDecryptor.decrypt(new byte[]{}, new byte[]{})))
                {
                    params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), source);
                    params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), url);
                    TrackerCore.getInstance().track(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), params);
                    return true;
                }
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + url);
                eventType = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
            }

            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), eventType);
            // Query parameters are copied after the fixed keys, so a parameter sharing a fixed
            // key's name overwrites that value.
            for (String key : uri.getQueryParameterNames())
            {
                params.put(key, uri.getQueryParameter(key));
            }
            TrackerCore.getInstance().track(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), params);
            return true;
        }
        if (!this.schemeWhitelist.contains(uri.getScheme())) {
            startExternal(context, url, true);
            return true;
        }
        return false;
    }

    /**
     * Returns true if any default-category activity that resolves the intent belongs to
     * packageName; if nothing resolves, the loop is skipped and the result is false.
     */
    public final Boolean isHandledByPackage(Context context, Intent intent, String packageName) {
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo i : activities) {
            if (i.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public final void openAppLink(Context context, String url, Boolean forcePackage) {
        try {
            Intent intent = new Intent(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), Uri.parse(url));
            // Pin the intent to the target package when forced or when that package can handle it
            if (forcePackage || isHandledByPackage(context, intent, StringDecryptor.decrypt(new byte[]{}, new byte[]{}))) {
                intent.setPackage(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // startExternal already catches its own exceptions, so this inner handler only
                // covers what escapes it.
                startExternal(context, url, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
