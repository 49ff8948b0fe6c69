/*
 * Lists the inspections of the fleet in Globals.idflota and creates or edits them through one
 * dialog. onCreate opens a writable database through DatabaseHelper and wraps it in
 * InspeccionesDAO. It then fills the RecyclerView with cargarListado and wires the floating button
 * to mostrarDialogo(null), while the adapter receives mostrarDialogo as its callback for existing
 * rows. Each successful save writes through the DAO, stores the chosen type in
 * Globals.tipoinspeccion and rebuilds the list. Back and the up arrow both open
 * ListadoFlotasActivity and finish this screen, and onDestroy closes the database the DAO holds.
 */
package com.jalroria.appgalgo;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ListadoInspeccionesActivity extends AppCompatActivity {

    RecyclerView recycler;
    FloatingActionButton fabAgregar;
    SQLiteDatabase db;
    InspeccionesDAO dao;
    List<Inspecciones> lista;
    InspeccionesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_inspecciones);

        recycler = findViewById(R.id.recyclerInspecciones);
        fabAgregar = findViewById(R.id.fabAgregarInspeccion);

        DatabaseHelper helper = new DatabaseHelper(this);
        db = helper.getWritableDatabase();
        dao = new InspeccionesDAO(db);

        cargarListado();
        // Resets a flag held in Globals and shared with other screens, once per creation of this
        // activity, after the first load.
        Globals._inspeccionenviada=0;
        fabAgregar.setOnClickListener(v -> mostrarDialogo(null));

        if (getSupportActionBar() != null) {
            // Cambiar título y color
            SpannableString s = new SpannableString("Módulo Inspecciones");
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
            // Flecha de regreso personalizada
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_regresar);
            if (upArrow != null) {
                upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
            // Fondo azul
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.fondoazul));
        }
        // --- Fin personalización ActionBar ---
    }

    /**
     * Rereads every inspection for the current Globals.idflota and replaces the layout manager and
     * adapter instead of notifying the old adapter. It runs after each save so inserted or edited
     * rows appear.
     */
    public void cargarListado() {
        lista = dao.obtenerTodosPorFlota(Globals.idflota);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets mostrarDialogo as its callback, so any Inspecciones it hands back opens
        // the dialog in edit mode for that same object.
        adapter = new InspeccionesAdapter(this, lista, this::mostrarDialogo);
        recycler.setAdapter(adapter);
    }

    /**
     * A null argument means a new record, and a non-null one is edited in place: the same object
     * is mutated and then passed to actualizarListado.
     */
    private void mostrarDialogo(Inspecciones inspeccionExistente) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_inspecciones, null);
        builder.setView(view);

        EditText etIDInspeccion = view.findViewById(R.id.ETIDInspeccion);
        EditText etFechaInspeccion = view.findViewById(R.id.ETFechaInspeccion);
        AutoCompleteTextView actvTipo = view.findViewById(R.id.ACTVTipoInspeccion);

        // The array order defines the stored type code as index + 1, so "Semáforo" is 1,
        // "Auditoría de presiones" is 2 and "Inspección" is 3. Reordering or inserting entries
        // changes the meaning of values already saved.
        String[] tipos = {"Semáforo", "Auditoría de presiones", "Inspección"};
        ArrayAdapter<String> adapterTipos =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tipos);
        actvTipo.setAdapter(adapterTipos);
        // Opens the suggestion list on a tap, so a type can be picked without typing.
        actvTipo.setOnClickListener(v -> actvTipo.showDropDown());

        if (inspeccionExistente != null) {
            etIDInspeccion.setText(String.valueOf(inspeccionExistente.getNombre()));
            etFechaInspeccion.setText(inspeccionExistente.getFecha());
            if (inspeccionExistente.getIdtipo() > 0) {
                // Maps the stored code back to its label, for example idtipo 2 gives tipos[1],
                // "Auditoría de presiones". This relies on stored codes staying within 1 to 3.
                // Passing false sets the text without filtering or popping up the dropdown.
                actvTipo.setText(tipos[inspeccionExistente.getIdtipo() - 1], false);
            }
        }

        builder.setTitle(inspeccionExistente == null ? "Nueva inspección" : "Editar inspección");
        // A null listener would let the dialog close on any tap. Replacing the button's click
        // listener after show lets a failed validation return while the dialog stays open.
        builder.setPositiveButton("Guardar", null); // Lo configuramos luego en setOnShowListener
        builder.setNegativeButton("Cancelar", null);

        AlertDialog dialog = builder.create();

        // Runs once the dialog is shown, which is the first point at which getButton returns the
        // real buttons.
        dialog.setOnShowListener(dlg -> {

            if (inspeccionExistente == null) { // es registro nuevo

                // New records get a 17-digit id made of year, month, day, hour, minute, second and
                // millisecond. Existing records skip this branch and keep the values filled in
                // above.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
                String fechaHora = sdf.format(new Date());
                etIDInspeccion.setText(fechaHora);

                SimpleDateFormat fechapiladate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String fechapilastring = fechapiladate.format(new Date());
                etFechaInspeccion.setText(fechapilastring);

            }

            Button btnCancelar = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnCancelar.setOnClickListener(v -> dialog.dismiss());

            Button btnGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnGuardar.setOnClickListener(v -> {

                // The type text is not trimmed, so it must match one of the labels exactly to be
                // accepted.
                String idinspeccion = etIDInspeccion.getText().toString().trim();
                String fechainspeccion = etFechaInspeccion.getText().toString().trim();
                String seleccionTipo = actvTipo.getText().toString();

                if (idinspeccion.isEmpty()) {
                    etIDInspeccion.setError("Asigne el ID único");
                    etIDInspeccion.requestFocus();
                    return;
                }

                if (fechainspeccion.isEmpty()) {
                    etFechaInspeccion.setError("Ingrese una fecha");
                    etFechaInspeccion.requestFocus();
                    return;
                }

                // Stays 0 when no label matches. Otherwise it becomes the 1-based position, for
                // example "Inspección" at index 2 gives 3.
                int tipoSeleccionado = 0;
                for (int i = 0; i < tipos.length; i++) {
                    if (tipos[i].equals(seleccionTipo)) {
                        tipoSeleccionado = i + 1; // 1, 2, 3
                        break;
                    }
                }

                // Unlike the two text fields, this error is shown without moving focus.
                if (tipoSeleccionado == 0) {
                    actvTipo.setError("Seleccione un tipo");
                    return;
                }

                // Crear o actualizar inspección
                Inspecciones p = inspeccionExistente != null ? inspeccionExistente : new Inspecciones();
                p.setNombre(idinspeccion);
                p.setFecha(fechainspeccion);
                p.setIdFlota(Globals.idflota);
                p.setIdtipo(tipoSeleccionado);
                // Every save, including an edit, sets status to 1 and statusEnvio to 0, so an
                // edited record is marked as not sent again.
                p.setStatus(1);
                p.setStatusEnvio(0);

                // Records the type just saved in the shared Globals field.
                Globals.tipoinspeccion=tipoSeleccionado;

                // The same null test that chose the title picks insert for new records and update
                // for edited ones.
                if (inspeccionExistente == null)
                    dao.insertar(p);
                else
                    dao.actualizarListado(p);

                // The list is reloaded before the dialog closes, and the dialog closes only on
                // this successful path.
                cargarListado();
                Toast.makeText(this, "Guardado correctamente", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
        });

        // Mostrar primero
        dialog.show();

        // Ahora sí obtenemos los botones (ya existen)
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // These calls only return buttons after dialog.show(); before it they would be null.
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        // Estilo
        positiveButton.setTextColor(Color.WHITE);
        negativeButton.setTextColor(Color.WHITE);

        // Only the cancel button gets a red background; the save button keeps its default
        // background with white text.
        negativeButton.setBackgroundColor(Color.RED);

        LinearLayout.LayoutParams paramsPos =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        // The 32 is in pixels, not dp, and adds a left gap between Cancelar and Guardar. The new
        // LayoutParams replace the button's existing ones.
        paramsPos.setMargins(32, 0, 0, 0);
        positiveButton.setLayoutParams(paramsPos);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow opens the fleet list explicitly and finishes, instead of relying on the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, ListadoFlotasActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called; back navigation is replaced by opening the fleet list and finishing.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ListadoFlotasActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database shared with the DAO, so no DAO call may run after this point.
        db.close();
    }
}
