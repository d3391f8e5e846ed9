/*
 * Shows an image request's progress in the request's target view and in its optional secondary
 * view. Loading shows the secondary view and the stub resource. Progress, loaded and complete
 * callbacks hide the secondary view and show the target view again. The image goes on an ImageView
 * as its content and on any other view as its background.
 */
package com.garlavo.common.image.decode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.common.image.ImageCallback;
import com.garlavo.common.image.ImageRequest;

public class ViewImageDisplayer implements ImageCallback {

	private static ViewImageDisplayer instance;
	
	/**
	 * Creates the shared displayer on the first call and returns that same object afterwards.
	 */
	public static ViewImageDisplayer getInstance() {
		if(instance == null) {
			instance = new ViewImageDisplayer();
		}
		return instance;
	}
	
	@Override
	public void onLoading(ImageRequest request) {
		setViewVisibility(request, true);
		setResourceImage(request, request.stubRes);
	}
	
	@Override
	public void onProgress(ImageRequest request, int percent) {
		setViewVisibility(request, false);
		// While the request is not completed, this shows errorRes when it is positive and falls
		// back to stubRes otherwise.
		if(!request.isCompleted()) {
			if(request.errorRes > 0) {
				setResourceImage(request, request.errorRes);
			} else {
				setResourceImage(request, request.stubRes);
			}
		}
	}
	
	@Override
	public void onFailed(ImageRequest request) {
		
	}
	
	@Override
	public void onLoaded(ImageRequest request, Bitmap bitmap) {
		setViewVisibility(request, false);
		setBitmapImage(request, bitmap);
	}

    @Override
    public void onComplete(ImageRequest request, Bitmap bitmap) {
        setViewVisibility(request, false);
        // The bitmap is drawn here only when the request reports itself cancelled; otherwise
        // onLoaded is the callback that draws it.
        if(request.isCancelled()) {
            setBitmapImage(request, bitmap);
        }
    }

    /**
     * Acts only when a secondaryView is set: loading makes it VISIBLE and hides targetView with
     * GONE, and any other call does the reverse.
     */
    private void setViewVisibility(ImageRequest request, boolean loading) {
		if(request.secondaryView != null) {
			request.secondaryView.setVisibility(loading ? View.VISIBLE : View.GONE);
			if(request.targetView != null) {
				request.targetView.setVisibility(loading ? View.GONE : View.VISIBLE);
			}
		}
	}
	
	private void setResourceImage(ImageRequest request, int res) {
		if(request.targetView != null) {
			if(request.targetView instanceof ImageView) {
				ImageView imageView = (ImageView)request.targetView;
				// A res of zero or less clears the image instead of loading a resource.
				if(res > 0) {
					imageView.setImageResource(res);
				} else {
					imageView.setImageDrawable(null);
				}
			} else {
				if(res > 0) {
					request.targetView.setBackgroundResource(res);
				} else {
					request.targetView.setBackgroundDrawable(null);
				}
			}
		}
	}
	
	private void setBitmapImage(ImageRequest request, Bitmap bitmap){
		if(request.targetView != null) {
			if(request.targetView instanceof ImageView) {
				((ImageView)request.targetView).setImageBitmap(bitmap);
			} else {
				// Views that are not ImageViews show the bitmap as their background drawable.
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				request.targetView.setBackgroundDrawable(drawable);
			}
		}
		
	}
	
}
