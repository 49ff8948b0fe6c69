/*
 * Form for one tire of the pile in Globals.idpila. Each dropdown in campos stores the chosen
 * catalog row's id at the same index in idsCatalogo, and guardar() reads only those ids, never the
 * visible text. Choosing a part reloads the four cause dropdowns with that part's causes. After a
 * new tire is saved, the form clears itself except for medida and marca, which Globals remembers.
 * After an edit, the form returns to the list instead. Coordinates and the photo path are filled
 * in asynchronously by the location and camera callbacks before guardar() uses them.
 */
package com.jalroria.appgalgo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Captures one tire of the pile in Globals.idpila. With Globals.llanta null it adds a tire; otherwise
 * it edits that tire. Catalog choices are kept as the catalog's id.
 */
public class FormularioRegistroPilaActivity extends AppCompatActivity {

    // Posiciones en idsCatalogo
    private static final int MEDIDA = 0, MARCA = 1, ETAPA = 2, MARCA_RENOVADO = 3, PARTE = 4, CAUSA = 5;

    /**
     * Nine slots: positions 0 to 4 are single catalogs and 5 to 8 are the four causes. Zero means
     * nothing chosen, which guardar() treats as missing.
     */
    private final int[] idsCatalogo = new int[CAUSA + 4];
    private final AutoCompleteTextView[] campos = new AutoCompleteTextView[CAUSA + 4];

    SQLiteDatabase db;
    LlantasDAO dao;
    EditText etEconomico, etDot, etDiseno, etDisenoRenovado, etProfundidad, etProfundidad2, etProfundidad3, etHallazgo;
    Switch swRescatable, swReporte;
    TextView tvContador;
    Button btnTomarFoto;

    String latitud = "";
    String longitud = "";

    /**
     * Launchers must be registered before the activity starts, which is why they are created in
     * field initializers.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // tomarFoto() has already set Globals.currentPhotoPath; a cancelled capture clears
                // it so that no path to a missing photo is saved.
                if (result.getResultCode() == RESULT_OK) {
                    btnTomarFoto.setText("Foto tomada");
                    Toast.makeText(this, "Fotografía capturada con éxito", Toast.LENGTH_SHORT).show();
                } else {
                    Globals.currentPhotoPath = "";
                    Toast.makeText(this, "Captura cancelada", Toast.LENGTH_SHORT).show();
                }
            });

    private final ActivityResultLauncher<String> permisoCamaraLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    tomarFoto();
                } else {
                    Toast.makeText(this, "Se requiere el permiso de cámara", Toast.LENGTH_LONG).show();
                }
            });

    private final ActivityResultLauncher<String> permisoUbicacionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    obtenerUbicacion();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_registro_pila);

        // This handle serves only the catalog lookups; tires are read and written through dao.
        db = new DatabaseHelper(this).getWritableDatabase();
        dao = new LlantasDAO(this);
        // Clears any photo path left by an earlier screen so it is not attached to this tire.
        Globals.currentPhotoPath = "";

        etEconomico = findViewById(R.id.ETEconomico);
        etDot = findViewById(R.id.ETDot);
        etDiseno = findViewById(R.id.ETDiseño);
        etDisenoRenovado = findViewById(R.id.ETDiseñoRenovado);
        etProfundidad = findViewById(R.id.ETProfundidad);
        etProfundidad2 = findViewById(R.id.ETProfundidad2);
        etProfundidad3 = findViewById(R.id.ETProfundidad3);
        etHallazgo = findViewById(R.id.ETHallazgo);
        swRescatable = findViewById(R.id.SWrescatable);
        swReporte = findViewById(R.id.SWReporte);
        tvContador = findViewById(R.id.TVContador);
        btnTomarFoto = findViewById(R.id.btnTomarFoto);

        // Each catalog field gets its rows, ordered by name, from the named table. The causes get
        // no table here because cargarCausas() fills them according to the chosen part.
        enlazar(MEDIDA, R.id.auto_complete_text, "catalogo_medidas");
        enlazar(MARCA, R.id.campo_marca, "catalogo_marcas");
        enlazar(ETAPA, R.id.campo_etapa_casco, "catalogo_etapacasco");
        enlazar(MARCA_RENOVADO, R.id.campo_marca_renovado, "catalogo_marcarenovado");
        enlazar(PARTE, R.id.campo_parte, "catalogo_partes");
        int[] idsCausas = {R.id.campo_causa_desecho, R.id.campo_causa_desecho2, R.id.campo_causa_desecho3, R.id.campo_causa_desecho4};
        for (int i = 0; i < 4; i++) {
            enlazar(CAUSA + i, idsCausas[i], null);
        }
        // Al cambiar la parte se ofrecen solo sus causas de desecho
        campos[PARTE].setOnItemClickListener((parent, view, position, id) -> {
            // This listener replaces the one that enlazar() set for PARTE, so it must store the
            // part id itself before cargarCausas() reads it.
            idsCatalogo[PARTE] = ((CatalogoItem) parent.getItemAtPosition(position)).id;
            cargarCausas(true);
        });

        if (Globals.llanta == null) {
            // La última medida y marca elegidas quedan para la siguiente llanta
            seleccionar(MEDIDA, Globals._idmedida, Globals._medida);
            // Until a tire has been saved in this session, Globals may hold id 0, which leaves the
            // field empty and unchosen.
            seleccionar(MARCA, Globals._idmarca, Globals._marca);
        } else {
            mostrarLlanta(Globals.llanta);
        }
        actualizarContador();

        btnTomarFoto.setOnClickListener(v -> {
            // Without the camera permission, the request callback calls tomarFoto() once the
            // permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                tomarFoto();
            } else {
                permisoCamaraLauncher.launch(Manifest.permission.CAMERA);
            }
        });
        findViewById(R.id.BGuardarLlanta).setOnClickListener(v -> guardar());
        findViewById(R.id.BTNcancelarpila).setOnClickListener(v -> regresar());

        // If location is denied, latitud and longitud stay "" and are saved that way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            obtenerUbicacion();
        } else {
            permisoUbicacionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Stores the field at its position and records the chosen row's id. Typing a name without
     * picking it from the list leaves the old id, so guardar() still reports the field as missing
     * when that id is 0.
     */
    private void enlazar(int posicion, int idVista, String tabla) {
        AutoCompleteTextView campo = findViewById(idVista);
        campos[posicion] = campo;
        if (tabla != null) {
            // The table name is concatenated into the SQL; this method is only called with the
            // fixed catalog names above.
            campo.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                    catalogo("SELECT id, nombre FROM " + tabla + " ORDER BY nombre ASC")));
        }
        // Shows the whole list on tap, without requiring the user to type first.
        campo.setOnClickListener(v -> campo.showDropDown());
        campo.setOnItemClickListener((parent, view, position, id) ->
                idsCatalogo[posicion] = ((CatalogoItem) parent.getItemAtPosition(position)).id);
    }

    /**
     * Column 0 must be the id and column 1 the name.
     */
    private List<CatalogoItem> catalogo(String sql, String... args) {
        List<CatalogoItem> lista = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            CatalogoItem item = new CatalogoItem();
            item.id = c.getInt(0);
            item.nombre = c.getString(1);
            lista.add(item);
        }
        c.close();
        return lista;
    }

    /**
     * Loads the causes whose id_parte_llanta equals the chosen part. With limpiar true, the four
     * causes reset to 0 and "" because old choices may belong to another part. mostrarLlanta()
     * passes false to keep the stored causes.
     */
    private void cargarCausas(boolean limpiar) {
        List<CatalogoItem> causas = catalogo("SELECT id, nombre FROM catalogo_causadesecho WHERE id_parte_llanta = ? ORDER BY nombre ASC",
                String.valueOf(idsCatalogo[PARTE]));
        for (int i = CAUSA; i < CAUSA + 4; i++) {
            campos[i].setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, causas));
            if (limpiar) {
                seleccionar(i, 0, "");
            }
        }
    }

    private void seleccionar(int posicion, int id, String nombre) {
        idsCatalogo[posicion] = id;
        // filter=false sets the text without opening a filtered dropdown.
        campos[posicion].setText(nombre, false);
    }

    private String nombreCatalogo(String tabla, String id) {
        List<CatalogoItem> lista = catalogo("SELECT id, nombre FROM " + tabla + " WHERE id = ?", id);
        // Returns "" when the id is not in the table, so an unknown id shows an empty field.
        return lista.isEmpty() ? "" : lista.get(0).nombre;
    }

    /**
     * Catalog fields of the tire are stored as numeric id strings; Integer.parseInt throws on
     * anything else.
     */
    private void mostrarLlanta(Llantas l) {
        etEconomico.setText(l.getEconomico());
        etDot.setText(l.getDot());
        etDiseno.setText(l.getDiseno());
        etDisenoRenovado.setText(l.getDisenoRenovado());
        etProfundidad.setText(String.valueOf(l.getProfundidad()));
        etProfundidad2.setText(String.valueOf(l.getProfundidad2()));
        etProfundidad3.setText(String.valueOf(l.getProfundidad3()));
        etHallazgo.setText(l.getHallazgo());
        swRescatable.setChecked(l.getRescatable() == 1);
        swReporte.setChecked(l.getReporte() == 1);
        seleccionar(MEDIDA, Integer.parseInt(l.getMedida()), nombreCatalogo("catalogo_medidas", l.getMedida()));
        seleccionar(MARCA, Integer.parseInt(l.getMarca()), nombreCatalogo("catalogo_marcas", l.getMarca()));
        seleccionar(ETAPA, Integer.parseInt(l.getEtapa()), nombreCatalogo("catalogo_etapacasco", l.getEtapa()));
        seleccionar(MARCA_RENOVADO, Integer.parseInt(l.getMarcaRenovado()), nombreCatalogo("catalogo_marcarenovado", l.getMarcaRenovado()));
        // La parte es la de la primera causa
        Cursor c = db.rawQuery("SELECT id_parte_llanta FROM catalogo_causadesecho WHERE id = ?", new String[]{l.getCausaDesecho()});
        if (c.moveToFirst()) {
            // If the first cause has no catalog row, PARTE stays at its previous value, 0 on a
            // fresh form.
            seleccionar(PARTE, c.getInt(0), nombreCatalogo("catalogo_partes", c.getString(0)));
        }
        c.close();
        // Runs after PARTE is set so the cause adapters are filtered by it, and before the causes
        // are selected so their text is not cleared.
        cargarCausas(false);
        String[] causas = {l.getCausaDesecho(), l.getCausaDesecho2(), l.getCausaDesecho3(), l.getCausaDesecho4()};
        for (int i = 0; i < 4; i++) {
            seleccionar(CAUSA + i, Integer.parseInt(causas[i]), nombreCatalogo("catalogo_causadesecho", causas[i]));
        }
    }

    private void actualizarContador() {
        tvContador.setText("Llantas en la pila: " + dao.contarLlantasEnPila(Globals.idpila));
    }

    /**
     * Returns its condition so a chain of || stops at the first missing field, and only one error
     * is shown.
     */
    private boolean falta(TextView campo, boolean vacio, String mensaje) {
        if (vacio) {
            campo.setError(mensaje);
            campo.requestFocus();
            Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
        }
        return vacio;
    }

    private void guardar() {
        String economico = etEconomico.getText().toString().trim();
        String p1 = etProfundidad.getText().toString().trim();
        String p2 = etProfundidad2.getText().toString().trim();
        String p3 = etProfundidad3.getText().toString().trim();

        // Campos NOT NULL de la tabla llantas
        if (falta(campos[MEDIDA], idsCatalogo[MEDIDA] == 0, "Seleccione la medida")
                || falta(campos[MARCA], idsCatalogo[MARCA] == 0, "Seleccione la marca")
                || falta(campos[ETAPA], idsCatalogo[ETAPA] == 0, "Seleccione la etapa del casco")
                || falta(etProfundidad, p1.isEmpty(), "Ingrese la profundidad 1")
                || falta(etProfundidad2, p2.isEmpty(), "Ingrese la profundidad 2")
                || falta(etProfundidad3, p3.isEmpty(), "Ingrese la profundidad 3")
                || falta(campos[CAUSA], idsCatalogo[CAUSA] == 0, "Seleccione la causa de desecho")) {
            return;
        }
        boolean nueva = Globals.llanta == null;
        // The uniqueness check runs for a new tire or a changed number. When editing with the same
        // number it is skipped, so the tire does not clash with itself. Because of the
        // short-circuit, Globals.llanta is never read when it is null.
        if ((nueva || !economico.equals(Globals.llanta.getEconomico()))
                && falta(etEconomico, dao.validarNoEconomico(economico, Globals.idpila, Globals.idflota),
                "El número económico ya existe en esta pila")) {
            return;
        }

        // An edit changes Globals.llanta in place before dao.actualizar writes it.
        Llantas l = nueva ? new Llantas() : Globals.llanta;
        l.setEconomico(economico);
        l.setDot(etDot.getText().toString().trim());
        // Ids are stored as strings; optional catalogs left unchosen are stored as "0".
        l.setMedida(String.valueOf(idsCatalogo[MEDIDA]));
        l.setMarca(String.valueOf(idsCatalogo[MARCA]));
        l.setDiseno(etDiseno.getText().toString().trim());
        l.setEtapa(String.valueOf(idsCatalogo[ETAPA]));
        l.setMarcaRenovado(String.valueOf(idsCatalogo[MARCA_RENOVADO]));
        l.setDisenoRenovado(etDisenoRenovado.getText().toString().trim());
        // The three depths were checked as non-empty above, but parseDouble still requires each to
        // be a number.
        l.setProfundidad(Double.parseDouble(p1));
        l.setProfundidad2(Double.parseDouble(p2));
        l.setProfundidad3(Double.parseDouble(p3));
        l.setCausaDesecho(String.valueOf(idsCatalogo[CAUSA]));
        l.setCausaDesecho2(String.valueOf(idsCatalogo[CAUSA + 1]));
        l.setCausaDesecho3(String.valueOf(idsCatalogo[CAUSA + 2]));
        l.setCausaDesecho4(String.valueOf(idsCatalogo[CAUSA + 3]));
        l.setHallazgo(etHallazgo.getText().toString().trim());
        l.setImagen(Globals.currentPhotoPath);
        l.setRescatable(swRescatable.isChecked() ? 1 : 0);
        l.setReporte(swReporte.isChecked() ? 1 : 0);

        // Remembered so that the next new tire starts with the same medida and marca.
        Globals._idmedida = idsCatalogo[MEDIDA];
        Globals._medida = campos[MEDIDA].getText().toString();
        Globals._idmarca = idsCatalogo[MARCA];
        Globals._marca = campos[MARCA].getText().toString();

        if (!nueva) {
            dao.actualizar(l);
            Toast.makeText(this, "Llanta actualizada", Toast.LENGTH_SHORT).show();
            regresar();
            return;
        }
        l.setFecha(Globals.fechapila);
        // Records the moment of capture in the pattern yyyy-MM-dd HH:mm:ss.
        l.setNumero(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        l.setIdPila(Globals.idpila);
        l.setIdFlota(Globals.idflota);
        l.setStatus(1);
        l.setLatitud(latitud);
        l.setLongitud(longitud);
        // On -1 the form is not cleared, so the user can try saving again.
        if (dao.insertar(l) == -1) {
            Toast.makeText(this, "No se pudo guardar la llanta", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "Llanta guardada", Toast.LENGTH_SHORT).show();
        // El formulario queda listo para la siguiente llanta, con la misma medida y marca
        for (EditText et : new EditText[]{etEconomico, etDot, etDiseno, etDisenoRenovado, etProfundidad, etProfundidad2, etProfundidad3, etHallazgo}) {
            et.setText("");
        }
        // Resets positions 2 to 8, from etapa through the last cause; medida and marca at 0 and 1
        // stay.
        for (int i = ETAPA; i < CAUSA + 4; i++) {
            seleccionar(i, 0, "");
        }
        swRescatable.setChecked(false);
        swReporte.setChecked(false);
        Globals.currentPhotoPath = "";
        btnTomarFoto.setText("Tomar foto");
        actualizarContador();
    }

    private void regresar() {
        // El listado se crea de nuevo para mostrar los cambios
        Intent intent = new Intent(this, ListadoLlantasActivity.class);
        // CLEAR_TOP finishes the activities above an existing list activity in the back stack.
        // Without SINGLE_TOP, that activity is started again as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void tomarFoto() {
        try {
            File foto = Utilerias.crearArchivoFoto(this, "LLANTA");
            // The path is set before launching because the capture result carries only a result
            // code; the callback relies on this path.
            Globals.currentPhotoPath = foto.getAbsolutePath();
            cameraLauncher.launch(Utilerias.intentCamara(this, foto));
        } catch (IOException | RuntimeException e) {
            Globals.currentPhotoPath = "";
            Toast.makeText(this, "Fallo al inicializar cámara", Toast.LENGTH_SHORT).show();
        }
    }

    private void obtenerUbicacion() {
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnSuccessListener(location -> {
                    // getLastLocation may return null when no cached fix exists, and the
                    // coordinates then stay "". A tire saved before this callback runs gets empty
                    // coordinates.
                    if (location != null) {
                        latitud = String.valueOf(location.getLatitude());
                        longitud = String.valueOf(location.getLongitude());
                    }
                });
    }
}
