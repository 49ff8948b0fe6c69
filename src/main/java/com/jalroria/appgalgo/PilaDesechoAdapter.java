/*
 * Shows a list of PilaDesecho records as cards in a RecyclerView and drives every per-card action
 * from the bind step: copying the name, opening the Llantas list, editing, deleting locally and
 * sending to a server. Sending happens in two stages: a dialog collects and checks form values and
 * posts the pile header, and only when the server's reply carries the exact success message does
 * insertarLlantasDePila post each Llantas record of that pile in turn. The local sent flag is set
 * only when every record is accepted, and the hosting Activity then restarts so the cards reload.
 * Images are shrunk to at most 600 pixels per side, JPEG-encoded and sent as Base64 text inside
 * the form parameters. The adapter shares the caller's list, the Globals fields and the SQLite
 * database with the rest of the app.
 */
package com.jalroria.appgalgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Adapter whose context must be an Activity: the send flow casts it to one to run on the UI thread
 * and to restart the screen.
 */
public class PilaDesechoAdapter extends RecyclerView.Adapter<PilaDesechoAdapter.ViewHolder> {
    /**
     * Set only inside the last success callback of a tire upload, used to mark the pile as sent
     * and closed right after, so it holds no open connection between uses.
     */
    SQLiteDatabase db;
    /**
     * Callback the caller supplies; the edit menu item passes the bound PilaDesecho to it and the
     * adapter does nothing else for editing.
     */
    public interface OnEditListener {
        void onEdit(PilaDesecho pila);
    }
    /**
     * The caller's own list, not a copy: deleting a pile removes the entry here, so the caller's
     * list changes as well.
     */
    private List<PilaDesecho> lista;
    /**
     * Never checked for null, so choosing the edit item with a null listener throws.
     */
    private OnEditListener listener;
    /**
     * Used for inflating, database helpers, Volley queues, toasts and dialogs, and cast to
     * Activity when the screen restarts after a successful send.
     */
    private Context context;
    /**
     * Keeps the three references as given; nothing is copied or checked.
     */
    public PilaDesechoAdapter(Context context, List<PilaDesecho> lista, OnEditListener listener) {
        this.context = context;
        this.lista = lista;
        this.listener = listener;
    }

    /**
     * Inflates one card with the parent for layout params but attachToRoot false, because
     * RecyclerView attaches the view itself and would fail if it already had a parent.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_pila, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fills a card and sets all its click handlers each time a card is bound, so every lambda
     * captures the current PilaDesecho p rather than a position that may later shift.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A new DAO is made and queried on each bind, so scrolling runs one count query per card
        // on the main thread.
        LlantasDAO dao = new LlantasDAO(context);
        PilaDesecho p = lista.get(position);
        // The count is read again on every bind, so a card shows the current number once it is
        // rebound after records are added or removed.
        int cantidad = dao.contarLlantasEnPila(p.getId());
        holder.txtNombre.setText("Pila " + p.getNombre());
        holder.txtFecha.setText(p.getFecha());
        holder.txtCantidad.setText( cantidad + " llantas");
        // Copies only the pile name, not the date or count, so it can be pasted elsewhere.
        holder.txtCopiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                // "Pila" is only the clip label that the system may show; the clip text is the
                // name alone.
                ClipData clip = ClipData.newPlainText("Pila", p.getNombre());

                // getSystemService can return null, in which case nothing is copied and no toast
                // appears.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copiado: " + p.getNombre(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only status 1 counts as sent; any other value, including 0 or an unexpected number,
        // shows the orange "Pendiente" badge.
        if(p.getStatusEnvio()==1) {
            holder.txtEnviado.setBackgroundResource(R.drawable.bg_card_verde);
            holder.txtEnviado.setText("Enviado");
        } else {
            holder.txtEnviado.setBackgroundResource(R.drawable.bg_card_naranja);
            holder.txtEnviado.setText("Pendiente");
        }
        // A new PopupMenu is built on every tap, so the visibility of its items always reflects
        // the pile's status at that moment.
        holder.btnMenuPila.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, v);
            popup.inflate(R.menu.menu_pila);
            // A pile already marked sent cannot be sent again from this menu; edit and delete stay
            // available.
            if(p.getStatusEnvio()==1) {
                popup.getMenu().findItem(R.id.menu_enviar_pila).setVisible(false);
            }
            // Returns true for each handled item id and false otherwise so the menu can treat
            // unknown items as not handled.
            popup.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                // Editing is left entirely to the caller through OnEditListener.
                if(itemId == R.id.menu_editar_pila) {
                    listener.onEdit(p);
                    return true;
                }

                // Builds the closing dialog whose form values go into the pile header request
                // below.
                if(itemId == R.id.menu_enviar_pila) {

                    // The dialog view is inflated with a null parent because the dialog supplies
                    // its own container.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View view = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_pilacerrar, null);
                    builder.setView(view);
                    // The switch decides whether the eight cost and tread fields are shown and, at
                    // save time, whether they are required.
                    Switch sCosto = view.findViewById(R.id.SCostos);
                    EditText etPrecionueva = view.findViewById(R.id.ETPrecionueva);
                    EditText etPreciorenovada = view.findViewById(R.id.ETPreciorenovada);
                    EditText etCascooriginal = view.findViewById(R.id.ETCascooriginal);
                    EditText etRenovado1 = view.findViewById(R.id.ETRenovado1);
                    EditText etRenovado2 = view.findViewById(R.id.ETRenovado2);
                    EditText etRenovado3 = view.findViewById(R.id.ETRenovado3);
                    EditText etCorreo1 = view.findViewById(R.id.ETCorreo1);
                    EditText etCorreo2 = view.findViewById(R.id.ETCorreo2);
                    EditText etCorreo3 = view.findViewById(R.id.ETCorreo3);
                    EditText etTelefono1 = view.findViewById(R.id.ETTelefono1);
                    EditText etTelefono2 = view.findViewById(R.id.ETTelefono2);
                    EditText etTelefono3 = view.findViewById(R.id.ETTelefono3);
                    EditText etMMRetiro = view.findViewById(R.id.ETMMRetiro);
                    EditText etAcopio = view.findViewById(R.id.ETDiasDeAcopio);
                    // Policy field is an AutoCompleteTextView, so the user can pick one of the
                    // four options or type any other text; only emptiness is checked later.
                    AutoCompleteTextView actPolitica = view.findViewById(R.id.campo_politica);
                    EditText etMMnueva = view.findViewById(R.id.ETMMnueva);
                    EditText etMMrenovada = view.findViewById(R.id.ETMMrenovada);

                    // Opciones estáticas para el desplegable
                    String[] opciones = {"1R", "2R", "3R", "4R"};
                    // Uses the platform's single-line dropdown row layout with the fixed options.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                            context,
                            android.R.layout.simple_dropdown_item_1line,
                            opciones
                    );
                    actPolitica.setAdapter(adapter);
                    // All cost-related fields start hidden to match the switch, which starts
                    // unchecked unless the layout says otherwise; contact, retirement, storage and
                    // policy fields stay visible throughout.
                    etPrecionueva.setVisibility(View.GONE);
                    etPreciorenovada.setVisibility(View.GONE);
                    etCascooriginal.setVisibility(View.GONE);
                    etRenovado1.setVisibility(View.GONE);
                    etRenovado2.setVisibility(View.GONE);
                    etRenovado3.setVisibility(View.GONE);
                    etMMnueva.setVisibility(View.GONE);
                    etMMrenovada.setVisibility(View.GONE);

                    // Toggling shows or hides the eight fields but does not clear them, so values
                    // typed while visible are still read and sent after the switch is turned off.
                    sCosto.setOnCheckedChangeListener((buttonView, isChecked) -> {

                        if (isChecked) {
                            etPrecionueva.setVisibility(View.VISIBLE);
                            etPreciorenovada.setVisibility(View.VISIBLE);
                            etCascooriginal.setVisibility(View.VISIBLE);
                            etRenovado1.setVisibility(View.VISIBLE);
                            etRenovado2.setVisibility(View.VISIBLE);
                            etRenovado3.setVisibility(View.VISIBLE);
                            etMMnueva.setVisibility(View.VISIBLE);
                            etMMrenovada.setVisibility(View.VISIBLE);
                        } else {
                            etPrecionueva.setVisibility(View.GONE);
                            etPreciorenovada.setVisibility(View.GONE);
                            etCascooriginal.setVisibility(View.GONE);
                            etRenovado1.setVisibility(View.GONE);
                            etRenovado2.setVisibility(View.GONE);
                            etRenovado3.setVisibility(View.GONE);
                            etMMnueva.setVisibility(View.GONE);
                            etMMrenovada.setVisibility(View.GONE);
                        }
                    });
                    builder.setTitle("Finalizar inspección");

                    // A null listener here only creates the button; the real handler is attached
                    // in the show listener, so a failed check can return without the dialog
                    // closing.
                    builder.setPositiveButton("Finalizar", null);
                    builder.setNegativeButton("Cancelar", null);

                    // The dialog is created before the watchers and show listener are attached,
                    // since the show listener needs this dialog object to reach its buttons.
                    AlertDialog dialog = builder.create();
                    // Reformats the new-tire price as currency while typing: every non-digit is
                    // stripped, the digits are parsed and formatted with the default locale's
                    // currency format with no decimals, and the cursor is put at the end.
                    etPrecionueva.addTextChangedListener(new TextWatcher() {

                        // Last text this watcher wrote; a change equal to it is the watcher's own
                        // setText echo and is skipped, which keeps the formatting from looping.
                        private String current = "";

                        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Example in a US English locale: typing 1, 2, 3, 4 yields "$1",
                            // "$12", "$123", "$1,234"; deleting the last digit of "$1,234" gives
                            // "$1,23", whose digits 123 become "$123".
                            if (!s.toString().equals(current)) {
                                // The watcher is removed before setText and added back after, so
                                // the text it writes does not fire it again in the middle of the
                                // change.
                                etPrecionueva.removeTextChangedListener(this);
                                // Removing every non-digit also removes any decimal separator, so
                                // "12.50" typed by hand becomes 1250.
                                String cleanString = s.toString().replaceAll("[^\\d]", "");
                                if (!cleanString.isEmpty()) {
                                    try {
                                        // Only digits reach the parser, so the catch runs only in
                                        // unusual cases; then the field keeps the raw text and
                                        // current is not updated.
                                        double parsed = Double.parseDouble(cleanString);

                                        // Formato con separador de miles, sin centavos
                                        NumberFormat formatter = NumberFormat.getCurrencyInstance();
                                        // Zero fraction digits gives whole amounts such as
                                        // "$1,234" instead of "$1,234.00".
                                        formatter.setMaximumFractionDigits(0);

                                        String formatted = formatter.format(parsed);

                                        // Storing the formatted text before setText lets the
                                        // equality check recognise the echo if the listener were
                                        // still attached.
                                        current = formatted;
                                        etPrecionueva.setText(formatted);
                                        // Places the cursor after the last character so the next
                                        // typed digit is appended to the amount.
                                        etPrecionueva.setSelection(formatted.length());

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Text with no digits, such as a lone currency sign left after
                                    // backspacing, clears the field entirely.
                                    current = "";
                                    etPrecionueva.setText("");
                                }

                                // Re-attached in both branches, so the watcher keeps working after
                                // every change it handles.
                                etPrecionueva.addTextChangedListener(this);
                            }
                        }

                        @Override public void afterTextChanged(Editable s) {}
                    });
                    // Same currency formatting for the renovated-tire price, with its own current
                    // so each field tracks only its own text.
                    etPreciorenovada.addTextChangedListener(new TextWatcher() {

                        private String current = "";

                        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!s.toString().equals(current)) {
                                etPreciorenovada.removeTextChangedListener(this);
                                String cleanString = s.toString().replaceAll("[^\\d]", "");
                                if (!cleanString.isEmpty()) {
                                    try {
                                        double parsed = Double.parseDouble(cleanString);

                                        // Formato con separador de miles, sin centavos
                                        NumberFormat formatter = NumberFormat.getCurrencyInstance();
                                        formatter.setMaximumFractionDigits(0);

                                        String formatted = formatter.format(parsed);

                                        current = formatted;
                                        etPreciorenovada.setText(formatted);
                                        etPreciorenovada.setSelection(formatted.length());

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    current = "";
                                    etPreciorenovada.setText("");
                                }

                                etPreciorenovada.addTextChangedListener(this);
                            }
                        }

                        @Override public void afterTextChanged(Editable s) {}
                    });
                    // Same currency formatting for the original casing value.
                    etCascooriginal.addTextChangedListener(new TextWatcher() {

                        private String current = "";

                        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!s.toString().equals(current)) {
                                etCascooriginal.removeTextChangedListener(this);
                                String cleanString = s.toString().replaceAll("[^\\d]", "");
                                if (!cleanString.isEmpty()) {
                                    try {
                                        double parsed = Double.parseDouble(cleanString);

                                        // Formato con separador de miles, sin centavos
                                        NumberFormat formatter = NumberFormat.getCurrencyInstance();
                                        formatter.setMaximumFractionDigits(0);

                                        String formatted = formatter.format(parsed);

                                        current = formatted;
                                        etCascooriginal.setText(formatted);
                                        etCascooriginal.setSelection(formatted.length());

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    current = "";
                                    etCascooriginal.setText("");
                                }

                                etCascooriginal.addTextChangedListener(this);
                            }
                        }

                        @Override public void afterTextChanged(Editable s) {}
                    });
                    // Same currency formatting for the first renovated casing value.
                    etRenovado1.addTextChangedListener(new TextWatcher() {

                        private String current = "";

                        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!s.toString().equals(current)) {
                                etRenovado1.removeTextChangedListener(this);
                                String cleanString = s.toString().replaceAll("[^\\d]", "");
                                if (!cleanString.isEmpty()) {
                                    try {
                                        double parsed = Double.parseDouble(cleanString);

                                        // Formato con separador de miles, sin centavos
                                        NumberFormat formatter = NumberFormat.getCurrencyInstance();
                                        formatter.setMaximumFractionDigits(0);

                                        String formatted = formatter.format(parsed);

                                        current = formatted;
                                        etRenovado1.setText(formatted);
                                        etRenovado1.setSelection(formatted.length());

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    current = "";
                                    etRenovado1.setText("");
                                }

                                etRenovado1.addTextChangedListener(this);
                            }
                        }

                        @Override public void afterTextChanged(Editable s) {}
                    });
                    // Same currency formatting for the second renovated casing value.
                    etRenovado2.addTextChangedListener(new TextWatcher() {

                        private String current = "";

                        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!s.toString().equals(current)) {
                                etRenovado2.removeTextChangedListener(this);
                                String cleanString = s.toString().replaceAll("[^\\d]", "");
                                if (!cleanString.isEmpty()) {
                                    try {
                                        double parsed = Double.parseDouble(cleanString);

                                        // Formato con separador de miles, sin centavos
                                        NumberFormat formatter = NumberFormat.getCurrencyInstance();
                                        formatter.setMaximumFractionDigits(0);

                                        String formatted = formatter.format(parsed);

                                        current = formatted;
                                        etRenovado2.setText(formatted);
                                        etRenovado2.setSelection(formatted.length());

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    current = "";
                                    etRenovado2.setText("");
                                }

                                etRenovado2.addTextChangedListener(this);
                            }
                        }

                        @Override public void afterTextChanged(Editable s) {}
                    });
                    // Same currency formatting for the third renovated casing value.
                    etRenovado3.addTextChangedListener(new TextWatcher() {

                        private String current = "";

                        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!s.toString().equals(current)) {
                                etRenovado3.removeTextChangedListener(this);
                                String cleanString = s.toString().replaceAll("[^\\d]", "");
                                if (!cleanString.isEmpty()) {
                                    try {
                                        double parsed = Double.parseDouble(cleanString);

                                        // Formato con separador de miles, sin centavos
                                        NumberFormat formatter = NumberFormat.getCurrencyInstance();
                                        formatter.setMaximumFractionDigits(0);

                                        String formatted = formatter.format(parsed);

                                        current = formatted;
                                        etRenovado3.setText(formatted);
                                        etRenovado3.setSelection(formatted.length());

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    current = "";
                                    etRenovado3.setText("");
                                }

                                etRenovado3.addTextChangedListener(this);
                            }
                        }

                        @Override public void afterTextChanged(Editable s) {}
                    });
                    // Buttons only exist once the dialog is shown, so the real save handler is
                    // attached here on show.
                    dialog.setOnShowListener(di -> {

                        // Replacing the click listener of the button itself removes the default
                        // close on click; the dialog now closes only through dismiss at the end of
                        // a successful check.
                        Button btnGuardar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                        // Reads every field, validates in a fixed order, and posts the pile
                        // header; the first failing field gets an error and focus, and the dialog
                        // stays open.
                        btnGuardar.setOnClickListener(c -> {

                            // Price fields are reduced to their digits to undo the currency
                            // formatting, so "$1,234" is sent as "1234".
                            String preciollantanueva = etPrecionueva.getText().toString().trim().replaceAll("[^\\d]","");
                            String preciollantarenovada = etPreciorenovada.getText().toString().trim().replaceAll("[^\\d]","");
                            String cascooriginal =  etCascooriginal.getText().toString().trim().replaceAll("[^\\d]","");
                            String renovado1 = etRenovado1.getText().toString().trim().replaceAll("[^\\d]","");
                            String renovado2 = etRenovado2.getText().toString().trim().replaceAll("[^\\d]","");
                            String renovado3 = etRenovado3.getText().toString().trim().replaceAll("[^\\d]","");
                            // Contact emails and phones are only trimmed and never checked, so
                            // empty values are sent as empty strings.
                            String correo1 = etCorreo1.getText().toString().trim();
                            String correo2 = etCorreo2.getText().toString().trim();
                            String correo3 = etCorreo3.getText().toString().trim();
                            String telefono1 = etTelefono1.getText().toString().trim();
                            String telefono2 = etTelefono2.getText().toString().trim();
                            String telefono3 = etTelefono3.getText().toString().trim();
                            String mmretiro = etMMRetiro.getText().toString().trim();
                            String acopio =  etAcopio.getText().toString().trim();
                            // The policy text is not trimmed, so a value of only spaces passes the
                            // empty check below.
                            String politica = actPolitica.getText().toString();
                            String mmnueva = etMMnueva.getText().toString().trim();
                            String mmrenovada = etMMrenovada.getText().toString().trim();
                            // With the switch on, the six prices and both tread values must be
                            // non-empty, checked in this order; with it off they are not checked
                            // at all.
                            if (sCosto.isChecked()) {
                                if (preciollantanueva.isEmpty()) {
                                    etPrecionueva.setError("Ingrese el precio");
                                    etPrecionueva.requestFocus();
                                    return;
                                }
                                if (preciollantarenovada.isEmpty()) {
                                    etPreciorenovada.setError("Ingrese el precio");
                                    etPreciorenovada.requestFocus();
                                    return;
                                }
                                if (cascooriginal.isEmpty()) {
                                    etCascooriginal.setError("Ingrese el precio");
                                    etCascooriginal.requestFocus();
                                    return;
                                }
                                if (renovado1.isEmpty()) {
                                    etRenovado1.setError("Ingrese el precio");
                                    etRenovado1.requestFocus();
                                    return;
                                }
                                if (renovado2.isEmpty()) {
                                    etRenovado2.setError("Ingrese el precio");
                                    etRenovado2.requestFocus();
                                    return;
                                }
                                if (renovado3.isEmpty()) {
                                    etRenovado3.setError("Ingrese el precio");
                                    etRenovado3.requestFocus();
                                    return;
                                }
                                if(mmnueva.isEmpty()) {
                                    etMMnueva.setError("Ingrese el mm promedio de llanta nueva");
                                    etMMnueva.requestFocus();
                                    return;
                                }
                                if(mmrenovada.isEmpty()) {
                                    etMMrenovada.setError("Ingrese el mm promedio de llanta renovada");
                                    etMMrenovada.requestFocus();
                                    return;
                                }
                            }
                            // Retirement depth, storage days and policy are required whatever the
                            // switch state.
                            if(mmretiro.isEmpty()) {
                                etMMRetiro.setError("Ingrese el mm de retiro");
                                etMMRetiro.requestFocus();
                                return;
                            }
                            if(acopio.isEmpty()) {
                                etAcopio.setError("Ingrese los días de acopio");
                                etAcopio.requestFocus();
                                return;
                            }
                            // setError on the dropdown marks it and focus moves to it, the same as
                            // the text fields.
                            if(politica.isEmpty()) {
                                actPolitica.setError("Seleccione política de fin de vida");
                                actPolitica.requestFocus();
                                return;
                            }
                            // Endpoint that receives the pile header; the tire records go to a
                            // second endpoint in enviarLlantaALaNube.
                            String url = "http://servidor.example/app/apis/api-inserta-pila.php";

                            // A fresh queue is made for this one request and stopped in both the
                            // success and error callbacks, so its threads do not stay alive.
                            RequestQueue queue = Volley.newRequestQueue(context);

                            // Volley runs the response and error listeners on the main thread, so
                            // they can show toasts and dialogs directly.
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                    response2 -> {
                                        queue.stop();
                                        try {
                                            JSONObject obj = new JSONObject(response2);
                                            // Success is decided only by an exact match on the
                                            // "message" text; any other text, even with HTTP 200,
                                            // goes to the error branch and no tire records are
                                            // sent.
                                            if(obj.getString("message").equals("Pila de desecho creada exitosamente."))
                                            {
                                                Toast.makeText(context, "Datos enviados correctamente", Toast.LENGTH_SHORT).show();
                                                // The local id of the pile, not its name, is used to
                                                // list the records to upload; the server side is
                                                // keyed by name instead.
                                                insertarLlantasDePila(p.getId());
                                            }
                                            else {
                                                // On a reply without the success text the "msg"
                                                // field is shown if present; a missing "message"
                                                // field throws and lands in the catch with the
                                                // exception text.
                                                String mensaje = obj.has("msg")
                                                        ? obj.getString("msg")
                                                        : "Error desconocido";
                                                Toast.makeText(context,
                                                        "Error API: " + mensaje,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(context, "Error al procesar respuesta " + e.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    },
                                    error -> {
                                        queue.stop();

                                        String errorMsg;

                                        // networkResponse is present when the server answered with
                                        // an error status, so its code and body are shown;
                                        // timeouts and connection failures have none and show the
                                        // exception text.
                                        if (error.networkResponse != null) {
                                            int statusCode = error.networkResponse.statusCode;
                                            // The body bytes are decoded with the platform default
                                            // charset.
                                            String body = new String(error.networkResponse.data);
                                            errorMsg = "HTTP " + statusCode + " - " + body;
                                        } else {
                                            errorMsg = error.toString();
                                        }

                                        Toast.makeText(context,
                                                "Error: " + errorMsg,
                                                Toast.LENGTH_LONG).show();
                                        // Shown twice, as a toast and a dialog, so the full
                                        // message stays readable after the toast disappears.
                                        DialogHelper.mostrarAlerta(context,"Error",errorMsg);
                                    }) {

                                // Volley calls this when it builds the request body, not when the
                                // request is created, so it reads the captured form strings and
                                // the current Globals at send time.
                                @Override
                                protected Map<String, String> getParams() {

                                    // Globals.usuario and Globals.flota must be set, and each
                                    // value trimmed here must be non-null, or this method throws.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("idusuario", String.valueOf(Globals.usuario.getId()));
                                    // The pile name, not its local id, is sent as idpila, matching
                                    // the value the tire records send in enviarLlantaALaNube.
                                    params.put("idpila", p.getNombre());
                                    params.put("fecha", p.getFecha());
                                    params.put("idpilamaestra", String.valueOf(p.getIdpilamaestra()));
                                    params.put("enviado", "1");

                                    // safeNumber sends "0" for a blank price, which happens when
                                    // the switch was off and the field never filled.
                                    params.put("preciollantanueva", safeNumber(preciollantanueva));
                                    params.put("preciollantarenovada", safeNumber(preciollantarenovada));
                                    params.put("valorcascooriginal", safeNumber(cascooriginal));
                                    params.put("valorcascorenovado1", safeNumber(renovado1));
                                    params.put("valorcascorenovado2", safeNumber(renovado2));
                                    params.put("valorcascorenovado3", safeNumber(renovado3));
                                    params.put("correo1", correo1);
                                    params.put("telefono1", telefono1);
                                    params.put("correo2", correo2);
                                    params.put("telefono2", telefono2);
                                    params.put("correo3", correo3);
                                    params.put("telefono3", telefono3);
                                    // Besides the form, the request carries the user's and the
                                    // fleet's contact data from Globals.
                                    params.put("correoprincipal", Globals.usuario.getCorreo().trim());
                                    params.put("status", "1");
                                    params.put("nombre", Globals.usuario.getNombre().trim());
                                    params.put("empresa", Globals.usuario.getEmpresa().trim());
                                    params.put("telefono", Globals.usuario.getTelefono().trim());
                                    params.put("mm", mmretiro);
                                    params.put("acopio", acopio);
                                    params.put("politica", politica);
                                    params.put("mmnueva", mmnueva);
                                    params.put("mmrenovada", mmrenovada);
                                    params.put("flota", Globals.flota.getNombre().trim());
                                    params.put("contacto", Globals.flota.getContacto().trim());
                                    params.put("correo", Globals.flota.getCorreo().trim());
                                    params.put("telefonoflota", Globals.flota.getTelefono().trim());
                                    // The fleet logo is a file path here; it is shrunk to at most
                                    // 600 pixels a side and sent as Base64, and an unreadable file
                                    // gives an empty string.
                                    if (Globals.flota.getLogo() != null && !Globals.flota.getLogo().isEmpty()) {
                                        String logoBase64 = comprimirYConvertirABase64(
                                                Globals.flota.getLogo());
                                        params.put("logo", logoBase64);
                                    } else {
                                        // Si no tiene logo, enviamos vacío
                                        params.put("logo", "");
                                    }
                                    return params;
                                }
                            };

                            // Enqueueing returns at once; the network call and its callbacks run
                            // later.
                            queue.add(stringRequest);

                            // This toast and the dismiss below run as soon as the request is
                            // queued, before any reply, so "Pila enviada!" appears even when the
                            // send later fails.
                            Toast.makeText(context, "Pila enviada!", Toast.LENGTH_SHORT).show();

                            // Closing the dialog does not cancel the request, whose callbacks
                            // still use the adapter's context.
                            dialog.dismiss();

                        });

                    });

                    // The dialog must be shown first; before show, getButton returns null and the
                    // styling below would throw.
                    dialog.show();
                    // Styles the buttons after show, since that is when they exist.
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

// Positivo texto blanco
                    positiveButton.setTextColor(Color.WHITE);

// Cancelar texto blanco y fondo rojo
                    negativeButton.setTextColor(Color.WHITE);
                    negativeButton.setBackgroundColor(Color.RED);

// Separación entre botones
                    LinearLayout.LayoutParams paramsPos = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // setMargins takes raw pixels, so the 32-pixel gap looks narrower on denser
                    // screens.
                    paramsPos.setMargins(32, 0, 0, 0); // 32px separación entre botones

                    positiveButton.setLayoutParams(paramsPos);
                    return true;

                }
                // Deletes the pile from the local database only after the user confirms in a
                // dialog; nothing is sent to the server.
                if(itemId == R.id.menu_eliminar_pila) {

                    // show() is chained so the buttons exist when getButton is called below.
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle("Eliminar pila")
                            .setMessage("¿Desea eliminar esta pila?")
                            .setPositiveButton("Eliminar", (dialogInterface, which) -> {

                                // A writable database is opened for the single delete and closed
                                // right after.
                                DatabaseHelper helper = new DatabaseHelper(context);
                                SQLiteDatabase dbpila = helper.getWritableDatabase();
                                PilaDesechoDAO daopila = new PilaDesechoDAO(dbpila);

                                daopila.eliminar(p.getId());
                                // Whatever else eliminar removes besides the pile row is decided
                                // by PilaDesechoDAO.
                                dbpila.close();

                                // La posición capturada puede haber cambiado tras otras eliminaciones
                                int posActual = lista.indexOf(p);
                                if (posActual >= 0) {
                                    lista.remove(posActual);
                                    notifyItemRemoved(posActual);
                                }

                                Toast.makeText(context,"Pila eliminada",Toast.LENGTH_SHORT).show();

                            })
                            .setNegativeButton("Cancelar", null)
                            .show();

                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

// Positivo texto blanco
                    positiveButton.setTextColor(Color.WHITE);

// Cancelar texto blanco y fondo rojo
                    negativeButton.setTextColor(Color.WHITE);
                    negativeButton.setBackgroundColor(Color.RED);

// Separación entre botones
                    LinearLayout.LayoutParams paramsPos = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    paramsPos.setMargins(32, 0, 0, 0); // 32px separación entre botones

                    positiveButton.setLayoutParams(paramsPos);
                    return true;

                }

                return false;
            });

            popup.show();
        });

        // Opens the Llantas list screen for this pile, passing its id, date and status through
        // Globals rather than intent extras.
        holder.btnSeleccionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ListadoLlantasActivity.class);
                // The Globals fields are set before startActivity so the next screen finds them
                // when it starts.
                Globals.idpila = p.getId();
                Globals.fechapila = p.getFecha();
                Globals._pilaenviada = p.getStatusEnvio();
                context.startActivity(intent);
            }
        });
    }
    /**
     * Blank or null gives "0", anything else is trimmed: " 1500 " becomes "1500" and "" becomes
     * "0".
     */
    private String safeNumber(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "0";
        }
        return value.trim();
    }
    /**
     * Uploads each Llantas record of a pile once the header was accepted; the last callback to
     * return shows the summary, and only if there were no failures marks the pile as sent and
     * restarts the Activity.
     */
    private void insertarLlantasDePila(int idpila) {

        LlantasDAO dao = new LlantasDAO(context);

        // Records are read by the local pile id.
        List<Llantas> llantas = dao.listar(idpila);

        // Returns before any request when there is nothing to upload, so the pile stays unsent and
        // can be sent again from the menu.
        if (llantas.isEmpty()) {
            Toast.makeText(context, "No hay llantas para enviar", Toast.LENGTH_SHORT).show();
            return;
        }

        // total is fixed before any request, so completion means successes plus failures reaching
        // it.
        int total = llantas.size();
        // Counters start at zero and are updated from each callback; each callback adds one, so
        // the sum reaches total only in the last callback.
        AtomicInteger exitos = new AtomicInteger(0);
        AtomicInteger fallos = new AtomicInteger(0);
        // One queue for all records of this pile, stopped by whichever callback finishes last.
        RequestQueue queue = Volley.newRequestQueue(context);
        try {
            for (Llantas llanta : llantas) {
                // All requests are queued at once, so the server may receive them in any order.
                enviarLlantaALaNube(llanta, idpila, queue, new CallbackLlanta() {

                    @Override
                    public void onSuccess() {
                        // Example: with 3 records returning success, error, success, the last
                        // success sees 2 + 1 = 3, shows the summary and returns early because of
                        // the failure, so the pile stays pending.
                        if (exitos.incrementAndGet() + fallos.get() == total) {
                            queue.stop();
                            mostrarResumen(total, exitos.get(), fallos.get());
                            // One failed record leaves the pile unsent, so the send menu item
                            // stays visible; resending posts the header and every record again.
                            if (fallos.get() > 0) return;
                            // The pile id comes from the record whose callback finished last; all
                            // listed records belong to the same local pile.
                            DatabaseHelper helper = new DatabaseHelper(context);
                            db = helper.getWritableDatabase();
                            PilaDesechoDAO dao = new PilaDesechoDAO(db);
                            dao.actualizarEnviarStatus(llanta.getIdPila());
                            db.close();
                            ((Activity) context).runOnUiThread(() -> {
                                // Restarting with the same intent makes the list screen reload, so
                                // this card reappears with the green sent badge.
                                Activity act = (Activity) context;

                                // Reiniciar activity
                                Intent intent = act.getIntent();
                                act.finish();
                                act.startActivity(intent);
                            });
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The error text passed in is not shown; failures appear only as the count
                        // in the summary.
                        fallos.incrementAndGet();

                        // The same completion check as onSuccess, but failures never update the
                        // status or restart the screen.
                        if (exitos.get() + fallos.get() == total) {
                            queue.stop();
                            mostrarResumen(total, exitos.get(), fallos.get());
                        }
                    }
                });
            }
        }catch (Exception exce) {
            // Covers only building and queueing the requests; errors inside the callbacks are not
            // caught here.
            DialogHelper.mostrarAlerta(context,"Error",exce.toString());
        }
    }
    /**
     * Posts one Llantas record to the record endpoint and reports to the callback; any reply
     * Volley treats as success counts, and the body is never read.
     */
    private void enviarLlantaALaNube(Llantas llanta,long idpila, RequestQueue queue, CallbackLlanta callback) {

        try {
            // Endpoint for single records, separate from the header endpoint used in the dialog.
            String url = "http://servidor.example/app/apis/api-inserta-pila-llanta.php";

            // Non-error HTTP replies go to onSuccess whatever their content, and network or HTTP
            // errors go to onError.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // Volley calls exactly one of the two listeners per request, which the
                        // counter in insertarLlantasDePila depends on.
                        callback.onSuccess();
                    },
                    error -> {
                        callback.onError(error.toString());
                    }) {

                // Built at send time; it opens the database to look up the pile name, so each
                // record costs one extra database open.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The database is opened and closed inside this method, so the lookup does not
                    // depend on the adapter's db field.
                    DatabaseHelper helper = new DatabaseHelper(context);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    PilaDesechoDAO dao = new PilaDesechoDAO(db);
                    params.put("fecha", llanta.getFecha());
                    // The server receives the pile name as idpila, the same value sent as idpila
                    // in the header request.
                    params.put("idpila", dao.obtenerNombrePorId(llanta.getIdPila()));
                    db.close();
                    params.put("economico", llanta.getEconomico());
                    params.put("dot", String.valueOf(llanta.getDot()));
                    params.put("idmedida", llanta.getMedida());
                    params.put("idmarca", llanta.getMarca());
                    params.put("disenooriginal", llanta.getDiseno());
                    params.put("idetapacasco", llanta.getEtapa());
                    params.put("idmarcarenovado", llanta.getMarcaRenovado());
                    params.put("disenorenovado", llanta.getDisenoRenovado());
                    params.put("profundidad", String.valueOf(llanta.getProfundidad()));
                    params.put("profundidad2", String.valueOf(llanta.getProfundidad2()));
                    params.put("profundidad3", String.valueOf(llanta.getProfundidad3()));
                    params.put("idcausadesecho", llanta.getCausaDesecho());
                    params.put("idadicional1", llanta.getCausaDesecho2());
                    params.put("idadicional2", llanta.getCausaDesecho3());
                    params.put("idadicional3", llanta.getCausaDesecho4());
                    params.put("hallazgo", llanta.getHallazgo());
                    // "imagen" is always empty; the picture itself, if any, goes in "imagenReal".
                    params.put("imagen", "");
                    params.put("status", "1");
                    // Logs coordinates under the GPS tag before they are added as strings.
                    Log.d("GPS", "Latitud: " + llanta.getLatitud());
                    Log.d("GPS", "Longitud: " + llanta.getLongitud());

                    params.put("latitud", String.valueOf(llanta.getLatitud()));
                    params.put("longitud", String.valueOf(llanta.getLongitud()));
                    params.put("rescatable", String.valueOf(llanta.getRescatable()));
                    params.put("reporte", String.valueOf(llanta.getReporte()));
                    // A record without an image path sends an empty string; a path to a missing or
                    // unreadable file also ends up empty.
                    if (llanta.getImagen() != null && !llanta.getImagen().isEmpty()) {
                        String imgBase64 = comprimirYConvertirABase64(llanta.getImagen());
                        params.put("imagenReal", imgBase64);
                    } else {
                        // Enviamos vacío si no tiene imagen
                        params.put("imagenReal", "");
                    }
                    Log.d("PARAMS_INSERT_LLANTA", params.toString());
                    return params;
                }
            };

            // Nothing is sent until the request reaches the queue; the callback fires later on the
            // main thread.
            queue.add(stringRequest);
        }catch (Exception exce){
            DialogHelper.mostrarAlerta(context,"Error",exce.toString());
        }
    }
    /**
     * Reports one record upload as a success or an error with its message, so the caller can count
     * results.
     */
    interface CallbackLlanta {
        void onSuccess();
        void onError(String error);
    }
    /**
     * Example: total 5, exitos 4, fallos 1 gives a toast listing 5 processed, 4 sent and 1 with
     * error.
     */
    private void mostrarResumen(int total, int exitos, int fallos) {
        String mensaje = "Envío completado:\n"
                + "✔ " + total + " llantas procesadas\n"
                + "✔ " + exitos + " exitosas\n"
                + "❌ " + fallos + " con error";

        Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
    }
    /**
     * Turns an image file into Base64 JPEG text at full resolution and quality 70; a blank path,
     * missing file, undecodable image or any exception gives "".
     */
    private String convertirImagenABase64(String path) {
        try {
            if (path == null || path.trim().isEmpty()) return "";

            File imgFile = new File(path);
            // Checking that the file exists first gives "" without trying to decode it.
            if (!imgFile.exists()) return "";

            // Decodificar imagen
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            // decodeFile returns null for files it cannot read as images.
            if (bitmap == null) return "";

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Comprimir a JPEG con calidad 70
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

            // NO_WRAP below keeps the Base64 on one line, so the value has no line breaks inside
            // the form field.
            byte[] imageBytes = baos.toByteArray();

            // Returns the compressed bytes as one unbroken Base64 string.
            return Base64.encodeToString(imageBytes, Base64.NO_WRAP);

        } catch (Exception e) {
            Log.e("IMG_BASE64", "Error convirtiendo imagen", e);
            return "";
        }
    }
    /**
     * Lists the records for a local pile and only reports their count in a toast, or a message
     * when there are none; it sends nothing.
     */
    private void insertarLlantasDePila2(int idPilaLocal) {
        // Instanciamos el DAO para las llantas
        LlantasDAO dao = new LlantasDAO(context);

        // Traemos la lista desde la base de datos
        List<Llantas> listaLlantas = dao.listar(idPilaLocal);

        // A null or empty list both show the "no records" message.
        if (listaLlantas == null || listaLlantas.isEmpty()) {
            Toast.makeText(context, "No hay llantas para enviar en esta pila", Toast.LENGTH_SHORT).show();
            return;
        }

        // Notificar al usuario que empezaremos el proceso
        Toast.makeText(context, "Iniciando envío de " + listaLlantas.size() + " llantas...", Toast.LENGTH_SHORT).show();


    }
    /**
     * Shrinks an image so neither side exceeds 600 pixels and returns it as Base64 JPEG at quality
     * 80, or "" for a missing or undecodable file or any exception.
     */
    private String comprimirYConvertirABase64(String rutaCualquiera) {
        try {
            File imgFile = new File(rutaCualquiera);

            // A missing file gives "" before any decoding.
            if (!imgFile.exists()) return "";

            BitmapFactory.Options options = new BitmapFactory.Options();

            // Primer paso: solo leer tamaño (sin cargar en memoria)
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile reads only the dimensions into options and
            // loads no pixels.
            BitmapFactory.decodeFile(rutaCualquiera, options);

            int anchoOriginal = options.outWidth;
            int altoOriginal = options.outHeight;

            // Dimensión máxima permitida
            int MAX_SIZE = 600;

            // Dimensions of zero or less mean the file could not be read as an image.
            if (anchoOriginal <= 0 || altoOriginal <= 0) return "";

            // Calcular escala de muestreo
            options.inSampleSize = calcularInSampleSize(anchoOriginal, altoOriginal, MAX_SIZE);

            // Ahora sí cargar bitmap reducido
            options.inJustDecodeBounds = false;
            // The second pass decodes pixels at the sample size, with four bytes per pixel.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Example: a 4000 x 3000 photo with sample size 4 decodes at about 1000 x 750, which
            // the resize below turns into 600 x 450.
            Bitmap bitmap = BitmapFactory.decodeFile(rutaCualquiera, options);

            if (bitmap == null) return "";

            // Ajuste final al tamaño máximo
            Bitmap bitmapFinal = redimensionarSiEsNecesario(bitmap, MAX_SIZE);

            // Compresión final
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 80 is applied after resizing, so both smaller size and compression reduce
            // the Base64 length.
            int calidad = 80;

            bitmapFinal.compress(Bitmap.CompressFormat.JPEG, calidad, baos);

            byte[] imageBytes = baos.toByteArray();

            // Liberar memoria
            if (bitmapFinal != bitmap) bitmap.recycle();
            // The decoded bitmap is recycled only if a scaled copy replaced it, since the resize
            // returns the same object when no scaling was needed; the final bitmap is recycled
            // once its bytes are taken.
            bitmapFinal.recycle();

            // NO_WRAP gives one line of Base64 with no breaks inside the form value.
            return Base64.encodeToString(imageBytes, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Picks a power-of-two sample size for the first decode, so the larger side comes out between
     * maxSize and about twice maxSize before the exact resize.
     */
    private int calcularInSampleSize(int width, int height, int maxSize) {

        int inSampleSize = 1;

        // Images already within maxSize on both sides keep a sample size of 1.
        if (height > maxSize || width > maxSize) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles while either half side divided by the sample still reaches maxSize; 1200 x
            // 900 gives halves 600 and 450, so 1 becomes 2 and 300 stops the loop at 2.
            while ((halfHeight / inSampleSize) >= maxSize ||
                    (halfWidth / inSampleSize) >= maxSize) {

                // The sample size stays a power of two, since the loop only ever doubles it.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Scales a bitmap down to fit within maxSize on both sides, keeping its aspect ratio, or
     * returns the same object if it already fits.
     */
    private Bitmap redimensionarSiEsNecesario(Bitmap bitmap, int maxSize) {

        int ancho = bitmap.getWidth();
        int alto = bitmap.getHeight();

        // Returning the same bitmap here is what comprimirYConvertirABase64 checks before
        // recycling.
        if (ancho <= maxSize && alto <= maxSize) {
            return bitmap;
        }

        // The smaller ratio decides the scale so both sides fit: for 1000 x 750, min(0.6, 0.8) is
        // 0.6.
        float ratio = Math.min(
                (float) maxSize / ancho,
                (float) maxSize / alto
        );

        // Rounding 1000 x 0.6 and 750 x 0.6 gives 600 x 450.
        int nuevoAncho = Math.round(ancho * ratio);
        int nuevoAlto = Math.round(alto * ratio);

        // Filtering is on, giving smoother edges when shrinking.
        return Bitmap.createScaledBitmap(bitmap, nuevoAncho, nuevoAlto, true);
    }

    /**
     * Counts the shared list directly, so it reflects removals made by the delete action.
     */
    @Override
    public int getItemCount() {
        return lista.size();
    }

    /**
     * Looks up the card's views once when the holder is created, so binding only sets text and
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * txtCopiar is a TextView used as a button; its click copies the pile name.
         */
        TextView txtNombre, txtFecha, txtCantidad, txtEnviado, txtCopiar;
        Button btnSeleccionar;
        ImageButton btnMenuPila;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNombre = itemView.findViewById(R.id.txtNombrePila);
            txtFecha = itemView.findViewById(R.id.txtFechaPila);
            txtCantidad = itemView.findViewById(R.id.txtCantidadPila);
            txtEnviado = itemView.findViewById(R.id.txtEnviadoPila);
            txtCopiar= itemView.findViewById(R.id.txtCopiar);
            btnSeleccionar = itemView.findViewById(R.id.btnSeleccionarPila);
            btnMenuPila = itemView.findViewById(R.id.btnMenuPila);
        }
    }
}
