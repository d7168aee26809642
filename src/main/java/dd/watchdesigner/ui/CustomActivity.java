/*
 * Wear screen that lists the customization options of the current watch face. Loading waits for
 * the window insets so that the roundness is known. It then gets WatchData from WatchDataHolder,
 * loading it if needed, copies saved values onto watchData.customs and shows the entries that have
 * a title. Tapping an entry opens CustomDetailActivity with that entry's key and current value.
 * When that screen returns RESULT_OK, this one finishes too, so a completed edit closes the whole
 * flow.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import dd.watchdesigner.Cons;
import dd.watchdesigner.WatchDataHolder;
import dd.watchdesigner.oranje.R;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.util.ArrayList;

public class CustomActivity extends Activity
        implements
        WearableListView.ClickListener, WearableListView.OnScrollListener,
        View.OnApplyWindowInsetsListener {

    private WearableListView list;
    private TextView title;
    /**
     * The holder's shared instance, so values written onto its customs change the data every other
     * user of WatchDataHolder sees.
     */
    private WatchData watchData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);

        title = findViewById(R.id.title);
        title.setText("Customize");

        list = findViewById(R.id.wearable_list);
        list.setClickListener(this);
        list.addOnScrollListener(this);

        // Data loading is deferred to the insets callback; each dispatch of insets reloads the
        // data and replaces the adapter.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Null managers make init skip the visibility refresh and the pre-API-23 shape check; the
        // shape is set below from the insets.
        watchData = WatchDataHolder.getInstance().getWatchDataIfNeed(this, null, null);

        if (windowInsets.isRound()) {
            // The padding is 5% of the face width, truncated: a width of 320 gives pixelBias 16,
            // so 32 px on the left and 16 px on the right.
            int pixelBias = (int)(watchData.width * 0.05f);
            findViewById(R.id.frame_layout).setPadding((pixelBias * 2), 0, pixelBias, 0);
        }

        InstantData.getInstance().setCurrentScreenShape(windowInsets.isRound() ? InstantData.ScreenShape.round : InstantData.ScreenShape.square);

        loadData();
        return windowInsets;
    }

    private void loadData() {
        // Each default entry takes the value of any visible saved entry with the same key; when
        // several match, the last one in the saved list wins.
        Custom customizationData = Custom.getCustomizationData(this, watchData);
        if(customizationData != null) {
            for(Custom defaultCustom : watchData.customs)
                for(Custom prefCustom : customizationData.getVisibleChildList())
                    if(defaultCustom.getKey().equals(prefCustom.getKey()))
                        defaultCustom.setValue(prefCustom.getValue());
        }

        ArrayList<Custom> list = new ArrayList<>();
        for (Custom custom : watchData.customs) {
            // Entries with no title are left out of the list but stay in watchData.customs.
            if(TextUtils.isEmpty(custom.getTitle())) continue;
            list.add(custom);
        }
        this.list.setAdapter(new Adapter(this, list));
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The tag is the Custom stored by onBindViewHolder for this row.
        Custom item = (Custom)viewHolder.itemView.getTag();

        Intent intent = new Intent(this, CustomDetailActivity.class);
        intent.putExtra("key", item.getKey());
        intent.putExtra("value", item.getValue());
        startActivityForResult(intent, Cons.REQUEST_CODE_SUCCESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == Cons.REQUEST_CODE_SUCCESS && resultCode == Activity.RESULT_OK)
        {
            // The detail screen returns RESULT_OK only after its preview succeeds, so this screen
            // closes as well.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    public void onScroll(int scroll) {
    }

    @Override
    public void onAbsoluteScrollChange(int scroll) {
        // Moves the title up by the absolute scroll distance, so it scrolls away with the list.
        title.setTranslationY(-scroll);
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onCentralPositionChanged(int selectedItem) {
    }

    /**
     * Binds each titled Custom to a row that shows its title and an icon in the circle.
     */
    private static final class Adapter extends WearableListView.Adapter {
        private ArrayList<Custom> mDataset;
        private final Context mContext;
        private final LayoutInflater mInflater;


        // Provide a reference to the type of views you're using
        public static class ItemViewHolder extends WearableListView.ViewHolder {
            private TextView textView;
            private final CircledImageView imageView;
            public ItemViewHolder(View itemView) {
                super(itemView);
                // find the text view within the custom item's layout
                textView = itemView.findViewById(R.id.name);
                imageView = itemView.findViewById(R.id.circle);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public Adapter(Context context, ArrayList<Custom> dataset) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mDataset = dataset;
        }

        // Create new views for list items
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate our custom layout list item
            return new ItemViewHolder(mInflater.inflate(R.layout.item_custom, null));
        }

        // Replace the contents of a list item
        // Instead of creating new views, the list tries to recycle existing ones
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder,
                                     int position) {
            // retrieve the text view
            Custom item = mDataset.get(position);
            // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.textView.setText(item.getTitle());

            // The icon comes from getIconResId called with true.
            itemHolder.imageView.setImageResource(item.getIconResId(true));

            // replace list item's metadata
            holder.itemView.setTag(item);
        }

        // Return the size of your dataset
        // (invoked by the WearableListView's layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
}
