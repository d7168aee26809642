/*
 * Stand-in for the Wearable Support Library's WearableListView, which no registry serves: a
 * vertical list over the served RecyclerView that reports item clicks, scrolling and which item
 * sits nearest the centre. Written from its callers
 * (CustomActivity, CustomDetailActivity, CircledWearableListItemLayout).
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {

    private ClickListener clickListener;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int centralPosition = NO_POSITION;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick((ViewHolder) getChildViewHolder(view));
            }
        }
    };

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a plain LinearLayoutManager is used here, so scrolling never snaps an item to the
        // centre. The support library's list, by contrast, settles on the central item when a
        // scroll ends.
        setLayoutManager(new LinearLayoutManager(context));
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView also reports (0, 0) after a layout that changed the shown range,
                // e.g. after scrollToPosition, so the absolute offset is sent either way.
                int offset = computeVerticalScrollOffset();
                for (OnScrollListener listener : scrollListeners) {
                    if (dy != 0) {
                        listener.onScroll(dy);
                    }
                    listener.onAbsoluteScrollChange(offset);
                }
                updateCentralItem(dy != 0);
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(itemClickListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateCentralItem(false);
    }

    /**
     * The child whose middle is nearest the middle of the list is the central one; item views
     * implementing OnCenterProximityListener are told whether they are it.
     */
    private void updateCentralItem(boolean animate) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float middle = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        View central = null;
        float nearest = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getTop() + child.getBottom()) / 2f - middle);
            if (distance < nearest) {
                nearest = distance;
                central = child;
            }
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof OnCenterProximityListener) {
                if (child == central) {
                    ((OnCenterProximityListener) child).onCenterPosition(animate);
                } else {
                    ((OnCenterProximityListener) child).onNonCenterPosition(animate);
                }
            }
        }
        int position = getChildAdapterPosition(central);
        if (position != NO_POSITION && position != centralPosition) {
            centralPosition = position;
            for (OnScrollListener listener : scrollListeners) {
                listener.onCentralPositionChanged(position);
            }
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * This stub never calls onTopEmptyRegionClick. The support library calls it for a tap on
         * the empty area above the first item.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }
}
