/*
 * Shows each fleet of a list in a RecyclerView row with its name and company, a select button and
 * a three-dot menu. Selecting writes the fleet and its id into Globals and opens the pilas or
 * inspecciones screen according to Globals.idmodulo, which must already be 1 or 2. The menu either
 * hands the fleet to the caller's OnEditListener or, after a confirm dialog, deletes it through
 * FlotaDAO and removes it from the list shared with the caller.
 */
package com.jalroria.appgalgo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FlotaAdapter extends RecyclerView.Adapter<FlotaAdapter.ViewHolder> {

    private Context context;
    /**
     * The same list object the caller passes in; deletions remove items from it directly, so the
     * caller's list changes too.
     */
    private List<Flota> flotas;
    private OnEditListener listener;
    /**
     * Opened with abrir and closed with cerrar around each delete, so it need not be open when
     * passed in.
     */
    private FlotaDAO dao;

    public interface OnEditListener {
        void onEdit(Flota flota);
    }

    public FlotaAdapter(Context context, List<Flota> flotas, OnEditListener listener, FlotaDAO dao) {
        this.context = context;
        this.flotas = flotas;
        this.listener = listener;
        this.dao = dao;
    }

    @NonNull
    @Override
    public FlotaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_flota, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FlotaAdapter.ViewHolder holder, int position) {
        // The listeners below capture f and holder on each bind, so a recycled row view gets
        // listeners for its new fleet.
        Flota f = flotas.get(position);
        Globals.flota = null;

        holder.txtNombre.setText(f.getNombre());
        holder.txtEmpresa.setText(f.getEmpresa());

        // Seleccionar flota
        holder.btnSeleccionar.setOnClickListener(v -> {
            Intent intent;
            // Globals are set before startActivity so the started screen can read the chosen
            // fleet; any idmodulo other than 1 or 2 only shows a toast and starts nothing.
            if (Globals.idmodulo == 1) {
                intent = new Intent(context, ListadoPilasActivity.class);
                Globals.idflota = f.getId();
                Globals.flota = f;
                context.startActivity(intent);
            } else if (Globals.idmodulo == 2) {
                intent = new Intent(context, ListadoInspeccionesActivity.class);
                Globals.idflota = f.getId();
                Globals.flota = f;
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Error: no se escogió un modulo", Toast.LENGTH_SHORT).show();
            }
        });

        // Menú (3 puntos)
        holder.btnMenuFlota.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, v);
            popup.inflate(R.menu.menu_flota);
            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();

                if (id == R.id.menu_editar_flota) {
                    // Editing is delegated; the adapter itself changes neither the list nor the
                    // database here.
                    listener.onEdit(f);
                    return true;
                }

                if (id == R.id.menu_eliminar_flota) {
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle("Eliminar flota")
                            .setMessage("¿Desea eliminar esta flota?")
                            .setPositiveButton("Eliminar", (dialogInterface, which) -> {
                                // Runs only on confirm; the database row is deleted by f.getId,
                                // while the list item is found by the holder's current adapter
                                // position, which can differ from the bind-time position after
                                // earlier removals.
                                dao.abrir();
                                dao.eliminar(f.getId());
                                flotas.remove(holder.getAdapterPosition());
                                notifyItemRemoved(holder.getAdapterPosition());
                                Toast.makeText(context, "Flota eliminada", Toast.LENGTH_SHORT).show();
                                dao.cerrar();
                            })
                            .setNegativeButton("Cancelar", null)
                            .show();

                    // Personalizar botones
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    // getButton returns the buttons only once show() has built the dialog, which
                    // is why the styling comes after show().
                    positiveButton.setTextColor(Color.WHITE);
                    negativeButton.setTextColor(Color.WHITE);
                    negativeButton.setBackgroundColor(Color.RED); // rojo fuerte

                    return true;
                }
                // Returning false leaves any other menu item unhandled by this listener.
                return false;
            });
            popup.show();
        });
    }


    @Override
    public int getItemCount() {
        return flotas.size();
    }

    /**
     * Looks up the row's views once per inflated item so each bind only sets text and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtNombre, txtEmpresa;
        Button btnSeleccionar;
        ImageButton btnMenuFlota;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNombre = itemView.findViewById(R.id.txtNombreFlota);
            txtEmpresa = itemView.findViewById(R.id.txtEmpresaFlota);
            btnSeleccionar = itemView.findViewById(R.id.btnSeleccionarFlota);
            btnMenuFlota = itemView.findViewById(R.id.btnMenuFlota);
        }
    }
}
