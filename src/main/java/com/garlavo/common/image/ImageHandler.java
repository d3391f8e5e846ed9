/*
 * Carries load results from worker threads to this Handler's thread and turns them into
 * ImageCallback calls. Each static send method posts a copy of the request obtained from the
 * ImageRequest pool. The worker's own request can therefore be recycled independently, and
 * handleMessage recycles the copy when done. Progress and silent-success messages whose key now
 * points at another URI are reported as failures, while stale loaded results are dropped with no
 * callback.
 */
package com.garlavo.common.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * The request handler, used to handle results.
 */
final class ImageHandler extends Handler {

	/**
	 * The finally blocks recycle each message's copy even when a callback throws, so callbacks
	 * must not keep the request after returning.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case ImageFetcher.REPORT_FAILED:
				ImageRequest request = null;
				try {
					request = (ImageRequest)msg.obj;
					reportFailed(request);
				} finally {
					if(request != null) {
						request.recycle();
					}
				}
				break;
			case ImageFetcher.REPORT_PROGRESS:
				request = null;
				try {
					request = (ImageRequest)msg.obj;
					if(ImageFetcher.isCurrentRequest(request)) {
						reportProgress(request, msg.arg1);
					} else {
						reportFailed(request);
					}
				} finally {
					if(request != null) {
						request.recycle();
					}
				}
				break;
			case ImageFetcher.REPORT_SUCCESS_SILENT: {
				request = null;
				try {
					// Silent success calls onComplete only and leaves completed unset, unlike
					// REPORT_LOADED.
					ResultHolder holder = (ResultHolder)msg.obj;
					request = holder.request;
					if(ImageFetcher.isCurrentRequest(request)) {
						reportSuccess(request, holder.bitmap);
					} else {
						reportFailed(request);
					}
				} finally {
					if(request != null) {
						request.recycle();
					}
				}
			}
			break;
			case ImageFetcher.REPORT_LOADED: {
				request = null;
				try {
					ResultHolder holder = (ResultHolder)msg.obj;
					request = holder.request;
					// A stale loaded result is discarded without any callback, not even onFailed.
					if(ImageFetcher.isCurrentRequest(request)) {
						reportLoaded(request, holder.bitmap);
					}
				} finally {
					if(request != null) {
						request.recycle();
					}
				}
			}
			break;
			default:
				break;
		}

	}

	static void sendProgress(ImageRequest request, int progress) {
		final Message msg = request.handler.obtainMessage(ImageFetcher.REPORT_PROGRESS);
		msg.arg1 = progress;
		msg.obj = copyRequest(request);
		request.handler.sendMessage(msg);
	}

	static void sendFailed(ImageRequest request) {
		final Message msg = request.handler.obtainMessage(ImageFetcher.REPORT_FAILED);
		msg.obj = copyRequest(request);
		request.handler.sendMessage(msg);
	}

	static void sendSuccess(ImageRequest request, Bitmap bitmap) {
		final Message msg = request.handler.obtainMessage(ImageFetcher.REPORT_LOADED);
		msg.obj = new ResultHolder(copyRequest(request), bitmap);
		request.handler.sendMessage(msg);
	}

	static void sendSuccessSilent(ImageRequest request, Bitmap bitmap, boolean fromMemory) {
		final Message msg = request.handler.obtainMessage(ImageFetcher.REPORT_SUCCESS_SILENT);
		msg.obj = new ResultHolder(copyRequest(request), bitmap);
		request.handler.sendMessage(msg);
	}

	/**
	 * Requests garbage collection, then posts progress 3, which goes through the same stale check
	 * as other progress.
	 */
	static void sendFinalGc(ImageRequest request) {
		System.gc();
		sendProgress(request, 3);
	}

	private void reportProgress(ImageRequest request, int progress) {
		request.callback.onProgress(request, progress);
	}

	private void reportFailed(ImageRequest request) {
		request.callback.onFailed(request);
	}

	private void reportSuccess(ImageRequest request, Bitmap bitmap) {
		request.callback.onComplete(request, bitmap);
	}

	private void reportLoaded(ImageRequest request, Bitmap bitmap) {
		// Marks only the copy passed to onLoaded, not the request the worker holds.
		request.completed = true;
		request.callback.onLoaded(request, bitmap);
	}

	/**
	 * obtainCopy resets internal fields, so uriKey and the two flags are copied back for
	 * isCurrentRequest and the callbacks. Lock, handler and start time stay reset on the copy.
	 */
	private static ImageRequest copyRequest(ImageRequest source) {
		ImageRequest copy = ImageRequest.obtainCopy(source);
		copy.uriKey = source.uriKey;
		copy.cancelled = source.cancelled;
		copy.completed = source.completed;
		return copy;
	}

	private static class ResultHolder {

		final ImageRequest request;
		final Bitmap bitmap;

		ResultHolder(ImageRequest request, Bitmap bitmap) {
			this.request = request;
			this.bitmap = bitmap;
		}
	}

}
