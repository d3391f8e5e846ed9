/*
 * Base fragment. Each lifecycle override calls the superclass first and then the matching
 * FragmentDelegate method. FragmentHost queries are answered by the delegate. It also exposes the
 * delegate's deferred posting and image binding. BaseTask lets subclasses declare loaders that
 * register with this fragment's LoaderState by default.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garlavo.asyncload.AsyncLoader;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.common.image.LoadTicket;

public class BaseFragment extends Fragment implements FragmentHost, FragmentDelegate.ChangeListener {

    /**
     * Created at construction with this fragment as both the hosted fragment and the listener. It
     * owns the LoaderState and LoadTicket returned below.
     */
    private FragmentDelegate delegate = new FragmentDelegate(this, this);

    /**
     * Empty hook for subclasses. It is called with changed=false from onActivityCreated, then with
     * changed=true only when the orientation actually differs.
     */
    @Override
    public void onChanged(int orientation, boolean changed) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        delegate.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        delegate.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate.onDetach();
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    /**
     * Yields this fragment when it is an instance of componentType, else null.
     */
    @Override
    public <T> T findComponent(Class<T> componentType) {
        return delegate.findComponent(componentType);
    }

    /**
     * Forwards the delay and task to the delegate's StateGatedRunner through runOrDefer.
     */
    public void postDelayed2(final int delay, final Runnable event) {
        delegate.postDelayed(delay, event);
    }

    @Override
    public LoaderState getLoaderState() {
        return delegate.getLoaderState();
    }

    @Override
    public LoadTicket getTicket() {
        return delegate.getTicket();
    }

    /**
     * The request is built against this fragment's LoadTicket, so the view's load is tied to the
     * ticket calls made on pause, stop and destroy.
     */
    public void bindView(final String url, final View view) {
        delegate.bindView(url, view);
    }

    /**
     * Non-static inner class, so each instance needs an enclosing BaseFragment.
     */
    public abstract class BaseTask<Result> extends AsyncLoader<Result> {


        /**
         * Reads the fragment's LoaderState at construction. A task made this way stays registered
         * with that fragment's delegate.
         */
        public BaseTask() {
            this(BaseFragment.this.getLoaderState());
        }

        /**
         * Lets a caller register the task with another LoaderState instead, such as one owned by a
         * TaskContext.
         */
        public BaseTask(LoaderState taskManager) {
            super(taskManager);
        }
    }
}
