package com.daimajia.swipe;

import android.view.View;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/*
 * Stand-in for the AndroidSwipeLayout library (not served): a row that slides its surface aside on a
 * horizontal swipe to reveal its bottom view, and the adapter that keeps at most one row open.
 */
public class SwipeItemManager implements SwipeLayout.SwipeListener {

    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Multiple;

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    /**
     * A bound row starts closed, since the view may come from another position.
     */
    public void bindView(View view, int position) {
        SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        layout.setSwipeListener(this);
        layout.close();
        shownLayouts.add(layout);
    }

    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    public void closeAllItems() {
        for (SwipeLayout layout : shownLayouts) {
            layout.close();
        }
    }

    @Override
    public void onOpen(SwipeLayout opened) {
        if (mode == Attributes.Mode.Single) {
            for (SwipeLayout layout : shownLayouts) {
                if (layout != opened) {
                    layout.close();
                }
            }
        }
    }
}
