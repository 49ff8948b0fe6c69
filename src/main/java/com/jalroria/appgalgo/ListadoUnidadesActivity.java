package com.jalroria.appgalgo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class ListadoUnidadesActivity extends AppCompatActivity {

    private UnidadesDAO dao;
    RecyclerView recycler;
    private UnidadesAdapter adapter;
    private ArrayList<Unidades> lista;
    FloatingActionButton fabAgregar,fabCopiarUltima;
    SearchView searchViewUnidades;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_unidades);
        // Clears any tire held in Globals whenever this screen is created.
        Globals.llanta=null;

        fabAgregar = findViewById(R.id.fabAgregarUnidad);
        fabAgregar.setOnClickListener(v -> mostrarDialogo(null));
        fabCopiarUltima = findViewById(R.id.fabCopiarUltimaUnidad);
        fabCopiarUltima.setOnClickListener(v -> clonarUltimaUnidad());

        searchViewUnidades = findViewById(R.id.searchViewUnidades);
        if (searchViewUnidades != null) {
            searchViewUnidades.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to SearchView's default handling. Filtering
                    // already runs on every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filtrarUnidades(newText);
                    return true;
                }
            });
        }

        recycler = findViewById(R.id.recyclerUnidades);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        try {
            dao = new UnidadesDAO(this);
        } catch (Exception ex) {
            Toast.makeText(this, "Error al inicializar base de datos: " + ex.toString(), Toast.LENGTH_SHORT).show();
        }

        // Configuración de la ActionBar (Estilo Fondoazul)
        if (getSupportActionBar() != null) {
            android.text.SpannableString s = new android.text.SpannableString("Inspección");
            s.setSpan(new android.text.style.ForegroundColorSpan(Color.WHITE), 0, s.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // 2. Personalizar la flecha de regreso a blanco
            android.graphics.drawable.Drawable upArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_regresar);
            if (upArrow != null) {
                upArrow.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }

            // 3. Establecer el fondo
            getSupportActionBar().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.fondoazul));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Solo cargar datos si el DAO ya fue instanciado correctamente
            if (dao != null) {
                // dao stays null if the constructor threw in onCreate. In that case the list is
                // never loaded.
                cargarListado();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Filters the loaded list by economic number or plate, case-insensitively, without touching
     * the database.
     */
    private void filtrarUnidades(String texto) {
        // lista stays null until the first successful load, so typing before then changes nothing.
        if (lista == null) return;

        ArrayList<Unidades> listaFiltrada = new ArrayList<>();
        // An empty query matches every unit, since contains("") is always true.
        String query = texto.toLowerCase().trim();

        for (Unidades u : lista) {
            // Evalua múltiples campos como el número económico y la placa
            String economico = u.getEconomico() != null ? u.getEconomico().toLowerCase() : "";
            String placa = u.getPlaca() != null ? u.getPlaca().toLowerCase() : "";

            if (economico.contains(query) || placa.contains(query)) {
                listaFiltrada.add(u);
            }
        }

        if (adapter != null) {
            adapter.actualizarLista(listaFiltrada);
        }
    }

    /**
     * Copies the last listed unit and its axle layout into the current inspection, doing the
     * database work off the main thread.
     */
    private void clonarUltimaUnidad() {
        if (lista == null || lista.isEmpty()) {
            Toast.makeText(this, "No hay unidades registradas para copiar", Toast.LENGTH_SHORT).show();
            return;
        }

        // Mostrar un mensaje de espera mientras se clona la unidad
        android.app.AlertDialog progressDialog = new android.app.AlertDialog.Builder(this)
                .setMessage("Clonando unidad y configurando ejes...")
                .setCancelable(false)
                .create();
        // The wait dialog cannot be cancelled, and both the success and error branches dismiss it.
        progressDialog.show();

        // Ejecutar la inserción en un hilo de fondo (Thread)
        new Thread(() -> {
            // The source is whatever sits at the end of lista as last loaded by cargarListado,
            // read from this background thread.
            Unidades ultimaUnidad = lista.get(lista.size() - 1); // Obtenemos el último agregado

            // 1. Crear una copia del objeto con todos sus datos descriptivos
            Unidades copiaUnidad = new Unidades();
            // The original economic number gets " - Copia" appended, so "T-12" becomes "T-12 -
            // Copia".
            copiaUnidad.setEconomico(ultimaUnidad.getEconomico() + " - Copia");
            copiaUnidad.setPlaca(ultimaUnidad.getPlaca());
            copiaUnidad.setMarca(ultimaUnidad.getMarca());
            copiaUnidad.setModelo(ultimaUnidad.getModelo());
            // The copy belongs to the current Globals inspection and fleet, not to the original's.
            // Status is always set to 1.
            copiaUnidad.setIdinspeccion(Globals.idinspeccion);
            copiaUnidad.setIdFlota(Globals.idflota);
            copiaUnidad.setStatus(1);

            // 2. Insertar la unidad clonada en la base de datos
            long idNuevaUnidad = dao.insertar(copiaUnidad);

            // Axles are copied only after the unit insert returns a positive id, because each new
            // axle needs that id.
            if (idNuevaUnidad > 0) {
                copiaUnidad.setId((int) idNuevaUnidad);

                // 3. Obtener los ejes de la unidad original para clonarlos
                ArrayList<UnidadesDAO.EjeDTO> ejesOrigen = dao.obtenerEjesDeUnidad(ultimaUnidad.getId());

                if (ejesOrigen != null && !ejesOrigen.isEmpty()) {
                    for (UnidadesDAO.EjeDTO eje : ejesOrigen) {
                        // Insertar el eje en la nueva unidad clonada
                        long idEjeNuevo = dao.insertarEje(
                                (int) idNuevaUnidad,
                                eje.getNumeroEje(),
                                eje.getTipoEje(),
                                eje.getPresionRecomendada(),
                                eje.getMedida(),
                                eje.getFuncionEje()
                        );

                        // 4. Generar las llantas (vacías) para este nuevo eje automáticamente
                        crearLlantasVacias(idEjeNuevo, eje.getTipoEje());
                    }
                }

                // 5. Regresar al hilo principal de la interfaz gráfica de usuario
                runOnUiThread(() -> {
                    cargarListado(); // Refrescar el RecyclerView
                    progressDialog.dismiss();
                    Toast.makeText(this, "Unidad " + copiaUnidad.getEconomico() + " clonada con éxito", Toast.LENGTH_SHORT).show();

                    // 6. Abrir el diálogo automáticamente para que el usuario edite la placa o datos de esta copia
                    mostrarDialogo(copiaUnidad);
                });

            } else {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(this, "Ocurrió un error al duplicar el registro", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    // Manejo de clic en el botón hacia atrás de la barra superior
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow opens the inspection list and closes this screen.
            Intent intent = new Intent(this, ListadoInspeccionesActivity.class);
            startActivity(intent);
            finish(); // Cerramos la Activity actual
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Manejo del botón físico hacia atrás de Android
    @Override
    public void onBackPressed() {
        // super finishes this screen. The inspection list is then started explicitly rather than
        // left to the back stack, the same as the toolbar arrow below.
        super.onBackPressed();
        Intent intent = new Intent(this, ListadoInspeccionesActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds the adapter from the database on every call, then reapplies any search text so the
     * visible rows still match the query after a reload.
     */
    private void cargarListado() {
        lista = dao.listar(Globals.idinspeccion);
        adapter = new UnidadesAdapter(lista, dao, this);
        recycler.setAdapter(adapter);
        // An empty query skips filtering, so the full list stays shown.
        if (searchViewUnidades != null && !searchViewUnidades.getQuery().toString().isEmpty()) {
            filtrarUnidades(searchViewUnidades.getQuery().toString());
        }
    }

    // ----------------------------------------------------------------
    // FORMULARIO INTUITIVO: UNIFICA DATOS DE UNIDAD + EJES DINÁMICOS
    // ----------------------------------------------------------------
    public void mostrarDialogo(Unidades unidadExistente) {

        // Builds one dialog for both creating (null) and editing a unit. Creating inserts the
        // unit, its axles and empty tire positions. Editing updates the unit and only the pressure
        // and measure of each axle.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_unidad, null);
        builder.setView(view);

        // ── 1. Mapeo del Formulario Principal (dialog_unidad) ────────────────
        EditText etEconomico = view.findViewById(R.id.edtEconomico);
        EditText etPlaca = view.findViewById(R.id.edtPlaca);
        EditText etMarca = view.findViewById(R.id.edtMarca);
        EditText etModelo = view.findViewById(R.id.edtModelo);

        LinearLayout contenedorEjes = view.findViewById(R.id.contenedor_config_ejes);
        Button btnAgregarEje = view.findViewById(R.id.btn_agregar_eje);

        // Lista para llevar el control de las filas visuales de ejes en pantalla
        List<View> listaVistasEjes = new ArrayList<>();

        // Cargar el catálogo de medidas para el AutoCompleteTextView
        final List<String> catalogoMedidas = dao.obtenerCatalogoMedidas();



        // Determinar el tipo de inspección (1 = sin captura de presión recomendada)
        int tipoInspeccion = 3; // Valor por defecto
        if (Globals.inspecciones != null) {
            tipoInspeccion = Globals.inspecciones.getIdtipo();
        }

        // ── Ocultar botón agregar eje si es Modo Edición (ya están predefinidos) ──
        if (unidadExistente != null && btnAgregarEje != null) {
            btnAgregarEje.setVisibility(View.GONE);
        }

        // A final copy so the click and show lambdas can read the inspection type.
        final int finalTipoInspeccion = tipoInspeccion;

        // ── 2. Lógica para agregar botones de Eje dinámicos ──────────────────
        btnAgregarEje.setOnClickListener(v -> {
            View filaEje = getLayoutInflater().inflate(R.layout.item_config_eje, null);

            TextView label = filaEje.findViewById(R.id.txt_label_eje);
            Spinner sp = filaEje.findViewById(R.id.spinner_tipo_eje);
            Spinner spFuncion = filaEje.findViewById(R.id.spinner_funcion_eje); // Mapeamos el spinner de función
            EditText edtPresion = filaEje.findViewById(R.id.edt_presion_recomendada_eje);
            AutoCompleteTextView autoMedida = filaEje.findViewById(R.id.auto_medida_eje);
            ImageButton btnDel = filaEje.findViewById(R.id.btn_eliminar_eje_fila);

            // OCULTAR CUADRO DE PRESIÓN SI ES SENCILLA
            if (finalTipoInspeccion == 1 && edtPresion != null) {
                edtPresion.setVisibility(View.GONE);
            }

            // Calcular número de eje automático
            int numeroDeEjeActual = contenedorEjes.getChildCount() + 1;

            // Configuración de opciones para el spinner de Tipo de Eje
            String[] opciones = {"Simple (2 llantas)", "Dual (4 llantas)"};

            ArrayAdapter<String> adapterSp = new ArrayAdapter<>(
                    ListadoUnidadesActivity.this,
                    android.R.layout.simple_spinner_item,
                    opciones
            );
            adapterSp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp.setAdapter(adapterSp);

            // ── CONFIGURAR EL SPINNER DE FUNCIÓN (Dirección / Tracción / Libre) ──
            if (numeroDeEjeActual == 1) {
                // EJE 1: por defecto id 1 (Dirección)
                String[] opcionesFuncion = {"Dirección", "Tracción", "Eje Libre"};
                ArrayAdapter<String> adapterFuncion = new ArrayAdapter<>(
                        ListadoUnidadesActivity.this,
                        android.R.layout.simple_spinner_item,
                        opcionesFuncion
                );
                adapterFuncion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (spFuncion != null) {
                    spFuncion.setAdapter(adapterFuncion);
                    spFuncion.setSelection(0); // Forzamos la posición 0 (ID 1)
                }
            } else {
                // EJES siguientes: Almacenan IDs 2 (Tracción), 3 (Eje Libre)
                String[] opcionesFuncionRestringido = {"Tracción", "Eje Libre"};
                ArrayAdapter<String> adapterFuncion = new ArrayAdapter<>(
                        ListadoUnidadesActivity.this,
                        android.R.layout.simple_spinner_item,
                        opcionesFuncionRestringido
                );
                adapterFuncion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (spFuncion != null) {
                    spFuncion.setAdapter(adapterFuncion);
                    spFuncion.setSelection(0); // Por defecto Tracción (ID 2)
                }
                // Por defecto el eje nace "Dual" a menos que el usuario edite el spinner de tipo
                sp.setSelection(1);
            }
            // Configurar el autocompletador de medidas con el catálogo
            if (autoMedida != null && catalogoMedidas != null) {
                ArrayAdapter<String> adapterMedidas = new ArrayAdapter<>(
                        ListadoUnidadesActivity.this,
                        android.R.layout.simple_dropdown_item_1line,
                        catalogoMedidas
                );
                autoMedida.setAdapter(adapterMedidas);

                // Mostrar sugerencias desde la primera letra escrita
                autoMedida.setThreshold(1);
            }

            label.setText("Eje " + numeroDeEjeActual);

            // Agregamos la fila a la lista de seguimiento en memoria
            listaVistasEjes.add(filaEje);

            // Lógica para QUITAR un eje si accidentalmente agregaron uno de más
            btnDel.setOnClickListener(v2 -> {
                contenedorEjes.removeView(filaEje);
                // The container and listaVistasEjes must stay in the same order. Saving numbers
                // each axle by its index in listaVistasEjes, as i + 1, not by its label.
                listaVistasEjes.remove(filaEje);

                // Rearmar nombres "Eje 1, Eje 2..." si se borra uno en medio
                for (int i = 0; i < contenedorEjes.getChildCount(); i++) {
                    View vChild = contenedorEjes.getChildAt(i);
                    TextView t = vChild.findViewById(R.id.txt_label_eje);
                    t.setText("Eje " + (i + 1));

                    Spinner spinner = vChild.findViewById(R.id.spinner_tipo_eje);
                    Spinner spFuncionChild = vChild.findViewById(R.id.spinner_funcion_eje);
                    // The row keeps the function chosen on it, found again by name in its new list.
                    String funcionElegida = spFuncionChild != null ? (String) spFuncionChild.getSelectedItem() : null;

                    // Reajustar dinámicamente la función si se borra un eje de enmedio
                    if (i == 0) {
                        String[] ops = {"Dirección", "Tracción", "Eje Libre"};
                        ArrayAdapter<String> adp = new ArrayAdapter<>(ListadoUnidadesActivity.this, android.R.layout.simple_spinner_item, ops);
                        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        if (spFuncionChild != null) { spFuncionChild.setAdapter(adp); spFuncionChild.setSelection(Math.max(0, adp.getPosition(funcionElegida))); }
                    } else {
                        String[] ops = {"Tracción", "Eje Libre"};
                        ArrayAdapter<String> adp = new ArrayAdapter<>(ListadoUnidadesActivity.this, android.R.layout.simple_spinner_item, ops);
                        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        if (spFuncionChild != null) { spFuncionChild.setAdapter(adp); spFuncionChild.setSelection(Math.max(0, adp.getPosition(funcionElegida))); }
                    }
                }
            });

            contenedorEjes.addView(filaEje);
        });

        // ── 3. Configuración del AlertDialog ─────────────────────────────────
        builder.setTitle(unidadExistente == null ? "Nueva unidad" : "Editar unidad");
        // The button gets no listener here so AlertDialog does not close it on its own. The real
        // handler is set in the show listener, which lets a failed check return early and keep the
        // form open.
        builder.setPositiveButton("Guardar", null);
        builder.setNegativeButton("Cancelar", null);

        android.app.AlertDialog dialog = builder.create();

        // ── 4. Lógica al mostrar el diálogo ──────────────────────────────────
        dialog.setOnShowListener(dlg -> {

            // Si es edición, cargar los datos comunes y predefinidos
            if (unidadExistente != null) {
                etEconomico.setText(String.valueOf(unidadExistente.getEconomico()));
                etPlaca.setText(unidadExistente.getPlaca());
                etMarca.setText(unidadExistente.getMarca());
                etModelo.setText(unidadExistente.getModelo());

                // Buscar y predefinir los ejes con sus tipos y presiones reales desde la BD
                ArrayList<UnidadesDAO.EjeDTO> list = dao.obtenerEjesDeUnidad(unidadExistente.getId());
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        UnidadesDAO.EjeDTO ejeDto = list.get(i);

                        View filaEje = getLayoutInflater().inflate(R.layout.item_config_eje, null);

                        TextView label = filaEje.findViewById(R.id.txt_label_eje);
                        Spinner sp = filaEje.findViewById(R.id.spinner_tipo_eje);
                        Spinner spFuncion = filaEje.findViewById(R.id.spinner_funcion_eje); // Mapeamos el spinner de función
                        EditText edtPresion = filaEje.findViewById(R.id.edt_presion_recomendada_eje);
                        AutoCompleteTextView autoMedida = filaEje.findViewById(R.id.auto_medida_eje);
                        ImageButton btnDel = filaEje.findViewById(R.id.btn_eliminar_eje_fila);

                        // OCULTAR CUADRO DE PRESIÓN SI ES SENCILLA
                        if (finalTipoInspeccion == 1 && edtPresion != null) {
                            edtPresion.setVisibility(View.GONE);
                        }

                        // 1. Preparar adaptador de tipo
                        String[] opciones = {"Sencillo (2 llantas)", "Dual (4 llantas)"};
                        ArrayAdapter<String> adapterSp = new ArrayAdapter<>(
                                dialog.getContext(),
                                android.R.layout.simple_spinner_item,
                                opciones
                        );
                        adapterSp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp.setAdapter(adapterSp);

                        // 2. Preparar adaptador de función (Dirección / Tracción / Libre)
                        if (i == 0) {
                            String[] opcionesFuncion = {"Dirección", "Tracción", "Eje Libre"};
                            ArrayAdapter<String> adapterFuncion = new ArrayAdapter<>(
                                    dialog.getContext(),
                                    android.R.layout.simple_spinner_item,
                                    opcionesFuncion
                            );
                            adapterFuncion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            if (spFuncion != null) {
                                spFuncion.setAdapter(adapterFuncion);
                                int funcionGuardada = 1;
                                try { funcionGuardada = ejeDto.getFuncionEje(); } catch (Exception e) {}
                                // Stored function ids 1..3 line up with positions 0..2 of the full
                                // list. For example, id 3 ("Eje Libre") selects index 2.
                                spFuncion.setSelection(funcionGuardada - 1); // Restamos 1 para alinear el id 1 con el index 0
                                // Function and type are locked in edit mode because this save path
                                // only updates pressure and measure.
                                spFuncion.setEnabled(false);
                            }
                        } else {
                            String[] opcionesFuncionRestringido = {"Tracción", "Eje Libre"};
                            ArrayAdapter<String> adapterFuncion = new ArrayAdapter<>(
                                    dialog.getContext(),
                                    android.R.layout.simple_spinner_item,
                                    opcionesFuncionRestringido
                            );
                            adapterFuncion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            if (spFuncion != null) {
                                spFuncion.setAdapter(adapterFuncion);
                                int funcionGuardada = 2;
                                try { funcionGuardada = ejeDto.getFuncionEje(); } catch (Exception e) {}
                                // Convertir el ID guardado (2 o 3) a la posición correspondiente en el array (0 o 1)
                                int seleccionRestringida = (funcionGuardada == 3) ? 1 : 0;
                                spFuncion.setSelection(seleccionRestringida);
                                spFuncion.setEnabled(false);
                            }
                        }

                        // 3. Poner textos predefinidos
                        label.setText("Eje " + ejeDto.getNumeroEje());
                        // Stored type 1 selects "Sencillo" at index 0 and type 2 selects "Dual" at
                        // index 1. This matches the +1 applied when saving at the spinner
                        // position.
                        sp.setSelection(ejeDto.getTipoEje() - 1);

                        if (edtPresion != null) {
                            edtPresion.setText(String.valueOf(ejeDto.getPresionRecomendada()));
                        }

                        // Configurar y predefinir el AutoCompleteTextView
                        if (autoMedida != null) {
                            autoMedida.setText(ejeDto.getMedida() != null ? ejeDto.getMedida() : "");
                            if (catalogoMedidas != null) {
                                ArrayAdapter<String> adapterMedidas = new ArrayAdapter<>(
                                        dialog.getContext(),
                                        android.R.layout.simple_dropdown_item_1line,
                                        catalogoMedidas
                                );
                                autoMedida.setAdapter(adapterMedidas);
                                autoMedida.setThreshold(1);
                            }
                        }

                        // Bloquear el spinner ya que es una actualización y no debe cambiar de simple a dual
                        sp.setEnabled(false);

                        // Hiding delete keeps the rows one-to-one with the stored axles that the
                        // edit save walks by position.
                        if (btnDel != null) btnDel.setVisibility(View.GONE);

                        listaVistasEjes.add(filaEje);
                        contenedorEjes.addView(filaEje);
                    }
                    // The rows are added while the dialog is already showing, so a new layout pass
                    // is requested.
                    contenedorEjes.requestLayout();
                    contenedorEjes.invalidate();
                }
            }

            // ── 5. Sobrescribir el comportamiento del botón Cancelar ──────────
            Button btnCancelar = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
            btnCancelar.setOnClickListener(v -> dialog.dismiss());

            // ── 6. Sobrescribir el comportamiento del botón Guardar ───────────
            Button btnGuardar = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
            // Validation returns before anything is written, so a missing economic number, no
            // axles, or an empty pressure leaves the dialog open with nothing saved.
            btnGuardar.setOnClickListener(v -> {

                String economico = etEconomico.getText().toString().trim();
                String placa     = etPlaca.getText().toString().trim();

                // Only the economic number is mandatory. Plate, brand and model may be saved
                // empty.
                if (economico.isEmpty()) {
                    etEconomico.setError("Requerido");
                    return;
                }
                if (listaVistasEjes.isEmpty()) {
                    Toast.makeText(this, "Agregue al menos un eje", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Pressure is required only when the inspection type is not 1. For type 1 the
                // field is hidden, and the save path ignores it.
                if (finalTipoInspeccion != 1) {
                    for (int i = 0; i < listaVistasEjes.size(); i++) {
                        View vEje = listaVistasEjes.get(i);
                        EditText edtPresion = vEje.findViewById(R.id.edt_presion_recomendada_eje);
                        if (edtPresion != null && edtPresion.getText().toString().trim().isEmpty()) {
                            edtPresion.setError("Requerido");
                            Toast.makeText(this, "Ingrese la presión recomendada para el Eje " + (i + 1), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // In edit mode the passed object itself is modified before it is written back.
                Unidades p = (unidadExistente != null) ? unidadExistente : new Unidades();
                p.setEconomico(economico);
                p.setPlaca(placa);
                p.setMarca(etMarca.getText().toString().trim());
                p.setModelo(etModelo.getText().toString().trim());
                p.setIdinspeccion(Globals.idinspeccion);
                p.setIdFlota(Globals.idflota);
                p.setStatus(1);

                if (unidadExistente == null) {
                    // Axles and tires are inserted only when the unit insert returns a positive
                    // id; otherwise the dialog stays open with what was typed.
                    long idGenerado = dao.insertar(p);
                    if (idGenerado > 0) {
                        for (int i = 0; i < listaVistasEjes.size(); i++) {
                            View vEje = listaVistasEjes.get(i);
                            Spinner sp = vEje.findViewById(R.id.spinner_tipo_eje);
                            Spinner spFuncion = vEje.findViewById(R.id.spinner_funcion_eje); // Leemos el spinner de función
                            EditText edtPresion = vEje.findViewById(R.id.edt_presion_recomendada_eje);
                            AutoCompleteTextView autoMedida = vEje.findViewById(R.id.auto_medida_eje);

                            // Position 0 (Simple) is saved as type 1 and position 1 (Dual) as type
                            // 2. crearLlantasVacias treats 1 as two tires and any other value as
                            // four.
                            int tipo = sp.getSelectedItemPosition() + 1; // Mantiene la posición original + 1 (Indica si es simple o dual)

                            // ── LÓGICA DE LA FUNCIÓN ──────────────────────────────────
                            int funcionEje = 1;
                            if (spFuncion != null) {
                                if (i == 0) {
                                    // EJE 1: las opciones empiezan en "Dirección" (1 en la BD), se suma 1
                                    funcionEje = spFuncion.getSelectedItemPosition() + 1;
                                } else {
                                    // EJES siguientes: la posición 0 es "Tracción" (2 en la BD)
                                    // y la posición 1 es "Eje Libre" (3 en la BD), por eso se suma 2
                                    funcionEje = spFuncion.getSelectedItemPosition() + 2;
                                }
                            }
                            // ──────────────────────────────────────────────────────────────
                            // Capturar presión (Si es sencilla, vale 0. Si es dual, la que dé el usuario)
                            int presionRecomendada = 0;
                            // When the inspection type is 1, pressure is always saved as 0,
                            // whatever the field holds.
                            if (finalTipoInspeccion != 1 && edtPresion != null && !edtPresion.getText().toString().trim().isEmpty()) {
                                presionRecomendada = Integer.parseInt(edtPresion.getText().toString().trim());
                            }

                            String medidaStr = autoMedida != null ? autoMedida.getText().toString().trim() : "";

                            // Insertar el eje con los datos correspondientes
                            long idEje = dao.insertarEje(
                                    (int) idGenerado,
                                    i + 1,
                                    tipo,
                                    presionRecomendada,
                                    medidaStr,
                                    funcionEje
                            );

                            // Forzar el guardado directo de la función del eje recién creado usando el helper de base de datos
                            try {
                                android.content.ContentValues updateValues = new android.content.ContentValues();
                                updateValues.put("funcion_eje", funcionEje);
                                SQLiteDatabase writableDb = new DatabaseHelper(this).getWritableDatabase();
                                // This writes funcion_eje again on the row just inserted. Any
                                // exception is swallowed, so the tire positions below are still
                                // created.
                                writableDb.update("ejes", updateValues, "id_eje = ?", new String[]{String.valueOf(idEje)});
                                writableDb.close();
                            } catch (Exception ignored) {
                            }

                            // The tire layout follows the type chosen in this row's spinner.
                            crearLlantasVacias(idEje, tipo);
                        }
                    } else {
                        Toast.makeText(this, "Error al guardar la unidad", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // MODO EDICIÓN: Actualizar la unidad principal y solo la presión/medida de los ejes existentes
                    dao.actualizar(p);

                    for (int i = 0; i < listaVistasEjes.size(); i++) {
                        View vEje = listaVistasEjes.get(i);
                        EditText edtPresion = vEje.findViewById(R.id.edt_presion_recomendada_eje);
                        AutoCompleteTextView autoMedida = vEje.findViewById(R.id.auto_medida_eje);

                        int presionRecomendada = 0;
                        if (finalTipoInspeccion != 1 && edtPresion != null && !edtPresion.getText().toString().trim().isEmpty()) {
                            presionRecomendada = Integer.parseInt(edtPresion.getText().toString().trim());
                        }
                        String medidaStr = autoMedida != null ? autoMedida.getText().toString().trim() : "";

                        // Actualizar presión/medida del eje en la base de datos
                        dao.actualizarPresionEMedidaEje(p.getId(), i + 1, presionRecomendada, medidaStr);
                    }
                }

                // Reloading reapplies the current search text, so the saved unit shows only if it
                // matches.
                cargarListado();
                Toast.makeText(this, "Guardado correctamente", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
        });

        dialog.show();

        // Ajustar inputs para que no se tapen con el teclado
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // ── Estilo de los botones del diálogo ────────────────────────────────
        Button positiveButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setTextColor(Color.WHITE);
        negativeButton.setTextColor(Color.WHITE);
        negativeButton.setBackgroundColor(Color.RED);

        LinearLayout.LayoutParams paramsPos = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 32-pixel left margin separates Save from Cancel.
        paramsPos.setMargins(32, 0, 0, 0);
        positiveButton.setLayoutParams(paramsPos);
    }

    /** Crea automáticamente las posiciones de llantas según tipo de eje */
    private void crearLlantasVacias(long idEje, int tipoEje) {
        // Only type 1 gets the two-tire layout. Every other value, including anything outside
        // 1..2, gets the four dual positions.
        if (tipoEje == 1) {
            // Sencillas
            dao.insertarLlanta(idEje, "DI");
            dao.insertarLlanta(idEje, "DD");
        } else {
            // Duales
            dao.insertarLlanta(idEje, "EI"); // Exterior izquierda
            dao.insertarLlanta(idEje, "II"); // Interior izquierda
            dao.insertarLlanta(idEje, "ID"); // Interior derecha
            dao.insertarLlanta(idEje, "ED"); // Exterior derecha
        }
    }

}
