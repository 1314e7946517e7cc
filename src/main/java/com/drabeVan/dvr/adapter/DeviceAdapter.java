/*
 * Keeps a list of Device objects and shows each one's SSID in an item_device row. setData swaps
 * the list, clear empties it, and a row tap looks up the device at the tap's current position.
 */
package com.drabeVan.dvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeVan.dvr.R;

import java.util.ArrayList;

import dvr.oneed.com.ait_wifi_lib.bean.Device;

/** The recorder networks found by a scan, one row per SSID; a tap reports the device. */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Device device);
    }

    private ArrayList<Device> devices;
    private final Context context;
    private OnItemClickListener listener;

    public DeviceAdapter(ArrayList<Device> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    public void clear() {
        // Empties the list object itself, so the list the caller passed to the constructor or
        // setData is emptied too.
        devices.clear();
        notifyDataSetChanged();
    }

    public void setData(ArrayList<Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final DeviceHolder holder, int position) {
        holder.ssidText.setText(devices.get(position).getSsid());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than at bind time; NO_POSITION, given
                // when the row no longer maps to the adapter's data, is ignored.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, pos, devices.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // devices must not be null here, so neither the constructor nor setData may be given null.
        return devices.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView ssidText;

        DeviceHolder(View view) {
            super(view);
            ssidText = (TextView) view.findViewById(R.id.tv_device_ssid);
        }
    }
}
