/*
 * Caches the child views of one list row, keyed by view id, so repeated binds of a recycled row
 * skip findViewById.
 */
package com.jalvaza.sdk.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    private View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View view){
        this.rootView = view;
    }


    // Looks up a child view once and caches it by id
    @SuppressWarnings("unchecked")
    public  <V extends View> V findView(final int idRes){
        View childView = views.get(idRes);
        // A null result from findViewById is stored too, but since get then returns null again,
        // such an id is searched for on every call.
        if(childView == null){
            childView = rootView.findViewById(idRes);
            views.put(idRes,childView);
        }
        // The cast is unchecked; if V does not match the view's class, the ClassCastException
        // appears at the caller's assignment.
        return (V) childView;
    }
}
