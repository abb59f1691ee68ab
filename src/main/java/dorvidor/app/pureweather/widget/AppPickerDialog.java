/*
 * Shows a dialog listing every installed package that has a launch intent, each with its icon and
 * label, and reports the one the user taps. The constructor builds the list, a centered progress
 * bar and a cancel button. It then starts an AsyncTask: the background step fills apps through
 * loadInstalledApps, and the main-thread step attaches an AppAdapter that reads apps. Until the
 * adapter holds items, the progress bar serves as the list's empty view. A tap dismisses the
 * dialog and passes the chosen IconItem to the listener set by setOnAppSelectedListener.
 */
package dorvidor.app.pureweather.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.IconItem;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.DensityUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppPickerDialog extends android.support.v7.app.AlertDialog {

    private ProgressBar progressBar;
    private ListView listView;
    private Context context;

    private AppSelectListener listener;
    /**
     * Starts empty and is replaced as a whole by the background load. The adapter and the click
     * handler both index into it by list position.
     */
    private ArrayList<IconItem> apps = new ArrayList<>();

    public AppPickerDialog(final Context context) {

        super(context, R.style.AlertDialogStyle);
        this.context = context;
        progressBar = new ProgressBar(this.context);
        listView = new ListView(this.context);
        listView.setDivider(null);
        // While there is no adapter, or an empty one, the list shows the progress bar instead, so
        // the spinner also stays up when no package can be launched.
        listView.setEmptyView(progressBar);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap does nothing and the dialog stays open. Otherwise
                // the dialog closes before the listener gets the item at the tapped position.
                if (listener != null) {
                    dismiss();
                    listener.onAppSelected(apps.get(position));
                }
            }
        });

        // The only button closes the dialog without calling the listener.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        RelativeLayout layout = new RelativeLayout(this.context);
        layout.addView(listView);
        layout.addView(progressBar);
        // The cast holds because addView gave the progress bar RelativeLayout params. Before
        // addView, there would be none to change.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setPadding(0, DensityUtil.dpToPx(this.context, 25), 0, 0);
        progressBar.setLayoutParams(params);

        setView(layout);

        // Load apps on a separate thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. The list stays on its empty view until onPostExecute
                // attaches the adapter on the main thread.
                AppPickerDialog.this.apps = loadInstalledApps();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                AppPickerDialog.this.listView.setAdapter(new AppAdapter());
            }
        }.execute();
    }

    /**
     * A package is kept only if the package manager gives it a launch intent, and each kept one
     * becomes an IconItem of label, icon and package name. The result is sorted by title using
     * Chinese-locale collation.
     */
    private ArrayList<IconItem> loadInstalledApps() {
        PackageManager pm = context.getPackageManager();
        ArrayList<IconItem> temp = new ArrayList<>();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for(PackageInfo pi : packages) {
            String pack = pi.applicationInfo.packageName;
            if (pm.getLaunchIntentForPackage(pack) != null) {
                IconItem item = new IconItem(pm.getApplicationLabel(pi.applicationInfo).toString(),
                        pm.getApplicationIcon(pi.applicationInfo),
                        pi.applicationInfo.packageName);
                temp.add(item);
            }
        }

        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(temp, new Comparator<IconItem>() {
            @Override
            public int compare(IconItem a1, IconItem a2) {
                // Maps the collator result to 1, -1 or 0. Because Collections.sort is stable,
                // titles the collator ranks equal keep their relative order.
                return collator.compare(a1.title, a2.title) > 0 ? 1
                        : (collator.compare(a1.title, a2.title) < 0 ? -1 : 0);
            }
        });
        return temp;
    }

    public void setOnAppSelectedListener(AppSelectListener l) {
        this.listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sizes the window to 0.8 times the first value of AppUtils.getScreenSize. This cast
        // requires the dialog to have been built with an Activity context.
        getWindow().setLayout((int)(AppUtils.getScreenSize((Activity) context)[0] * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        // All three buttons take the accent color. getButton is used in onStart because the
        // buttons exist only once the dialog has been created.
        int color = AppUtils.getAccentColor(context);
        getButton(BUTTON_NEGATIVE).setTextColor(color);
        getButton(BUTTON_POSITIVE).setTextColor(color);
        getButton(BUTTON_NEUTRAL).setTextColor(color);
    }

    public interface AppSelectListener {
        void onAppSelected(IconItem item);
    }

    /**
     * Binds apps to rows of item_app_list. getCount follows apps, while getItem and getItemId
     * carry no data, so clicks look items up in apps by position.
     */
    public class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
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
            AppViewHolder holder;
            // On first use, inflates a row and caches its icon and label views in a holder. A
            // recycled row reuses its holder, and both views are rewritten every time so no stale
            // app shows.
            if (convertView == null) {
                convertView = View.inflate(AppPickerDialog.this.context, R.layout.item_app_list, null);
                holder = new AppViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.label = (TextView) convertView.findViewById(R.id.app_label);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
            holder.icon.setImageDrawable(apps.get(position).icon);
            holder.label.setText(apps.get(position).title);
            return convertView;
        }

        public final class AppViewHolder {
            ImageView icon;
            TextView label;
        }
    }

}
