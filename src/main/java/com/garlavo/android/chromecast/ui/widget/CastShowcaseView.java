/*
 * Shows a one-off showcase overlay on an activity and removes it again once it has hidden.
 * showOnActivity builds the view, applies only the options that were given, attaches it to the
 * window's decor view and shows it. Each instance registers a listener in its constructor that
 * detaches the view from that decor view after hiding.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;

public class CastShowcaseView extends ShowcaseView{

    /**
     * Shared by the constructor for every instance; only the did-hide event does anything.
     */
    private final OnShowcaseEventListener eventListener = new OnShowcaseEventListener() {
        @Override
        public void onShowcaseViewHide(ShowcaseView showcaseView) {

        }

        @Override
        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
            ((ViewGroup)((Activity)getContext()).getWindow().getDecorView()).removeView(showcaseView);
        }

        @Override
        public void onShowcaseViewShow(ShowcaseView showcaseView) {

        }
    };

    /**
     * A null target falls back to Target.NONE, and a style of zero or below keeps the default
     * style. The view is added to the decor view before show() so it covers the whole window.
     */
    public static void showOnActivity(Activity activity,
                                      Target target,
                                      String contentText,
                                      int style,
                                      String buttonText,
                                      RelativeLayout.LayoutParams buttonParams){


        ShowcaseView showcaseView = new CastShowcaseView(activity, false);
        if(target != null){
            showcaseView.setTarget(target);
        }else{
            showcaseView.setTarget(Target.NONE);
        }
        if(contentText != null){
            showcaseView.setContentTitle(contentText);
        }
        if(style > 0){
            showcaseView.setStyle(style);
        }
        if(buttonText != null){
            showcaseView.setButtonText(buttonText);
        }
        if(buttonParams != null){
            showcaseView.setButtonPosition(buttonParams);
        }
        ViewGroup content = (ViewGroup)activity.getWindow().getDecorView();
        content.addView(showcaseView);
        showcaseView.show();
    }

    public CastShowcaseView(Context context, boolean showcaseItem) {
        super(context, showcaseItem);
        setOnShowcaseEventListener(eventListener);
    }

}
