/*
 * Binds each Unidades to an item_unidad row and routes that row's actions. The inspect button
 * starts InspeccionActivity with the unit's id and economico, and the availability switch writes
 * straight through the DAO. The popup menu either calls back into the hosting
 * ListadoUnidadesActivity or deletes after a confirmation. The DAO is queried while rows bind, so
 * it must be ready whenever the list scrolls.
 */
package com.jalroria.appgalgo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists the units of one inspection. Each row opens the inspection of its unit, switches its
 * availability, and through its menu edits it in ListadoUnidadesActivity's dialog or deletes it
 * with its axles and tires.
 */
public class UnidadesAdapter extends RecyclerView.Adapter<UnidadesAdapter.ViewHolder> {

    /**
     * Replaced by actualizarLista and shrunk in place by deletions.
     */
    private List<Unidades> lista;
    private UnidadesDAO dao;
    private Context context;

    public UnidadesAdapter(List<Unidades> lista, UnidadesDAO dao, Context context) {
        this.lista = lista;
        this.dao = dao;
        this.context = context;
    }

    /**
     * Shows the given list (the search results) instead of the current one.
     */
    public void actualizarLista(List<Unidades> nuevaLista) {
        // The list is kept by reference, not copied, so removals in confirmarEliminarUnidad also
        // change the caller's list.
        this.lista = nuevaLista;
        // Redraws every row, because the new list may differ at any position.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_unidad, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Unidades u = lista.get(position);

        // The numero view shows the economico value.
        holder.txtNumero.setText(u.getEconomico());
        holder.txtPlaca.setText("Placa: " + u.getPlaca());
        holder.txtMarca.setText(u.getMarca() + " " + u.getModelo());

        // Una unidad con alguna presión o profundidad capturada se marca como inspeccionada
        if (dao.estaInspeccionada(u.getId())) {
            // Both branches set the text and the background, because a recycled holder still shows
            // what its previous unit set.
            holder.btnInspeccionar.setText("Inspeccionada");
            holder.btnInspeccionar.setBackgroundResource(R.drawable.bg_card_verde);
        } else {
            holder.btnInspeccionar.setText("Inspeccionar");
            holder.btnInspeccionar.setBackgroundResource(R.drawable.bg_card_naranja);
        }

        // El listener se quita antes de marcar, para que una fila reciclada no escriba en la base
        holder.chkDisponible.setOnCheckedChangeListener(null);
        holder.chkDisponible.setChecked(u.getDisponible() == 1);
        holder.chkDisponible.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The model changes along with the database, so a rebind shows the new state without
            // reloading.
            u.setDisponible(isChecked ? 1 : 0);
            dao.actualizarDisponibilidad(u.getId(), u.getDisponible());
        });

        holder.btnInspeccionar.setOnClickListener(v -> {
            Intent intent = new Intent(context, InspeccionActivity.class);
            // InspeccionActivity reads these extras under the keys id_unidad and economico.
            intent.putExtra("id_unidad", u.getId());
            intent.putExtra("economico", u.getEconomico());
            context.startActivity(intent);
        });

        holder.btnMenu.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, v);
            popup.inflate(R.menu.menu_unidad);

            popup.setOnMenuItemClickListener(item -> {
                // Casting the context means edit works only when the host is
                // ListadoUnidadesActivity; any other host throws ClassCastException.
                if (item.getItemId() == R.id.menu_editar_unidad) {
                    ((ListadoUnidadesActivity) context).mostrarDialogo(u);
                    return true;
                } else if (item.getItemId() == R.id.menu_eliminar_unidad) {
                    // Delete is allowed only while Globals._inspeccionenviada is 0; edit has no
                    // such check.
                    if (Globals._inspeccionenviada == 0) {
                        confirmarEliminarUnidad(u);
                    } else {
                        Toast.makeText(context, "No puede eliminar, la inspección ya fue enviada", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // false leaves any other menu item unhandled.
                return false;
            });

            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    private void confirmarEliminarUnidad(Unidades u) {
        DialogHelper.mostrarConfirmacion(context, "Eliminar unidad",
                "¿Desea eliminar esta unidad con sus ejes y llantas?", "Eliminar", "Cancelar",
                (dialogInterface, which) -> {
                    // The row is removed only if the DAO reports success; indexOf uses equals,
                    // which Unidades does not override, so it finds this exact object.
                    if (dao.eliminarUnidadCompleta(u.getId())) {
                        int posicion = lista.indexOf(u);
                        lista.remove(posicion);
                        notifyItemRemoved(posicion);
                        Toast.makeText(context, "Unidad eliminada", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Looks up each row's views once, so binding does not call findViewById again for every unit.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtNumero, txtPlaca, txtMarca;
        CompoundButton chkDisponible;
        Button btnInspeccionar;
        ImageButton btnMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            txtNumero = itemView.findViewById(R.id.txtNumeroUnidad);
            txtPlaca = itemView.findViewById(R.id.txtPlacaUnidad);
            txtMarca = itemView.findViewById(R.id.txtMarcaUnidad);
            chkDisponible = itemView.findViewById(R.id.chkDisponibleUnidad);
            btnInspeccionar = itemView.findViewById(R.id.btnInspeccionarUnidad);
            btnMenu = itemView.findViewById(R.id.btnMenuUnidad);
        }
    }
}
