/*
 * Supplies a grid of circular color swatches, one per entry in colors. The swatch whose position
 * equals selectedIndex is drawn as selected. Recycled cells are reused and fully reset on each
 * bind.
 */
package dorvidor.app.pureweather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.widget.CircleColorView;

/**
 * 皮肤颜色网格: 位置即皮肤编号, 当前皮肤标出选中
 */
public class SkinAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int[] colors;
    /**
     * Set only by the constructor. A value outside 0..length-1 leaves every swatch unselected.
     */
    private int selectedIndex;

    public SkinAdapter(Context context, int[] colors, int selectedIndex) {
        inflater = LayoutInflater.from(context);
        this.colors = colors;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_skin, parent, false);
        }
        CircleColorView colorView = (CircleColorView) convertView.findViewById(R.id.circle_color_view);
        colorView.setColor(colors[position]);
        // Set on every bind, to true or false, so a recycled cell that showed the selection
        // earlier is cleared.
        colorView.setSelected(position == selectedIndex);
        return convertView;
    }
}
