/*
 * Dialog that shows a grid of fifteen colour swatches and saves the tapped swatch's grid position
 * as the "current_skin" int preference. onAttach stores the context that onCreateView later hands
 * to the adapter and the preference calls. The grid position is the index into the array from
 * buildColors, so that array's order defines what each stored number means.
 */
package dorvidor.app.pureweather.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.adapter.SkinAdapter;
import dorvidor.app.pureweather.util.AnalyticsHelper;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.PreferenceUtil;

public class SkinPickerFragment extends DialogFragment {

    private Context context;
    private GridView gridView;

    /**
     * The index in this array is the value stored for a skin, so reordering or inserting entries
     * changes which colour an already saved number refers to.
     */
    private int[] buildColors() {
        Resources resources = getResources();
        int[] baseColors = new int[15];
        baseColors[0] = resources.getColor(R.color.material_blue);
        baseColors[1] = resources.getColor(R.color.material_light_blue);
        baseColors[2] = resources.getColor(R.color.pink);
        baseColors[3] = resources.getColor(R.color.material_red);
        baseColors[4] = resources.getColor(R.color.material_purple);
        baseColors[5] = resources.getColor(R.color.material_deep_purple);
        baseColors[6] = resources.getColor(R.color.material_teal);
        baseColors[7] = resources.getColor(R.color.material_deep_orange);
        baseColors[8] = resources.getColor(R.color.green);
        baseColors[9] = resources.getColor(R.color.material_cyan);
        baseColors[10] = resources.getColor(R.color.material_orange);
        baseColors[11] = resources.getColor(R.color.material_indigo);
        baseColors[12] = resources.getColor(R.color.material_brown);
        baseColors[13] = resources.getColor(R.color.material_blue_gray);
        baseColors[14] = resources.getColor(R.color.material_amber);
        return baseColors;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title has to happen here, before the dialog's content is set, because
        // Window.requestFeature fails once content exists.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_skin_picker, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        // The adapter gets the saved position to mark as current; with no saved value it falls
        // back to 8, the ninth entry, R.color.green.
        SkinAdapter adapter = new SkinAdapter(context, buildColors(), PreferenceUtil.getInt(context, "current_skin", 8));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsHelper.reportEvent(context, "switchSkin");
                // The position is saved before dismiss and AppUtils.openHome run, so the new index
                // is already stored when they do.
                PreferenceUtil.putInt(context, "current_skin", position);
                dismiss();
                AppUtils.openHome(context);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
