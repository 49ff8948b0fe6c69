/*
 * Shows the Llantas of the pile in Globals.idpila, loaded once in onCreate through a LlantasDAO
 * built from this context. The floating button clears Globals.llanta and opens
 * FormularioRegistroPilaActivity, so the form starts with no tire selected. If building the DAO or
 * listing fails, a toast shows the exception and the list stays without an adapter. Back and the
 * up arrow both return to ListadoPilasActivity.
 */
package com.jalroria.appgalgo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class ListadoLlantasActivity extends AppCompatActivity {
    FloatingActionButton fabAgregar;
    SQLiteDatabase db;
    RecyclerView recycler;
    private LlantasAdapter adapter;
    private LlantasDAO dao;
    private ArrayList<Llantas> lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_listado_llantas);
        // With edge-to-edge enabled, the root view is padded by the system bar insets so content
        // is not drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Cleared on entry so no tire selected earlier is still held in the shared field.
        Globals.llanta = null;
        fabAgregar = findViewById(R.id.fabAgregarLlanta);
        fabAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared again on each tap, since a selection may have been set after onCreate
                // ran.
                Globals.llanta = null;
                Intent intent = new Intent(getApplicationContext(), FormularioRegistroPilaActivity.class);
                startActivity(intent);
            }
        });

        recycler = findViewById(R.id.recyclerLlantas);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        try {
            dao = new LlantasDAO(this);
            // The list is read once here for the pile in Globals.idpila; nothing else in this
            // class reloads it.
            lista = dao.listar(Globals.idpila);
            // The adapter gets the DAO and this activity as well as the list.
            adapter = new LlantasAdapter(lista, dao,this);
            recycler.setAdapter(adapter);
        } catch (Exception ex) {
            Toast.makeText(this, "Error: " + ex.toString(), Toast.LENGTH_SHORT).show();
        }

        if (getSupportActionBar() != null) {
            // Cambiar título y color
            SpannableString s = new SpannableString("Pila de desecho");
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

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handles the action bar arrow by opening the pile list and finishing this screen.
        if (item.getItemId() == android.R.id.home) {
            // Acción personalizada al tocar la flecha
            Intent intent = new Intent(this, ListadoPilasActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the pile list is started and this screen is
        // finished.
        super.onBackPressed();
        Intent intent = new Intent(this, ListadoPilasActivity.class);
        startActivity(intent);
        finish();
    }
}
