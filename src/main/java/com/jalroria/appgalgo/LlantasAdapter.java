/*
 * Binds an in-memory list of tire records to RecyclerView rows. Each row shows the economic
 * number, the brand name fetched through LlantasDAO, and the DOT code. The edit button passes the
 * record to FormularioRegistroPilaActivity through the static Globals.llanta. The popup menu
 * deletes a record only while Globals._pilaenviada is 0, after a confirmation dialog that removes
 * the row from the database first and then from the list.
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
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class LlantasAdapter extends RecyclerView.Adapter<LlantasAdapter.ViewHolder> {

    /**
     * The caller's list instance, not a copy. Deletions here shrink the caller's list as well.
     */
    private ArrayList<Llantas> lista;
    /**
     * Queried on every bind for the brand name and used for deletion. Binding therefore performs a
     * database read per row.
     */
    private LlantasDAO dao;
    private Context context;

    public LlantasAdapter(ArrayList<Llantas> lista, LlantasDAO dao, Context context) {
        this.lista = lista;
        this.dao = dao;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_llanta, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Captured by the click listeners below, so each listener acts on the record bound at this
        // moment.
        Llantas l = lista.get(position);

        holder.txtNumero.setText(l.getEconomico());
        // Requires marca to be a numeric string, or binding throws NumberFormatException. An id
        // with no catalog row shows an empty label.
        holder.txtMarca.setText(dao.obtenerMarca(Integer.parseInt(l.getMarca())));
        holder.txtDOT.setText("DOT " + l.getDot());

        // EDITAR
        holder.btnEditar.setOnClickListener(v -> {

            Intent intent = new Intent(context, FormularioRegistroPilaActivity.class);
            // The record travels through a static field rather than Intent extras. It must be set
            // before startActivity so the form finds it on launch.
            Globals.llanta = l;

            context.startActivity(intent);
        });

        // MENU ELIMINAR
        holder.btnMenuLlanta.setOnClickListener(v -> {

            PopupMenu popup = new PopupMenu(context, v);
            popup.inflate(R.menu.menu_llanta);

            popup.setOnMenuItemClickListener(item -> {

                if (item.getItemId() == R.id.menu_eliminar_llanta) {
                    // A pila that has already been sent blocks deletion and shows a toast instead.
                    if(Globals._pilaenviada == 0) {
                        // Reads the position at click time, because the bind-time position goes
                        // stale after earlier rows are removed.
                        confirmarEliminarLlanta(l, holder.getAdapterPosition());
                    } else {
                        Toast.makeText(context, "No puede eliminar, la pila ya fue enviada", Toast.LENGTH_SHORT).show();
                    }


                    // Returning true marks the click as handled; other menu items fall through to
                    // false.
                    return true;
                }

                return false;
            });

            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    private void confirmarEliminarLlanta(Llantas l, int position) {

        AlertDialog dialog =
                new AlertDialog.Builder(context)
                        .setTitle("Eliminar llanta")
                        .setMessage("¿Desea eliminar esta llanta?")
                        .setPositiveButton("Eliminar", (dialogInterface, which) -> {

                            // The database row is deleted first, then the list entry. The list is
                            // updated even though the delete count is not checked.
                            dao.eliminar(l.getId());

                            lista.remove(position);
                            // Notifies RecyclerView so the later rows shift up without rebinding
                            // everything.
                            notifyItemRemoved(position);

                            Toast.makeText(context, "Llanta eliminada", Toast.LENGTH_SHORT).show();
                        })
                        .setNegativeButton("Cancelar", null)
                        .show();


        // ======================================
        // Colores de botones
        // ======================================

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns the buttons only after show() has run, which is why the styling
        // follows the builder chain.
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setTextColor(Color.WHITE);
        negativeButton.setTextColor(Color.WHITE);

        negativeButton.setBackgroundColor(Color.RED);

        // Separación entre botones

        LinearLayout.LayoutParams paramsPos = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A left margin of 32 pixels separates the positive button from the red negative one.
        paramsPos.setMargins(32,0,0,0);

        positiveButton.setLayoutParams(paramsPos);
    }

    /**
     * Looks up the row's views once, so onBindViewHolder only sets text and listeners on each
     * bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtNumero;
        TextView txtMarca;
        TextView txtDOT;
        Button btnEditar;
        ImageButton btnMenuLlanta;

        public ViewHolder(View itemView) {
            super(itemView);

            txtNumero = itemView.findViewById(R.id.txtNumero);
            txtMarca = itemView.findViewById(R.id.txtMarca);
            txtDOT = itemView.findViewById(R.id.txtDOT);
            btnEditar = itemView.findViewById(R.id.btnEditarLlanta);
            btnMenuLlanta = itemView.findViewById(R.id.btnMenuLlanta);
        }
    }
}
