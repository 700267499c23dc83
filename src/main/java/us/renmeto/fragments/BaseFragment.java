/*
 * Template for fragments that splits setup into steps: subclasses build the view, bind it in
 * initViews, get the activity once through onActivityReady and drop view references in
 * releaseViews. attachActivity runs from both onViewCreated and onActivityCreated, and its null
 * check makes onActivityReady fire only on the first of these calls where the activity is
 * available.
 */
package us.renmeto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    /**
     * Not cleared in onDestroyView, so a recreated view does not trigger onActivityReady again.
     */
    public AppCompatActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        initViews(view, savedInstanceState);
        attachActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void attachActivity() {
        if (getActivity() != null && activity == null) {
            // Throws ClassCastException when the host is not an AppCompatActivity.
            activity = (AppCompatActivity) getActivity();
            onActivityReady(activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subclasses release their views here, after the framework has torn down the view and
        // before rootView is cleared.
        releaseViews();
        rootView = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attachActivity();
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected abstract void onActivityReady(AppCompatActivity activity);

    protected abstract void releaseViews();

}
