/*
 * Binds saved cities to RecyclerView rows and reports row taps to a CityClickListener. Each row
 * shows a name, its first character in a circle and a weather code. Three parallel lists hold the
 * rows. cities sets the row count, while names and codes supply the text, so all three must stay
 * the same length and aligned by index. removeItem and addItem change all three together and send
 * the matching notification. updateData swaps the lists without notifying, so refresh must follow
 * it.
 */
package dorvidor.app.pureweather.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.widget.CircleTextView;

/**
 * 城市管理列表: 每行显示城市名 (圆形中是首字) 和天气编号, 点击选为主城市.
 * 三个列表与调用者共用同一对象, 增删在原列表上进行
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityHolder> {

    public interface CityClickListener {
        /**
         * Receives the adapter position of the tapped row. RecyclerView reports NO_POSITION (-1)
         * if the row is no longer bound, for example while it is being removed.
         */
        void onSelect(int position);
    }

    private LayoutInflater inflater;
    private ArrayList<Area> cities;
    private ArrayList<String> names;
    private ArrayList<String> codes;
    private CityClickListener listener;

    public CityListAdapter(Context context, ArrayList<Area> cities, ArrayList<String> names, ArrayList<String> codes) {
        inflater = LayoutInflater.from(context);
        updateData(cities, names, codes);
    }

    /**
     * Only reassigns the references, and nothing is redrawn until refresh() or another notify call
     * runs. The constructor also uses this path for the initial lists.
     */
    public void updateData(ArrayList<Area> cities, ArrayList<String> names, ArrayList<String> codes) {
        this.cities = cities;
        this.names = names;
        this.codes = codes;
    }

    public void setOnCityClickListener(CityClickListener listener) {
        this.listener = listener;
    }

    /**
     * All three lists drop the same index before the notification, so RecyclerView already reads a
     * count one smaller. An index outside 0..size-1 throws from the first remove.
     */
    public void removeItem(int position) {
        cities.remove(position);
        names.remove(position);
        codes.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 加到列表末尾
     */
    public void addItem(Area area) {
        cities.add(area);
        names.add(area.getName());
        codes.add(area.getId());
        // The new row is always last. With 3 cities before the call, size becomes 4 and position 3
        // is announced.
        notifyItemInserted(cities.size() - 1);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityHolder(inflater.inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        String name = names.get(position);
        // Requires a non-empty name, since substring(0, 1) throws on an empty string.
        holder.iconText.setText(name.substring(0, 1));
        holder.nameText.setText(name);
        holder.codeText.setText(codes.get(position));
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    class CityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleTextView iconText;
        TextView nameText;
        TextView codeText;

        CityHolder(View itemView) {
            super(itemView);
            iconText = (CircleTextView) itemView.findViewById(R.id.circle_text);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            codeText = (TextView) itemView.findViewById(R.id.tv_code);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than stored at bind time, so it stays
            // correct after rows above it were inserted or removed.
            if (listener != null) listener.onSelect(getAdapterPosition());
        }
    }
}
