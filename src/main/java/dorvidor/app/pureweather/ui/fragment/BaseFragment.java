/*
 * On attach, keeps the context, the host activity as a HomeActivity, and the CityCache and
 * ConfigStore instances in protected fields for subclasses; all four stay null until onAttach
 * runs.
 */
package dorvidor.app.pureweather.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.ui.HomeActivity;

public class BaseFragment extends Fragment {

    protected Context context;
    protected HomeActivity activity;
    protected CityCache cityCache;
    protected ConfigStore settingsStore;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // The host activity is cast to HomeActivity, so attaching this fragment to any other
        // activity throws ClassCastException.
        this.activity = (HomeActivity) getActivity();
        this.cityCache = CityCache.getInstance(context);
        this.settingsStore = ConfigStore.getInstance(context);
    }
}
