/*
 * Shows each locally stored inspection as a row in a RecyclerView and handles what the user can do
 * with it: open its units, edit, delete, clone, or finish and upload it. Uploading has two stages.
 * First, a dialog collects up to three e-mails and phones, and one POST creates the inspection on
 * the server using user and fleet data from Globals. Only that request's success response, which
 * carries the server id, starts insertarUnidades. That method reads each unit's axles and tires
 * from SQLite, turns the photos into Base64 JSON arrays, and posts one request per unit; callbacks
 * count the results, and only when every unit succeeded is the local row marked sent and the
 * activity restarted.
 */
package com.jalroria.appgalgo;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Works on the caller's List directly: deleting a row removes it from that same list, and cloning
 * asks the hosting activity to reload it.
 */
public class InspeccionesAdapter extends RecyclerView.Adapter<InspeccionesAdapter.ViewHolder> {

    /**
     * Used as the Activity in the completion callback, which casts it and restarts it, so the
     * adapter must be built with an Activity and not an application context.
     */
    private Context context;
    /**
     * Kept by reference and not copied, so removals made here are visible to whoever passed the
     * list in.
     */
    private List<Inspecciones> lista;
    /**
     * Called only from the edit menu item, with the bound Inspecciones of that row.
     */
    private OnEditListener listener;

    /**
     * Reassigned to a new writable handle each time a full upload succeeds, and closed right after
     * the sent status is written.
     */
    SQLiteDatabase db;
    // One queue for every request this list sends, started with the first one.
    private RequestQueue colaEnvios;

    /**
     * Receives exactly one call per unit request: onSuccess for any successful HTTP response,
     * whatever its body, and onError for a Volley error.
     */
    public interface CallbackUnidad {
        void onSuccess();
        void onError(String mensaje);
    }

    /**
     * Lets the hosting screen handle edits, since this adapter only reports which inspection was
     * chosen.
     */
    public interface OnEditListener {
        void onEdit(Inspecciones inspeccion);
    }

    public InspeccionesAdapter(Context context, List<Inspecciones> lista, OnEditListener listener) {
        this.context = context;
        this.lista = lista;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // still passed so the layout params from the XML apply.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_inspecciones, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Inspecciones p = lista.get(position);

        // Stays 0 if the unit count query throws, so the row then shows "0 Unidades" instead of
        // failing to bind.
        int _cantidad =0;
        // The icon and the label below are chosen separately. Type 3 and any unknown type both get
        // the "Inspección " label, but only type 3 gets its own icon; others fall back to the
        // default drawable.
        switch (p.getIdtipo()) {
            case 1:
                holder.imgTipo.setImageResource(R.drawable.semaforo);
                break;
            case 2:
                holder.imgTipo.setImageResource(R.drawable.presion);
                break;
            case 3:
                holder.imgTipo.setImageResource(R.drawable.inspecciones);
                break;
            default:
                holder.imgTipo.setImageResource(R.drawable.resource_default);
                break;
        }

        // A new DAO is created on every bind, so scrolling runs one count query per row shown.
        try {
            UnidadesDAO unidadesDao = new UnidadesDAO(context);
            _cantidad = unidadesDao.contarUnidadesEnInspeccion(p.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String tipoinspeccion="";
        if(p.getIdtipo()==1)
            tipoinspeccion ="Semáforo ";
        else if(p.getIdtipo()==2)
            tipoinspeccion="Presiones ";
        else
            tipoinspeccion = "Inspección ";

        // The label ends in a space, so type 1 with name ABC displays as "Semáforo ABC".
        holder.txtNombre.setText(tipoinspeccion + p.getNombre());
        holder.txtFecha.setText(p.getFecha());
        holder.txtCantidad.setText( _cantidad  + " Unidades");

        // Copies only the inspection name, not the label prefix.
        holder.txtCopiar.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Inspección", p.getNombre());
            // If the clipboard service is unavailable, nothing is copied and no toast is shown.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Copiado: " + p.getNombre(), Toast.LENGTH_SHORT).show();
            }
        });

        // Any status other than 1 is shown as pending, including values that are not 0.
        if(p.getStatusEnvio() ==1) {
            holder.txtEnviado.setBackgroundResource(R.drawable.bg_card_verde);
            holder.txtEnviado.setText("Enviado");
        } else {
            holder.txtEnviado.setBackgroundResource(R.drawable.bg_card_naranja);
            holder.txtEnviado.setText("Pendiente");
        }

        // Menú de 3 puntos
        holder.btnMenu.setOnClickListener(v -> {
            // The popup is built fresh on each tap, so the send item's visibility always reflects
            // the status at the moment of the tap.
            PopupMenu popup = new PopupMenu(context, v);
            popup.inflate(R.menu.menu_inspeccion);
            if(p.getStatusEnvio() ==1) {
                // An inspection that was already sent cannot be sent again from this menu; edit,
                // delete and clone stay available.
                popup.getMenu().findItem(R.id.menu_enviar_inspeccion).setVisible(false);
            }

            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.menu_editar_inspeccion) {
                    listener.onEdit(p);
                    return true;
                } else if (id == R.id.menu_enviar_inspeccion) {

                    LayoutInflater inflater = LayoutInflater.from(context);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Inflated with a null parent because the dialog supplies the container once
                    // setView attaches the layout.
                    View viewDialog = inflater.inflate(R.layout.dialog_inspeccioncerrar, null);
                    builder.setView(viewDialog);

                    // Referencias a los campos
                    EditText etCorreo1 = viewDialog.findViewById(R.id.ETCorreo1);
                    EditText etCorreo2 = viewDialog.findViewById(R.id.ETCorreo2);
                    EditText etCorreo3 = viewDialog.findViewById(R.id.ETCorreo3);
                    EditText etTelefono1 = viewDialog.findViewById(R.id.ETTelefono1);
                    EditText etTelefono2 = viewDialog.findViewById(R.id.ETTelefono2);
                    EditText etTelefono3 = viewDialog.findViewById(R.id.ETTelefono3);

                    builder.setTitle("Finalizar inspección");
                    // The button is given no listener here because it is replaced after the dialog
                    // is shown; AlertDialog's own handler would otherwise close the dialog on its
                    // own.
                    builder.setPositiveButton("Finalizar", null); // se setea en onShowListener
                    builder.setNegativeButton("Cancelar", null);

                    AlertDialog dialog = builder.create();
                    // getButton returns a usable button only once the dialog is showing, which is
                    // why the click handler is attached from onShowListener.
                    dialog.setOnShowListener(dialogInterface -> {
                        Button btnGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        // The field values are read on click, so they reflect what the user typed
                        // just before confirming.
                        btnGuardar.setOnClickListener(c -> {
                            // Obtener valores
                            String correo1 = etCorreo1.getText().toString().trim();
                            String correo2 = etCorreo2.getText().toString().trim();
                            String correo3 = etCorreo3.getText().toString().trim();
                            String telefono1 = etTelefono1.getText().toString().trim();
                            String telefono2 = etTelefono2.getText().toString().trim();
                            String telefono3 = etTelefono3.getText().toString().trim();

                            //Enviamos los datos
                            String url = "http://servidor.example/app/apis/api-inserta-inspeccion.php";

                            // The queue is created on the first send and then reused.
                            // enviarUnidadALaNube relies on this, since it is reached only through
                            // this request's success response.
                            if (colaEnvios == null) colaEnvios = Volley.newRequestQueue(context);

                            // The server's reply drives the second stage; a failed request here
                            // never sends any units.
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                    response -> {
                                        try {
                                            JSONObject obj = new JSONObject(response);

                                            // Verificamos el nombre correcto "message"
                                            if (obj.getString("message").equals("Inspección creada exitosamente.")) {
                                                Toast.makeText(context, "Datos enviados correctamente", Toast.LENGTH_SHORT).show();

                                                // Capturamos el ID real devuelto por el servidor
                                                int idRealServidor = obj.getInt("id_real");

                                                // Enviamos las unidades con el ID real del servidor
                                                insertarUnidades(p.getId(), idRealServidor, p.getIdtipo());

                                            } else {
                                                // Falls back to a fixed message when the response
                                                // has no "msg" key; a missing "message" key throws
                                                // instead and goes to the catch below.
                                                String msg = obj.has("msg") ? obj.getString("msg") : "Error desconocido";
                                                Toast.makeText(context, "Error API: " + msg, Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            // Catches non-JSON bodies and missing keys, including
                                            // a missing "id_real" on an otherwise successful
                                            // message.
                                            Toast.makeText(context, "Error al procesar respuesta " + e.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    },
                                    error -> {
                                        // If the server answered, the message is the HTTP status
                                        // and body; for timeouts or no connection, it is the
                                        // Volley error's own text.
                                        String msg = (error.networkResponse != null)
                                                ? "HTTP " + error.networkResponse.statusCode + " - " + new String(error.networkResponse.data)
                                                : error.toString();
                                        Toast.makeText(context, "Error: " + msg, Toast.LENGTH_LONG).show();

                                        DialogHelper.mostrarAlerta(context,"Error",msg);
                                    }
                            ) {
                                @Override
                                protected Map<String, String> getParams() {
                                    // Volley calls this when it builds the request body, so the
                                    // Globals values are read at send time, not when the dialog
                                    // was opened.
                                    Map<String, String> params = new HashMap<>();

                                    // Globals.usuario and Globals.flota must both be set before
                                    // sending; every getter here is dereferenced without a null
                                    // check, and the trim calls also need non-null strings.
                                    params.put("idusuario", String.valueOf(Globals.usuario.getId()));
                                    // The inspection name, not the numeric local id, goes in the
                                    // idinspeccion field of this first request.
                                    params.put("idinspeccion", p.getNombre());
                                    params.put("fecha", p.getFecha());
                                    params.put("enviado", "1");
                                    params.put("correo1", correo1);
                                    params.put("telefono1", telefono1);
                                    params.put("correo2", correo2);
                                    params.put("telefono2", telefono2);
                                    params.put("correo3", correo3);
                                    params.put("telefono3", telefono3);

                                    params.put("correoprincipal", Globals.usuario.getCorreo().trim());
                                    params.put("status","1");
                                    params.put("nombre", Globals.usuario.getNombre().trim());
                                    params.put("empresa", Globals.usuario.getEmpresa().trim());
                                    params.put("telefono", Globals.usuario.getTelefono().trim());

                                    params.put("flota", Globals.flota.getNombre().trim());
                                    params.put("contacto", Globals.flota.getContacto().trim());
                                    params.put("correo", Globals.flota.getCorreo().trim());
                                    params.put("telefonoflota", Globals.flota.getTelefono().trim());
                                    params.put("tipoflota", Globals.flota.getTipo().trim());

                                    // A logo path that is missing, unreadable or undecodable also
                                    // ends up as an empty string, because the converter returns ""
                                    // in those cases.
                                    if (Globals.flota.getLogo() != null && !Globals.flota.getLogo().isEmpty()) {
                                        params.put("logo", comprimirYConvertirABase64(Globals.flota.getLogo()));
                                    } else {
                                        params.put("logo", "");
                                    }

                                    params.put("tipo", String.valueOf(p.getIdtipo()));

                                    return params;
                                }
                            };
                            // Adding to the queue returns at once, and the response is handled by
                            // the listeners above.
                            colaEnvios.add(stringRequest);
                            // The toast and the dismiss happen as soon as the request is queued,
                            // before the server answers; the actual result appears later in the
                            // response or error toasts.
                            Toast.makeText(context, "Inspección enviada!", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        });
                    });

                    // The soft input mode is set before show so the dialog resizes above the
                    // keyboard instead of being covered by it.
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }

                    dialog.show();

                    if (dialog.getWindow() != null) {
                        // Cleared after show so the EditTexts in the custom view can take focus
                        // and raise the keyboard.
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }

                    // Styling is done after show because the buttons are created only when the
                    // dialog is shown.
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positiveButton.setTextColor(Color.WHITE);
                    negativeButton.setTextColor(Color.WHITE);
                    negativeButton.setBackgroundColor(Color.RED);

                    LinearLayout.LayoutParams paramsPos = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The 32 is in pixels, not dp, so the gap between the buttons changes with
                    // screen density.
                    paramsPos.setMargins(32, 0, 0, 0);
                    positiveButton.setLayoutParams(paramsPos);
                    return true;
                } else if (id == R.id.menu_eliminar_inspeccion) {

                    // show() returns the dialog, so its buttons can be styled right after, the
                    // same way as in the send dialog.
                    AlertDialog dialogEliminar =new AlertDialog.Builder(context)
                            .setTitle("Eliminar inspección")
                            .setMessage("¿Desea eliminar esta inspección?")
                            .setPositiveButton("Eliminar", (dialogInterface, which) -> {
                                // The row is deleted from the database first; removing it from the
                                // list depends on the holder still being attached.
                                DatabaseHelper helper = new DatabaseHelper(context);
                                SQLiteDatabase dbinspeccion = helper.getWritableDatabase();
                                InspeccionesDAO daoinspeccion = new InspeccionesDAO(dbinspeccion);
                                daoinspeccion.eliminar(p.getId());
                                dbinspeccion.close();

                                // Posición actual del elemento, puede haber cambiado desde el enlace
                                int posicionActual = holder.getAdapterPosition();
                                // If the holder was detached meanwhile, the database row is still
                                // gone but the list keeps the item until it is reloaded.
                                if (posicionActual != RecyclerView.NO_POSITION) {
                                    lista.remove(posicionActual);
                                    notifyItemRemoved(posicionActual);
                                }
                                Toast.makeText(context, "Inspección eliminada", Toast.LENGTH_SHORT).show();
                            })
                            .setNegativeButton("Cancelar", null)
                            .show();
                    Button positiveButton = dialogEliminar.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialogEliminar.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positiveButton.setTextColor(Color.WHITE);
                    negativeButton.setTextColor(Color.WHITE);
                    negativeButton.setBackgroundColor(Color.RED);

                    LinearLayout.LayoutParams paramsPos = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsPos.setMargins(32, 0, 0, 0);
                    positiveButton.setLayoutParams(paramsPos);

                    return true;
                }else if (id == R.id.menu_clonar) {
                    // 1. Generamos el nuevo nombre basado en fecha y hora exacta a milisegundos: yyyyMMddHHmmssSSS
                    java.text.SimpleDateFormat sdfNombre = new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.getDefault());
                    // Seventeen digits, from year down to milliseconds, so two clones made in the
                    // same second still get different names.
                    String nuevoNombreFolio = sdfNombre.format(new java.util.Date());

                    // 2. Generamos la fecha del reporte en formato limpio: yyyy-MM-dd
                    java.text.SimpleDateFormat sdfFecha = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                    // The clone gets today's date, not the date of the source inspection.
                    String nuevaFechaDia = sdfFecha.format(new java.util.Date());

                    // 3. Ejecutar la clonación completa a través del DAO
                    DatabaseHelper helperClon = new DatabaseHelper(context);
                    SQLiteDatabase dbClon = helperClon.getWritableDatabase();
                    InspeccionesDAO daoClonador = new InspeccionesDAO(dbClon);

                    // The DAO copies the inspection and its units under the new name; this code
                    // only sees a true or false result.
                    boolean exito = daoClonador.clonarInspeccionCompleta(context, p.getId(), nuevoNombreFolio, nuevaFechaDia);
                    dbClon.close();

                    // After a successful clone, the list refreshes only when the host is
                    // ListadoInspeccionesActivity; any other host keeps showing the old list.
                    if (exito) {
                        Toast.makeText(context, "Inspección y unidades clonadas correctamente", Toast.LENGTH_LONG).show();
                        // Llamamos al ListadoInspeccionesActivity para que reconstruya la vista leyendo de la DB
                        if (context instanceof ListadoInspeccionesActivity) {
                            ((ListadoInspeccionesActivity) context).cargarListado();
                        }
                    } else {
                        Toast.makeText(context, "Error interno al clonar la inspección", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                return false;
            });

            popup.show();
        });

        holder.btnSeleccionar.setOnClickListener(v -> {
            android.content.Intent intent = new android.content.Intent(context, ListadoUnidadesActivity.class);
            // Guardamos los datos de la inspección seleccionada
            Globals.idinspeccion = p.getId();
            Globals.fechainspeccion = p.getFecha();
            Globals._inspeccionenviada =p.getStatusEnvio();
            Globals.inspecciones = p;
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The size always comes from the shared list, which the delete handler shrinks before
        // calling notifyItemRemoved.
        return lista.size();
    }

    // Método para insertar todas las unidades de la inspeccion
    private void insertarUnidades(int idInspeccion,int idInspeccionServidor,int tipo) {

        // Builds every unit's axle and tire tree from SQLite, then sends each unit on its own.
        // Requests run without waiting for one another, and the counters below decide when all of
        // them have answered.
        UnidadesDAO unidadesDao = new UnidadesDAO(context);
        // The type is passed so the DAO can filter the units for this inspection type.
        List<Unidades> listaUnidades = unidadesDao.listarPorInspeccion(idInspeccion,tipo);

        // With no units, the inspection has already been created on the server but is never marked
        // as sent locally.
        if (listaUnidades.isEmpty()) {
            Toast.makeText(context, "No hay unidades para enviar en esta inspección", Toast.LENGTH_SHORT).show();
            return;
        }

        // total is fixed before any request is queued, so each callback can compare against it
        // safely.
        final int total = listaUnidades.size();
        // These counters are final objects shared by all the anonymous callbacks; a plain int
        // local could not be changed from inside them.
        final AtomicInteger exitos = new AtomicInteger(0);
        final AtomicInteger fallos = new AtomicInteger(0);

        try
        {
            // Each unit's data is read completely before its request is queued, so getParams later
            // serialises a finished tree.
            for (Unidades unidad : listaUnidades) {

                // Armado de ejes y llantas desde SQLite
                List<UnidadesDAO.EjeDTO> listaEjes = unidadesDao.obtenerEjesDeUnidad(unidad.getId());

                for (UnidadesDAO.EjeDTO eje : listaEjes) {
                    List<Map<String, Object>> listaLlantas = new java.util.ArrayList<>();

                    // A readable database is opened and closed once per axle, around a single tire
                    // query.
                    DatabaseHelper helper = new DatabaseHelper(context);
                    SQLiteDatabase dbLocal = helper.getReadableDatabase();

                    // Tires are matched by unit and axle number, not by axle id. For medida, the
                    // tire's own value wins; NULL or '' on the tire falls back to the axle's
                    // value, and then to ''.
                    String queryLlantas =
                            "SELECT il.posicion, il.presion, il.profundidad, il.profundidad2, il.profundidad3, il.num_economico_llanta, il.rango_carga, "
                                    + "il.diseno, il.vida_llanta, il.hallazgo, il.foto_hallazgo, il.status_valvula, il.foto_valvula, il.sin_montaje, il.temperatura_tipo, "
                                    + "COALESCE(NULLIF(il.medida, ''), e.medida, '') AS medida, e.presion_recomendada, "
                                    + "il.km "
                                    + "FROM inspeccion_llantas il "
                                    + "INNER JOIN ejes e ON il.id_eje = e.id_eje "
                                    + "WHERE e.id_unidad = ? AND e.numero_eje = ?";

                    android.database.Cursor cursorLlanta = dbLocal.rawQuery(queryLlantas,
                            new String[]{ String.valueOf(unidad.getId()), String.valueOf(eje.getNumeroEje()) });

                    // An axle with no matching tires still gets an empty list, so it is sent as an
                    // axle with no tires.
                    while (cursorLlanta.moveToNext()) {
                        Map<String, Object> llanta = new HashMap<>();

                        llanta.put("posicion", cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("posicion")));
                        // getDouble returns 0 for NULL columns, so missing pressures and depths
                        // are sent as 0.0, while the text fields below become "".
                        llanta.put("presion", cursorLlanta.getDouble(cursorLlanta.getColumnIndexOrThrow("presion")));
                        llanta.put("profundidad", cursorLlanta.getDouble(cursorLlanta.getColumnIndexOrThrow("profundidad")));
                        llanta.put("profundidad2", cursorLlanta.getDouble(cursorLlanta.getColumnIndexOrThrow("profundidad2")));
                        llanta.put("profundidad3", cursorLlanta.getDouble(cursorLlanta.getColumnIndexOrThrow("profundidad3")));
                        llanta.put("num_economico_llanta", cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("num_economico_llanta")));
                        String rangoCarga = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("rango_carga"));
                        if (rangoCarga == null) rangoCarga = "";
                        llanta.put("rango_carga", rangoCarga);

                        String diseno = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("diseno"));
                        llanta.put("diseno", diseno != null ? diseno : "");

                        String vidaLlanta = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("vida_llanta"));
                        llanta.put("vida_llanta", vidaLlanta != null ? vidaLlanta : "");

                        String hallazgo = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("hallazgo"));
                        llanta.put("hallazgo", hallazgo != null ? hallazgo : "");

                        String rawFotosHallazgo = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("foto_hallazgo"));
                        org.json.JSONArray jsonFotosHallazgo = new org.json.JSONArray();

                        // Stored photo paths are comma-separated. A NULL or empty column gives an
                        // empty array, sent as "[]".
                        if (rawFotosHallazgo != null && !rawFotosHallazgo.isEmpty()) {
                            // El límite -1 conserva los elementos vacíos
                            String[] splitRutas = rawFotosHallazgo.split(",", -1);
                            for (String ruta : splitRutas) {
                                if (!ruta.isEmpty() && new File(ruta).exists()) {
                                    // A file that exists but cannot be decoded also becomes "", so
                                    // it keeps its position as well.
                                    jsonFotosHallazgo.put(convertImagenABase64Mod(ruta));
                                } else {
                                    jsonFotosHallazgo.put(""); // cadena vacía para conservar los índices
                                }
                            }
                        }
                        // The array is stored as a JSON string, so Gson later sends it as text
                        // inside the axle JSON, not as a nested array.
                        llanta.put("foto_hallazgo", jsonFotosHallazgo.toString());

                        String statusValvula = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("status_valvula"));
                        llanta.put("status_valvula", statusValvula != null ? statusValvula : "");

                        String rawFotosValvula = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("foto_valvula"));
                        org.json.JSONArray jsonFotosValvula = new org.json.JSONArray();

                        if (rawFotosValvula != null && !rawFotosValvula.isEmpty()) {
                            // El límite -1 conserva los elementos vacíos
                            String[] splitRutas = rawFotosValvula.split(",", -1);
                            for (String ruta : splitRutas) {
                                if (!ruta.isEmpty() && new File(ruta).exists()) {
                                    jsonFotosValvula.put(convertImagenABase64Mod(ruta));
                                } else {
                                    jsonFotosValvula.put(""); // cadena vacía para conservar los índices
                                }
                            }
                        }
                        llanta.put("foto_valvula", jsonFotosValvula.toString());

                        // getInt gives 0 for NULL, so an unset flag is sent as 0.
                        llanta.put("sin_montaje", cursorLlanta.getInt(cursorLlanta.getColumnIndexOrThrow("sin_montaje")));

                        String tempTipo = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("temperatura_tipo"));
                        llanta.put("temperatura_tipo", tempTipo != null ? tempTipo : "");

                        String medidaStr = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("medida"));
                        llanta.put("medida", medidaStr != null ? medidaStr : "");

                        Log.d("DEBUG_MEDIDA", "Posicion: " + cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("posicion")) + " | Medida leída: '" + medidaStr + "'");

                        String presRec = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("presion_recomendada"));
                        llanta.put("presion_recomendada", presRec != null ? presRec : "");

                        String kmStr = cursorLlanta.getString(cursorLlanta.getColumnIndexOrThrow("km"));
                        // A NULL km is sent as "0", unlike the other text fields, which default to
                        // "".
                        llanta.put("km", kmStr != null ? kmStr : "0");

                        listaLlantas.add(llanta);
                    }
                    cursorLlanta.close();
                    dbLocal.close();

                    // The tire maps are attached to the DTO, so Gson includes them when this axle
                    // is serialised.
                    eje.setLlantas(listaLlantas);
                }

                // Setting the axles on the unit is what getParams later reads through
                // unidad.getEjes().
                unidad.setEjes(listaEjes);

                // Sincronizamos la unidad con el servidor
                enviarUnidadALaNube(unidad, idInspeccionServidor, new CallbackUnidad() {
                    @Override
                    public void onSuccess() {
                        // The check runs after this success is counted, so only the last callback
                        // of the batch sees the sum equal total. For example, with total 3, the
                        // third answer, whether success or error, shows the summary.
                        if (exitos.incrementAndGet() + fallos.get() == total) {
                            mostrarResumen(total, exitos.get(), fallos.get());
                            // With a failed unit the inspection stays pending, so it can be sent again.
                            if (fallos.get() > 0) return;
                            // Reached only when fallos is 0, meaning every unit answered with
                            // success.
                            DatabaseHelper helper = new DatabaseHelper(context);
                            db = helper.getWritableDatabase();
                            InspeccionesDAO daoInspeccion = new InspeccionesDAO(db);
                            //Marcamos la inspeccion como enviada
                            daoInspeccion.actualizarEnviarStatus(idInspeccion);
                            db.close();

                            // Reiniciamos la actividad para recargar el listado
                            ((android.app.Activity) context).runOnUiThread(() -> {
                                // The same Intent is reused, so the activity restarts with the
                                // extras it was first given and rereads the list with the new sent
                                // status.
                                android.app.Activity activity = (android.app.Activity) context;
                                android.content.Intent intent = activity.getIntent();
                                activity.finish();
                                activity.startActivity(intent);
                            });
                        }
                    }
                    @Override
                    public void onError(String mensaje) {
                        // Errors only count and summarise; the local inspection stays pending.
                        fallos.incrementAndGet();
                        if (exitos.get() + fallos.get() == total) {
                            mostrarResumen(total, exitos.get(), fallos.get());
                        }
                    }
                });
            }
        } catch (Exception exce) {
            // Catches failures while reading the database; units whose requests were already
            // queued keep going, and their callbacks can still finish the count.
            DialogHelper.mostrarAlerta(context, "Error", exce.toString());
        }
    }

    // Convierte una foto a Base64 como JPEG comprimido
    private String convertImagenABase64Mod(String path) {
        // Returns "" for a blank path, a missing file, an undecodable image or any exception, so
        // callers always get a string.
        if (path == null || path.trim().isEmpty()) return "";
        try {
            File imgFile = new File(path);
            if (!imgFile.exists()) return "";

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With a sample size of 2, a 4000x3000 photo decodes as 2000x1500, a quarter of the
            // pixels.
            options.inSampleSize = 2; // Reduce el tamaño a la mitad (ahorra memoria)

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return "";

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encoded as JPEG at quality 60 whatever the original format was, so PNGs lose any
            // transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos); // 60% de calidad
            byte[] bytes = baos.toByteArray();

            // recycle frees the pixels right away, which matters when one tire can have several
            // photos.
            bitmap.recycle();
            // NO_WRAP keeps the Base64 on one line, with no embedded newlines in the form field or
            // JSON.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("UPLOAD_IMAGE", "Error serializando foto", e);
            return "";
        }
    }

    //Método privado para enviar una unidad a la API
    private void enviarUnidadALaNube(Unidades unidad, int idInspeccion, CallbackUnidad callback) {
        String url = "http://servidor.example/app/apis/api-inserta-unidad.php";

        // Posts one unit per request; the callback gets the result, and the response body itself
        // is not examined.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    // Any 2xx response counts as success, even if the body reports an error.
                    callback.onSuccess();
                },
                error -> {
                    // Falls back to a fixed text because Volley errors often have a null message,
                    // for example on timeouts.
                    String mensajeError = error.getMessage() != null ? error.getMessage() : "Error de conexión";
                    callback.onError(mensajeError);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley prepares the body, after insertarUnidades has finished filling
                // the unit's axles.
                Map<String, String> params = new HashMap<>();
                // Datos de la unidad
                params.put("idinspeccion", String.valueOf(idInspeccion));
                params.put("id", String.valueOf(unidad.getId()));
                params.put("economico", unidad.getEconomico() != null ? unidad.getEconomico() : "");
                params.put("placa", unidad.getPlaca() != null ? unidad.getPlaca() : "");
                params.put("marca", unidad.getMarca() != null ? unidad.getMarca() : "");
                params.put("modelo", unidad.getModelo() != null ? unidad.getModelo() : "");
                params.put("idflota", String.valueOf(unidad.getIdFlota()));
                params.put("status", String.valueOf(unidad.getStatus()));
                // Missing coordinates are sent as "0.0" strings, not left empty.
                params.put("latitud", unidad.getLatitud() != null ? unidad.getLatitud() : "0.0");
                params.put("longitud", unidad.getLongitud() != null ? unidad.getLongitud() : "0.0");

                // Todos los ejes se serializan a JSON completo
                if (unidad.getEjes() != null) {
                    // Gson turns the axle DTOs, with their tire maps, into a JSON array string in
                    // a single field.
                    params.put("ejes", new Gson().toJson(unidad.getEjes()));
                } else {
                    params.put("ejes", "[]");
                }
                String jsonEjes = new Gson().toJson(unidad.getEjes());
                Log.d("DEBUG_MEDIDA", "JSON FINAL ENVIADO: " + jsonEjes);
                return params;
            }
        };

        // colaEnvios is already set at this point, because this method is reached only after the
        // create request, which builds the queue first, has answered.
        colaEnvios.add(request);
    }

    /**
     * Shown through a Toast only, so the counts are not kept anywhere.
     */
    private void mostrarResumen(int total, int exitos, int fallos) {
        String msg = "Envío completado:\n" +
                "✔ " + total + " unidades processed\n" +
                "✔ " + exitos + " exitosas\n" +
                "❌ " + fallos + " con error";
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Converts the fleet logo the same way as the tire photos, but at quality 70 and with the
     * decode forced to ARGB_8888.
     */
    private String comprimirYConvertirABase64(String rutaCualquiera) {
        // 1. Protección contra nulos o vacíos
        if (rutaCualquiera == null || rutaCualquiera.trim().isEmpty()) {
            return "";
        }

        try {
            File file = new File(rutaCualquiera);
            if (!file.exists()) {
                return "";
            }

            // 2. Opciones de decodificación
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2; // Reduce el tamaño a la mitad para ahorrar memoria
            // ARGB_8888 keeps full color precision when decoding; the JPEG output still drops any
            // alpha channel.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888; // Forzamos formato ARGB_8888

            Bitmap bitmap = BitmapFactory.decodeFile(rutaCualquiera, options);
            if (bitmap == null) return "";

            // 3. Compresión a JPEG
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The result of compress is not checked, so a failed encode gives an empty byte array
            // and an empty Base64 string.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

            byte[] imagenBytes = baos.toByteArray();
            bitmap.recycle(); // Liberamos memoria inmediatamente

            // Convertimos a Base64 sin saltos de línea
            return Base64.encodeToString(imagenBytes, Base64.NO_WRAP);

        } catch (Exception e) {
            Log.e("UPLOAD_LOGO", "Error al convertir logo Base64", e);
            return "";
        }
    }

    /**
     * Looks up each row's views once when the row is inflated; onBindViewHolder then only sets
     * their content and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * txtCopiar is tappable: the bind step gives it a listener that copies the inspection
         * name.
         */
        TextView txtNombre, txtFecha, txtCantidad, txtEnviado,txtCopiar;
        Button btnSeleccionar;
        ImageButton btnMenu;
        ImageView imgTipo;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNombre = itemView.findViewById(R.id.txtNombreInspecciones);
            txtFecha = itemView.findViewById(R.id.txtFechaInspecciones);
            txtCantidad = itemView.findViewById(R.id.txtCantidadInsecciones);
            txtEnviado = itemView.findViewById(R.id.txtEnviadoInspecciones);
            txtCopiar = itemView.findViewById(R.id.txtCopiar);
            btnSeleccionar = itemView.findViewById(R.id.btnSeleccionarInspeccion);
            btnMenu = itemView.findViewById(R.id.btnMenuInspecciones);
            imgTipo = itemView.findViewById(R.id.imgTipoInspeccion);
        }
    }
}
