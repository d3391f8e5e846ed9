/*
 * Binds a detail page's title, time, HTML description and image into views found in a given
 * layout, and runs the page's share menu action. Links in the description are rewired so a tap
 * opens BrowserActivity. Choosing the share item starts ShareTask. ShareTask shows a loading
 * dialog and asks APIManager to shorten the long app link from buildShareLink. Whether that
 * succeeds or fails, it dismisses the dialog and starts the chooser from createShareIntent. That
 * chooser wraps an email-style send intent and adds a send intent for each other app, with text
 * from the build helpers.
 */
package com.garlavo.app.template.ui.holder;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.asyncload.AsyncLoader;
import com.garlavo.asyncload.LoadError;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.ui.widget.LoadingLayout;
import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.app.template.R;
import com.garlavo.app.template.assist.ImageCacheCallback;
import com.garlavo.app.template.ui.activity.impl.BrowserActivity;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.DateManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class DetailPageHolder {

    private TextView titleView;

    private TextView timeView;

    private TextView descriptionView;

    private ImageView imageView;

    /**
     * Used for the image callback, the share dialog and every startActivity call in this holder,
     * including those made from ShareTask and BrowserLinkSpan.
     */
    private Context context;

    /**
     * Looks up the four views once by id; the setters write into them without checking for null,
     * so the layout must contain all four ids.
     */
    public DetailPageHolder(View view, Context context) {
        this.titleView = (TextView) view.findViewById(R.id.page_detail_title);
        this.timeView = (TextView) view.findViewById(R.id.page_detail_time);
        this.descriptionView = (TextView) view.findViewById(R.id.page_detail_description);
        this.imageView = (ImageView) view.findViewById(R.id.page_detail_image);
        this.context = context;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    /**
     * A null or empty description leaves the view's previous text in place.
     */
    public void setDescription(String description) {
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(Html.fromHtml(description));
            // The link movement method is what lets taps reach a ClickableSpan's onClick; without
            // it the links would render but not respond.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence string = descriptionView.getText();
            if (string instanceof Spannable) {
                int end = string.length();
                Spannable sp = (Spannable) descriptionView.getText();
                URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                // The builder copies the text, then clearSpans drops every span, including bold or
                // other styling from the HTML, so only the link ranges added back below carry
                // spans.
                SpannableStringBuilder contentBuilder = new SpannableStringBuilder(string);
                contentBuilder.clearSpans();
                for (URLSpan urlSpan : urlSpans) {
                    // Each URLSpan is replaced by a BrowserLinkSpan over the same range, read from
                    // the original spannable sp. A link on characters 4 to 9 stays on 4 to 9 but
                    // now opens BrowserActivity.
                    BrowserLinkSpan myURLSpan = new BrowserLinkSpan(urlSpan.getURL());
                    contentBuilder.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                descriptionView.setText(contentBuilder);
            }
        }
    }

    /**
     * Fills a request from ImageRequest.obtain with the caller's ticket, the url and the page
     * image view, then hands it to the shared ImageFetcher. A new ImageCacheCallback is built from
     * this holder's context on each call.
     */
    public void loadImage(String url, LoadTicket loader) {
        ImageRequest request = ImageRequest.obtain();
        request.ticket = loader;
        request.uri = url;
        request.targetView = imageView;
        request.callback = new ImageCacheCallback(context);
        ImageFetcher.getInstance().load(request);
    }

    public void inflateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail_page_menu, menu);
    }

    /**
     * Returns true only for the share item, after starting a ShareTask with the page data, where
     * defaultLocalTime becomes the task's subtitle. Any other item returns false so the caller can
     * handle it.
     */
    public boolean onMenuItemSelected(MenuItem item, LoaderState loaderState, String contentId, String contentTitle, Date date, String defaultLocalTime) {
        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_share:
                new ShareTask(loaderState, contentId, contentTitle, date, defaultLocalTime).execute();
                result = true;
                break;
        }
        return result;
    }

    /**
     * Joins the pieces with CRLF breaks. With link false, the shareContent block and a blank line
     * follow contentId; with isTitleDescriptionLink true, the url line is left off. The calls in
     * this file pass link true and isTitleDescriptionLink false, so contentId "A", signature "S"
     * and url "U" give "A\r\n\r\nS\r\nU".
     */
    private String buildShareText(String shareContent, String contentId, String signature, String urlString, boolean link, boolean isTitleDescriptionLink) {
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append(contentId);
        contentBuilder.append("\r\n");
        contentBuilder.append("\r\n");
        if (!link) {
            contentBuilder.append(shareContent);
            contentBuilder.append("\r\n");
            contentBuilder.append("\r\n");
        }
        String shareTxtDetail = signature;
        contentBuilder.append(shareTxtDetail);
        if (!isTitleDescriptionLink) {
            contentBuilder.append("\r\n");
            contentBuilder.append(urlString);
        }
        return contentBuilder.toString();
    }

    /**
     * Builds the long app link from config: the share service url, then /applinks/, the deeplink
     * scheme, the URI-encoded content id and the raw title. With base B, scheme app, id "a b" and
     * title t the result is "B/applinks/app/a%20b/t", and the title is not encoded.
     */
    private String buildShareLink(String contentId, String contentTitle) {
        String firstPart = ConfigManager.ConfigAccess.getParam("nl.service.share", "url") + "/applinks/";
        firstPart += ConfigManager.ConfigAccess.getDefaultString("deeplinkScheme") + "/" + Uri.encode(contentId) + "/" + contentTitle;
        return firstPart;
    }

    /**
     * Text for the two social-app branches: content id and link on one line, a blank line, the
     * signature, then a fixed label followed by the download url.
     */
    private String buildSocialShareText(String contentId, String articleLink, String signature, String downloadLink) {
        String contentBuilder = contentId +
                "  " + articleLink + "\r\n\r\n" + signature + "\r\n" +
                "NORTHWINDPLAY  " + downloadLink;
        return contentBuilder;
    }

    /**
     * HTML body for the email-style intents: the content id becomes an anchor to articleLink,
     * followed by the signature and the bare link. Callers convert it with Html.fromHtml before
     * putting it in EXTRA_TEXT.
     */
    private String buildEmailBody(String articleLink, String contentId, String signature) {
        String tag1 = "<a href='";
        String tag2 = articleLink + "'>";
        String body = "<html><body><p>" + tag1 + tag2 + contentId + "</a></p>" +
                "<br><p>" + signature + "<br>" + articleLink + "</p></body></html>";
        return body;
    }

    /**
     * Runs the short-link request under AsyncLoader while a spinner dialog is shown. Both onLoaded
     * and onError end by dismissing the dialog and starting the share chooser, so sharing still
     * works when shortening fails.
     */
    class ShareTask extends AsyncLoader {

        AlertDialog dialog;

        String contentId;
        String contentTitle;
        Date date;
        String subtitle;

        public ShareTask(LoaderState loaderState, String contentId, String contentTitle, Date date, String subtitle) {
            super(loaderState);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(new LoadingLayout(context));
            dialog = builder.create();
            // A transparent window background makes only the LoadingLayout spinner show, without
            // the dialog's own backdrop.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // User cancellation of the spinner, by back key or outside tap, is routed to destroy()
            // on this loader.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    destroy();
                }
            });
            this.contentId = contentId;
            this.contentTitle = contentTitle;
            this.date = date;
            this.subtitle = subtitle;
        }

        /**
         * Shows the spinner before loading starts and always returns true, so every ShareTask goes
         * on to loadData.
         */
        @Override
        protected boolean shouldLoad(boolean silent) {
            dialog.show();
            return true;
        }

        @Override
        protected Object loadData() {
            return fetchShortLink();
        }

        /**
         * Returns the shortened link, or an empty string when the request throws JSONException or
         * IOException; that empty string later makes createShareIntent fall back to the long link.
         * An empty config value for the short-link server is replaced by a built-in endpoint.
         */
        protected String fetchShortLink() {
            String shortLink = "";
            APIManager apiManager = APIManager.getDefault();
            String longLink = buildShareLink(contentId, contentTitle);
            String server = ConfigManager.ConfigAccess.getParam("nl.service.share", "shortLinkServerUrl");
            if (TextUtils.isEmpty(server)) {
                server = "https://prod.api.example/v1/bitly/short/url";
            }
            try {
                shortLink = apiManager.getShortShareLink(longLink, server);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return shortLink;
        }

        /**
         * On a load error the url is empty, so the chooser still opens and createShareIntent uses
         * the long link from buildShareLink.
         */
        @Override
        protected void onError(LoadError err, boolean silent) {
            dialog.dismiss();
            String url = "";
            context.startActivity(createShareIntent(context, contentId, contentTitle, date, subtitle, url));
        }

        @Override
        protected void onLoaded(Object result, boolean silent) {
            // The cast relies on loadData returning the String from fetchShortLink.
            String url = (String) result;
            startShareIntent(url, silent);
        }

        protected void startShareIntent(String url, boolean silent) {
            dialog.dismiss();
            context.startActivity(createShareIntent(context, contentId, contentTitle, date, subtitle, url));
        }
    }

    /**
     * Builds the chooser intent. The article link is the short url when one is given, else the
     * long link. The base intent is an email-style send carrying the HTML body, the content id as
     * subject and a cached image. Each other app that answers a plain-text send gets its own
     * LabeledIntent with text shaped for it.
     */
    private Intent createShareIntent(Context context, String contentId, String contentTitle, Date date, String subtitle, String shortUrl) {
        String shareURL = ConfigManager.ConfigAccess.getDefaultString("deeplinkScheme") + "://" + contentTitle;

        String shareTime = DateManager.DateFacade.formatDate(date, "EEE, dd MMM yyyy HH:mm", TimeZone.getTimeZone(ConfigManager.ConfigAccess
                .getDefaultString("timezone_format")), Locale.getDefault(), DateManager.CaseMode.NORMAL);
        String signature = ConfigManager.ConfigAccess.getParam("nl.service.share", "signature");
        String articleLink = "";
        // Empty covers both the failed-request case, which yields an empty string, and a null url.
        if (TextUtils.isEmpty(shortUrl)) {
            articleLink = buildShareLink(contentId, contentTitle);
        } else {
            articleLink = shortUrl;
        }
        String downloadLink = ConfigManager.ConfigAccess.getParam("nl.service.share", "downloadUrl");

        // Both candidate images sit in the external cache dir when one is available, else in the
        // internal cache dir. The first file is attached if it exists, otherwise the second.
        String imagePath = (this.context.getExternalCacheDir() != null ? this.context.getExternalCacheDir().toString() : this.context.getCacheDir().toString()) + File.separator + "Northwind Play.jpg";
        String imagePath1 = (this.context.getExternalCacheDir() != null ? this.context.getExternalCacheDir().toString() : this.context.getCacheDir().toString()) + File.separator + "default.jpg";

        File imageFileToShare = new File(imagePath);
        File imageFileToShare1 = new File(imagePath1);
        String emailBody = buildEmailBody(articleLink, contentId, signature);

        List<LabeledIntent> mLocalLabeledIntents = new ArrayList<LabeledIntent>();
        this.context.getResources();
        String shareInfo;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, contentId);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFileToShare.exists() ? imageFileToShare : imageFileToShare1));
        shareIntent.setType("message/rfc822");
        PackageManager packageManager = this.context.getPackageManager();
        // The probe uses text/plain rather than the base intent's message/rfc822, so the query
        // lists all plain-text receivers, not only mail apps.
        Intent testIntent = new Intent(Intent.ACTION_SEND);
        testIntent.setType("text/plain");
        Intent openInChooser = Intent.createChooser(shareIntent, "SHARE");
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(testIntent, 0);
        // build an app-specific share intent for every app that can receive plain text
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            final String packageName = ri.activityInfo.packageName;
            // A package whose name contains android.email gets no entry of its own; instead the
            // base email intent is bound to that package.
            if (packageName.contains("android.email")) {
                shareIntent.setPackage(packageName);
            } else {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName,
                        ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                String shareContent;
                // These package names are compared trimmed, case-insensitively and exactly. The
                // mail checks use contains, so any package name holding that substring matches.
                if (packageName.trim().equalsIgnoreCase("com.twitter.android")) {
                    shareInfo = buildSocialShareText(contentId, articleLink, signature, downloadLink);
                    intent.setType("*/*");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareInfo);
                } else if (packageName.trim().equalsIgnoreCase("com.facebook.katana")) {
                    shareInfo = buildSocialShareText(contentId, articleLink, signature, downloadLink);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareInfo);
                } else if (packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
                    intent.putExtra(Intent.EXTRA_SUBJECT, contentId);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFileToShare.exists() ? imageFileToShare : imageFileToShare1));
                    intent.setType("message/rfc822");
                } else if (packageName.trim().equalsIgnoreCase("com.tencent.mm")) {
                    shareContent = buildShareText(shareTime, contentId, signature, articleLink, true, false);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
                } else {
                    shareContent = buildShareText(shareTime, contentId, signature, articleLink, true, false);
                    intent.setType("*/*");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
                    intent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(imageFileToShare.exists() ? imageFileToShare : imageFileToShare1));
                }
                // Each entry shows the app's own label and icon; the package name is passed as the
                // source package from which that icon is loaded.
                mLocalLabeledIntents.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
            }
        }
        LabeledIntent[] extraIntents = mLocalLabeledIntents
                .toArray(new LabeledIntent[mLocalLabeledIntents.size()]);

        // Entries in EXTRA_INITIAL_INTENTS are shown alongside the targets the chooser resolves
        // for the base intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        return openInChooser;
    }

    /**
     * Stands in for URLSpan so links open inside the app. The url is stored once in a
     * TargetSpec.TargetOptions, and a tap starts BrowserActivity with those options under the
     * browser fragment's options extra key.
     */
    private class BrowserLinkSpan extends ClickableSpan {

        private TargetSpec.TargetOptions options;

        BrowserLinkSpan(String url) {
            super();
            options = new TargetSpec.TargetOptions();
            options.setUrl(url);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("com.garlavo.app.template.ui.fragment.impl.BrowserFragment.intent.extra.BROWSER_OPTIONS", options);
            context.startActivity(intent);
        }
    }

}
