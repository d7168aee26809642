/*
 * Wear screen that lists the choices for one customization option, named by the "key" extra, and
 * scrolls to the choice named by the "value" extra. Tapping a choice sets the option's value on
 * the shared WatchData to that choice's key, refreshes visibility and opens PreviewActivity with
 * the old and new values. When the preview returns RESULT_OK, this screen sets RESULT_OK and
 * finishes, which makes CustomActivity finish in turn.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import dd.watchdesigner.Cons;
import dd.watchdesigner.WatchDataHolder;
import dd.watchdesigner.oranje.R;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.util.ArrayList;

public class CustomDetailActivity extends Activity
        implements
        WearableListView.ClickListener, WearableListView.OnScrollListener,
        View.OnApplyWindowInsetsListener {

    private WearableListView list;
    private TextView title;
    /**
     * Key of the option being edited, as passed by CustomActivity.
     */
    private String key;
    /**
     * The option's current value when the screen opened; it chooses the starting scroll position.
     */
    private String value;
    private WatchData watchData;
    /**
     * The option found in watchData.customs whose key equals key; it stays null if none matches.
     */
    private Custom item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);

        title = findViewById(R.id.title);

        list = findViewById(R.id.wearable_list);
        list.setClickListener(this);
        list.addOnScrollListener(this);

        // CustomActivity supplies both extras; one that is absent from the bundle reads as an
        // empty string.
        key = getIntent().getExtras().getString("key", "");
        value = getIntent().getExtras().getString("value", "");

        getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Same shared WatchData as CustomActivity, so the value set in onClick is visible there
        // and to the holder.
        watchData = WatchDataHolder.getInstance().getWatchDataIfNeed(this, null, null);

        if (windowInsets.isRound()) {
            int pixelBias = (int)(watchData.width * 0.05f);
            findViewById(R.id.frame_layout).setPadding((pixelBias * 2), 0, pixelBias, 0);
        }

        // Passing true builds the title, the adapter and the scroll position; the saved-value copy
        // and the item lookup run either way.
        loadData(true);
        return windowInsets;
    }

    private void loadData(boolean init) {

        // Saved values are copied onto the defaults exactly as in CustomActivity, so the option's
        // value reflects what was stored.
        Custom customizationData = Custom.getCustomizationData(this, watchData);
        if(customizationData != null) {
            for(Custom defaultCustom : watchData.customs)
                for(Custom prefCustom : customizationData.getVisibleChildList())
                    if(defaultCustom.getKey().equals(prefCustom.getKey()))
                        defaultCustom.setValue(prefCustom.getValue());
        }

        for(Custom custom : watchData.customs) {
            // If several options share the key, the last one becomes item and sets the list last.
            if(custom.getKey().equals(key))
            {
                item = custom;
                if(init) {
                    title.setText(item.getTitle());
                    list.setAdapter(new Adapter(this, custom.getVisibleChildList()));

                    // The position stays 0 when no choice key equals the passed value: for
                    // children a, b, c and a value of b, the list scrolls to 1.
                    int currentPosition = 0;
                    for (int i = 0; i < custom.getVisibleChildList().size(); ++i) {
                        // This local shadows the value field, so the field is read as this.value.
                        Custom value = custom.getVisibleChildList().get(i);
                        if (value.getKey().equals(this.value)) currentPosition = i;
                    }
                    list.scrollToPosition(currentPosition);
                }
            }
        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The tag is the child Custom stored by onBindViewHolder; its key becomes the new value.
        Custom value = (Custom)viewHolder.itemView.getTag();

        // The previous value is read before it is overwritten so it can go to the preview with the
        // new one.
        String oldValue = item.getValue();
        // The change is made on the shared WatchData at once, before the preview opens.
        item.setValue(value.getKey());
        // A null manager is passed, as in the holder's reset path.
        Custom.updateCustomVisibility(watchData, null);

        Intent intent = new Intent(this, PreviewActivity.class);
        // Matches on "mbient" so that both "Ambient" and "ambient" in the title set the flag.
        intent.putExtra("ambient", item.getTitle().contains("mbient"));
        intent.putExtra("key", key);
        intent.putExtra("newValue", value.getKey());
        intent.putExtra("oldValue", oldValue);
        intent.putExtra("custom", true);
        startActivityForResult(intent, Cons.REQUEST_CODE_SUCCESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == Cons.REQUEST_CODE_SUCCESS && resultCode == Activity.RESULT_OK)
        {
            // Passes success up to CustomActivity, which then finishes as well.
            setResult(Activity.RESULT_OK);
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
        // Moves the title up by the absolute scroll distance, as the list screen does.
        title.setTranslationY(-scroll);
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onCentralPositionChanged(int selectedItem) {
    }

    /**
     * Binds each visible choice to a row that shows only its title.
     */
    private static final class Adapter extends WearableListView.Adapter {
        private ArrayList<Custom> mDataset;
        private final Context mContext;
        private final LayoutInflater mInflater;


        // Provide a reference to the type of views you're using
        public static class ItemViewHolder extends WearableListView.ViewHolder {
            private TextView textView;
            public ItemViewHolder(View itemView) {
                super(itemView);
                // find the text view within the custom item's layout
                textView = itemView.findViewById(R.id.name);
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
            return new ItemViewHolder(mInflater.inflate(R.layout.item_custom_detail, null));
        }

        // Replace the contents of a list item
        // Instead of creating new views, the list tries to recycle existing ones
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder,
                                     int position) {
            // retrieve the text view
            Custom item = mDataset.get(position);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.textView.setText(item.getTitle());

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
