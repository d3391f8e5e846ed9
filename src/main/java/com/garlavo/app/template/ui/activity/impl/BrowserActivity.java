/*
 * Hosts a BrowserFragment built from the serializable target options passed in the launching
 * intent, and finishes when the home button is pressed.
 */
package com.garlavo.app.template.ui.activity.impl;

import android.os.Bundle;
import android.view.MenuItem;

import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.activity.TigoBaseActivity;
import com.garlavo.app.template.ui.fragment.impl.BrowserFragment;

public class BrowserActivity extends TigoBaseActivity {

    @Override
    public void create(Bundle savedInstanceState) {
        super.create(savedInstanceState);
        setContentView(R.layout.activity_browser);
        TargetSpec.TargetOptions targetOptions = (TargetSpec.TargetOptions) getIntent().getSerializableExtra("com.garlavo.app.template.ui.fragment.impl.BrowserFragment.intent.extra.BROWSER_OPTIONS");
        // The fragment is added only on first creation; after a restore the fragment manager
        // brings back the existing one, and without options the container stays empty.
        if (savedInstanceState == null && targetOptions != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_content, BrowserFragment.newInstance(targetOptions))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
