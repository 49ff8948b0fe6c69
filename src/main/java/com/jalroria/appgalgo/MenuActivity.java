package com.jalroria.appgalgo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Menu shown after login. Each module sets Globals.idmodulo (1 piles, 2 inspections) before the
 * fleet list, which FlotaAdapter reads. Every time it opens it downloads the catalogues that the
 * tyre forms read into the catalogo_ tables.
 */
public class MenuActivity extends AppCompatActivity {

    private static final String URL_CATALOGOS = "http://servidor.example/app/apis/api-catalogos.php?catalogo=";
    // Each name is both the server's catalogue and the suffix of its catalogo_ table.
    private static final String[] CATALOGOS = {"medidas", "marcas", "etapacasco", "marcarenovado",
            "causadesecho", "partes", "hallazgos", "valvulas"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        findViewById(R.id.ID_BTN_pila).setOnClickListener(v -> abrirModulo(1));
        findViewById(R.id.Bsemaforo).setOnClickListener(v -> abrirModulo(2));
        findViewById(R.id.ID_BTN_bluetooth).setOnClickListener(v ->
                startActivity(new Intent(this, DispositivosActivity.class)));

        RequestQueue queue = Volley.newRequestQueue(this);
        for (String catalogo : CATALOGOS) {
            queue.add(new JsonArrayRequest(Request.Method.GET, URL_CATALOGOS + catalogo, null,
                    response -> guardarCatalogo(catalogo, response),
                    error -> avisarError(catalogo)));
        }
    }

    private void abrirModulo(int idmodulo) {
        Globals.idmodulo = idmodulo;
        startActivity(new Intent(this, ListadoFlotasActivity.class));
    }

    // The table is cleared and refilled in one transaction: an answer that cannot be stored
    // leaves the rows the table already had.
    private void guardarCatalogo(String catalogo, JSONArray filas) {
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("catalogo_" + catalogo, null, null);
            for (int i = 0; i < filas.length(); i++) {
                JSONObject obj = filas.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", obj.getInt("id"));
                values.put("nombre", obj.getString("nombre").trim());
                if (obj.has("id_parte_llanta")) {
                    values.put("id_parte_llanta", obj.getInt("id_parte_llanta"));
                }
                db.insertOrThrow("catalogo_" + catalogo, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            avisarError(catalogo);
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    private void avisarError(String catalogo) {
        Toast.makeText(this, "No se pudo actualizar el catálogo de " + catalogo, Toast.LENGTH_SHORT).show();
    }
}
