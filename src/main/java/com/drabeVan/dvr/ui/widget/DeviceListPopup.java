package com.drabeVan.dvr.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.drabeVan.dvr.R;
import com.drabeVan.dvr.adapter.DeviceAdapter;

/** The popup list of recorder devices; its close button (R.id.close_popu) goes to the listener. */
public class DeviceListPopup extends PopupWindow {

    private final DeviceAdapter adapter;
    private final RecyclerView deviceList;

    public DeviceListPopup(Context context, DeviceAdapter adapter, View.OnClickListener listener) {
        // Full width and content height. Focusable, so the back key reaches the popup.
        super(LayoutInflater.from(context).inflate(R.layout.popup_device_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.adapter = adapter;
        // On older Android a PopupWindow without a background does not close on outside touch or
        // back.
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
        deviceList = (RecyclerView) getContentView().findViewById(R.id.rv_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(context));
        // Only the close button is wired; the popup does not dismiss itself on that click.
        getContentView().findViewById(R.id.close_popu).setOnClickListener(listener);
    }

    /** Binds the list to the adapter; call once the adapter holds the devices. */
    public void prepare() {
        // Setting the adapter registers the list as its observer.
        deviceList.setAdapter(adapter);
    }

    /** Unbinds the list from the adapter. */
    public void release() {
        // With the adapter unset, later changes to the adapter no longer touch this list.
        deviceList.setAdapter(null);
    }
}
