/*
 * Shows praise entries through BaseRecyclerAdapter, supplying only the row holder. Each row
 * inflates praise_rec_item and is bound by a PraiseViewHolder that receives the adapter's items
 * list.
 */
package com.drabeVan.dvr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.adapter2.BaseViewHolder;
import com.drabeVan.dvr.adapter2.PraiseViewHolder;
import com.drabeVan.dvr.model.PraiseInfo;

import java.util.List;

public class PraiseAdapter extends BaseRecyclerAdapter {
    public PraiseAdapter(RecyclerView recyclerView, List<PraiseInfo> list) {
        super(recyclerView, list);
        // Assigned again after the super constructor, so items refers to this list.
        this.items = list;
    }

    public BaseViewHolder createPraiseHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.praise_rec_item, parent, false);
        return new PraiseViewHolder(view, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same praise holder.
        return createPraiseHolder(parent, viewType);
    }
}
