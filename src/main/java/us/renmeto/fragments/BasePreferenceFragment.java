package us.renmeto.fragments;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

/**
 * A preference screen from an XML resource. The subclass names the XML and the title, and sets
 * up the loaded preferences in setupPreferences. The title is set on the activity each time the
 * screen resumes.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(getPreferencesXml());
        setupPreferences(getPreferenceScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getTitleRes());
    }

    protected abstract int getPreferencesXml();

    protected abstract int getTitleRes();

    protected abstract void setupPreferences(PreferenceScreen root);
}
