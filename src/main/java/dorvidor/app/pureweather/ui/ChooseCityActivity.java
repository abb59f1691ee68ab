/*
 * Lets the user add a city to the saved list in one of three ways: a search box whose result list
 * starts as a fixed hot-city list, a drill-down through province, city and district lists opened
 * by the all-city button, or device location. Both lists use BaseAdapters that read activity
 * fields directly, so each handler swaps the field (searchResults or locationNames) and then calls
 * notifyDataSetChanged. mode tracks browsing versus drill-down, and currentLevel tracks the
 * drill-down depth, which onBackPressed walks back one level at a time. Every completed choice
 * ends with CityCache.addCity followed by finish().
 */
package dorvidor.app.pureweather.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.task.LocationHelper;
import dorvidor.app.pureweather.util.AppUtils;

import java.util.ArrayList;

/**
 * 选择城市界面
 */
public class ChooseCityActivity extends BaseActivity {
    private EditText searchEdit;
    private TextView locationText;
    private ListView locationList;
    private LinearLayout searchLayout;
    private ListView searchResultList;
    private TextView listStateText;
    private TextView allCityButton;

    private LayoutInflater inflater;
    /**
     * Names shown by the drill-down list for the current level; each level change replaces the
     * whole list rather than editing it in place.
     */
    private ArrayList<String> locationNames;
    /**
     * Areas of the selected city. A district click indexes this list with the row position taken
     * from locationNames, so both lists must come back from AreaUtils in the same order.
     */
    private ArrayList<Area> locationAreas;
    private LocationAdapter locationAdapter;
    private AreaSearchAdapter searchAdapter;
    private String selectedProvince;
    private String selectedCity;
    private CityCache cityStore;

    /**
     * Values 0 to 2 are the drill-down depths held in currentLevel; 3 and 4 are the two values of
     * mode.
     */
    private final int levelProvince = 0;
    private final int levelCity = 1;
    private final int levelDistrict = 2;
    private final int modeAddCity = 3;
    private final int modeBrowse = 4;
    private int currentLevel = levelProvince;

    /**
     * Backing list of the search ListView: it holds the hot cities while the search box is empty
     * and the search matches otherwise.
     */
    private ArrayList<Area> searchResults = new ArrayList<>();
    private int mode = modeBrowse;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ChooseCityActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() { return R.layout.activity_choose_city; }

    @Override
    public int getNavigationMode() { return 0; }

    /**
     * Locates the device through LocationHelper. On success, the resolved Area is saved, a toast
     * shows the fix's province, city and district, and the screen closes. On failure, only the
     * error text is shown and the user stays here.
     */
    public void locateCity(View view) {
        new LocationHelper(getApplicationContext()).locate(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(AMapLocation aMapLocation, Area area) {
                CityCache.addCity(ChooseCityActivity.this, area);
                Toast.makeText(ChooseCityActivity.this,
                        String.format(getString(R.string.activity_choose_city_tip_locate_success),
                                aMapLocation.getProvince() + " " + aMapLocation.getCity() + " "
                                + aMapLocation.getDistrict()), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onLocateFailed(AMapLocation aMapLocation, String error) {
                Toast.makeText(ChooseCityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In drill-down mode Back climbs one level: from the district list to the city list of
        // selectedProvince, from the city list to the provinces, and from the provinces out of
        // drill-down mode back to the search panel. Three presses from a district list therefore
        // return to search. In browse mode Back closes the activity.
        if (mode == modeAddCity) {
            if (currentLevel == levelDistrict) {
                locationNames = AreaUtils.getCityNames(selectedProvince);
                locationText.setText(selectedProvince);
                currentLevel = levelCity;
            } else if (currentLevel == levelCity) {
                locationNames = AreaUtils.getProvinceNames();
                locationText.setText(R.string.add_city);
                currentLevel = levelProvince;
            } else {
                locationText.setText(R.string.activity_title_choose_city);
                locationList.setVisibility(View.INVISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                mode = modeBrowse;
                return;
            }
            // Reached only after a level change; redraws the swapped list and scrolls it to the
            // top.
            locationAdapter.notifyDataSetChanged();
            locationList.setSelection(0);
        } else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        bindViews();
        cityStore = CityCache.getInstance(this);

        // The toolbar shows no title; tv_location shows the current level instead.
        getSupportActionBar().setTitle("");
        // The adapters are created before their data is loaded. They read the fields when drawing,
        // so filling searchResults and locationNames afterwards is enough.
        locationAdapter = new LocationAdapter();
        searchAdapter = new AreaSearchAdapter();
        loadHotCities();
        searchResultList.setAdapter(searchAdapter);
        // Drill-down data starts at the province list, matching the initial value of currentLevel.
        locationNames = AreaUtils.getProvinceNames();
        locationList.setAdapter(locationAdapter);

        bindListeners();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        locationText = (TextView) findViewById(R.id.tv_location);
        locationList = (ListView) findViewById(R.id.lv_location);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchResultList = (ListView) findViewById(R.id.lv_location_search);
        listStateText = (TextView) findViewById(R.id.tv_listState);
        allCityButton = (TextView) findViewById(R.id.tv_allCity);
    }

    /**
     * Refills searchResults in place with a fixed, ordered list of areas looked up by code. It
     * runs at start and whenever the search text becomes empty.
     */
    private void loadHotCities() {
        searchResults.clear();
        searchResults.add(AreaUtils.getAreaByCode("101010100"));
        searchResults.add(AreaUtils.getAreaByCode("101020100"));
        searchResults.add(AreaUtils.getAreaByCode("101030100"));
        searchResults.add(AreaUtils.getAreaByCode("101220101"));
        searchResults.add(AreaUtils.getAreaByCode("101040100"));
        searchResults.add(AreaUtils.getAreaByCode("101190101"));
        searchResults.add(AreaUtils.getAreaByCode("101190401"));
        searchResults.add(AreaUtils.getAreaByCode("101110101"));
        searchResults.add(AreaUtils.getAreaByCode("101200101"));
        searchResults.add(AreaUtils.getAreaByCode("101210101"));
        searchResults.add(AreaUtils.getAreaByCode("101270101"));
        searchResults.add(AreaUtils.getAreaByCode("101280101"));
        searchResults.add(AreaUtils.getAreaByCode("101280601"));
    }

    private void bindListeners() {
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click moves one level deeper and swaps locationNames. Only a district-level
                // click has an Area to save, taken from locationAreas at the same position.
                if (currentLevel == levelProvince) { // 当前显示省或直辖市
                    selectedProvince = locationNames.get(position);
                    locationText.setText(selectedProvince);
                    locationNames = AreaUtils.getCityNames(selectedProvince);
                    currentLevel = levelCity;
                } else if (currentLevel == levelCity) { // 当前显示市
                    selectedCity = locationNames.get(position);
                    locationText.setText(selectedCity);
                    locationNames = AreaUtils.getAreaNames(selectedCity);
                    locationAreas = AreaUtils.getAreas(selectedCity);
                    currentLevel = levelDistrict;
                } else { // 当前显示区县
                    Area area = locationAreas.get(position);
                    CityCache.addCity(ChooseCityActivity.this, area);
                    finish();
                }
                // Redraws the list for the new level and scrolls it to the top.
                locationAdapter.notifyDataSetChanged();
                locationList.setSelection(0);
            }
        });
        // Switches to drill-down mode: the location list replaces the search panel, and the
        // keyboard is hidden.
        allCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationText.setText(R.string.add_city);
                locationList.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
                mode = modeAddCity;
                AppUtils.hideKeyboard(ChooseCityActivity.this);
            }
        });
        // The position indexes searchResults, so the same code works for hot cities and for search
        // matches.
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityCache.addCity(ChooseCityActivity.this, searchResults.get(position));
                finish();
            }
        });
        searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard once the user starts dragging the result list by touch.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AppUtils.hideKeyboard(ChooseCityActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text decides the state. For example, "  " counts as empty and brings
                // back the hot cities and their heading. Any other text replaces searchResults
                // with the matches from AreaUtils.searchAreas.
                String searchTerm = s.toString().trim();
                if (!TextUtils.isEmpty(searchTerm)) {
                    listStateText.setText(R.string.activity_choose_city_search_results);
                    searchResults = AreaUtils.searchAreas(searchTerm);
                } else {
                    listStateText.setText(R.string.activity_choose_city_hot_cities);
                    loadHotCities();
                }
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // IME actions arrive with a null KeyEvent, and hardware Enter arrives with KEYCODE_ENTER.
        // Returning true marks both as handled, so the editor's default action handling is
        // skipped.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                if (e == null || e.getKeyCode() == KeyEvent.KEYCODE_ENTER) return true;
                return false;
            }
        });
    }

    /**
     * Adapter for the drill-down list. Its size and row text come straight from locationNames, so
     * swapping that field and calling notifyDataSetChanged redraws it.
     */
    private class LocationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return locationNames.size();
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
        public View getView(int position, View itemView, ViewGroup parent) {
            LocationItemHolder holder;
            // Inflates a row only when no recycled view is passed in, caching its TextView in a
            // holder stored as the view's tag.
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.item_location, parent, false);
                holder = new LocationItemHolder();
                holder.nameText = (TextView) itemView.findViewById(R.id.tv_name);
                itemView.setTag(holder);
            } else {
                holder = (LocationItemHolder) itemView.getTag();
            }
            holder.nameText.setText(locationNames.get(position));
            return itemView;
        }

        public final class LocationItemHolder {
            TextView nameText;
        }
    }

    /**
     * Adapter for the search list, reading searchResults; each row shows an area's name, city and
     * province.
     */
    private class AreaSearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup viewGroup) {
            SearchItemHolder holder;
            if (itemView == null) {
                itemView = View.inflate(ChooseCityActivity.this, R.layout.item_search_location, null);
                holder = new SearchItemHolder();
                holder.nameText = (TextView) itemView.findViewById(R.id.tv_area);
                holder.cityText = (TextView) itemView.findViewById(R.id.tv_city);
                holder.provinceText = (TextView) itemView.findViewById(R.id.tv_province);
                itemView.setTag(holder);
            } else {
                holder = (SearchItemHolder) itemView.getTag();
            }
            // Reads the field at draw time, so it follows searchResults even after the field is
            // replaced with a new search list.
            Area area = searchResults.get(position);
            holder.nameText.setText(area.getName());
            holder.cityText.setText(area.getCity());
            holder.provinceText.setText(area.getProvince());
            return itemView;
        }

        public final class SearchItemHolder {
            TextView nameText;
            TextView cityText;
            TextView provinceText;
        }
    }
}
