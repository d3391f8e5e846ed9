/*
 * Hosts a testing fragment in the activity's content container and closes when the toolbar home
 * button is pressed.
 */
package com.garlavo.app.core.ui.activity.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.garlavo.app.core.R;
import com.garlavo.app.core.ui.activity.NMTBaseActivity;
import com.garlavo.app.core.ui.fragment.impl.TestingFragment;

public class TestingActivity extends NMTBaseActivity {

    @Override
    public void create(Bundle savedInstanceState) {
        super.create(savedInstanceState);
        setContentView(R.layout.activity_testing);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Using replace drops any fragment already in the testing container, such as one restored
        // after recreation, before adding the new one.
        transaction.replace(R.id.testing_content, new TestingFragment());
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn;
        // Home finishes the activity; other items go to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                rtn = true;
            }break;
            default:{
                rtn = super.onOptionsItemSelected(item);
            }break;
        }
        return rtn;
    }
}
