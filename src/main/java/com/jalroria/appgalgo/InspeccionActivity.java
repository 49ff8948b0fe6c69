/*
 * Drives the tire inspection screen of one unit. It reads the unit's axles from the local SQLite
 * database and inflates one view per axle, with a pressure field and three tread-depth fields per
 * tire. It then shows or hides those fields by the inspection type in Globals.inspecciones: 1 is
 * depth only, 2 is pressure only and 3 is both. The visible fields are chained into one focus
 * order that runs down the left side and back up the right, and both the keyboard's Next action
 * and readings from a Bluetooth measuring tool follow that chain. Saving checks that every
 * visible, enabled field is filled, then updates the existing tire rows and the unit's coordinates
 * in one transaction.
 */
package com.jalroria.appgalgo;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Expects the Intent extras id_unidad (int) and economico (string), and needs Globals.inspecciones
 * to be set before launch, since onCreate and guardarInspeccion call getIdtipo on it directly.
 */
public class InspeccionActivity extends AppCompatActivity {

    /**
     * Visible pressure and depth fields in U-flow order, rebuilt by
     * vincularFocosInteligentesFlujoU; avanzarFocoManualmente looks up campoActivo in this list to
     * find the next field.
     */
    List<EditText> totalCamposFlujo = new ArrayList<>();
    private LinearLayout contenedorEjes;
    /**
     * Tire container currently highlighted, kept so its highlight can be cleared when another tire
     * is selected.
     */
    private View llantaActiva = null;
    /**
     * Running number written on each tire button; dibujarConfiguracion resets it to 1 and
     * setupLlanta increments it, so tires are numbered in drawing order across all axles.
     */
    private int contadorPosicionGlobal = 1;
    /**
     * Selects the axles to draw and the unidades row that receives the coordinates; it is 0 when
     * the extra is absent.
     */
    private int idUnidad;

    private static final String TAG = "MainActivity";
    /**
     * Both stay empty until a fix arrives from getLastLocation or the update callback, and
     * guardarInspeccion writes whatever they hold at save time, so a save before any fix stores
     * empty strings.
     */
    String latitud = "";   // variable global
    String longitud = "";  // variable global
    private FusedLocationProviderClient fusedClient;
    /**
     * Registered in onCreate, which must happen before the activity is started; that is what lets
     * onStart launch it on later starts.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private LocationCallback locationCallback;
    /**
     * Last pressure or depth field that gained focus; Bluetooth readings are written into it and a
     * 0xFF frame advances from it.
     */
    private EditText campoActivo = null;
    private String economico;

    /**
     * The socket, stream and flag are written by the connect thread and read by the reader thread
     * and by onDestroy.
     */
    private BluetoothSocket btSocket = null;
    private InputStream inputStream = null;
    /**
     * Loop condition of the reader thread; onDestroy clears it to end reading.
     */
    private boolean escuchandoBluetooth = false;
    private TextView txtInfo;
    private View viewStatusBluetooth; // Globito de estatus
    private Button btnGuardarInspeccion;
    TextInputEditText tietKm;

    /**
     * Stays null when construction in onCreate throws; reproducirSonidoEntrada is then silent, and
     * readings are still written.
     */
    private ToneGenerator toneGenerator;

    /**
     * Builds the screen in this order: header visibility, location permission and callback, view
     * bindings, Intent data, the axle drawing, the save button, the tone and the action bar.
     * dibujarConfiguracion must run after tietKm is bound and cleared, because loading saved rows
     * can put a stored km back into that field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspeccion);

        // --- LÓGICA DE VISIBILIDAD DEL HEADER GLOBAL ---
        int tipoInspeccion = Globals.inspecciones.getIdtipo();
        // Type 1 saves no temperatura_tipo in guardarInspeccion, which is why the global
        // temperature toggle is hidden only for that type.
        View layoutTempGlobal = findViewById(R.id.layout_temp_global);
        if (layoutTempGlobal != null) {
            // Si es tipo 1 (Desgaste), se oculta. Si es 2 o 3, se muestra.
            layoutTempGlobal.setVisibility(tipoInspeccion == 1 ? View.GONE : View.VISIBLE);
        }

        fusedClient = LocationServices.getFusedLocationProviderClient(this);

        // Location reads start only when fine location is granted; on a denial a toast is shown
        // and latitud and longitud keep their current values.
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean isGranted) {
                        if (isGranted) {
                            // ✅ Permiso otorgado
                            startGettingLocation();
                        } else {
                            // ❌ Permiso denegado
                            Toast.makeText(InspeccionActivity.this, "Permiso denegado", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // Revisar permiso al entrar
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startGettingLocation();
        } else {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Configurar callback para updates continuos (opcional)
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location loc = locationResult.getLastLocation();
                if (loc != null) {
                    double lat = loc.getLatitude();
                    double lon = loc.getLongitude();
                    Log.d(TAG, "onLocationResult: " + lat + ", " + lon);
                    // Aquí puedes actualizar tu UI o guardar los datos
                     latitud = String.valueOf(lat);
                    longitud = String.valueOf(lon);
                }
            }
        };


        // 1. Inicializar vistas
        contenedorEjes = findViewById(R.id.contenedor_ejes_inspeccion);
        txtInfo = findViewById(R.id.txtInfoUnidad);
        viewStatusBluetooth = findViewById(R.id.viewStatusBluetooth);
        btnGuardarInspeccion = findViewById(R.id.btnGuardarInspeccion);
        tietKm = findViewById(R.id.ETKm); // BINDING DEL KM

        // 2. Recibir datos
        idUnidad = getIntent().getIntExtra("id_unidad", 0);
        economico = getIntent().getStringExtra("economico");
        txtInfo.setText("Unidad: " + economico);

        // Limpiar Km previo y refrescar visualmente la info de la configuración de ejes
        tietKm.setText("");
        dibujarConfiguracion();


        if (btnGuardarInspeccion != null) {
            // Validation stops at the first empty field and focuses it; the save runs only when
            // every visible, enabled field has text.
            btnGuardarInspeccion.setOnClickListener(v -> {
                if (validarCamposLlenos()) {
                    guardarInspeccion();
                } else {
                    Toast.makeText(InspeccionActivity.this, "Por favor, complete todos los campos visibles", Toast.LENGTH_LONG).show();
                }
            });
        }
        // If the constructor throws, the exception is only printed and toneGenerator stays null.
        try {
            // (TONE_PROP_BEEP es un tono corto, ideal para confirmación)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getSupportActionBar() != null) {
            // Creamos el título en blanco
            android.text.SpannableString s = new android.text.SpannableString("Inspección");
            s.setSpan(new android.text.style.ForegroundColorSpan(Color.WHITE), 0, s.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            getSupportActionBar().setTitle(s);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Opcional: Si también quieres que la flecha cambie de color
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_regresar);
            if (upArrow != null) {
                upArrow.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.fondoazul));

        }


        // 3. Configurar Toolbar
        if (getSupportActionBar() != null) {
            // Replaces the white-span title set in the block above with an empty title, and tints
            // and sets the up arrow again the same way.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_regresar);
            if (upArrow != null) {
                upArrow.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    // Controlador visual de la conexión Bluetooth (Globito Rojo / Verde) limpio
    private void actualizarEstadoBluetooth(boolean conectado) {
        runOnUiThread(() -> {
            if (viewStatusBluetooth != null) {
                if (conectado) {
                    // Globito Verde (Conectado)
                    viewStatusBluetooth.setBackgroundResource(android.R.drawable.presence_online);
                    viewStatusBluetooth.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4CAF50")));
                } else {
                    // Globito Rojo (Desconectado)
                    viewStatusBluetooth.setBackgroundResource(android.R.drawable.presence_offline);
                    viewStatusBluetooth.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF5252")));
                }
            }
        });
    }

    /**
     * Rebuilds every axle view from scratch, one inflated item_eje per row of ejes for idUnidad,
     * sorted by numero_eje. tipo_eje 1 hides the two inner tires and uses the codes DI and DD on
     * the outer slots; any other value fills EI, II, ID and ED. Buttons are numbered in that call
     * order, so a single axle followed by a dual axle gives 1 and 2, then 3 to 6. The focus chain
     * is linked only after the loop, because its right-side pass walks the axles from last to
     * first.
     */
    private void dibujarConfiguracion() {
        contenedorEjes.removeAllViews();
        DatabaseHelper db_helper = new DatabaseHelper(this);
        SQLiteDatabase db = db_helper.getReadableDatabase();
        // Reset so that a redraw numbers the tires from 1 again.
        contadorPosicionGlobal = 1;
        // --- LISTAS DE CAMPOS PARA EL FLUJO (U-FLOW) ---
        List<EditText> columnaIzquierda = new ArrayList<>();
        List<EditText> columnaDerecha = new ArrayList<>();
        List<View> listaVistasEjes = new ArrayList<>();
        // CONFIGURACIÓN DEL ADAPTADOR
        final String[] opcionesTipoLlanta = {"O", "RG", "RC"};
        ArrayAdapter<String> adapterTipoLlanta = new ArrayAdapter<String>(this, R.layout.spinner_item_compacto, opcionesTipoLlanta) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                if (tv != null) {
                    tv.setTextColor(Color.BLACK);
                    tv.setTextSize(14);
                    tv.setPadding(16, 16, 16, 16);
                }
                return view;
            }
        };
        adapterTipoLlanta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        try {
            // An empty result leaves the container empty and skips the focus linking; any
            // exception here, such as a missing column in getColumnIndexOrThrow, is only shown as
            // a toast.
            Cursor c_ejes = db.rawQuery("SELECT * FROM ejes WHERE id_unidad = ? ORDER BY numero_eje ASC", new String[]{String.valueOf(idUnidad)});
            if (c_ejes.moveToFirst()) {
                do {
                    int idEje = c_ejes.getInt(c_ejes.getColumnIndexOrThrow("id_eje"));
                    int numEje = c_ejes.getInt(c_ejes.getColumnIndexOrThrow("numero_eje"));
                    int tipoEje = c_ejes.getInt(c_ejes.getColumnIndexOrThrow("tipo_eje"));

                    View vistaEje = getLayoutInflater().inflate(R.layout.item_eje, null);
                    // guardarInspeccion casts this tag back to int and uses it as the id_eje of
                    // every row it updates for this axle.
                    vistaEje.setTag(idEje);
                    ((TextView) vistaEje.findViewById(R.id.txt_numero_eje)).setText("EJE " + numEje);

                    if (tipoEje == 1) {
                        // Ejes sencillos (oculta las llantas interiores)
                        vistaEje.findViewById(R.id.cont_ii).setVisibility(View.GONE);
                        vistaEje.findViewById(R.id.cont_id).setVisibility(View.GONE);
                        ajustarPesosEjeSencillo(vistaEje);

                        // Single axles reuse the outer slot ids under the codes DI and DD, so the
                        // switch mappings elsewhere send DI to sw_retiro_ei and DD to
                        // sw_retiro_ed.
                        setupLlanta(vistaEje, idEje, "DI", R.id.cont_ei, R.id.btn_ei, R.id.btn_mas_ei, R.id.edt_presion_ei, R.id.edt_prof_ei, R.id.edt_prof_ei2, R.id.edt_prof_ei3, R.id.sw_retiro_ei, columnaIzquierda);
                        setupLlanta(vistaEje, idEje, "DD", R.id.cont_ed, R.id.btn_ed, R.id.btn_mas_ed, R.id.edt_presion_ed, R.id.edt_prof_ed, R.id.edt_prof_ed2, R.id.edt_prof_ed3, R.id.sw_retiro_ed, columnaDerecha);
                    } else {
                        // Llantas dobles
                        setupLlanta(vistaEje, idEje, "EI",  R.id.cont_ei, R.id.btn_ei, R.id.btn_mas_ei, R.id.edt_presion_ei, R.id.edt_prof_ei, R.id.edt_prof_ei2, R.id.edt_prof_ei3, R.id.sw_retiro_ei, columnaIzquierda);
                        setupLlanta(vistaEje, idEje, "II", R.id.cont_ii, R.id.btn_ii, R.id.btn_mas_ii, R.id.edt_presion_ii, R.id.edt_prof_ii, R.id.edt_prof_ii2, R.id.edt_prof_ii3, R.id.sw_retiro_ii, columnaIzquierda);
                        setupLlanta(vistaEje, idEje, "ID", R.id.cont_id, R.id.btn_id, R.id.btn_mas_id, R.id.edt_presion_id, R.id.edt_prof_id, R.id.edt_prof_id2, R.id.edt_prof_id3, R.id.sw_retiro_id, columnaDerecha);
                        setupLlanta(vistaEje, idEje, "ED", R.id.cont_ed, R.id.btn_ed, R.id.btn_mas_ed, R.id.edt_presion_ed, R.id.edt_prof_ed, R.id.edt_prof_ed2, R.id.edt_prof_ed3, R.id.sw_retiro_ed, columnaDerecha);
                    }

                    // Runs after setupLlanta has tagged the fields, because visibility is chosen
                    // from the tag prefixes.
                    configurarVisibilidadCampos(vistaEje);
                    contenedorEjes.addView(vistaEje);
                    listaVistasEjes.add(vistaEje);

                } while (c_ejes.moveToNext());

                vincularFocosInteligentesFlujoU(listaVistasEjes);
            }
            c_ejes.close();
        } catch (Exception e) {
            Toast.makeText(this, "Error DB: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Raises the layout weight of both outer tire containers to 2, so that with the inner
     * containers GONE they take a larger share of the axle row.
     */
    private void ajustarPesosEjeSencillo(View vistaEje) {
        View ei = vistaEje.findViewById(R.id.cont_ei);
        View ed = vistaEje.findViewById(R.id.cont_ed);

        LinearLayout.LayoutParams pEI = (LinearLayout.LayoutParams) ei.getLayoutParams();
        pEI.weight = 2;
        ei.setLayoutParams(pEI);

        LinearLayout.LayoutParams pED = (LinearLayout.LayoutParams) ed.getLayoutParams();
        pED.weight = 2;
        ed.setLayoutParams(pED);
    }

    // --- MÉTODO SETUPLLANTA PARA U-FLOW (SIN ECO) ---
    private void setupLlanta(View vistaEje, int idEje, String pos, int contId, int btnId, int idMas, int preId, int idProf1, int idProf2, int idProf3, int swId, List<EditText> columna) {
        // Wires one tire. The order matters: vincularTagsYLista gives the fields new generated
        // ids, after which the layout ids no longer find them. The click wiring and the data load
        // look fields up by layout id, so they must run first. Passing -1 as the eco id makes
        // every step skip that field.
        View cont = vistaEje.findViewById(contId);
        Button btn = vistaEje.findViewById(btnId);
        // Post-increment: the button shows the current number and the next tire gets one more.
        btn.setText(String.valueOf(contadorPosicionGlobal++));

        View btnMas = vistaEje.findViewById(idMas);
        if (btnMas != null) {
            // The modal is created with this tire's axle id and position code.
            btnMas.setOnClickListener(v -> {
                ModalDatosLlanta modal = ModalDatosLlanta.newInstance(idEje, pos);
                modal.show(getSupportFragmentManager(), "ModalDatosLlanta");
            });
        }

        SwitchMaterial swRetiro = vistaEje.findViewById(swId);
        if (swRetiro != null) {
            // Checking the switch marks the tire as not mounted and disables it; unchecking
            // re-enables it. validarCamposLlenos skips disabled fields, so a not-mounted tire
            // needs no readings.
            swRetiro.setOnCheckedChangeListener((buttonView, isChecked) -> {
                configurarEstadoVisualLlanta(cont, !isChecked);
            });
        }

        // Enviamos -1 en lugar del ID ECO para que no lo tome
        configurarClickLlanta(cont, idEje, pos, btnId, -1, preId, idProf1, idProf2, idProf3);
        cargarDatosExistentes(idEje, pos, vistaEje, -1, preId, idProf1, idProf2, idProf3);
        vincularTagsYLista(columna, vistaEje, -1, preId, idProf1, idProf2, idProf3, pos);
    }

    /**
     * Enables or disables a tire container and all its descendants, recursing through nested
     * groups. Any SwitchMaterial is left enabled, so the tire can be switched back on. A disabled
     * container is drawn at 40% opacity.
     */
    private void configurarEstadoVisualLlanta(View contenedorLlanta, boolean habilitado) {
        contenedorLlanta.setEnabled(habilitado);
        float opacidad = habilitado ? 1.0f : 0.4f;
        contenedorLlanta.setAlpha(opacidad);

        if (contenedorLlanta instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) contenedorLlanta;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                View hijo = grupo.getChildAt(i);
                if (!(hijo instanceof SwitchMaterial)) {
                    hijo.setEnabled(habilitado);
                    if (hijo instanceof ViewGroup) {
                        configurarEstadoVisualLlanta(hijo, habilitado);
                    }
                }
            }
        }
    }

    // --- METODO LIMPIO SIN TAGS DE ECO ---
    private void vincularTagsYLista(List<EditText> lista, View v, int eco, int pre, int p1, int p2, int p3, String pos) {
        // The ids and tags are paired by index, so both arrays must keep the same order. Each
        // field found gets a fresh generated id that is unique across all axles, even though every
        // axle inflates the same layout; setNextFocusForwardId in the focus chain relies on this.
        // The tag, for example PRE_EI, is what every later lookup uses.
        int[] ids = {eco, pre, p1, p2, p3};
        String[] tags = {"ECO_", "PRE_", "PROF1_", "PROF2_", "PROF3_"};

        for (int i = 0; i < ids.length; i++) {
            // -1 marks a field the caller does not want tagged, such as the eco field in the
            // six-id setupLlanta.
            if (ids[i] != -1) {
                EditText et = v.findViewById(ids[i]);
                if (et != null) {
                    et.setId(View.generateViewId());
                    et.setTag(tags[i] + pos);
                    lista.add(et);
                }
            }
        }
    }

    /**
     * Chooses visibility from the tag prefix: PRE for types 2 and 3, PROF for types 1 and 3, and
     * ECO always. When Globals.inspecciones is null, the default 3 shows everything. Untagged
     * fields keep the visibility the layout gives them.
     */
    private void configurarVisibilidadCampos(View vistaEje) {
        int tipo = 3;
        if (Globals.inspecciones != null) {
            tipo = Globals.inspecciones.getIdtipo();
        }

        for (EditText et : findAllEditTexts(vistaEje)) {
            Object txtTag = et.getTag();
            if (txtTag == null) continue;
            String tagStr = txtTag.toString();

            if (tagStr.startsWith("ECO")) {
                et.setVisibility(View.VISIBLE);
            }

            // 1. Presión es solo para PRESION(2) o COMPLETA(3)
            if (tagStr.startsWith("PRE")) {
                et.setVisibility((tipo == 2 || tipo == 3) ? View.VISIBLE : View.GONE);
            }

            // 2. Las 3 capas de dibujo son solo para DESGASTE(1) o COMPLETA(3)
            if (tagStr.startsWith("PROF")) {
                et.setVisibility((tipo == 1 || tipo == 3) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Scans axle by axle. A field counts only if it and all its ancestors are VISIBLE and it is
     * enabled, so fields hidden by inspection type and fields of tires switched to not mounted are
     * not required. Text made only of whitespace counts as empty.
     */
    private boolean validarCamposLlenos() {
        for (int i = 0; i < contenedorEjes.getChildCount(); i++) {
            View vistaEje = contenedorEjes.getChildAt(i);
            for (EditText et : findAllEditTexts(vistaEje)) {
                if (et.getVisibility() == View.VISIBLE && isHierarchyVisible(et)) {
                    if (et.isEnabled() && et.getText().toString().trim().isEmpty()) {
                        et.setError("Requerido");
                        et.requestFocus();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Walks up the parents and returns false at the first one that is not VISIBLE. It ends with
     * true at a parent that is not a View, such as the window root, or at a detached view.
     */
    private boolean isHierarchyVisible(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v.getParent() instanceof View) return isHierarchyVisible((View) v.getParent());
        return true;
    }

    /**
     * Collects depth-first, so fields come back in layout order; an EditText is returned itself
     * without looking inside it.
     */
    private List<EditText> findAllEditTexts(View view) {
        List<EditText> response = new ArrayList<>();
        if (view instanceof EditText) response.add((EditText) view);
        else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) response.addAll(findAllEditTexts(group.getChildAt(i)));
        }
        return response;
    }

    // --- MÉTODO GUARDAR INSPECCION (SIN ECO) ---
    private void guardarInspeccion() {
        // All tires are written in one transaction. An exception lands in the catch, skips
        // setTransactionSuccessful, and endTransaction in finally then rolls back every update,
        // the coordinates included. Only existing inspeccion_llantas rows matched by id_eje and
        // posicion are changed; nothing is inserted.
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // --- 1. CAPTURAR EL TIPO DE INSPECCIÓN Y LA TEMPERATURA GLOBAL ---
            int tipoInspeccion = Globals.inspecciones.getIdtipo();
            String temperaturaSeleccionada = "Ambiente";

            if (tipoInspeccion != 1) {
                com.google.android.material.button.MaterialButtonToggleGroup toggleGlobal = findViewById(R.id.toggle_temp_global);
                if (toggleGlobal != null) {
                    // Any checked id other than the operation button, including no selection (-1
                    // from getCheckedButtonId), is saved as Ambiente.
                    int idTempSeleccionada = toggleGlobal.getCheckedButtonId();
                    if (idTempSeleccionada == R.id.btn_global_ope) {
                        temperaturaSeleccionada = "Operación";
                    } else {
                        temperaturaSeleccionada = "Ambiente";
                    }
                }
            }

            // --- CAPTURAR KILOMETRAJE DEL TEXTINPUT ---
            String km = tietKm.getText().toString().trim();

            for (int i = 0; i < contenedorEjes.getChildCount(); i++) {
                View vistaEje = contenedorEjes.getChildAt(i);
                int idEje = (int) vistaEje.getTag();
                // All six codes are tried on every axle; codes that are not on the axle find no
                // fields, so the visibility test below skips them.
                String[] posiciones = {"EI", "II", "ID", "ED", "DI", "DD"};
                List<EditText> edits = findAllEditTexts(vistaEje);

                for (String pos : posiciones) {
                    EditText ePr = null, eEc = null, eP1 = null, eP2 = null, eP3 = null;

                    // Matches by tag rather than by id, because the ids were replaced with
                    // generated ones when the fields were tagged.
                    for (EditText et : edits) {
                        if (et.getTag() == null) continue;
                        if (et.getTag().equals("PRE_" + pos)) ePr = et;
                        if (et.getTag().equals("ECO_" + pos)) eEc = et;
                        if (et.getTag().equals("PROF1_" + pos)) eP1 = et;
                        if (et.getTag().equals("PROF2_" + pos)) eP2 = et;
                        if (et.getTag().equals("PROF3_" + pos)) eP3 = et;
                    }

                    // --- 2. LÓGICA ESTRICTA DE GUARDADO: SOLO PROCESAR SI ES VISIBLE ---
                    boolean seDebeGuardar = false;
                    // The type decides which field must be visible for the tire to be saved; for
                    // example, type 3 needs both PRE and PROF1 visible. A position whose slot is
                    // GONE fails these checks.
                    if (tipoInspeccion == 1 && eP1 != null && isHierarchyVisible(eP1)) { // DESGASTE
                        seDebeGuardar = true;
                    } else if (tipoInspeccion == 2 && ePr != null && isHierarchyVisible(ePr)) { // PRESION
                        seDebeGuardar = true;
                    } else if (tipoInspeccion == 3 && ePr != null && isHierarchyVisible(ePr) && eP1 != null && isHierarchyVisible(eP1)) { // COMPLETA
                        seDebeGuardar = true;
                    }

                    if (seDebeGuardar) {
                        ContentValues cv = new ContentValues();

                        if (tipoInspeccion == 1) {
                            cv.put("presion", 0.0);
                            cv.put("profundidad", leerDecimal(eP1));
                            cv.put("profundidad2", leerDecimal(eP2));
                            cv.put("profundidad3", leerDecimal(eP3));
                        }
                        else if (tipoInspeccion == 2) {
                            cv.put("presion", leerDecimal(ePr));
                            cv.put("profundidad", 0.0);
                            cv.put("profundidad2", 0.0);
                            cv.put("profundidad3", 0.0);
                            cv.put("temperatura_tipo", temperaturaSeleccionada);
                        }
                        else if (tipoInspeccion == 3) {
                            cv.put("presion", leerDecimal(ePr));
                            cv.put("profundidad", leerDecimal(eP1));
                            cv.put("profundidad2", leerDecimal(eP2));
                            cv.put("profundidad3", leerDecimal(eP3));
                            cv.put("temperatura_tipo", temperaturaSeleccionada);
                        }

                        // Filled only when an eco field was tagged, which the six-id setupLlanta
                        // never does; otherwise the column is left out of the update.
                        if (eEc != null) {
                            cv.put("num_economico_llanta", eEc.getText().toString().trim());
                        }

                        // Check de Sin Montaje
                        int idSwitch = 0;
                        // Maps the position code back to its switch the same way setupLlanta
                        // assigned it, with single-axle DI and DD on the outer slots' switches.
                        switch (pos) {
                            case "EI": case "DI": idSwitch = R.id.sw_retiro_ei; break;
                            case "II": idSwitch = R.id.sw_retiro_ii; break;
                            case "ID": idSwitch = R.id.sw_retiro_id; break;
                            case "ED": case "DD": idSwitch = R.id.sw_retiro_ed; break;
                        }
                        int sinMontaje = 0;
                        if (idSwitch != 0) {
                            SwitchMaterial sw = vistaEje.findViewById(idSwitch);
                            if (sw != null && sw.isChecked()) sinMontaje = 1;
                        }
                        cv.put("sin_montaje", sinMontaje);
                        // km was read once before the loop and becomes "0" when the field is
                        // blank; "12345" is stored as typed, as text.
                        String kmreal = tietKm.getText().toString().trim();
                        if (kmreal.isEmpty()) {
                            km = "0"; // Si queda vacío porque el usuario no escribió nada
                        }
                        cv.put("km", km);

                        // Se actualiza en la tabla existente SIN CAMBIAR EL 'ACTIVE'
                        db.update("inspeccion_llantas", cv, "id_eje=? AND posicion=?", new String[]{String.valueOf(idEje), pos});
                    }
                }
            }
            // The coordinates go to the unit row in the same transaction, as the strings held at
            // save time.
            ContentValues cvubicacion = new ContentValues();
            cvubicacion.put("latitud", latitud);
            cvubicacion.put("longitud", longitud);
            db.update("unidades", cvubicacion, "id=?", new String[]{String.valueOf(idUnidad)});


            // Success is marked before the toast and finish; endTransaction in finally then
            // commits.
            db.setTransactionSuccessful();
            Toast.makeText(this, "Inspección Finalizada", Toast.LENGTH_SHORT).show();
             finish();
        } catch (Exception e) {
            Toast.makeText(this, "Error al guardar: " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null field and text that fails to parse both give 0.0; for example "" gives 0.0 and "7.5"
     * gives 7.5.
     */
    private double leerDecimal(EditText et) {
        if (et == null) return 0.0;
        try { return Double.parseDouble(et.getText().toString()); }
        catch (Exception e) { return 0.0; }
    }


    // --- MÉTODO DE CARGA (SIN ECO) ---
    private void cargarDatosExistentes(int idEje, String pos, View v, int idEco, int idPre, int idProf1, int idProf2, int idProf3) {
        // Fills one tire's fields from the first matching saved row. setValIfPos skips values of 0
        // or less, so a stored 0.0 leaves the field empty and validation asks for it again. The
        // temperature toggle and the km field are shared by all tires, so the last tire loaded
        // with a row decides what they show.
        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT num_economico_llanta, presion, profundidad, profundidad2, profundidad3, sin_montaje, temperatura_tipo, km FROM inspeccion_llantas WHERE id_eje=? AND posicion=?", new String[]{String.valueOf(idEje), pos});
        if (c.moveToFirst()) {
            setValIfPos(v.findViewById(idPre), c.getDouble(1));
            setValIfPos(v.findViewById(idProf1), c.getDouble(2));
            setValIfPos(v.findViewById(idProf2), c.getDouble(3));
            setValIfPos(v.findViewById(idProf3), c.getDouble(4));

            int sinMontaje = c.getInt(5);
            int idContenedor = 0;
            int idSwitch = 0;

            // Same position-to-slot mapping as in guardarInspeccion; the container is also
            // resolved so that a not-mounted tire can be disabled here.
            switch (pos) {
                case "EI": case "DI":
                    idSwitch = R.id.sw_retiro_ei;
                    idContenedor = R.id.cont_ei;
                    break;
                case "II":
                    idSwitch = R.id.sw_retiro_ii;
                    idContenedor = R.id.cont_ii;
                    break;
                case "ID":
                    idSwitch = R.id.sw_retiro_id;
                    idContenedor = R.id.cont_id;
                    break;
                case "ED": case "DD":
                    idSwitch = R.id.sw_retiro_ed;
                    idContenedor = R.id.cont_ed;
                    break;
            }

            if (idSwitch != 0) {
                SwitchMaterial sw = v.findViewById(idSwitch);
                if (sw != null) {
                    // setChecked also fires the listener that setupLlanta registered just before
                    // this load.
                    sw.setChecked(sinMontaje == 1);
                    if (sinMontaje == 1) {
                        View contenedorLlanta = v.findViewById(idContenedor);
                        if (contenedorLlanta != null) {
                            configurarEstadoVisualLlanta(contenedorLlanta, false);
                        }
                    }
                }
            }
            String tempGuardada = c.getString(6);
            if (tempGuardada == null || tempGuardada.isEmpty()) {
                tempGuardada = "Ambiente";
            }
            com.google.android.material.button.MaterialButtonToggleGroup toggleGlobal = findViewById(R.id.toggle_temp_global);
            if (toggleGlobal != null) {
                // Accepts the full word or the short form Ope in any letter case; anything else,
                // including null or empty, selects ambient.
                if (tempGuardada.equalsIgnoreCase("Operación") || tempGuardada.equalsIgnoreCase("Ope")) {
                    toggleGlobal.check(R.id.btn_global_ope);
                } else {
                    toggleGlobal.check(R.id.btn_global_amb);
                }
            }
            // --- CARGAR KILOMETRAJE AL ENTRAR ---
            String kmGuardado = c.getString(7);
            // A stored "0", which guardarInspeccion writes for a blank km, is shown as an empty
            // field rather than as 0.
            if (kmGuardado != null && !kmGuardado.trim().isEmpty() && !kmGuardado.trim().equals("0")) {
                tietKm.setText(kmGuardado.trim());
            } else {
                tietKm.setText("");
            }
        }
        c.close();
        db.close();
    }

    /**
     * Runs only for type 2. It restores the toggle from the first non-null temperatura_tipo in
     * inspeccion_llantas; the query has no unit or axle filter, so the row used is whichever one
     * SQLite returns first. A missing or empty value falls back to Ambiente.
     */
    private void cargarTemperaturaGlobal() {
        int tipoInspeccion = Globals.inspecciones != null ? Globals.inspecciones.getIdtipo() : 3;
        if (tipoInspeccion != 2) return; // Solo se carga en PRESIÓN

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT temperatura_tipo FROM inspeccion_llantas WHERE temperatura_tipo IS NOT NULL LIMIT 1", null);

        String tempGuardada = "Ambiente";
        if (c.moveToFirst()) {
            tempGuardada = c.getString(0);
        }
        c.close();

        if (tempGuardada == null || tempGuardada.isEmpty()) {
            tempGuardada = "Ambiente";
        }

        com.google.android.material.button.MaterialButtonToggleGroup toggleGlobal = findViewById(R.id.toggle_temp_global);
        if (toggleGlobal != null) {
            if (tempGuardada.equalsIgnoreCase("Operación") || tempGuardada.equalsIgnoreCase("Ope")) {
                toggleGlobal.check(R.id.btn_global_ope);
            } else {
                toggleGlobal.check(R.id.btn_global_amb);
            }
        }
    }

    /**
     * Writes only positive values, so 0.0 and negatives leave the field unchanged; 7.0 is shown as
     * "7.0" by String.valueOf.
     */
    private void setValIfPos(EditText et, double val) { if (et != null && val > 0) et.setText(String.valueOf(val)); }

    // --- MÉTODO DE CLIC (SIN ECO) ---
    private void configurarClickLlanta(View cont, int idEje, String pos, int idBtn, int idEco, int idPre, int idProf1, int idProf2, int idProf3) {
        Button btn = cont.findViewById(idBtn);
        // Selecting a tire clears the previous highlight, highlights this container and stores the
        // axle id and position in Globals.
        View.OnClickListener select = v -> {
            if (llantaActiva != null) llantaActiva.setBackground(null);
            llantaActiva = cont;
            llantaActiva.setBackgroundResource(R.drawable.llanta_seleccionada);
            Globals.idEjeSeleccionado = idEje;
            Globals.posicionSeleccionada = pos;
        };
        btn.setOnClickListener(select);
        EditText etPre = cont.findViewById(idPre);
        EditText etP1 = cont.findViewById(idProf1);
        EditText etP2 = cont.findViewById(idProf2);
        EditText etP3 = cont.findViewById(idProf3);
        // Focusing any measurement field also selects its tire and makes the field the target for
        // Bluetooth readings.
        if (etPre != null) {
            etPre.setSelectAllOnFocus(true);
            etPre.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etPre.setOnFocusChangeListener((v, f) -> { if (f) { select.onClick(v); campoActivo = etPre; } });
        }
        if (etP1 != null) {
            etP1.setSelectAllOnFocus(true);
            etP1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etP1.setOnFocusChangeListener((v, f) -> { if (f) { select.onClick(v); campoActivo = etP1; } });
        }
        if (etP2 != null) {
            etP2.setSelectAllOnFocus(true);
            etP2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etP2.setOnFocusChangeListener((v, f) -> { if (f) { select.onClick(v); campoActivo = etP2; } });
        }
        if (etP3 != null) {
            etP3.setSelectAllOnFocus(true);
            etP3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etP3.setOnFocusChangeListener((v, f) -> { if (f) { select.onClick(v); campoActivo = etP3; } });
        }
        // The pressure field gets only the colour rule; the depth fields also get the 25.9 and
        // four-character limits.
        agregarSemaforo(etPre, true);
        agregarSemaforo(etP1, false);
        agregarSemaforo(etP2, false);
        agregarSemaforo(etP3, false);
    }

    // --- VALIDADOR DE VALOR MÁXIMO (25.9, MAX 4 CARACTERES) Y SEMÁFORO ---
    private void agregarSemaforo(EditText et, boolean isPresion) {
        if (et == null) return;

        // setFilters replaces any filters already on the field, including one set in the layout.
        if (!isPresion) {
            et.setFilters(new android.text.InputFilter[] {
                    // --- Filtro: valor máximo de 25.9 ---
                    new android.text.InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                            try {
                                // Builds the text as it would read after the edit. Returning ""
                                // rejects the edit when the text parses above 25.9 or fails to
                                // parse, and null keeps it. Empty text and a lone "." pass, so the
                                // field can be cleared or a decimal started. Example: with "2"
                                // present, typing "6" gives 26 and is rejected, "25.9" passes, and
                                // "1.234" passes this filter but is cut by the length filter.
                                String textoResultante = dest.subSequence(0, dstart)
                                        + source.subSequence(start, end).toString()
                                        + dest.subSequence(dend, dest.length());

                                if (textoResultante.isEmpty()) return null;
                                if (textoResultante.equals(".")) return null;

                                double valor = Double.parseDouble(textoResultante);
                                if (valor > 25.9) {
                                    return "";
                                }
                            } catch (NumberFormatException e) {
                                return "";
                            }
                            return null;
                        }
                    },
                    new android.text.InputFilter.LengthFilter(4)
            });
        }

        et.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(android.text.Editable s) {
                try {
                    // Empty text clears the tint, and text that fails to parse falls into the
                    // catch, which clears it too.
                    if (s.toString().isEmpty()) {
                        et.setBackgroundTintList(null);
                        return;
                    }
                    double val = Double.parseDouble(s.toString());
                    int color;

                    if (isPresion) {
                        // Colour by distance from 100: 95 and 104 are within 5 and green, 108 is
                        // yellow, and 115 is red.
                        double diff = Math.abs(val - 100);
                        if (diff <= 5) color = Color.parseColor("#C8E6C9"); // Verde
                        else if (diff <= 10) color = Color.parseColor("#FFF9C4"); // Amarillo
                        else color = Color.parseColor("#FFCDD2"); // Rojo
                    } else {
                        // Example: 7.5 is green, 5 is yellow and 3.9 is red.
                        if (val >= 7) color = Color.parseColor("#C8E6C9"); // Verde
                        else if (val >= 4) color = Color.parseColor("#FFF9C4"); // Amarillo
                        else color = Color.parseColor("#FFCDD2"); // Rojo
                    }
                    et.setBackgroundTintList(ColorStateList.valueOf(color));
                } catch (Exception e) {
                    et.setBackgroundTintList(null);
                }
            }
        });
    }

    // --- MANEJO DE FLUJO ---
    private void vincularFocosInteligentesFlujoU(List<View> listaVistasEjes) {
        // Builds the U-shaped chain: down the left side from the first axle to the last, then up
        // the right side from the last axle to the first. For two dual axles the order is EJE 1
        // EI, II, EJE 2 EI, II, then EJE 2 ED, ID, EJE 1 ED, ID. The list is cleared first, so a
        // redraw does not append to an old chain.
        totalCamposFlujo.clear();

        for (int i = 0; i < listaVistasEjes.size(); i++) {
            View vistaEje = listaVistasEjes.get(i);
            View contII = vistaEje.findViewById(R.id.cont_ii);
            // An axle counts as dual when its inner slot is visible; a single axle adds its DI
            // tire on the left pass and its DD tire on the right pass.
            boolean esEjeDual = (contII != null && contII.getVisibility() == View.VISIBLE);

            if (esEjeDual) {
                agregarCamposVisiblesPorLlanta(vistaEje, "EI", totalCamposFlujo);
                agregarCamposVisiblesPorLlanta(vistaEje, "II", totalCamposFlujo);
            } else {
                agregarCamposVisiblesPorLlanta(vistaEje, "DI", totalCamposFlujo);
            }
        }

        for (int i = listaVistasEjes.size() - 1; i >= 0; i--) {
            View vistaEje = listaVistasEjes.get(i);
            View contID = vistaEje.findViewById(R.id.cont_id);
            boolean esEjeDual = (contID != null && contID.getVisibility() == View.VISIBLE);

            if (esEjeDual) {
                agregarCamposVisiblesPorLlanta(vistaEje, "ED", totalCamposFlujo);
                agregarCamposVisiblesPorLlanta(vistaEje, "ID", totalCamposFlujo);
            } else {
                agregarCamposVisiblesPorLlanta(vistaEje, "DD", totalCamposFlujo);
            }
        }

        // Each field except the last gets a Next action that focuses the following entry, and the
        // last gets Done; the generated ids let setNextFocusForwardId point across axles.
        for (int i = 0; i < totalCamposFlujo.size(); i++) {
            EditText actual = totalCamposFlujo.get(i);

            if (i < totalCamposFlujo.size() - 1) {
                EditText siguiente = totalCamposFlujo.get(i + 1);
                actual.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                actual.setNextFocusForwardId(siguiente.getId());
                actual.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        siguiente.requestFocus();
                        return true;
                    }
                    return false;
                });
            } else {
                actual.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }
    }

    /**
     * Appends one tire's pressure field and then its depth fields, each only if it is visible up
     * the hierarchy. For codes ending in D (ED, ID, DD) the depth fields run PROF3, PROF2, PROF1;
     * otherwise, DI included, they run PROF1 to PROF3. Each inner loop stops at the first field
     * with the matching tag, whether or not that field was added.
     */
    private void agregarCamposVisiblesPorLlanta(View vistaEje, String posicion, List<EditText> listaDestino) {
        List<EditText> editsEnEje = findAllEditTexts(vistaEje);
        String tagPresion = "PRE_" + posicion;

        for (EditText et : editsEnEje) {
            if (et.getTag() != null && et.getTag().toString().trim().equals(tagPresion)) {
                if (et.getVisibility() == View.VISIBLE && isHierarchyVisible(et)) {
                    listaDestino.add(et);
                }
                break;
            }
        }

        String[] prefijosProfundidad;
        if (posicion.endsWith("D")) {
            prefijosProfundidad = new String[]{"PROF3_", "PROF2_", "PROF1_"};
        } else {
            prefijosProfundidad = new String[]{"PROF1_", "PROF2_", "PROF3_"};
        }

        for (String prefijo : prefijosProfundidad) {
            String tagBuscado = prefijo + posicion;
            for (EditText et : editsEnEje) {
                if (et.getTag() != null && et.getTag().toString().trim().equals(tagBuscado)) {
                    if (et.getVisibility() == View.VISIBLE && isHierarchyVisible(et)) {
                        listaDestino.add(et);
                    }
                    break;
                }
            }
        }
    }

    private void vincularFocosInteligentes(List<EditText> izq, List<EditText> der) {
        // Ya no se utiliza
    }

    /**
     * The up arrow opens the unit list and closes this screen; other items get the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, ListadoUnidadesActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the default back handling first, then starts the unit list and finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, ListadoUnidadesActivity.class);
        startActivity(intent);
        finish();
    }
    // =========================================================
    // --- MOTOR BLUETOOTH (LECTURA DE HERRAMIENTA) ---
    // =========================================================

    private void conectarHerramientaBluetooth() {
        // Needs a tool address saved under mac_herramienta in BluetoothPrefs; without one it only
        // shows a toast. The connection is made on a new thread because connect blocks. If the
        // adapter is missing or off, that thread returns without a message and the status dot is
        // not changed.
        SharedPreferences prefs = getSharedPreferences("BluetoothPrefs", MODE_PRIVATE);
        String macDireccion = prefs.getString("mac_herramienta", null);

        if (macDireccion == null || macDireccion.isEmpty()) {
            Toast.makeText(this, "No has seleccionado ninguna herramienta Bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(() -> {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null || !adapter.isEnabled()) return;

                BluetoothDevice device = adapter.getRemoteDevice(macDireccion);
                UUID uuidSerial = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                // Each resume connects anew, so the link of the one before is closed first.
                if (btSocket != null) btSocket.close();
                btSocket = device.createRfcommSocketToServiceRecord(uuidSerial);
                // connect blocks until the link is made or throws; any failure goes to the catch,
                // which shows a toast and turns the dot red.
                btSocket.connect();
                inputStream = btSocket.getInputStream();
                escuchandoBluetooth = true;

                runOnUiThread(() -> Toast.makeText(this, "Herramienta conectada por BT", Toast.LENGTH_SHORT).show());
                actualizarEstadoBluetooth(true);

                // The reader starts its own thread, so this connect thread ends right after the
                // call.
                bucleLecturaBluetooth();

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, "Error de enlace con la herramienta", Toast.LENGTH_SHORT).show());
                actualizarEstadoBluetooth(false);
            }
        }).start();
    }

    /**
     * Reads one header byte at a time. 0xFF moves focus to the next field; 0xAA is followed by a
     * 4-byte little-endian float depth; 0xBB is followed by a 2-byte little-endian unsigned
     * pressure. Other header values are skipped. UI work is posted with runOnUiThread because the
     * loop runs on a worker thread.
     */
    private void bucleLecturaBluetooth() {
        new Thread(() -> {
            try {
                while (escuchandoBluetooth && inputStream != null) {
                    int cabecera = inputStream.read();

                    if (cabecera == 0xFF) {
                        runOnUiThread(() -> avanzarFocoManualmente());
                    } else if (cabecera == 0xAA) { // PROFUNDIDAD (Float de 4 bytes)
                        byte[] buffer = new byte[4];
                        int bytesLeidos = 0;
                        // read can return fewer bytes than asked for, so the loop repeats until
                        // all 4 have arrived; end of stream leaves the count short and the frame
                        // is dropped.
                        while (bytesLeidos < 4) {
                            int b = inputStream.read(buffer, bytesLeidos, 4 - bytesLeidos);
                            if (b == -1) break;
                            bytesLeidos += b;
                        }
                        if (bytesLeidos == 4) {
                            float profundidad = java.nio.ByteBuffer.wrap(buffer).order(java.nio.ByteOrder.LITTLE_ENDIAN).getFloat();
                            // Locale.US keeps a dot as the decimal mark, so the text can later be
                            // parsed by Double.parseDouble; for example, 6.84f is shown as 6.8.
                            runOnUiThread(() -> asignarValorYPasarFoco(String.format(java.util.Locale.US, "%.1f", profundidad)));
                        }
                    } else if (cabecera == 0xBB) { // PRESIÓN (Short de 2 bytes sin signo)
                        byte[] buffer = new byte[2];
                        int bytesLeidos = 0;
                        // Same partial-read loop as for depth, for the two pressure bytes.
                        while (bytesLeidos < 2) {
                            int b = inputStream.read(buffer, bytesLeidos, 2 - bytesLeidos);
                            if (b == -1) break;
                            bytesLeidos += b;
                        }
                        if (bytesLeidos == 2) {
                            short shortVal = java.nio.ByteBuffer.wrap(buffer).order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort();
                            // Example: bytes 0x2C 0x01 read little-endian give 0x012C, which is
                            // 300. Bytes 0xFF 0xFF give -1 as a short but 65535 after the mask.
                            int presion = shortVal & 0xFFFF; // Truco de Java para leer "unsigned short"
                            runOnUiThread(() -> asignarValorYPasarFoco(String.valueOf(presion)));
                        }
                    }
                }
            } catch (IOException e) {
                // A read error, including the one raised when onDestroy closes the socket, ends
                // the loop with a toast and a red dot.
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, "Conexión con herramienta perdida", Toast.LENGTH_SHORT).show());
                actualizarEstadoBluetooth(false);
            }
        }).start();
    }

    /**
     * Moves focus to the entry after campoActivo in totalCamposFlujo. Nothing happens when no
     * field is active, when the active field is not in the chain or is the last one, or when the
     * next field is not VISIBLE. The focus listener of the next field then makes it campoActivo.
     */
    private void avanzarFocoManualmente() {
        if (campoActivo != null && totalCamposFlujo != null && !totalCamposFlujo.isEmpty()) {
            int indiceActual = totalCamposFlujo.indexOf(campoActivo);

            if (indiceActual != -1 && indiceActual < totalCamposFlujo.size() - 1) {
                EditText siguienteCampo = totalCamposFlujo.get(indiceActual + 1);

                if (siguienteCampo != null && siguienteCampo.getVisibility() == View.VISIBLE) {
                    siguienteCampo.requestFocus();
                }
            }
        }
    }

    /**
     * Writes the reading into the active field and beeps but does not move focus; only a 0xFF
     * frame does that. setText passes through the field's input filters, so a depth reading above
     * 25.9 is not kept as sent, and the colour watcher recolours the field. With no visible active
     * field, the value only appears in a toast.
     */
    private void asignarValorYPasarFoco(String valor) {
        if (campoActivo != null && campoActivo.getVisibility() == View.VISIBLE) {
            campoActivo.setText(valor);
            reproducirSonidoEntrada();
        } else {
            Toast.makeText(this, "Dato recibido: " + valor + " (Selecciona un campo)", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each resume starts a new connect thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        conectarHerramientaBluetooth();
    }

    /**
     * Releases the tone generator, clears the loop flag and closes the stream and socket; closing
     * the socket also unblocks a reader waiting in read. The dot is turned red last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        escuchandoBluetooth = false;
        try {
            if (inputStream != null) inputStream.close();
            if (btSocket != null) btSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        actualizarEstadoBluetooth(false);
    }
    // --- MÉTODO SETUP LLANTA (CON ID ECO) ---
    private void setupLlanta(View vistaEje, int idEje, String pos, int contId, int btnId, int idMas, int ecoId, int preId, int idProf1, int idProf2, int idProf3, int swId, List<EditText> columna) {
        // Same steps as the six-id setupLlanta, except that the eco field id is passed on.
        // vincularTagsYLista then tags that field ECO_<pos>, configurarVisibilidadCampos shows it
        // for every type, and guardarInspeccion saves its text as num_economico_llanta.
        View cont = vistaEje.findViewById(contId);
        Button btn = vistaEje.findViewById(btnId);
        btn.setText(String.valueOf(contadorPosicionGlobal++));

        View btnMas = vistaEje.findViewById(idMas);
        if (btnMas != null) {
            btnMas.setOnClickListener(v -> {
                ModalDatosLlanta modal = ModalDatosLlanta.newInstance(idEje, pos);
                modal.show(getSupportFragmentManager(), "ModalDatosLlanta");
            });
        }

        SwitchMaterial swRetiro = vistaEje.findViewById(swId);
        if (swRetiro != null) {
            swRetiro.setOnCheckedChangeListener((buttonView, isChecked) -> {
                configurarEstadoVisualLlanta(cont, !isChecked);
            });
        }

        configurarClickLlanta(cont, idEje, pos, btnId, ecoId, preId, idProf1, idProf2, idProf3);
        cargarDatosExistentes(idEje, pos, vistaEje, ecoId, preId, idProf1, idProf2, idProf3);
        vincularTagsYLista(columna, vistaEje, ecoId, preId, idProf1, idProf2, idProf3, pos);
    }
    /**
     * Repeats the permission check on every start, pairing with onStop, which removes the location
     * updates; without permission the request is launched again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startGettingLocation();
        } else {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Pairs with onStart: updates requested while the screen was started are removed here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();
    }

    /**
     * Tries the cached last fix first; when there is none or the task fails, it falls back to
     * periodic updates delivered to locationCallback. The task listeners run on the main thread,
     * like the save that reads latitud and longitud.
     */
    private void startGettingLocation() {
        fusedClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        double lat = location.getLatitude();
                        double lon = location.getLongitude();
                        latitud =String.valueOf(lat);
                        longitud = String.valueOf(lon);
                        Log.d(TAG, "LastLocation: " + lat + ", " + lon);
                    } else {
                        // Si lastLocation es null, solicitamos updates periódicos
                        requestLocationUpdates();
                    }
                })
                .addOnFailureListener(e -> {
                    // Si falla lastLocation, solicitamos updates
                    requestLocationUpdates();
                });
    }

    /**
     * Asks for high-accuracy fixes every 10 s, never faster than every 5 s, delivered on the main
     * looper. It returns without requesting when fine location is not granted, since
     * requestLocationUpdates needs that permission.
     */
    private void requestLocationUpdates() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000); // cada 10 segundos
        locationRequest.setFastestInterval(5000); // mínimo 5 segundos
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) return;

        fusedClient.requestLocationUpdates(locationRequest, locationCallback, getMainLooper());
    }

    private void stopLocationUpdates() {
        if (locationCallback != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }
    /**
     * Plays a 150 ms beep from the generator made in onCreate on the music stream at maximum
     * volume; nothing plays when that generator could not be created.
     */
    private void reproducirSonidoEntrada() {
        if (toneGenerator != null) {
            // TONE_PROP_BEEP: un "bip" corto de confirmación.
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }
}
