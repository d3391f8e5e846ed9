/*
 * Splash screen that stays up until a launch sequence finishes and the splash timing and
 * advertisement conditions are met. onCreate builds a strict StepTracker with three named steps,
 * and the screen may leave once all three are marked. It then checks the storage permission before
 * starting the bootstrap. The bootstrap registers two listeners with the shared LaunchManager.
 * Step callbacks can block on dialogs (greeting, geo block) and load the advertisement. The
 * completion callback either marks the launch step, shows an offline error, or finishes. onDestroy
 * cancels the tracker and unregisters both listeners.
 */
package com.garlavo.app.template.ui.activity.impl;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.application.manager.impl.AdManager;
import com.garlavo.app.core.helpers.BaseAlertDialog;
import com.garlavo.app.core.util.ImageLoadHandler;
import com.garlavo.app.core.util.StepTracker;
import com.garlavo.app.template.R;
import com.garlavo.app.template.application.launch.LaunchManager;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.engine.application.config2.CacheManager;
import com.garlavo.engine.application.config2.ConfigManager.ConfigAccess;
import com.garlavo.engine.ui.activity.BaseLaunchActivity;
import com.garlavo.job.Job.JobState;
import com.garlavo.job.Job.SyncJob;
import com.garlavo.security.util.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SplashActivity extends BaseLaunchActivity
{

	/**
	 * 1 when the starting intent carries the framework LAUNCH action, else 0. It selects the
	 * theme, layout, minimum-time handling and exit transition.
	 */
	private int launchMode;

	/**
	 * Built in onCreate before applyLaunchTheme, which already marks steps on it.
	 */
	private StepTracker splashTasks;

	/**
	 * Sub tasks must be done before the splash screen leave.
	 */
	private final StepTracker.OnAllStepsDoneListener taskListener = new StepTracker.OnAllStepsDoneListener()
	{
		@Override
		public void onAllStepsDone()
		{
			// Clearing the deferral lets the base launch activity proceed, which leads to
			// onLaunchCompleted2.
			setLaunchDeferred(false);
		}
	};

	private final LaunchManager.OnLaunchProgressChangedListener stepHandler = new LaunchManager.OnLaunchProgressChangedListener()
	{
		@Override
		public JobState createJob(final SyncJob job, final int step)
		{
			// Every live step refreshes the progress text and, for STEP_CONFIG, starts the
			// advertisement load before any dialog below is shown.
			onStepChanged(step, true);
			if (step == LaunchManager.STEP_CONFIG)
			{
				// STEP_CONFIG and STEP_MENU may return WAITING; the launch then waits until the
				// dialog's button calls job.finish().
				return handleGreeting(job);
			}
			else if (step == LaunchManager.STEP_MENU)
			{
				return handleGeoBlock(job);
			}
			return JobState.FINISHED;
		}
	};

	private final LaunchManager.OnLaunchCompletedListener actionHandler = new LaunchManager.OnLaunchCompletedListener()
	{
		@Override
		public void onLaunchCompleted(int code)
		{
			// Codes other than 0, 1 and 2 are ignored, leaving the splash up and the launch step
			// unmarked.
			switch (code)
			{
				case 0:
					markLaunchSucceeded();
					break;
				case 1:
					showOfflineError();
					break;
				case 2:
					exitApp();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Steps are keyed by string name, so every markStep or markStepDelayed call elsewhere must
		// use one of these three names exactly.
		StepTracker.Builder builder = new StepTracker.Builder().setListener(taskListener)
		        .setStrict(true);
		builder.addStep("launch_succeed");
		builder.addStep("minimum_splash_time");
		builder.addStep("minimum_splash_advertisement_time");
		splashTasks = builder.build();

		applyLaunchTheme();
		requestStoragePermission();
	}

	private void applyLaunchTheme()
	{
		final Intent intent = getIntent();
		// Any other action, including a null one, gives mode 0, because equals is called on the
		// constant.
		launchMode = "com.garlavo.framework.intent.action.LAUNCH".equals(intent.getAction()) ? 1 : 0;
		switch (launchMode)
		{
			case 0:
				setTheme(R.style.AppTheme_NoTitleBar);
				setContentView(R.layout.activity_splash);
				// The configured default string is parsed to milliseconds, and the step is marked
				// only after that delay, which keeps the normal splash up at least that long.
				final long durationMillis = ConfigUtils
				        .parseLong(ConfigAccess
				                .getDefaultString("minimum_splash_time"));
				splashTasks.markStepDelayed("minimum_splash_time",
				        durationMillis);
				break;
			case 1:
				setTheme(R.style.AppTheme_Restore);
				setContentView(R.layout.activity_splash_restore);
				// The restore screen has no minimum display time, so this step counts as done at
				// once.
				splashTasks.markStep("minimum_splash_time");
				break;
			default:
				break;
		}
	}

	private void requestStoragePermission()
	{
		final String[] requirePermissions = getMissingPermissions();
		if (requirePermissions != null)
		{
			// The request code 7 must match the check in onRequestPermissionsResult, which is the
			// only place the bootstrap starts on this path.
			ActivityCompat.requestPermissions(SplashActivity.this,
			        requirePermissions,
			        7);
		}
		else
		{
			startBootstrap();
		}
	}

	private String[] getMissingPermissions()
	{
		final List<String> needAuth = new ArrayList<>(3);
		if (ContextCompat
		        .checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) !=
		        PackageManager.PERMISSION_GRANTED)
		{
			needAuth.add(WRITE_EXTERNAL_STORAGE);
		}
		// Returns null rather than an empty array, so the caller's null test decides between
		// requesting and starting at once.
		return needAuth.isEmpty() ? null :
		        needAuth.toArray(new String[needAuth.size()]);
	}

	private void startBootstrap()
	{
		LaunchManager launchManager = LaunchManager.getInstance();
		// Listeners are registered before startLaunch so that no progress or completion callback
		// is missed.
		launchManager.registerProgressListener(stepHandler);
		launchManager.registerCompletedListener(actionHandler);
		CacheManager cacheManager = CacheManager.getInstance();
		// When the cache is already started, no launch is run. Steps up to STEP_FULL - 1 are only
		// replayed for the progress and advertisement side effects, and the launch step is marked
		// directly.
		if (cacheManager.isStarted())
		{
			int level = LaunchManager.STEP_FULL - 1;
			runStepsUpTo(level);
			markLaunchSucceeded();
		}
		else
		{
			// startLaunch returns the level already reached, and that level is replayed so the
			// screen catches up with steps finished before registration.
			int level = launchManager.startLaunch(1);
			runStepsUpTo(level);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	        final String[] permissions,
	        final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The bootstrap starts whether the permission was granted or denied, because only the
		// request code is checked.
		if (requestCode == 7)
		{
			startBootstrap();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling the tracker and unregistering from the LaunchManager singleton keep later
		// callbacks from reaching this destroyed activity.
		splashTasks.cancel();
		LaunchManager launchManager = LaunchManager.getInstance();
		launchManager.unregisterProgressListener(stepHandler);
		launchManager.unregisterCompletedListener(actionHandler);
	}

	@Override
	public void onLaunchCompleted2()
	{
		LaunchManager.getInstance().recordStopTime();
		Intent extra;
		switch (launchMode)
		{
			case 0:
				// The pending intent is forwarded only if it resolves to an activity in this app's
				// own package. An intent that is null or points elsewhere is dropped, and the
				// transition still runs.
				extra = getIntent().getParcelableExtra("com.garlavo.core.intent.extra.PENDING_INTENT");
				if (isOwnActivityIntent(extra))
				{
					// All URI permission grant flags are cleared, so the forwarded intent cannot
					// pass this app's URI access on to the started activity.
					extra.setFlags(extra.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
					        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
					startActivity(extra);
				}
				overridePendingTransition(R.anim.activity_splash_enter,
				        R.anim.activity_splash_exit);
				break;
			case 1:
				// Restore mode exits with no animation, matching its immediate minimum-time step.
				overridePendingTransition(0, 0);
				break;
			default:
				break;
		}
		super.onLaunchCompleted2();
	}

	private boolean isOwnActivityIntent(final Intent intent)
	{
		if (intent == null)
		{
			return false;
		}
		final ComponentName target = intent.resolveActivity(getPackageManager());
		return target != null && getPackageName().equals(target.getPackageName());
	}

	/**
	 * The advertisement is loaded for STEP_CONFIG even when show is false, as in a replay; show
	 * only controls the progress text.
	 */
	void onStepChanged(final int step, boolean show)
	{
		if (step == LaunchManager.STEP_CONFIG)
		{
			loadAdvertisement();
		}
		if (show)
		{
			if (step == LaunchManager.STATE_PENDING)
			{
				showProgress("Loading Configuration");
			}
			else if (step == LaunchManager.STEP_CONFIG)
			{
				showProgress("Loading Contents");
			}
		}
	}

	private void showProgress(String message)
	{
	}

	private void loadAdvertisement()
	{
		final View adView = findViewById(R.id.advertisement);
		final String adUrl =
		        adView == null ? null : ConfigAccess.getValue(null);
		// A missing advertisement view makes adUrl null. That case and a blank URL both complete
		// the advertisement step at once, so the tracker never waits for an image that will not
		// load.
		if (adUrl == null || adUrl.trim().length() == 0)
		{
			splashTasks.markStep("minimum_splash_advertisement_time");
			return;
		}
		final ImageRequest request = createImageRequest();
		request.uri = adUrl.trim();
		request.targetView = adView;
		request.callback = new AdvertisementCallback();
		// The memory cache is turned off for this request, so each splash fetches the image
		// through the fetcher instead of reusing a cached bitmap.
		request.memCacheMode = ImageRequest.CacheMode.DISABLED;
		loadImage(request);
	}

	private ImageRequest createImageRequest()
	{
		return ImageRequest.obtain();
	}

	private void loadImage(final ImageRequest request)
	{
		ImageFetcher.getInstance().load(request);
	}

	void markLaunchSucceeded()
	{
		AdManager.getInstance().loadSettings();
		// This is one of the three tracker steps; the splash still waits for the timing and
		// advertisement steps.
		splashTasks.markStep("launch_succeed");
	}

	void showOfflineError()
	{
		BaseAlertDialog.showDialog(new BaseAlertDialog(this)
		{
			@Override
			public String getTitle(final Resources resources)
			{
				return ConfigAccess.LocalizedText.getLocalized("nl.ui.error");
			}

			@Override
			public String getMessage(final Resources resources)
			{
				return ConfigAccess.LocalizedText
				        .getLocalized("nl.message.offline");
			}

			@Override
			public String getNegativeText(final Resources resources)
			{
				return ConfigAccess.LocalizedText.getLocalized("nl.ui.ok");
			}

			@Override
			public void onNegative(DialogInterface dialog)
			{
				// Dismissing the offline error closes the splash, so the launch is not retried
				// from here.
				SplashActivity.this.finish();
			}
		});
	}

	void exitApp()
	{
		finish();
	}

	/**
	 * Handle the greeting message from the server for application upgrade.
	 */
	JobState handleGreeting(final SyncJob job)
	{
		// A missing title means there is no greeting; the job gets state -1 and finishes at once
		// without a dialog.
		String title = ConfigAccess
		        .getParam("nl.app.greeting", "title");
		if (title == null)
		{
			job.setState(-1);
			return JobState.FINISHED;
		}
		String message = ConfigAccess
		        .getParam("nl.app.greeting", "message");
		String url = ConfigAccess
		        .getParam("nl.app.greeting", "upgradeUrl");
		// Without an upgrade URL the greeting is only informational; OK sets state -1 and finishes
		// the job that was left WAITING.
		if (url == null)
		{
			BaseAlertDialog.showDialog(new BaseAlertDialog(this, title, message)
			{
				@Override
				public String getNegativeText(final Resources res)
				{
					return ConfigAccess.LocalizedText.getLocalized("nl.ui.ok");
				}

				@Override
				public void onNegative(DialogInterface dialog)
				{
					job.setState(-1);
					job.finish();
				}
			});
			return JobState.WAITING;
		}
		else
		{
			String optional = ConfigAccess
			        .getParam("nl.app.greeting", "forceUpgrade");
			// When forceUpgrade parses true, declining gives state -2, the same state as accepting
			// the upgrade; otherwise declining gives -1.
			final boolean forceUpgrade = ConfigUtils.parseBoolean(optional);
			BaseAlertDialog.showDialog(new BaseAlertDialog(this, title, message)
			{
				@Override
				public String getNegativeText(final Resources res)
				{
					return ConfigAccess.LocalizedText.getLocalized("nl.ui.nothanks");
				}

				@Override
				public void onPositive(DialogInterface dialog)
				{
					// The upgrade URL is opened with ACTION_VIEW before the job is finished, so
					// the launch continues with state -2 after the viewer starts.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					job.setState(-2);
					job.finish();
				}

				@Override
				public String getPositiveText(final Resources res)
				{
					return ConfigAccess.LocalizedText.getLocalized("nl.ui.updatenow");
				}

				@Override
				public void onNegative(DialogInterface dialog)
				{
					job.setState(
							!forceUpgrade ? -1 : -2);
					job.finish();
				}
			});
			return JobState.WAITING;
		}
	}

	/**
	 * Runs at STEP_MENU. A blocked app gets an error dialog whose OK sets state -2, and the step
	 * stays WAITING until then. Otherwise state -1 is set and the step finishes at once.
	 */
	JobState handleGeoBlock(final SyncJob job)
	{
		if (APIManager.getDefault().isAppBlocked())
		{
			String title = ConfigAccess.LocalizedText.getLocalized("nl.ui.error");
			String message = ConfigAccess.LocalizedText
			        .getLocalized("nl.message.failedgeo");
			BaseAlertDialog.showDialog(new BaseAlertDialog(this, title, message)
			{
				@Override
				public String getPositiveText(final Resources res)
				{
					return ConfigAccess.LocalizedText.getLocalized("nl.ui.ok");
				}

				@Override
				public void onPositive(DialogInterface dialog)
				{
					job.setState(-2);
					job.finish();
				}
			});
			return JobState.WAITING;
		}
		else
		{
			job.setState(-1);
			return JobState.FINISHED;
		}
	}

	/**
	 * Each outcome of the advertisement image load marks the advertisement step. A completed load
	 * marks it after the configured display time, while a failure or any progress report marks it
	 * at once.
	 */
	private class AdvertisementCallback extends ImageLoadHandler
	{

		@Override
		public void onComplete(final ImageRequest request,
		        final Bitmap result)
		{
			super.onComplete(request, result);
			final String keyDuration = "minimum_splash_advertisement_time";
			final long durationMillis =
			        ConfigUtils
			                .parseLong(ConfigAccess
			                        .getDefaultString(keyDuration));
			// The advertisement step is marked after the configured delay, so a shown
			// advertisement stays up at least that long.
			splashTasks.markStepDelayed(keyDuration, durationMillis);
		}

		@Override
		public void onFailed(final ImageRequest request)
		{
			super.onFailed(request);
			splashTasks.markStep("minimum_splash_advertisement_time");
		}

		@Override
		public void onProgress(final ImageRequest request, final int
		        percent)
		{
			super.onProgress(request, percent);
			splashTasks.markStep("minimum_splash_advertisement_time");
		}
	}

	/**
	 * Replays steps from STATE_PENDING through step, with show true only for the last. For step =
	 * STATE_PENDING + 2, three calls run and only the third updates the progress text. A step
	 * below STATE_PENDING runs nothing.
	 */
	private void runStepsUpTo(final int step)
	{
		for (int i = LaunchManager.STATE_PENDING; i <= step; i++)
		{
			onStepChanged(i, i == step);
		}
	}

}
