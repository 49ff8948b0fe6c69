/*
 * Shows a bottom-sheet form for one tire's inspection row, found by axle id and position code, and
 * writes the edited values back to the local SQLite database. The whole view tree is built in
 * code. After building it, the form fills its dropdowns from catalog tables and then loads the
 * axle and tire rows into the fields. The form has three finding slots and three valve slots. Each
 * slot pairs a spinner with an optional photo, and the same index links that slot's views and its
 * path array. The field fotoPendienteIdentificador carries the chosen slot from the photo button,
 * through the permission request and the camera launch, to the camera result. Saving joins the
 * three slots into delimited strings and updates the existing row.
 */
package com.jalroria.appgalgo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Create it with newInstance so that the axle id and position travel in the arguments bundle and
 * are still there when the fragment is recreated.
 */
public class ModalDatosLlanta extends BottomSheetDialogFragment {

    /**
     * Together with posicion, this keys the tire's row in inspeccion_llantas and the axle's row in
     * ejes. Both values are set in onCreate from the arguments.
     */
    private int idEje;
    private String posicion;

    /**
     * The views are held as fields because the spinner listener, the loader and the saver all read
     * or write them after onCreateView returns.
     */
    private EditText edtEje, edtEconomico, edtRangoCarga, edtDiseno;
    private AutoCompleteTextView edtMedida, edtMarca;
    private Spinner spnVidaLlanta;
    private TextView lblDiseno;

    /**
     * Index order matters: the life spinner's adapter uses this array, the listener reads it by
     * position, and the loader finds a stored value's index by exact text match.
     */
    private final String[] opcionesVida = {"Original", "Renovado Galgo", "Renovado Competencia"};

    /**
     * Index 0 to 2 of every array below refers to the same evidence slot, so the spinner, status
     * text, preview, delete button and path at index i all belong together.
     */
    private final Spinner[] spnHallazgos = new Spinner[3];
    private final Spinner[] spnValvulas = new Spinner[3];

    private final TextView[] txtStatusHallazgo = new TextView[3];
    private final ImageView[] imgPreviewHallazgo = new ImageView[3];
    private final Button[] btnEliminarHallazgo = new Button[3];
    /**
     * Each entry holds an absolute file path, or an empty string when the slot has no photo. When
     * saving, the three entries are joined with commas.
     */
    private final String[] rutasFotosHallazgo = {"", "", ""};

    private final TextView[] txtStatusValvula = new TextView[3];
    private final ImageView[] imgPreviewValvula = new ImageView[3];
    private final Button[] btnEliminarValvula = new Button[3];
    private final String[] rutasFotosValvula = {"", "", ""};

    // Foto en curso con formato TIPO_indice (p. ej. HALLAZGO_0)
    private String fotoPendienteIdentificador = "";
    // Path the pending slot held before the camera opened, given back if the capture is cancelled.
    private String rutaFotoAnterior = "";

    /**
     * Registered as a field initialiser because the Activity Result API requires registration
     * before the fragment reaches STARTED. When permission is granted, the flow continues with
     * whichever slot fotoPendienteIdentificador already names.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    ejecutarFlujoCamaraSeguro();
                } else {
                    Toast.makeText(getContext(), "Se requiere el permiso de cámara para capturar evidencias", Toast.LENGTH_LONG).show();
                }
            });

    /**
     * The slot's path was set to the new file before the camera opened, so a successful capture
     * only needs to refresh that slot's view from its array. For example, "VALVULA_2" splits into
     * type VALVULA and index 2, so the toast reads "Fotografía 3".
     */
    private final ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    String[] partes = fotoPendienteIdentificador.split("_");
                    String tipo = partes[0];
                    int indice = Integer.parseInt(partes[1]);

                    if ("HALLAZGO".equals(tipo)) {
                        actualizarUIFoto("HALLAZGO", indice, rutasFotosHallazgo[indice]);
                    } else if ("VALVULA".equals(tipo)) {
                        actualizarUIFoto("VALVULA", indice, rutasFotosValvula[indice]);
                    }
                    Toast.makeText(getContext(), "Fotografía " + (indice + 1) + " capturada con éxito", Toast.LENGTH_SHORT).show();
                } else {
                    // The slot path was already overwritten with the new file before the camera
                    // opened, so a cancelled capture deletes that empty file and gives the slot
                    // back the photo it held before, if any.
                    String[] partes = fotoPendienteIdentificador.split("_");
                    // The same split as the success branch recovers the slot from an identifier
                    // such as "HALLAZGO_0".
                    String tipo = partes[0];
                    int indice = Integer.parseInt(partes[1]);

                    if ("HALLAZGO".equals(tipo)) {
                        new File(rutasFotosHallazgo[indice]).delete();
                        rutasFotosHallazgo[indice] = rutaFotoAnterior;
                        actualizarUIFoto("HALLAZGO", indice, rutaFotoAnterior);
                    } else if ("VALVULA".equals(tipo)) {
                        new File(rutasFotosValvula[indice]).delete();
                        rutasFotosValvula[indice] = rutaFotoAnterior;
                        actualizarUIFoto("VALVULA", indice, rutaFotoAnterior);
                    }
                    Toast.makeText(getContext(), "Captura cancelada", Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * The two argument keys written here must match the keys that onCreate reads back.
     */
    public static ModalDatosLlanta newInstance(int idEje, String posicion) {
        ModalDatosLlanta fragment = new ModalDatosLlanta();
        Bundle args = new Bundle();
        args.putInt("id_eje", idEje);
        args.putString("posicion", posicion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, idEje keeps 0 and posicion stays null.
        if (getArguments() != null) {
            idEje = getArguments().getInt("id_eje");
            posicion = getArguments().getString("posicion");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The form is taller than most screens, so a NestedScrollView wraps it; that scroll view
        // also works with the bottom sheet's drag handling.
        NestedScrollView scrollView = new NestedScrollView(requireContext());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setFillViewport(true);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(60, 50, 60, 60);
        layout.setBackgroundColor(Color.WHITE);

        TextView titulo = new TextView(getContext());
        // The title is computed with database queries before any field exists, so it relies only
        // on idEje and posicion, which onCreate has already set.
        titulo.setText(generarTituloDinamico());
        titulo.setTextSize(18);
        titulo.setTypeface(null, Typeface.BOLD);
        titulo.setPadding(0, 0, 0, 30);
        titulo.setTextColor(Color.parseColor("#333333"));
        layout.addView(titulo);

        // When no inspection is loaded, the type falls back to 3. Types 1 and 2 hide the axle,
        // size, brand and load-range fields further down.
        int tipoInspeccion = 3;
        if (Globals.inspecciones != null) tipoInspeccion = Globals.inspecciones.getIdtipo();

        TextView lblEconomico = crearEtiqueta("No. Económico");
        layout.addView(lblEconomico);
        // The economic number field asks the keyboard for capital letters.
        edtEconomico = crearCampoTexto("", true);
        layout.addView(edtEconomico);

        TextView lblEje = crearEtiqueta("Tipo / Función Eje");
        layout.addView(lblEje);
        // Read-only: cargarDatosExistentes fills it with the axle's function text from the ejes
        // table.
        edtEje = crearCampoTexto("", false);
        edtEje.setEnabled(false);
        layout.addView(edtEje);

        TextView lblMedida = crearEtiqueta("Medida de Llanta");
        layout.addView(lblMedida);
        edtMedida = crearCampoAutoComplete();
        // The size field cannot be edited. It shows the axle's preset size or the tire's stored
        // size, and guardarDatosEnBase still writes its text back.
        edtMedida.setEnabled(false);
        edtMedida.setHint("Ej. 11R22.5 o 295/80R22.5");
        layout.addView(edtMedida);

        TextView lblMarca = crearEtiqueta("Marca");
        layout.addView(lblMarca);
        edtMarca = crearCampoAutoComplete();
        edtMarca.setHint("Ej. Michelin, Bridgestone, Goodyear");
        layout.addView(edtMarca);

        TextView lblRangoCarga = crearEtiqueta("Rango de Carga");
        layout.addView(lblRangoCarga);
        edtRangoCarga = crearCampoTexto("", false);
        edtRangoCarga.setHint("Ej. G, H, J, L");
        layout.addView(edtRangoCarga);

        TextView lblVidaLlanta = crearEtiqueta("Vida de Llanta");
        layout.addView(lblVidaLlanta);

        spnVidaLlanta = new Spinner(getContext());
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        spnVidaLlanta.setLayoutParams(spinnerParams);
        spnVidaLlanta.setPadding(20, 20, 20, 20);
        spnVidaLlanta.setBackgroundResource(android.R.drawable.btn_dropdown);
        ArrayAdapter<String> adapterVida = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, opcionesVida);
        adapterVida.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Nothing selected yet, so the spinner shows the first option, "Original", until
        // cargarDatosExistentes selects a stored value.
        spnVidaLlanta.setAdapter(adapterVida);
        layout.addView(spnVidaLlanta);

        lblDiseno = crearEtiqueta("Diseño / Modelo Original");
        layout.addView(lblDiseno);
        edtDiseno = crearCampoTexto("", false);
        edtDiseno.setHint("Ej. X Line Energy, R284");
        layout.addView(edtDiseno);

        // The listener only swaps the design label and hint. The chosen text itself is read
        // directly from the spinner when saving.
        spnVidaLlanta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String seleccion = opcionesVida[position];
                if ("Original".equals(seleccion)) {
                    lblDiseno.setText("Diseño / Modelo Original");
                    edtDiseno.setHint("Ej. X Line Energy, R284");
                } else {
                    lblDiseno.setText("Diseño / Modelo Renovado");
                    edtDiseno.setHint("Ej. Custom, Galgo, Competencia");
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });

        View separador = new View(getContext());
        LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
        sepParams.setMargins(0, 40, 0, 20);
        separador.setLayoutParams(sepParams);
        separador.setBackgroundColor(Color.parseColor("#DDDDDD"));
        layout.addView(separador);

        TextView subTituloExtras = new TextView(getContext());
        subTituloExtras.setText("Condición Adicional de la Llanta");
        subTituloExtras.setTextSize(15);
        subTituloExtras.setTypeface(null, Typeface.BOLD);
        subTituloExtras.setTextColor(Color.parseColor("#003366"));
        subTituloExtras.setPadding(0, 10, 0, 20);
        layout.addView(subTituloExtras);

        layout.addView(crearEtiqueta("Hallazgos Críticos Detectados (Máx 3)"));

        // Copying i into the final indice lets each lambda capture its own slot number. The shared
        // loop variable cannot be captured by a lambda.
        for (int i = 0; i < 3; i++) {
            final int indice = i;
            layout.addView(crearEtiquetaEvidencia("Hallazgo " + (i + 1)));
            spnHallazgos[i] = new Spinner(getContext());
            spnHallazgos[i].setBackgroundResource(android.R.drawable.btn_dropdown);
            layout.addView(spnHallazgos[i]);

            LinearLayout rowFoto = new LinearLayout(getContext());
            rowFoto.setOrientation(LinearLayout.HORIZONTAL);
            rowFoto.setGravity(Gravity.CENTER_VERTICAL);
            rowFoto.setPadding(0, 10, 0, 10);

            Button btnFoto = new Button(getContext());
            btnFoto.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
            btnFoto.setText("📸 Foto " + (i + 1));
            btnFoto.setTextSize(11);
            // Starts the permission-then-camera flow for this finding slot.
            btnFoto.setOnClickListener(v -> verificarPermisoYCamara("HALLAZGO", indice));
            rowFoto.addView(btnFoto);

            txtStatusHallazgo[i] = new TextView(getContext());
            txtStatusHallazgo[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7.0f));
            txtStatusHallazgo[i].setTextSize(11);
            txtStatusHallazgo[i].setPadding(20, 0, 0, 0);
            rowFoto.addView(txtStatusHallazgo[i]);
            layout.addView(rowFoto);

            LinearLayout previewCont = new LinearLayout(getContext());
            previewCont.setOrientation(LinearLayout.HORIZONTAL);
            previewCont.setGravity(Gravity.CENTER_VERTICAL);
            previewCont.setPadding(10, 0, 0, 10);

            imgPreviewHallazgo[i] = new ImageView(getContext());
            // Converts 90 dp to pixels using the screen density. For example, a density of 2.0
            // gives a 180 × 180 px preview.
            int tamanoDp = (int)(90 * getContext().getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(tamanoDp, tamanoDp);
            imgParams.setMargins(0, 0, 30, 0);
            imgPreviewHallazgo[i].setLayoutParams(imgParams);
            imgPreviewHallazgo[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgPreviewHallazgo[i].setBackgroundColor(Color.parseColor("#F5F5F5"));
            previewCont.addView(imgPreviewHallazgo[i]);

            btnEliminarHallazgo[i] = new Button(getContext());
            btnEliminarHallazgo[i].setText("🗑️ Borrar");
            btnEliminarHallazgo[i].setTextSize(10);
            btnEliminarHallazgo[i].setBackgroundColor(Color.parseColor("#C62828"));
            btnEliminarHallazgo[i].setTextColor(Color.WHITE);
            // Deletes this slot's file and clears the slot right away. The database keeps the old
            // path until the user saves.
            btnEliminarHallazgo[i].setOnClickListener(v -> {
                eliminarFotoFisica("HALLAZGO", indice);
            });
            previewCont.addView(btnEliminarHallazgo[i]);

            layout.addView(previewCont);
        }

        layout.addView(crearEtiqueta("Estado de Válvulas (Máx 3)"));

        // Same construction as the finding loop, with each button bound to the valve arrays.
        for (int i = 0; i < 3; i++) {
            final int indice = i;
            layout.addView(crearEtiquetaEvidencia("Válvula " + (i + 1)));
            spnValvulas[i] = new Spinner(getContext());
            spnValvulas[i].setBackgroundResource(android.R.drawable.btn_dropdown);
            layout.addView(spnValvulas[i]);

            LinearLayout rowFoto = new LinearLayout(getContext());
            rowFoto.setOrientation(LinearLayout.HORIZONTAL);
            rowFoto.setGravity(Gravity.CENTER_VERTICAL);
            rowFoto.setPadding(0, 10, 0, 10);

            Button btnFoto = new Button(getContext());
            btnFoto.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
            btnFoto.setText("📸 Foto " + (i + 1));
            btnFoto.setTextSize(11);
            // Valve slots use the "VALVULA" prefix; the camera callbacks and actualizarUIFoto
            // branch on this prefix.
            btnFoto.setOnClickListener(v -> verificarPermisoYCamara("VALVULA", indice));
            rowFoto.addView(btnFoto);

            txtStatusValvula[i] = new TextView(getContext());
            txtStatusValvula[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7.0f));
            txtStatusValvula[i].setTextSize(11);
            txtStatusValvula[i].setPadding(20, 0, 0, 0);
            rowFoto.addView(txtStatusValvula[i]);
            layout.addView(rowFoto);

            LinearLayout previewCont = new LinearLayout(getContext());
            previewCont.setOrientation(LinearLayout.HORIZONTAL);
            previewCont.setGravity(Gravity.CENTER_VERTICAL);
            previewCont.setPadding(10, 0, 0, 10);

            imgPreviewValvula[i] = new ImageView(getContext());
            int tamanoDp = (int)(90 * getContext().getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(tamanoDp, tamanoDp);
            imgParams.setMargins(0, 0, 30, 0);
            imgPreviewValvula[i].setLayoutParams(imgParams);
            imgPreviewValvula[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgPreviewValvula[i].setBackgroundColor(Color.parseColor("#F5F5F5"));
            previewCont.addView(imgPreviewValvula[i]);

            btnEliminarValvula[i] = new Button(getContext());
            btnEliminarValvula[i].setText("🗑️ Borrar");
            btnEliminarValvula[i].setTextSize(10);
            btnEliminarValvula[i].setBackgroundColor(Color.parseColor("#C62828"));
            btnEliminarValvula[i].setTextColor(Color.WHITE);
            btnEliminarValvula[i].setOnClickListener(v -> {
                eliminarFotoFisica("VALVULA", indice);
            });
            previewCont.addView(btnEliminarValvula[i]);

            layout.addView(previewCont);
        }

        // Only some fields hide here. The spinners, photo sections and economic number stay
        // visible, and hidden fields are still saved with whatever text they hold.
        if (tipoInspeccion == 1 || tipoInspeccion == 2) {
            lblEje.setVisibility(View.GONE);
            edtEje.setVisibility(View.GONE);
            lblMedida.setVisibility(View.GONE);
            edtMedida.setVisibility(View.GONE);
            lblMarca.setVisibility(View.GONE);
            edtMarca.setVisibility(View.GONE);
            lblRangoCarga.setVisibility(View.GONE);
            edtRangoCarga.setVisibility(View.GONE);
            lblDiseno.setVisibility(View.VISIBLE);
            edtDiseno.setVisibility(View.VISIBLE);
        }

        // The adapters must be set first, because cargarDatosExistentes matches stored texts
        // against spinner adapter items. With no adapter yet, the stored selections would be
        // skipped.
        configurarAutoCompletes();
        cargarDatosExistentes();
        // Recreated while the camera was open (rotation, process death): the pending photo and the
        // slots' paths come back from the saved state, over those just read from the database.
        if (savedInstanceState != null) {
            // The saved identifier lets the camera result, which can arrive after recreation,
            // still parse its slot. It also keeps the previous path needed to roll back a
            // cancelled capture.
            fotoPendienteIdentificador = savedInstanceState.getString("foto_pendiente", "");
            rutaFotoAnterior = savedInstanceState.getString("foto_anterior", "");
            String[] hallazgos = savedInstanceState.getStringArray("rutas_hallazgo");
            String[] valvulas = savedInstanceState.getStringArray("rutas_valvula");
            for (int i = 0; i < 3; i++) {
                rutasFotosHallazgo[i] = hallazgos[i];
                rutasFotosValvula[i] = valvulas[i];
                actualizarUIFoto("HALLAZGO", i, hallazgos[i]);
                actualizarUIFoto("VALVULA", i, valvulas[i]);
            }
        }

        Button btnGuardar = new Button(getContext());
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(0, 40, 0, 10);
        btnGuardar.setLayoutParams(btnParams);
        btnGuardar.setText("Guardar Detalles Completos");
        btnGuardar.setTextColor(Color.WHITE);
        btnGuardar.setBackgroundColor(Color.parseColor("#003366"));
        // Saving updates the row and then closes the sheet, so unsaved photo changes remain only
        // as files on disk.
        btnGuardar.setOnClickListener(v -> guardarDatosEnBase());
        layout.addView(btnGuardar);

        scrollView.addView(layout);
        return scrollView;
    }

    /**
     * Writes the four keys that onCreateView reads back when savedInstanceState is present. The
     * key names must stay in step with that restore block.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("foto_pendiente", fotoPendienteIdentificador);
        outState.putString("foto_anterior", rutaFotoAnterior);
        outState.putStringArray("rutas_hallazgo", rutasFotosHallazgo);
        outState.putStringArray("rutas_valvula", rutasFotosValvula);
    }

    /**
     * Forces the sheet fully open on each start, so the long form does not first appear in the
     * half-collapsed peek state.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            View bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * The slot is recorded before asking for permission because the permission callback has no
     * parameters naming the slot. Both paths then end in ejecutarFlujoCamaraSeguro.
     */
    private void verificarPermisoYCamara(String tipo, int indice) {
        if (getContext() == null) return;
        fotoPendienteIdentificador = tipo + "_" + indice;

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ejecutarFlujoCamaraSeguro();
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Returns without doing anything when detached or when no slot is pending. This covers a
     * permission grant that arrives with an empty identifier.
     */
    private void ejecutarFlujoCamaraSeguro() {
        if (getContext() == null || fotoPendienteIdentificador.isEmpty()) return;
        String[] partes = fotoPendienteIdentificador.split("_");
        String tipo = partes[0];
        int indice = Integer.parseInt(partes[1]);

        File fotoArchivo = null;
        try {
            // The file name prefix combines the type and a one-based number. For example, type
            // HALLAZGO and index 1 give "HALLAZGO_F2".
            fotoArchivo = Utilerias.crearArchivoFoto(getContext(), tipo + "_F" + (indice + 1));
        } catch (IOException ex) {
            Toast.makeText(getContext(), "Error al construir el archivo físico", Toast.LENGTH_SHORT).show();
            return;
        }

        // When the helper returns null, no slot is touched and the camera does not open.
        if (fotoArchivo != null) {
            try {
                if ("HALLAZGO".equals(tipo)) {
                    // The old path is kept before the slot is overwritten, so the cancel branch of
                    // cameraLauncher can put it back.
                    rutaFotoAnterior = rutasFotosHallazgo[indice];
                    rutasFotosHallazgo[indice] = fotoArchivo.getAbsolutePath();
                } else {
                    rutaFotoAnterior = rutasFotosValvula[indice];
                    rutasFotosValvula[indice] = fotoArchivo.getAbsolutePath();
                }

                // The FileProvider authority must match the manifest's, or getUriForFile throws and
                // the catch below shows the failure toast.
                cameraLauncher.launch(Utilerias.intentCamara(getContext(), fotoArchivo));
            } catch (Exception e) {
                // If launching fails, the slot already points at the new file. No result callback
                // comes to roll it back.
                Toast.makeText(getContext(), "Fallo al inicializar cámara", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Any type other than "HALLAZGO" selects the valve views. A preview is shown only when the
     * path is non-empty and the file exists; otherwise the slot shows its "no photo" state with
     * the preview and delete button hidden.
     */
    private void actualizarUIFoto(String tipo, int indice, String ruta) {
        TextView targetStatus = "HALLAZGO".equals(tipo) ? txtStatusHallazgo[indice] : txtStatusValvula[indice];
        ImageView targetImg = "HALLAZGO".equals(tipo) ? imgPreviewHallazgo[indice] : imgPreviewValvula[indice];
        Button targetBtnDelete = "HALLAZGO".equals(tipo) ? btnEliminarHallazgo[indice] : btnEliminarValvula[indice];

        if (ruta != null && !ruta.isEmpty() && new File(ruta).exists()) {
            targetStatus.setText("✅ Evidencia " + (indice + 1) + " Asignada");
            targetStatus.setTextColor(Color.parseColor("#2E7D32"));

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of the width and height, so a 4000×3000
                // photo becomes 1000×750, with one sixteenth of the pixels held in memory.
                options.inSampleSize = 4;
                Bitmap bitmapOriginal = BitmapFactory.decodeFile(ruta, options);

                // The downsampled bitmap carries no EXIF data, so the orientation is read again
                // from the file on disk.
                Bitmap bitmapCorregido = rotarBitmapSiEsNecesario(bitmapOriginal, ruta);

                targetImg.setImageBitmap(bitmapCorregido);
                targetImg.setVisibility(View.VISIBLE);
                targetBtnDelete.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            targetStatus.setText("❌ Sin fotografía " + (indice + 1));
            targetStatus.setTextColor(Color.GRAY);
            targetImg.setImageBitmap(null);
            targetImg.setVisibility(View.GONE);
            targetBtnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the plain 90°, 180° and 270° EXIF rotations. Mirrored, normal and undefined
     * orientations return the bitmap unchanged. When a rotated copy is made, the input bitmap is
     * recycled, so callers must use only the returned bitmap.
     */
    private Bitmap rotarBitmapSiEsNecesario(Bitmap bitmap, String rutaArchivo) {
        try {
            ExifInterface ei = new ExifInterface(rutaArchivo);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            int gradosARotar;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: gradosARotar = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: gradosARotar = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: gradosARotar = 270; break;
                default: return bitmap;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(gradosARotar);
            Bitmap bitmapRotado = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            if (bitmap != bitmapRotado) {
                bitmap.recycle();
            }
            return bitmapRotado;
        } catch (IOException e) {
            return bitmap;
        }
    }

    /**
     * Only the file and the slot path are cleared here; the slot's spinner selection is kept.
     * After this, the next save writes an empty entry for the slot.
     */
    private void eliminarFotoFisica(String tipo, int indice) {
        String rutaAEliminar = "HALLAZGO".equals(tipo) ? rutasFotosHallazgo[indice] : rutasFotosValvula[indice];
        if (!rutaAEliminar.isEmpty()) {
            File archivo = new File(rutaAEliminar);
            if (archivo.exists()) {
                archivo.delete();
            }
        }

        if ("HALLAZGO".equals(tipo)) {
            rutasFotosHallazgo[indice] = "";
            actualizarUIFoto("HALLAZGO", indice, "");
        } else {
            rutasFotosValvula[indice] = "";
            actualizarUIFoto("VALVULA", indice, "");
        }
    }

    /**
     * Reads four catalog tables. Sizes and brands are sorted by name for typing lookups, while
     * findings and valves keep id order. Each of the three spinners gets its own adapter over the
     * same list.
     */
    private void configurarAutoCompletes() {
        if (getContext() == null) return;
        DatabaseHelper helper = new DatabaseHelper(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        List<String> listaMedidas = new ArrayList<>();
        // With an empty catalog the adapter is empty, the spinner's getSelectedItem returns null,
        // and guardarDatosEnBase stores an empty entry for that slot.
        android.database.Cursor cursorMedidas = db.rawQuery("SELECT nombre FROM catalogo_medidas ORDER BY nombre ASC", null);
        while (cursorMedidas.moveToNext()) listaMedidas.add(cursorMedidas.getString(0));
        cursorMedidas.close();
        edtMedida.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, listaMedidas));

        List<String> listaMarcas = new ArrayList<>();
        android.database.Cursor cursorMarcas = db.rawQuery("SELECT nombre FROM catalogo_marcas ORDER BY nombre ASC", null);
        while (cursorMarcas.moveToNext()) listaMarcas.add(cursorMarcas.getString(0));
        cursorMarcas.close();
        edtMarca.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, listaMarcas));

        List<String> listaHallazgos = new ArrayList<>();
        android.database.Cursor cursorHallazgos = db.rawQuery("SELECT nombre FROM catalogo_hallazgos ORDER BY id ASC", null);
        while (cursorHallazgos.moveToNext()) listaHallazgos.add(cursorHallazgos.getString(0));
        cursorHallazgos.close();
        for (int i = 0; i < 3; i++) {
            ArrayAdapter<String> adapterHallazgos = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listaHallazgos);
            adapterHallazgos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnHallazgos[i].setAdapter(adapterHallazgos);
        }

        List<String> listaValvulas = new ArrayList<>();
        android.database.Cursor cursorValvulas = db.rawQuery("SELECT nombre FROM catalogo_valvulas ORDER BY id ASC", null);
        while (cursorValvulas.moveToNext()) listaValvulas.add(cursorValvulas.getString(0));
        cursorValvulas.close();
        for (int i = 0; i < 3; i++) {
            ArrayAdapter<String> adapterValvulas = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listaValvulas);
            adapterValvulas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnValvulas[i].setAdapter(adapterValvulas);
        }
        db.close();
    }

    /**
     * Loads the axle row first, then the tire row. A stored tire size replaces the axle's preset
     * size only when it is non-empty.
     */
    private void cargarDatosExistentes() {
        if (getContext() == null) return;
        DatabaseHelper helper = new DatabaseHelper(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        String funcionEjeTexto = "Desconocido";
        String medidaPreestablecidaEje = "";
        android.database.Cursor cursorEje = db.rawQuery("SELECT funcion_eje, medida FROM ejes WHERE id_eje = ?", new String[]{String.valueOf(idEje)});
        if (cursorEje.moveToFirst()) {
            int funcionInt = cursorEje.getInt(0);
            medidaPreestablecidaEje = cursorEje.getString(1) != null ? cursorEje.getString(1) : "";
            // Function codes 1, 2 and 3 map to text. Any other code, or a missing axle row, leaves
            // "Desconocido".
            if (funcionInt == 1) funcionEjeTexto = "Dirección";
            else if (funcionInt == 2) funcionEjeTexto = "Tracción";
            else if (funcionInt == 3) funcionEjeTexto = "Eje Libre";
        }
        cursorEje.close();
        edtEje.setText(funcionEjeTexto);

        if (!medidaPreestablecidaEje.isEmpty()) edtMedida.setText(medidaPreestablecidaEje);

        // The row is looked up only, never created here. If it is missing, every field keeps its
        // preset or empty value and the photo slots are not refreshed.
        android.database.Cursor c = db.rawQuery("SELECT num_economico_llanta, medida, marca, rango_carga, diseno, vida_llanta, hallazgo, foto_hallazgo, status_valvula, foto_valvula FROM inspeccion_llantas WHERE id_eje = ? AND posicion = ?", new String[]{String.valueOf(idEje), posicion});

        if (c.moveToFirst()) {
            // The economic number and size are replaced only when the stored value is non-empty.
            // Brand, load range and design are replaced whenever the stored value is not null,
            // even when empty.
            if (c.getString(0) != null && !c.getString(0).isEmpty()) edtEconomico.setText(c.getString(0));
            if (c.getString(1) != null && !c.getString(1).isEmpty()) edtMedida.setText(c.getString(1));
            if (c.getString(2) != null) edtMarca.setText(c.getString(2));
            if (c.getString(3) != null) edtRangoCarga.setText(c.getString(3));
            if (c.getString(4) != null) edtDiseno.setText(c.getString(4));

            // Only an exact match to one of the three options moves the spinner; any other stored
            // text leaves it on "Original".
            String vidaGuardada = c.getString(5);
            if (vidaGuardada != null) {
                for (int i = 0; i < opcionesVida.length; i++) {
                    if (opcionesVida[i].equals(vidaGuardada)) {
                        spnVidaLlanta.setSelection(i);
                        // Only the label changes here. The hint is updated later by the spinner
                        // listener when it reports the selection.
                        if (!"Original".equals(vidaGuardada)) {
                            lblDiseno.setText("Diseño / Modelo Renovado");
                        }
                        break;
                    }
                }
            }

            String hallazgosGuardados = c.getString(6) != null ? c.getString(6) : "";
            if (!hallazgosGuardados.isEmpty()) {
                // The limit -1 keeps trailing empty entries, so "Ponchadura||" gives three
                // entries. Each entry is matched by exact text to its spinner's items, and an
                // entry with no match leaves that spinner unchanged.
                String[] splitHallazgos = hallazgosGuardados.split("\\|", -1);
                for (int i = 0; i < splitHallazgos.length && i < 3; i++) {
                    String hVal = splitHallazgos[i];
                    if (spnHallazgos[i].getAdapter() != null) {
                        for (int j = 0; j < spnHallazgos[i].getAdapter().getCount(); j++) {
                            if (spnHallazgos[i].getAdapter().getItem(j).toString().equals(hVal)) {
                                spnHallazgos[i].setSelection(j); break;
                            }
                        }
                    }
                }
            }

            String rawFotosHallazgo = c.getString(7) != null ? c.getString(7) : "";
            if (!rawFotosHallazgo.isEmpty()) {
                // Paths are split the same way; for example, "/a.jpg,," fills slot 0 and sets
                // slots 1 and 2 to empty strings. Slots beyond the stored entries keep their
                // current values.
                String[] splitRutas = rawFotosHallazgo.split(",", -1);
                for (int i = 0; i < splitRutas.length && i < 3; i++) {
                    rutasFotosHallazgo[i] = splitRutas[i];
                }
            }
            // All three slots are refreshed even when the column was empty, so each status line
            // gets its initial text.
            for (int i = 0; i < 3; i++) actualizarUIFoto("HALLAZGO", i, rutasFotosHallazgo[i]);

            String valvulasGuardadas = c.getString(8) != null ? c.getString(8) : "";
            if (!valvulasGuardadas.isEmpty()) {
                String[] splitValvulas = valvulasGuardadas.split("\\|", -1);
                for (int i = 0; i < splitValvulas.length && i < 3; i++) {
                    String vVal = splitValvulas[i];
                    if (spnValvulas[i].getAdapter() != null) {
                        for (int j = 0; j < spnValvulas[i].getAdapter().getCount(); j++) {
                            if (spnValvulas[i].getAdapter().getItem(j).toString().equals(vVal)) {
                                spnValvulas[i].setSelection(j); break;
                            }
                        }
                    }
                }
            }

            String rawFotosValvula = c.getString(9) != null ? c.getString(9) : "";
            if (!rawFotosValvula.isEmpty()) {
                String[] splitRutas = rawFotosValvula.split(",", -1);
                for (int i = 0; i < splitRutas.length && i < 3; i++) {
                    rutasFotosValvula[i] = splitRutas[i];
                }
            }
            for (int i = 0; i < 3; i++) actualizarUIFoto("VALVULA", i, rutasFotosValvula[i]);
        }
        c.close();
        db.close();
    }

    /**
     * Always writes exactly three entries per column with two separators, matching what the loader
     * splits. For example, paths ["/x.jpg", "", ""] become "/x.jpg,," and spinner texts become
     * "A|B|C". Photo paths are joined with commas and spinner texts with pipes.
     */
    private void guardarDatosEnBase() {
        if (getContext() == null) return;
        DatabaseHelper helper = new DatabaseHelper(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        StringBuilder sbHallazgo = new StringBuilder();
        StringBuilder sbValvula = new StringBuilder();
        StringBuilder sbTextHallazgos = new StringBuilder();
        StringBuilder sbTextValvulas = new StringBuilder();

        for (int i = 0; i < 3; i++) {
            sbHallazgo.append(rutasFotosHallazgo[i]);
            sbValvula.append(rutasFotosValvula[i]);

            String selH = spnHallazgos[i].getSelectedItem() != null ? spnHallazgos[i].getSelectedItem().toString() : "";
            String selV = spnValvulas[i].getSelectedItem() != null ? spnValvulas[i].getSelectedItem().toString() : "";
            sbTextHallazgos.append(selH);
            sbTextValvulas.append(selV);

            if (i < 2) {
                sbHallazgo.append(",");
                sbValvula.append(",");
                sbTextHallazgos.append("|");
                sbTextValvulas.append("|");
            }
        }

        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("num_economico_llanta", edtEconomico.getText().toString().trim());
        cv.put("medida", edtMedida.getText().toString().trim());
        cv.put("marca", edtMarca.getText().toString().trim());
        cv.put("rango_carga", edtRangoCarga.getText().toString().trim());
        cv.put("diseno", edtDiseno.getText().toString().trim());
        // The text of the selected life option is stored, and the loader matches it back by exact
        // equality.
        cv.put("vida_llanta", spnVidaLlanta.getSelectedItem().toString());
        cv.put("hallazgo", sbTextHallazgos.toString());
        cv.put("foto_hallazgo", sbHallazgo.toString());
        cv.put("status_valvula", sbTextValvulas.toString());
        cv.put("foto_valvula", sbValvula.toString());

        // Only an existing row is updated; no row is inserted. If nothing matches the axle id and
        // position, zero rows change and the error toast is shown.
        int rowsUpdated = db.update("inspeccion_llantas", cv, "id_eje = ? AND posicion = ?", new String[]{String.valueOf(idEje), posicion});
        if (rowsUpdated > 0) {
            Toast.makeText(getContext(), "Detalles actualizados para la llanta " + posicion, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Error al guardar en base de datos", Toast.LENGTH_SHORT).show();
        }
        db.close();
        // The sheet closes whether or not the update changed a row.
        dismiss();
    }

    /**
     * Numbers the tire across the whole unit. The count of tire rows on the unit's lower-numbered
     * axles is added to this position's index on its axle. For example, on axle 2, with two rows
     * on axle 1 and position "II" (index 2), the title reads "Llanta 4 — Eje 2 (Interior
     * Izquierda)".
     */
    private String generarTituloDinamico() {
        if (getContext() == null) return "Detalles de Llanta — " + posicion;
        DatabaseHelper helper = new DatabaseHelper(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        // If the axle row is missing, these defaults stand, giving axle 1 and unit id 0 for the
        // count query.
        int numeroEjeActual = 1;
        int idUnidadActual = 0;

        android.database.Cursor cursorEjeAct = db.rawQuery("SELECT numero_eje, id_unidad FROM ejes WHERE id_eje = ?", new String[]{String.valueOf(idEje)});
        if (cursorEjeAct.moveToFirst()) {
            numeroEjeActual = cursorEjeAct.getInt(0);
            idUnidadActual = cursorEjeAct.getInt(1);
        }
        cursorEjeAct.close();

        int llantasAcumuladas = 0;
        android.database.Cursor cursorLlantasPrev = db.rawQuery(
                "SELECT COUNT(*) FROM inspeccion_llantas il " +
                        "JOIN ejes e ON il.id_eje = e.id_eje " +
                        "WHERE e.id_unidad = ? AND e.numero_eje < ?",
                new String[]{String.valueOf(idUnidadActual), String.valueOf(numeroEjeActual)});
        if (cursorLlantasPrev.moveToFirst()) llantasAcumuladas = cursorLlantasPrev.getInt(0);
        cursorLlantasPrev.close();

        int indiceEnEje = 1;
        // Codes are compared in upper case. "DI" and "EI" share index 1, "DD" and "II" share index
        // 2, and any unknown code keeps index 1.
        switch (posicion.toUpperCase()) {
            case "DI": case "EI": indiceEnEje = 1; break;
            case "DD": case "II": indiceEnEje = 2; break;
            case "ID": indiceEnEje = 3; break;
            case "ED": indiceEnEje = 4; break;
        }

        int numeroLlantaFinal = llantasAcumuladas + indiceEnEje;
        String ladoTexto;
        switch (posicion.toUpperCase()) {
            case "DI": ladoTexto = "Delantera Izquierda"; break;
            case "DD": ladoTexto = "Delantera Derecha"; break;
            case "EI": ladoTexto = "Exterior Izquierda"; break;
            case "II": ladoTexto = "Interior Izquierda"; break;
            case "ID": ladoTexto = "Interior Derecha"; break;
            case "ED": ladoTexto = "Exterior Derecha"; break;
            // An unknown position code is shown as it stands.
            default: ladoTexto = posicion; break;
        }

        db.close();
        return "Llanta " + numeroLlantaFinal + " — Eje " + numeroEjeActual + " (" + ladoTexto + ")";
    }

    /**
     * Bold 13 sp heading used above each field and section.
     */
    private TextView crearEtiqueta(String texto) {
        TextView tv = new TextView(getContext());
        tv.setText(texto);
        tv.setTextSize(13);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(Color.parseColor("#555555"));
        tv.setPadding(4, 15, 0, 8);
        return tv;
    }

    /**
     * Smaller italic label placed above each evidence slot's spinner.
     */
    private TextView crearEtiquetaEvidencia(String texto) {
        TextView tv = new TextView(getContext());
        tv.setText(texto);
        tv.setTextSize(12);
        tv.setTypeface(null, Typeface.ITALIC);
        tv.setTextColor(Color.parseColor("#003366"));
        tv.setPadding(4, 25, 0, 4);
        return tv;
    }

    /**
     * The flag only chooses which capitalisation the keyboard suggests, characters or sentences;
     * the typed text is stored as entered, apart from the trim at save.
     */
    private EditText crearCampoTexto(String textoInicial, boolean enMayusculas) {
        EditText et = new EditText(getContext());
        et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        et.setText(textoInicial);
        et.setTextSize(14);
        et.setPadding(20, 20, 20, 20);
        et.setBackgroundResource(android.R.drawable.editbox_background);
        if (enMayusculas) et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        else et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        return et;
    }

    private AutoCompleteTextView crearCampoAutoComplete() {
        AutoCompleteTextView actv = new AutoCompleteTextView(getContext());
        actv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        actv.setTextSize(14);
        actv.setPadding(20, 20, 20, 20);
        actv.setBackgroundResource(android.R.drawable.editbox_background);
        actv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // A threshold of 1 shows catalog suggestions as soon as the first character is typed.
        actv.setThreshold(1);
        return actv;
    }
}
