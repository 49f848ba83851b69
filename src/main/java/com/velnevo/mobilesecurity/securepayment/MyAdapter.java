/*
 * Binds a list of Pojo_wifi entries to RecyclerView rows. Each holder inflates the row layout once
 * and caches its two text views. Binding copies the entry's name and status into them by position.
 */
package com.velnevo.mobilesecurity.securepayment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnevo.mobilesecurity.R;

import java.util.ArrayList;

/**
 * One row per scanned network, showing its name and its secure status.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    Context context;
    ArrayList<Pojo_wifi> wifiList;

    public MyAdapter(Context context, ArrayList<Pojo_wifi> wifiList) {
        this.context = context;
        // The caller's list is kept by reference, so changes to it appear once the adapter is
        // notified.
        this.wifiList = wifiList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout parameters resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.wifi_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Pojo_wifi pojo_wifi = wifiList.get(position);
        holder.wifiName.setText(pojo_wifi.getWifiName());
        holder.secureStatus.setText(pojo_wifi.getSecureStatus());
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView wifiName, secureStatus;

        ViewHolder(View itemView) {
            super(itemView);
            wifiName = itemView.findViewById(R.id.tv_wifi_name);
            secureStatus = itemView.findViewById(R.id.tv_secure_status);
        }
    }
}
