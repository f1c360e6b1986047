/*
 * Presents a carousel of four scheme images in a DiscreteScrollView and tints each item with an
 * overlay colour that fades between a highlight shade and a dimmed shade as the user scrolls.
 * onCreateView builds the adapter, colours and listeners. onScroll blends the two colours for the
 * outgoing and incoming holders, and onCurrentItemChanged sets the final highlight on the item
 * that settles. The home button hands control back to DashboardActivity, while the share button
 * advances the carousel one slide and wraps back to the first.
 */
package com.fentatia.haridarshan.fragment;

import android.animation.ArgbEvaluator;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.adapter.GalleryAdapter;
import com.fentatia.haridarshan.model.Image;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.Arrays;
import java.util.List;

public class CurrentSchemeFragment extends Fragment implements DiscreteScrollView.ScrollListener<GalleryAdapter.ViewHolder>,
        DiscreteScrollView.OnItemChangedListener<GalleryAdapter.ViewHolder>, View.OnClickListener {

    /**
     * Overlay for the centred item; overlayColor is the shade used for every other item.
     */
    private int currentOverlayColor;
    private int overlayColor;
    private ArgbEvaluator evaluator;

    DiscreteScrollView itemPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_scheme, container, false);

        // The evaluator and both colours are set before the listeners are added below, because
        // onScroll and onCurrentItemChanged read them.
        evaluator = new ArgbEvaluator();
        currentOverlayColor = ContextCompat.getColor(getActivity(), R.color.galleryCurrentItemOverlay);
        overlayColor = ContextCompat.getColor(getActivity(), R.color.galleryItemOverlay);
        // showNextScheme() cycles with a fixed modulus of 4, so it must stay equal to the number of
        // images in this list.
        List<Image> imageList = Arrays.asList(new Image(R.drawable.scheme1), new Image(R.drawable.scheme2),
                new Image(R.drawable.front), new Image(R.drawable.process));

        itemPicker = (DiscreteScrollView) view.findViewById(R.id.item_picker);
        itemPicker.setAdapter(new GalleryAdapter(imageList));
        itemPicker.addScrollListener(this);
        itemPicker.addOnItemChangedListener(this);
        itemPicker.scrollToPosition(0);
        view.findViewById(R.id.home).setOnClickListener(this);
        view.findViewById(R.id.fab_share).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                ((DashboardActivity) getActivity()).displayProductVerificationFragment();
                break;
            case R.id.fab_share:
                showNextScheme(v);
                break;
        }
    }

    @Override
    public void onCurrentItemChanged(@Nullable GalleryAdapter.ViewHolder viewHolder, int adapterPosition) {
        if (viewHolder != null) {
            // Only the settled item is set here; the previous one was already faded to
            // overlayColor by the interpolation in onScroll.
            viewHolder.setOverlayColor(currentOverlayColor);
        }
    }

    @Override
    public void onScroll(float scrollPosition,
                         int currentPosition,
                         int newPosition,
                         @Nullable GalleryAdapter.ViewHolder currentHolder,
                         @Nullable GalleryAdapter.ViewHolder newCurrent) {
        // Both holders are @Nullable; when either is missing, no tint is changed for this scroll
        // step.
        if (currentHolder == null || newCurrent == null) {
            return;
        }
        // The sign of scrollPosition only gives the direction, so its magnitude is the progress
        // fraction. At 0.3 the outgoing item is 30% of the way from currentOverlayColor to
        // overlayColor, and the incoming one is 30% of the way back.
        float position = Math.abs(scrollPosition);
        currentHolder.setOverlayColor(interpolate(position, currentOverlayColor, overlayColor));
        newCurrent.setOverlayColor(interpolate(position, overlayColor, currentOverlayColor));
    }

    private void showNextScheme(View v) {
        // Jump back to the first slide after the last one, otherwise scroll smoothly to the next
        if (itemPicker.getCurrentItem() + 1 == 4) {
            // From index 3, 3 + 1 == 4, so the picker jumps without animation to 4 % 4 = 0. From
            // index 1 the else branch smooth-scrolls to 2.
            itemPicker.scrollToPosition((itemPicker.getCurrentItem() + 1) % 4);
        } else {
            itemPicker.smoothScrollToPosition((itemPicker.getCurrentItem() + 1) % 4);
        }
    }

    private int interpolate(float fraction, int startValue, int endValue) {
        // ArgbEvaluator blends each channel, alpha included, separately and returns an Object,
        // hence the cast. A fraction of 0 yields startValue and 1 yields endValue.
        return (int) evaluator.evaluate(fraction, startValue, endValue);
    }

}
