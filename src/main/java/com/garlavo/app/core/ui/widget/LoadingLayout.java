/*
 * Shows either a progress container or a lazily inflated message view (an icon and two texts)
 * inside a content layout. Both the swipe gesture and clicks on the message view go to one refresh
 * listener. Icon and text values are always stored in fields and are applied at once only if the
 * matching view has already been found. They are applied again when the message stub is inflated.
 * setLayout replaces the content and calls reset, which finds the progress container again and
 * re-applies the current shown state without animation.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.R;
import com.garlavo.engine.application.config2.ConfigManager.ConfigAccess;
import com.garlavo.engine.ui.util.ViewUtils;

/**
 * A swipe-to-refresh layout that switches between a loading indicator and a message view
 * (an icon and two texts). Clicking the message view triggers the refresh listener.
 */
public class LoadingLayout extends NLSwipeRefreshLayout {

    /**
     * Strings starting with this prefix are treated as localization keys rather than literal text.
     */
    private static final String NLKEY_PREFIX = "$nlkey/";

    /**
     * A resource ID above 0 wins over the matching drawable or text; each setter clears the other
     * form.
     */
    private int iconResId, primaryMessageResId, secondaryMessageResId;
    private Drawable iconDrawable;
    private CharSequence primaryMessage, secondaryMessage;

    /**
     * Found by ID in the inflated content. These are null until looked up, and the message views
     * stay null until the message is first shown.
     */
    private View progressContainer, messageContainer, iconView;
    private TextView primaryMessageView, secondaryMessageView;
    private boolean messageShown;
    private OnRefreshListener refreshListener;
    private boolean viewsInflated;

    public LoadingLayout(Context context) {
        super(context);
        init(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readStyleAttributes(context, attrs);
        setClickable(true); // consume touch events so they do not reach the views below

        // The base-class listener is set once here through super, because the override below only
        // stores the caller's listener. The proxy reads refreshListener on every gesture, so a
        // later listener takes effect without re-registering.
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        // Defaults come from the theme's loadingLayoutStyle attribute. The setters called here run
        // during construction, before any message view exists, so they only store values.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.LoadingLayout, R.attr.loadingLayoutStyle, 0);
        setLayout(a.getResourceId(R.styleable.LoadingLayout_android_layout, 0));
        setIcon(a.getResourceId(R.styleable.LoadingLayout_iconDrawable, 0));
        setPrimaryMessage(a.getString(R.styleable.LoadingLayout_primaryMessage));
        setSecondaryMessage(a.getString(R.styleable.LoadingLayout_secondaryMessage));
        a.recycle();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Specify the layout resource inflated as the content of this layout.
     *
     * @param layout The layout resource ID.
     */
    public void setLayout(int layout) {
        boolean changed = false;
        // Any previous content is removed first; a layout of 0 with existing children just clears
        // them and still resets.
        if (getChildCount() != 0) {
            removeAllViews();
            changed = true;
        }
        if (layout > 0) {
            LayoutInflater.from(getContext()).inflate(layout, this);
            changed = true;
        }
        if (changed) {
            reset();
        }
    }

    protected void reset() {
        viewsInflated = false;
        progressContainer = findProgressContainer();
        // Forces the cross-fade without animation, so the newly inflated views match the current
        // messageShown state even though it did not change.
        animateMessageShown(messageShown, false, true);
    }

    public void setMessageShown(boolean shown) {
        setMessageShown(shown, true);
    }

    public void setMessageShown(boolean shown, boolean animate) {
        animateMessageShown(shown, animate, false);
    }

    public void setIcon(int resId) {
        View icon = iconView;
        iconDrawable = null;
        iconResId = resId;
        applyIcon(icon, null, resId);
    }

    public void setIcon(Drawable drawable) {
        View icon = iconView;
        iconDrawable = drawable;
        iconResId = 0;
        applyIcon(icon, drawable, 0);
    }

    public void setPrimaryMessage(int resId) {
        TextView message = primaryMessageView;
        primaryMessage = null;
        primaryMessageResId = resId;
        applyText(message, null, resId);
    }

    public void setPrimaryMessage(CharSequence msg) {
        // For example, "$nlkey/retry" is replaced by the localized text for key "retry"; other
        // strings and non-String sequences are used as given.
        if (msg instanceof String && msg != null) {
            if (((String) msg).startsWith(NLKEY_PREFIX)) {
                msg = ConfigAccess.LocalizedText.getLocalized(((String) msg).substring(NLKEY_PREFIX.length()));
            }
        }
        TextView message = primaryMessageView;
        primaryMessage = msg;
        primaryMessageResId = 0;
        applyText(message, msg, 0);
    }

    public void setSecondaryMessage(int resId) {
        TextView message = secondaryMessageView;
        secondaryMessage = null;
        secondaryMessageResId = resId;
        applyText(message, null, resId);
    }

    public void setSecondaryMessage(CharSequence msg) {
        if (msg instanceof String && msg != null) {
            if (((String) msg).startsWith(NLKEY_PREFIX)) {
                msg = ConfigAccess.LocalizedText.getLocalized(((String) msg).substring(NLKEY_PREFIX.length()));
            }
        }
        TextView message = secondaryMessageView;
        secondaryMessage = msg;
        secondaryMessageResId = 0;
        applyText(message, msg, 0);
    }

    private View findProgressContainer() {
        return findViewById(R.id.loading_layout_progress_container);
    }

    private ViewStub findMessageStub() {
        return (ViewStub) findViewById(R.id.loading_layout_message_stub);
    }

    private View findMessageContainer() {
        return findViewById(R.id.loading_layout_message_container);
    }

    private View findIconView() {
        return findViewById(R.id.loading_layout_icon);
    }

    private TextView findPrimaryMessageView() {
        return (TextView) findViewById(R.id.loading_layout_primary_message);
    }

    private TextView findSecondaryMessageView() {
        return (TextView) findViewById(R.id.loading_layout_secondary_message);
    }

    private void animateMessageShown(boolean shown, boolean animate, boolean force) {
        // The message views are looked up before the state check, so the message container is
        // found before it is faded in.
        if (shown) {
            ensureViewsInflated();
        }
        // Without force, a repeated call with the same state does nothing.
        if (force || messageShown != shown) {
            messageShown = shown;
            if (shown) {
                ViewUtils.crossFade(messageContainer, progressContainer, animate);
            } else {
                ViewUtils.crossFade(progressContainer, messageContainer, animate);
            }
        }
    }

    private void ensureViewsInflated() {
        if (!viewsInflated) {
            ViewStub messageStub = findMessageStub();
            // A ViewStub replaces itself when inflated, so on later calls this lookup returns null
            // and only the view lookups and value application repeat.
            if (messageStub != null) {
                messageStub.inflate();
            }
            messageContainer = findMessageContainer();
            iconView = findIconView();
            primaryMessageView = findPrimaryMessageView();
            secondaryMessageView = findSecondaryMessageView();

            // Tapping the message view calls the same refresh listener as the swipe gesture.
            ViewUtils.setOnClick(messageContainer, retryClickListener);

            // Values set before inflation are applied now.
            applyIcon(iconView, iconDrawable, iconResId);
            applyText(primaryMessageView, primaryMessage, primaryMessageResId);
            applyText(secondaryMessageView, secondaryMessage, secondaryMessageResId);
        }
    }

    private static void applyIcon(View view, Drawable drawable, int resId) {
        if (view != null) {
            // An ImageView gets the icon as its image; any other view gets it as its background.
            if (view instanceof ImageView) {
                if (resId > 0) {
                    ((ImageView) view).setImageResource(resId);
                } else {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            } else {
                if (resId > 0) {
                    view.setBackgroundResource(resId);
                } else {
                    //noinspection deprecation
                    view.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    private static void applyText(TextView textView, CharSequence text, int textResId) {
        if (textView != null) {
            // A resource ID above 0 takes precedence; otherwise the text is set as given,
            // including null.
            if (textResId > 0) {
                textView.setText(textResId);
            } else {
                textView.setText(text);
            }
        }
    }

    private final OnClickListener retryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    };
}
