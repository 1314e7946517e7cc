/*
 * Adds a single footer row after all rows of a wrapped adapter. Positions below the wrapped count
 * go to the wrapped adapter unchanged, and the position equal to that count is the footer. Because
 * the footer is last, change notices from the wrapped adapter are forwarded with the same
 * positions.
 */
package com.drabeVan.dvr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the rows of the wrapped adapter followed by one footer row (for example "loading more")
 * once a footer view is set. Changes reported by the wrapped adapter are passed on.
 */
public class WrapperAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The wrapped adapter must not use this view type, or its rows would be built from the footer
     * view.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final T adapter;
    private RecyclerView recyclerView;
    private View footerView;

    public WrapperAdapter(T adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // The adapter offers only a single-item move notice, so a moved range is reported
                // as a full change.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The footer is shown in this view: a footer view that still sits in another parent is taken
     * out of it when it is set.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setFooterView(View footerView) {
        // A View can have only one parent, so a footer still in another parent is detached before
        // RecyclerView adds it.
        if (footerView != null && footerView.getParent() instanceof ViewGroup
                && footerView.getParent() != recyclerView) {
            ((ViewGroup) footerView.getParent()).removeView(footerView);
        }
        boolean hadFooter = this.footerView != null;
        this.footerView = footerView;
        // The footer sits right after the wrapped rows: with 10 wrapped rows it is position 10,
        // and getItemCount gives 11.
        int footerPosition = adapter.getItemCount();
        // The three cases are footer removed, footer added, or one footer replaced by another;
        // setting null when there was none sends no notice.
        if (hadFooter && footerView == null) {
            notifyItemRemoved(footerPosition);
        } else if (!hadFooter && footerView != null) {
            notifyItemInserted(footerPosition);
        } else if (footerView != null) {
            notifyItemChanged(footerPosition);
        }
    }

    private boolean isFooter(int position) {
        return footerView != null && position == adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The one footer view backs this holder; ViewHolder is abstract, hence the empty
            // subclass.
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind.
        if (!isFooter(position)) {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (footerView != null ? 1 : 0);
    }
}
