/*
 * Shows a live preview of the watch face with the selectable values of the option in
 * Cons.customItem. A Handler loop redraws the preview from Cons.painter every 50 ms. Picking a row
 * writes its key as the option's value, mirrors it into Cons.customItemParent, saves the tree,
 * recomputes visibility and sends the tree's JSON to WatchService with the "configure" action.
 * Taps on the preview are forwarded to the face. For the ambient option, the painter stays in
 * ambient mode while the fragment is resumed.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dd.watchdesigner.Cons;
import dd.watchdesigner.Pref;
import dd.watchdesigner.oranje.R;
import dd.watchdesigner.service.WatchService;
import dd.watchmaster.common.util.OnTapDetector;
import dd.watchmaster.common.watchface.watchdata.Custom;

import java.util.ArrayList;

public class CustomizePreviewFragment extends Fragment implements AdapterView.OnItemClickListener,
        OnTapDetector.OnTabCommandListener {

    private CustomizeListAdapter adapter;
    private ImageView preview;


    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_preview, null);

        // This must run before the first handler message, because handleMessage draws into the
        // preview field it sets.
        setupShape(view);

        ListView list = view.findViewById(R.id.list);

        ArrayList<Custom> dataList = Cons.customItem.getVisibleChildList();

        adapter = new CustomizeListAdapter(getActivity(), dataList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        getActivity().setTitle("");

        // Clearing pending messages first keeps a recreated view from running a second 50 ms loop
        // beside the old one.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);

        if (Cons.customItem.getKey().equals(Custom.Customize.ambient.name())) {
            Cons.painter.setAmbientMode(true);
        }

        return view;
    }

    public void setupShape(View v) {
        // A null argument falls back to the fragment's current view, so the shape can be refreshed
        // after creation.
        if (v == null) v = getView();
        ((FrameLayout) v.findViewById(R.id.preview_holder)).getChildAt(Pref.isRound(getActivity()) ? 1 : 0)
                .setVisibility(View.GONE);
        ((FrameLayout) v.findViewById(R.id.preview_holder)).getChildAt(!Pref.isRound(getActivity()) ? 1 : 0)
        .setVisibility(View.VISIBLE);

        // The preview holder has two children: index 0 is used for round screens and index 1 for
        // square ones, and the other is hidden. For example, on a round screen child 1 is hidden,
        // child 0 is shown, and the preview comes from child 0.
        preview = ((FrameLayout) v.findViewById(R.id.preview_holder)).getChildAt(!Pref.isRound(getActivity())
                ? 1 : 0).findViewById(R.id.preview);
        // Touches on the preview go through OnTapDetector to onTapCommand.
        preview.setOnTouchListener(new OnTapDetector(getActivity(), this));

    }

    @Override public void onResume() {
        super.onResume();
        if (Cons.customItem.getKey().equals(Custom.Customize.ambient.name())) {
            Cons.painter.setAmbientMode(true);
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Ambient mode is always switched off when leaving, so the shared painter returns to
        // normal drawing.
        Cons.painter.setAmbientMode(false);
    }

    @Override public void onDetach() {
        super.onDetach();
        // The loop stops once the fragment is detached, since handleMessage relies on getActivity.
        handler.removeMessages(0);
    }

    // Redraws the watch preview every 50 ms.
    Handler handler = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            try {
                Rect rect = new Rect();
                // The preview's visible on-screen bounds are passed to the painter to render each
                // frame.
                preview.getGlobalVisibleRect(rect);
                if (Pref.isRound(getActivity())) {
                    // Round faces are wrapped in a RoundImage drawable, while square faces are
                    // shown as a plain bitmap.
                    preview.setImageDrawable(new RoundImage(Cons.painter.getWidgetImage(rect)));
                } else {
                    preview.setImageBitmap(Cons.painter.getWidgetImage(rect));
                }
            } catch (Exception e) {
                // A drawing failure is only printed; the loop continues because the next post
                // comes after the catch.
                e.printStackTrace();
            }
            // Re-posting here is what keeps the 50 ms redraw loop running.
            handler.sendEmptyMessageDelayed(0, 50);
            return false;
        }
    });

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Custom item = ((CustomizeListAdapter.ViewHolder) view.getTag()).getItem();
        Cons.customItem.setValue(item.getKey());
        // The pending redraw is dropped while the value is saved, and it is restarted with a 50 ms
        // delay below.
        handler.removeMessages(0);
        // Every visible child with the same key gets the value, so the saved tree holds it even
        // where a child is a separate object from Cons.customItem.
        for (Custom cdata : Cons.customItemParent.getVisibleChildList()) {
            if (cdata.getKey().equals(Cons.customItem.getKey())) {
                cdata.setValue(item.getKey());
            }
        }
        Cons.customItemParent.save(getActivity());

        Custom.updateCustomVisibility(Cons.painter.getWidgetData(), Cons.painter.getAmbientManager());

        // Redrawing the rows moves the checkmark to the newly chosen value.
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(0, 50);

        Intent service = new Intent(getActivity(), WatchService.class);
        service.putExtra("fileName", Cons.getFileName());
        service.putExtra("projectName", Cons.getProjectName());
        service.putExtra("configure", Cons.customItemParent.getJson());
        service.setAction("configure");
        // The service receives the file name, project name and the full tree as JSON under the
        // "configure" action.
        getActivity().startService(service);

    }

    @Override public void onTapCommand(int tapType, int xPos, int yPos, long eventTime) {
        // Only a tap is passed to the face as a single tap.
        if (tapType == OnTapDetector.TAP_TYPE_TAP) {
            Cons.painter.getWidgetData().onSingleTap(xPos, yPos, eventTime);
        }
    }

    public class CustomizeListAdapter extends BaseAdapter {
        private final ArrayList<Custom> list;

        public CustomizeListAdapter(Activity context, ArrayList<Custom> list) {
            // The list is kept as given, without a copy, so it reflects later changes to the
            // option's children.
            this.list = list;
        }

        @Override public int getCount() {
            return list.size();
        }

        @Override public Custom getItem(int position) {
            return list.get(position);
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_customize_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            vh.setup(getItem(position));
            return convertView;
        }

        public class ViewHolder {
            private final TextView title;
            private final CheckBox checkBox;
            private Custom item;

            public ViewHolder(View view) {
                title = view.findViewById(R.id.title);
                checkBox = view.findViewById(R.id.checkbox);
            }

            public void setup(Custom item) {
                this.item = item;
                title.setText(item.getTitle());
                // A row is checked when its key equals the option's current value.
                if (Cons.customItem.getValue().equals(item.getKey())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

            }

            public Custom getItem() {
                return item;
            }
        }
    }

}
