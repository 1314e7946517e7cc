/*
 * Base class for screens built around a single RecyclerView list. initLayout sets the shared
 * layout, binds mRecView through ButterKnife and stores the context. initData then calls
 * createAdapter, wraps adapter in a WrapperAdapter, calls setupViews, registers this as the item
 * listener, lays the list out vertically with a footer, and finally calls loadData. Subclasses
 * must assign adapter in createAdapter, because the wrapper and the listener call use it
 * immediately afterwards.
 */
package com.drabeVan.dvr.ui.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.drabeVan.dvr.BaseActivity;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.adapter.BaseRecyclerAdapter;
import com.drabeVan.dvr.adapter.WrapperAdapter;

/**
 * 集成recycleview 的基类
 */
public abstract class ReceiveBaseActivity extends BaseActivity implements BaseRecyclerAdapter.ItemListener {

    protected Context context;
    protected BaseRecyclerAdapter adapter;
    protected LinearLayoutManager layoutManager;
    protected WrapperAdapter<BaseRecyclerAdapter> wrapperAdapter;
    @Bind(R.id.ac_normal_recview) public RecyclerView mRecView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_user_normal);
        ButterKnife.bind(this);
        context = this;
    }

    @Override
    protected void initData() {
        showTitleBar(true);
        createAdapter();
        wrapperAdapter = new WrapperAdapter<>(adapter);
        setupViews();
        adapter.setItemListener(this);
        layoutManager = new LinearLayoutManager(this);
        mRecView.setLayoutManager(layoutManager);
        mRecView.setAdapter(adapter);
        wrapperAdapter.attachRecyclerView(mRecView);
        // The wrapper replaces the plain adapter set just above, so the list ends up showing the
        // wrapper and its footer.
        mRecView.setAdapter(wrapperAdapter);
        wrapperAdapter.setFooterView(footerView);
        loadData();
    }
    protected abstract void createAdapter();

    public abstract void setupViews();

    protected abstract void loadData();

}
