/*
 * Lists the top-level customization options of the current watch face and opens the preview screen
 * for the option that is tapped. State is shared through static Cons fields: customItemParent
 * holds the option tree, painter the loaded face, and customItem hands the chosen option to
 * CustomizePreviewActivity. When no tree exists yet, a background LoadWatchFaceTask loads the face
 * from the current directory, fills InstantData with dummy weather and a random battery level, and
 * builds the tree. Otherwise the cached tree is reused. After a pause, onResume copies the stored
 * values back into the tree and rebuilds the list.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dd.watchdesigner.Cons;
import dd.watchdesigner.Pref;
import dd.watchdesigner.oranje.R;
import dd.watchmaster.common.mobile.LoadWatchFaceTask;
import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.weather.WeatherInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class CustomizeListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView list;
    /**
     * Set by onPause and cleared once onResume has refreshed the list from stored values.
     */
    boolean paused = false;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_list, null);
        list = view.findViewById(R.id.list);


        // The shape is set at once so anything drawn before loading ends follows the preference;
        // onPostExecute sets it again.
        if (Pref.isRound) {
            InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.round);
        } else {
            InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.square);
        }

        // Once set, the tree in Cons is reused by later fragment instances instead of reloading
        // the face.
        if (Cons.customItemParent == null) {
            File current = ClockWidgetUtil.getCurrentDir(getActivity());
            if (current != null) {
                new LoadWatchFaceTask() {
                    @Override
                    protected void onPostExecute(ClockWidgetPainter painter) {
                        super.onPostExecute(painter);
                        // If the fragment was detached while the task ran, the result is dropped
                        // and Cons.painter is left unchanged.
                        if (!isAdded()) return;
                        Cons.painter = painter;
                        InstantData.getInstance().setWeatherCurrent(WeatherInfo.getDummyCurrent());
                        InstantData.getInstance().setWeatherForecast(WeatherInfo.getDummyForecast());
                        // nextInt(50) + 50 gives 50 to 99 for each argument, so a draw of 0 yields
                        // 50 and a draw of 49 yields 99.
                        InstantData.getInstance().setBattery(new Random().nextInt(50) + 50, new Random().nextInt
                                (50) + 50);
                        InstantData.getInstance().setCurrentScreenShape(Pref.isRound ? InstantData.ScreenShape.round
                                : InstantData.ScreenShape.square);
                        if (getActivity() != null) {
                            Cons.customItemParent = Custom.getCustomizationFull(getActivity(), Cons.painter.getWidgetData(), Cons.getFileName());
                            // Visibility is recomputed from the widget data and ambient manager
                            // before the visible child list is read for the adapter.
                            Custom.updateCustomVisibility(Cons.painter.getWidgetData(), painter.getAmbientManager());
                        }
                        list.setAdapter(new CustomizeListAdapter(getActivity(), Cons.customItemParent.getVisibleChildList()));
                    }
                }.execute(current);
            } else {
                // With no current face directory there is nothing to customize, so the hosting
                // activity closes.
                getActivity().finish();
            }
        } else {
            list.setAdapter(new CustomizeListAdapter(getActivity(), Cons.customItemParent.getVisibleChildList()));
        }
        // The click listener is attached right away, even while the load task is still running;
        // rows only exist once an adapter is set.
        list.setOnItemClickListener(this);
        getActivity().setTitle("Customize");


        return view;
    }

    @Override public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override public void onResume() {
        super.onResume();
        // Until the first load task ends there is no tree to refresh; paused stays set for the
        // next resume.
        if (paused && Cons.customItemParent != null) {
            // The stored values are read afresh and copied by key onto the cached tree's visible
            // children, so choices saved on the preview screen show here. Every pair of children
            // is compared.
            Custom customizationData = Custom.getCustomizationData(getActivity(), Cons.painter.getWidgetData());
            if (customizationData != null) {
                for (Custom childItem : Cons.customItemParent.getVisibleChildList()) {
                    for (Custom custom : customizationData.getVisibleChildList()) {
                        if (childItem.getKey().equals(custom.getKey())) {
                            childItem.setValue(custom.getValue());
                        }
                    }
                }
            }

            // A new adapter is built rather than notifying the old one, because the adapter holds
            // its own copy of the list.
            list.setAdapter(new CustomizeListAdapter(getActivity(), Cons.customItemParent.getVisibleChildList()));
            paused = false;
        }
    }

    public class CustomizeListAdapter extends BaseAdapter {
        private final ArrayList<Custom> list;

        public CustomizeListAdapter(Activity context, ArrayList<Custom> list) {
            for (Custom item : list) {
                item.getTitle();
            }
            // This is a shallow copy: entries are the tree's own Custom objects, so value changes
            // show on redraw, but items added to or removed from the tree do not.
            this.list = new ArrayList<>();
            for (Custom item : list) {
                this.list.add(item);
            }
        }

        @Override public int getCount() {
            return list.size();
        }

        @Override public Custom getItem(int position) {
            return list.get(position);
        }

        @Override public long getItemId(int position) {
            // Every row reports id 0; onItemClick reads the item from the row's tag instead.
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when there is no recycled view; the ViewHolder kept as
                // the tag serves both reuse and onItemClick.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_customize, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            vh.setup(getItem(position));
            return convertView;
        }

        public class ViewHolder {
            private final TextView title;
            private final ImageView icon;
            private final TextView description;
            private Custom item;

            public ViewHolder(View view) {
                title = view.findViewById(R.id.title);
                icon = view.findViewById(R.id.icon);
                description = view.findViewById(R.id.description);
            }

            public void setup(Custom item) {
                this.item = item;
                title.setText(item.getTitle());
                String des = getDescription(item);
                // The description is hidden when no child option matches the current value.
                if (TextUtils.isEmpty(des)) {
                    description.setVisibility(View.GONE);
                } else {
                    description.setVisibility(View.VISIBLE);
                    description.setText(des);
                }
                // Custom itself loads the picture into the icon view.
                item.getImage(icon);
            }

            // Title of the child option that matches the item's current value.
            private String getDescription(Custom item) {
                for (Custom customizeDatum : item.getVisibleChildList()) {
                    // For example, a value of "red" with child keys "red" and "blue" yields the
                    // title of the "red" child; with no match the result is an empty string.
                    if (item.getValue().equals(customizeDatum.getKey())) {

                        return customizeDatum.getTitle();
                    }
                }
                return "";
            }

            public Custom getItem() {
                return item;
            }
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the ViewHolder tag set in getView, not from the adapter position.
        Custom item = ((CustomizeListAdapter.ViewHolder) view.getTag()).getItem();
        // This is a static handoff: the preview fragment reads Cons.customItem in onCreateView.
        Cons.customItem = item;

        Intent intent = new Intent(getActivity(), CustomizePreviewActivity.class);
        // SINGLE_TOP keeps a repeated tap from stacking a second preview when one is already on
        // top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(dd.watchmaster.common.R.anim.slide_in_right,
                dd.watchmaster.common.R.anim.slide_out_left);
    }
}
