/*
 * Adapts a caller-owned list of BluetoothDevice to rows of item_dispositivo. getItemCount and
 * onBindViewHolder read the list each time they are called, so the row count and contents follow
 * the list's current state. Each row's click reaches the single listener that was passed in with
 * the list.
 */
package com.jalroria.appgalgo;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists the paired Bluetooth devices, one row each with its name (or "Dispositivo" when it has
 * none) and its MAC. Tapping a row hands the device to the listener.
 */
public class DispositivosAdapter extends RecyclerView.Adapter<DispositivosAdapter.ViewHolder> {

    private List<BluetoothDevice> dispositivos;
    private OnDispositivoClickListener listener;

    public interface OnDispositivoClickListener {
        void onDispositivoClick(BluetoothDevice device);
    }

    public DispositivosAdapter(List<BluetoothDevice> dispositivos, OnDispositivoClickListener listener) {
        this.dispositivos = dispositivos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dispositivo, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BluetoothDevice device = dispositivos.get(position);
        String nombre = device.getName();
        // A device with no name shows "Dispositivo".
        holder.txtNombre.setText(nombre != null ? nombre : "Dispositivo");
        holder.txtMac.setText(device.getAddress());
        // The listener is set again on every bind and captures this position's device, so a
        // recycled row reports the device it now shows.
        holder.itemView.setOnClickListener(v -> listener.onDispositivoClick(device));
    }

    @Override
    public int getItemCount() {
        return dispositivos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtNombre, txtMac;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The views are looked up once per holder, not on every bind.
            txtNombre = itemView.findViewById(R.id.TV_nombre_dispositivo);
            txtMac = itemView.findViewById(R.id.TV_mac_dispositivo);
        }
    }
}
