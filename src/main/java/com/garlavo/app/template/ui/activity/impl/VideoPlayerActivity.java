/*
 * Full-screen video player that hosts a single VideoPlayerFragment. createIntent stores the
 * VideoParameters as an intent extra. On a first creation the extra is read back and the fragment
 * is added to the player container. Callbacks from the fragment either open an advertisement URL
 * or close the activity when that fragment reports ready.
 */
package com.garlavo.app.template.ui.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.garlavo.app.core.bean.VideoParameters;
import com.garlavo.app.core.helpers.WebLauncher;
import com.garlavo.app.core.ui.fragment.AdvertisementAware;
import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.activity.TigoBaseActivity;
import com.garlavo.app.template.ui.fragment.impl.VideoPlayerFragment;

public class VideoPlayerActivity extends TigoBaseActivity implements AdvertisementAware.Callback
{
	public static Intent createIntent(Context context, VideoParameters videoParameters)
	{
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		// The key must match the one read in addVideoFragment. Since it is read with
		// getSerializableExtra, VideoParameters travels as a Serializable.
		intent.putExtra("com.garlavo.app.template.ui.activity.impl.VideoPlayerActivity.intent.extra.VIDEO", videoParameters);
		return intent;
	}

	@Override
	public void create(Bundle savedInstanceState)
	{
		super.create(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		addVideoFragment(savedInstanceState);
	}

	private void addVideoFragment(Bundle savedInstanceState)
	{
		// After recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a second player in the container.
		if (savedInstanceState == null)
		{
			VideoParameters video = (VideoParameters) getIntent().getSerializableExtra("com.garlavo.app.template.ui.activity.impl.VideoPlayerActivity.intent.extra.VIDEO");
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.add(R.id.fragment_video_player, VideoPlayerFragment.newInstance(video));
			tx.commit();
		}
	}

	@Override
	public void onAdvertisementReady(TargetSpec targetSpec)
	{
		WebLauncher.openUrl(VideoPlayerActivity.this, targetSpec.getUrl());
	}

	@Override
	public void onFragmentReady(Fragment fragment)
	{
		// Only the fragment in the player container finishes the activity; ready reports from
		// other fragments are ignored.
		if (fragment == getSupportFragmentManager().findFragmentById(R.id.fragment_video_player))
		{
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
			// The Up button finishes this activity instead of going to a parent.
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
}
