/*
 * Caches findViewById results per parent view. A SparseArray keyed by view id is kept in the
 * parent's tag, so repeated lookups of the same id return the stored view.
 */
package com.sytavik.quickthefate.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * view查找器
 */
public class ViewFinder {

    /**
     * View here is a type parameter that hides android.view.View, which is why onClick spells out
     * the full class name.
     */
    public static class ClickableViewCache<View> extends SparseArray<View>
            implements android.view.View.OnClickListener {

        private int position;
        private OnItemClickListener listener;

        @Override
        public void onClick(android.view.View v) {
            listener.onItemClick(v, position);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        // The parent's tag must be empty or already hold this cache; any other tag object makes
        // this cast throw.
        ClickableViewCache<View> holder = (ClickableViewCache<View>) parent.getTag();
        if (holder == null) {
            holder = new ClickableViewCache<View>();
            parent.setTag(holder);
        }
        View view = holder.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            holder.put(id, view);
        }
        return (T) view;
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

}
