package com.drabeVan.dvr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drabeVan.dvr.adapter2.BaseViewHolder;

import java.util.List;

/**
 * List adapter whose rows are BaseViewHolders: each row is bound with its item from items, and a
 * tap on a row is reported to the ItemListener with the row's position.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each item is passed to BaseViewHolder.bind, and onBindViewHolder casts every holder to
     * BaseViewHolder. Subclasses must create holders of that type.
     */
    protected List items;
    protected ItemListener itemListener;

    public BaseRecyclerAdapter(RecyclerView recyclerView, List items) {
        // The list is kept, not copied, so changes to the caller's list show after a notify call.
        this.items = items;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind(position, items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // The position is read at click time, so it reflects moves since the bind. It
                    // is passed on as is, even as NO_POSITION.
                    itemListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface ItemListener {
        void onItemClick(View view, int position);
    }
}
