/*
 * Static helpers that build intents for sending email and opening the web view activity, plus one
 * that turns an activity's window into a dimmed floating popup. Nothing is kept between calls;
 * each method acts only on the context or activity passed in.
 */
package de.galvetix.okm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;

public class ActivityStarter {

    private ActivityStarter() {
    }

    public static void startSendEmailActivity(String toEmail, String subject, String text, Uri streamUri, Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The first attempt uses the type "plain/text"; if starting fails, the catch below retries
        // with "text/plain".
        emailIntent.setType("plain/text");
        if (toEmail != null) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
        }
        if (subject != null) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            // The body is parsed as HTML, so markup in text becomes styled text in the message.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
        }
        if (streamUri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
        }

        try {
            context.startActivity(emailIntent);
        } catch (Exception e) {
            emailIntent.setType("text/plain");
            context.startActivity(emailIntent);
        }
    }

    public static void startSendEmailActivity(String toEmail, Context context) {
        startSendEmailActivity(toEmail, null, null, null, context);
    }

    private static final int REQUEST_CODE_WEBVIEW = 4;

    public static void startWebViewActivity(String url, FragmentActivity context) {
        Intent intent = new Intent("de.galvetix.okm.WebViewActivity");
        intent.putExtra("de.galvetix.okm.URL", url);
        context.startActivityForResult(intent, REQUEST_CODE_WEBVIEW);
    }

    public static void showAsPopup(SherlockFragmentActivity activity) {
        // Must run before the activity sets its content, as requestWindowFeature requires.
        activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = 600;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        activity.getWindow().setAttributes(params);
    }
}
