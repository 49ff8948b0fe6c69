/*
 * Lists the PilaDesecho records of the fleet in Globals.idflota and creates or edits them in a
 * dialog, with the database, DAO, cargarListado and mostrarDialogo wired as in the inspections
 * screen. When the dialog is shown, a timestamp id and today's date are written first, and for an
 * existing pile they are then overwritten with its stored name, date and master pile id. A save
 * validates id and date, mutates or creates the record, writes it through PilaDesechoDAO and
 * rebuilds the list. Back and the up arrow open ListadoFlotasActivity, and onDestroy closes the
 * database.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ListadoPilasActivity extends AppCompatActivity {

    RecyclerView recycler;
    FloatingActionButton fabAgregar;
    SQLiteDatabase db;
    PilaDesechoDAO dao;
    List<PilaDesecho> lista;
    PilaDesechoAdapter adapter;

    Calendar calendario = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_pilas);

        recycler = findViewById(R.id.recyclerPilas);
        fabAgregar = findViewById(R.id.fabAgregarPila);

        DatabaseHelper helper = new DatabaseHelper(this);
        db = helper.getWritableDatabase();
        dao = new PilaDesechoDAO(db);

        cargarListado();
        // Resets a flag held in Globals and shared with other screens, after the first load.
        Globals._pilaenviada=0;

        fabAgregar.setOnClickListener(v -> mostrarDialogo(null));
        if (getSupportActionBar() != null) {
            // Cambiar título y color
            SpannableString s = new SpannableString("Módulo Pila de desecho");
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
     * Rereads all piles for the current Globals.idflota and installs a fresh layout manager and
     * adapter. It runs after every save.
     */
    private void cargarListado() {
        lista = dao.obtenerTodosPorFlota(Globals.idflota);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Rows handed back by the adapter open the dialog in edit mode on that same object.
        adapter = new PilaDesechoAdapter(this, lista, this::mostrarDialogo);
        recycler.setAdapter(adapter);
    }

    /**
     * A null argument creates a new pile; otherwise the given object is edited in place.
     */
    private void mostrarDialogo(PilaDesecho pilaExistente) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pila, null);
        builder.setView(view);

        EditText etIDPila = view.findViewById(R.id.ETIDPila);
        EditText etFechaPila = view.findViewById(R.id.ETFechaPila);
        EditText etIDPilaMaestra = view.findViewById(R.id.ETIDPilaMaestra);

        // These values are replaced in the show listener, which writes generated values and then
        // restores these same fields for an existing pile.
        if (pilaExistente != null) {
            etIDPila.setText(String.valueOf(pilaExistente.getNombre()));
            etFechaPila.setText(pilaExistente.getFecha());
        }

        builder.setTitle(pilaExistente == null ? "Nueva pila" : "Editar pila");
        builder.setPositiveButton("Guardar", null);
        builder.setNegativeButton("Cancelar", null);

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dlg -> {

            // Fills a 17-digit id (year through millisecond) and today's date as yyyy-MM-dd every
            // time the dialog opens, not only for new piles.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
            String fechaHora = sdf.format(new Date());
            etIDPila.setText(fechaHora);

            SimpleDateFormat fechapiladate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String fechapilastring = fechapiladate.format(new Date());
            etFechaPila.setText(fechapilastring);

            // For an existing pile, this restores its own values over the generated ones. This is
            // also the only place the master pile id is filled in.
            if (pilaExistente != null) {
                etIDPila.setText(String.valueOf(pilaExistente.getNombre()));
                etFechaPila.setText(pilaExistente.getFecha());
                etIDPilaMaestra.setText(pilaExistente.getIdpilamaestra());
            }

            Button btnCancelar = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnCancelar.setOnClickListener(v -> dialog.dismiss());

            Button btnGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnGuardar.setOnClickListener(v -> {

                String idpila = etIDPila.getText().toString().trim();
                String fechapila = etFechaPila.getText().toString().trim();
                // The master pile id is optional: it is not validated, and an empty string is
                // saved as it is.
                String idpilamaestra = etIDPilaMaestra.getText().toString().trim();

                if (idpila.isEmpty()) {
                    etIDPila.setError("Asigne el ID único de la pila");
                    etIDPila.requestFocus();
                    return;
                }

                if (fechapila.isEmpty()) {
                    etFechaPila.setError("Ingrese una fecha");
                    etFechaPila.requestFocus();
                    return;
                }

                PilaDesecho p = pilaExistente != null ? pilaExistente : new PilaDesecho();
                p.setNombre(idpila);
                p.setFecha(fechapila);
                p.setIdFlota(Globals.idflota);
                // Each save, edit included, sets status to 1 and statusEnvio to 0, so the pile
                // counts as not sent again.
                p.setStatus(1);
                p.setStatusEnvio(0);
                p.setIdpilamaestra(idpilamaestra);

                // Inserts when no pile was passed in and updates the edited object otherwise.
                if (pilaExistente == null)
                    dao.insertar(p);
                else
                    dao.actualizarListado(p);

                cargarListado();
                Toast.makeText(this, "Guardado correctamente", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
        });

        // The buttons exist only after show(), so the styling below must follow this call.
        dialog.show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setTextColor(Color.WHITE);
        negativeButton.setTextColor(Color.WHITE);
        negativeButton.setBackgroundColor(Color.RED);

        LinearLayout.LayoutParams paramsPos =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        // The 32 is a pixel margin, not dp, that separates Guardar from Cancelar.
        paramsPos.setMargins(32, 0, 0, 0);
        positiveButton.setLayoutParams(paramsPos);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow opens the fleet list explicitly and finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            // Acción personalizada al tocar la flecha
            Intent intent = new Intent(this, ListadoFlotasActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Starts the fleet list and finishes this screen.
        Intent intent = new Intent(this, ListadoFlotasActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The database is closed here, after which the DAO must not be used.
        db.close();
        super.onDestroy();
    }
}
