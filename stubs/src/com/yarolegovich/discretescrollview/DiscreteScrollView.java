/*
 * Stand-in for the DiscreteScrollView library (not served by any registry): a horizontal
 * RecyclerView that settles on one item at a time, with only the members the app calls.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out with a horizontal LinearLayoutManager and snaps them with PagerSnapHelper, where
 * the library uses its own layout manager; scroll events become ScrollListener calls, and each
 * stop at idle makes the item nearest the centre current and calls the OnItemChangedListeners.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface ScrollListener<T extends ViewHolder> {
        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private int currentItem;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                dispatchScroll();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }
        });
    }

    public void addScrollListener(ScrollListener<?> listener) {
        scrollListeners.add(listener);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        currentItem = position;
        post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged();
            }
        });
    }

    /**
     * The item nearest the centre, or null before layout.
     */
    private View centerChild() {
        View nearest = null;
        int center = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (nearest == null || Math.abs(childCenter(child) - center) < Math.abs(childCenter(nearest) - center)) {
                nearest = child;
            }
        }
        return nearest;
    }

    private int childCenter(View child) {
        return (child.getLeft() + child.getRight()) / 2;
    }

    @SuppressWarnings("unchecked")
    private void dispatchScroll() {
        ViewHolder current = findViewHolderForAdapterPosition(currentItem);
        if (current == null || current.itemView.getWidth() == 0) {
            return;
        }
        float offset = (float) (getWidth() / 2 - childCenter(current.itemView)) / current.itemView.getWidth();
        float scrollPosition = Math.max(-1f, Math.min(1f, offset));
        int newPosition = scrollPosition > 0 ? currentItem + 1 : currentItem - 1;
        ViewHolder newCurrent = findViewHolderForAdapterPosition(newPosition);
        for (ScrollListener listener : scrollListeners) {
            listener.onScroll(scrollPosition, currentItem, newPosition, current, newCurrent);
        }
    }

    private void settle() {
        View center = centerChild();
        if (center != null && getChildAdapterPosition(center) != NO_POSITION) {
            currentItem = getChildAdapterPosition(center);
        }
        notifyItemChanged();
    }

    @SuppressWarnings("unchecked")
    private void notifyItemChanged() {
        ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
        for (OnItemChangedListener listener : itemChangedListeners) {
            listener.onCurrentItemChanged(holder, currentItem);
        }
    }
}
