/*
 * Shows a titled list of options anchored to the bottom of the screen at full width, with the
 * selected option highlighted, and reports taps by index. A caller passes the title, options and
 * starting selection through setOptions before the fragment is shown; onSaveInstanceState and
 * onCreate carry these three values across recreation. onCreateView inflates the layout, setupList
 * attaches the adapter and click handler, and onStart positions the window. A tap records the new
 * index, redraws the highlight, queues the dismissal and calls the listener.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.util.AppUtils;

public class BottomListDialog extends DialogFragment {

    private String title;
    private String[] options;
    /**
     * Index of the highlighted option, compared against each row as it is bound. A value outside 0
     * to length minus 1 highlights no row.
     */
    private int selectedIndex = 0;

    private ListView listView;
    /**
     * Set in onAttach, which runs before onCreateView uses it for inflation and before the adapter
     * uses it for rows and colors.
     */
    private Context context;
    /**
     * Not part of the saved state, so a dialog recreated with its activity reports taps only if a
     * listener is set again.
     */
    private OnOptionSelectedListener listener;

    private void setupList() {
        final OptionAdapter adapter = new OptionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectedIndex = position;
                // Redraws the rows so the tapped one takes the primary color before the dialog
                // closes.
                adapter.notifyDataSetChanged();
                // The dismissal is posted to the tapped row's message queue, so it runs after this
                // handler returns. By then the listener below has already been called.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss(); // dismiss
                    }
                });
                if (listener != null) {
                    listener.onOptionSelected(position);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_dialog, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        listView = (ListView) view.findViewById(R.id.list_view);
        setupList();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to precede creation of the dialog, which happens after onCreate, for the
        // no-title flag and the BottomDialog theme to apply.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
        // A dialog restored with its recreated activity gets no setOptions call, so it takes its
        // title, options and selection back from the saved state.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            options = savedInstanceState.getStringArray("options");
            selectedIndex = savedInstanceState.getInt("selectedIndex");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("title", title);
        outState.putStringArray("options", options);
        outState.putInt("selectedIndex", selectedIndex);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the fragment is shown, since the adapter reads options when the list
     * is built.
     */
    public void setOptions(String title, String[] options, int selectIndex) {
        this.title = title;
        this.options = options;
        this.selectedIndex = selectIndex;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Copies the current window attributes, sets the width to match the parent and the height
        // to wrap content, then applies them together with bottom gravity.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
    }

    public interface OnOptionSelectedListener {
        /**
         * @param index the index of selected option
         */
        void onOptionSelected(int index);
    }

    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // options are set by setOptions, or restored in onCreate, before the list is built.
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OptionViewHolder holder;
            if (convertView == null) {
                holder = new OptionViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bottom_dialog_list, null);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }

            holder.textView.setText(options[position]);
            // Both branches set a color, so a recycled row that was highlighted turns gray again.
            // For example, with selectedIndex 2, only row 2 takes the primary color.
            if (position == selectedIndex) {
                holder.textView.setTextColor(AppUtils.getPrimaryColor(context));
            } else {
                holder.textView.setTextColor(Color.GRAY);
            }

            return convertView;
        }

        public final class OptionViewHolder {
            public TextView textView;
        }
    }
}
