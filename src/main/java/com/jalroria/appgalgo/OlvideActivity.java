/*
 * Runs a three-step password reset on one screen: an email step, a code step and a new-password
 * step. Each step is shown by switching which of three layouts is visible. The email step checks
 * through UsuarioDAO that the user exists, then passes the email and a random six-digit code to
 * the DAO and emails that code. The code step joins six input boxes into one code and asks the DAO
 * for the matching email. It stores both in Globals, which the password step reads to update the
 * local record and then post the new password to a remote API with Volley.
 */
package com.jalroria.appgalgo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OlvideActivity extends AppCompatActivity {

    /**
     * The six code boxes are read separately and joined in order 1 to 6 to form the code that
     * btnValidar looks up.
     */
    EditText etCorreo, etCodigo1, etCodigo2, etCodigo3, etCodigo4, etCodigo5, etCodigo6, etNuevaContraseña;
    Button btnRecuperar, btnValidar, btnActualizar;
    TextView tvCorreo, tvCodigo, tvContraseña, tvTengoCodigo;
    /**
     * Only one of these three step layouts is meant to be visible at a time, and the screen opens
     * on layoutRecuperar.
     */
    LinearLayout layoutRecuperar, layoutValidar, layoutActualizar;
    UsuarioDAO _dao;
    /**
     * Holds the last generated code, used only for the email body, and stays 0 until btnRecuperar
     * produces one.
     */
    int codigo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_olvide);
        // EdgeToEdge lets content draw behind the status and navigation bars, so the root view is
        // padded by their insets to keep controls out from under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        etCorreo = findViewById(R.id.ETCorreoRecuperar);
        etCodigo1 = findViewById(R.id.ETcodigo1);
        etCodigo2 = findViewById(R.id.ETcodigo2);
        etCodigo3 = findViewById(R.id.ETcodigo3);
        etCodigo4 = findViewById(R.id.ETcodigo4);
        etCodigo5 = findViewById(R.id.ETcodigo5);
        etCodigo6 = findViewById(R.id.ETcodigo6);
        etNuevaContraseña = findViewById(R.id.ETNuevaContraseña);
        btnRecuperar = findViewById(R.id.BTNRecuperar);
        btnValidar = findViewById(R.id.BTNValidar);
        btnActualizar = findViewById(R.id.BTNActualizar);
        tvCorreo = findViewById(R.id.TVRecuperar);
        tvTengoCodigo = findViewById(R.id.TVTengoCodigo);
        tvCodigo = findViewById(R.id.TVIngresaCodigo);
        tvContraseña = findViewById(R.id.TVIngresaContraseña);
        layoutRecuperar = findViewById(R.id.layoutRecuperar);
        layoutValidar = findViewById(R.id.layoutValidar);
        layoutActualizar = findViewById(R.id.layoutActualizar);
        _dao = new UsuarioDAO(this);
        // Hides the later two steps so the screen starts at the email step.
        try {
            layoutValidar.setVisibility(View.GONE);
            layoutActualizar.setVisibility(View.GONE);
        } catch (Exception ex) {
            Toast.makeText(this, "Error: " + ex, Toast.LENGTH_SHORT).show();
        }
        // Lets a user who already received a code skip straight to code entry; the password step
        // stays hidden until a code is accepted.
        tvTengoCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutValidar.setVisibility(View.VISIBLE);
                layoutRecuperar.setVisibility(View.GONE);
            }
        });
        btnRecuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String _correo = etCorreo.getText().toString().trim().toLowerCase();
                    if (_correo.isEmpty()) {
                        DialogHelper.mostrarAlerta(OlvideActivity.this, "Correo","Ingrese un correo!");
                    } else {
                        // The DAO is opened for both queries below and closed after either branch
                        // at the end of this block.
                        _dao.abrir();
                        if(_dao.validarUsuarioExiste(_correo)) {
                            // With size 6 the code falls between 100000 and 999999, so it always
                            // has exactly six digits to match the six input boxes.
                            codigo = generarCodigoInt(6);
                            // The code is only emailed when the DAO reports at least one row
                            // changed; otherwise the user sees an error and no email is sent.
                            if(_dao.actualizarUsuarioOlvido(_correo, codigo) > 0) {
                                etCorreo.setText("");
                                // Sending is asynchronous: the listener reports the outcome later,
                                // after this handler has already closed the DAO, and it only shows
                                // a dialog.
                                EmailHelper.enviar(_correo,"App galGO - Recuperación de contraseña", "Su código de recuperación es: "+codigo, new EmailHelper.EmailResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        DialogHelper.mostrarAlerta(OlvideActivity.this, "Enviado", "El correo se envió correctamente.");
                                    }
                                    @Override
                                    public void onFailure(Exception e) {
                                        DialogHelper.mostrarAlerta(OlvideActivity.this, "Error", "No se pudo enviar: " + e.getMessage());
                                    }
                                });
                            }else{
                                DialogHelper.mostrarAlerta(OlvideActivity.this, "Código","Error al generar código!");
                            }
                        }else{
                            DialogHelper.mostrarAlerta(OlvideActivity.this, "Correo", "No existe ese usuario en el dispositivo!");
                        }
                        _dao.cerrar();
                    }
                }catch (Exception ex){
                    DialogHelper.mostrarAlerta(OlvideActivity.this, "Error", ex.toString());
                }
            }
        });
       btnValidar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _codigo1 = etCodigo1.getText().toString().trim();
                String _codigo2 = etCodigo2.getText().toString().trim();
                String _codigo3 = etCodigo3.getText().toString().trim();
                String _codigo4 = etCodigo4.getText().toString().trim();
                String _codigo5 = etCodigo5.getText().toString().trim();
                String _codigo6 = etCodigo6.getText().toString().trim();

                // Any empty box stops validation, so all six must hold a value before the DAO is
                // queried.
                if (_codigo1.isEmpty() || _codigo2.isEmpty() || _codigo3.isEmpty() || _codigo4.isEmpty() || _codigo5.isEmpty() || _codigo6.isEmpty()) {
                    DialogHelper.mostrarAlerta(OlvideActivity.this, "Código","Ingrese los 6 digitos!");
                }else{
                    _dao.abrir();
                    // Boxes holding 4, 0, 7, 1, 2 and 9 give the code "407129".
                    String _codigo = _codigo1+_codigo2+_codigo3+_codigo4+_codigo5+_codigo6;
                    // The DAO returns the email tied to this code, and the branch below treats an
                    // empty string as no match.
                    String _correo = _dao.validarCodigoCorreo(_codigo);
                    if(_correo != "") {
                        layoutValidar.setVisibility(View.GONE);
                        layoutActualizar.setVisibility(View.VISIBLE);
                        // Stored globally because btnActualizar runs in a later click and needs
                        // the accepted code to find the record and the email for the remote
                        // update.
                        Globals.codigo = _codigo;
                        Globals.correo = _correo;
                    } else{
                        DialogHelper.mostrarAlerta(OlvideActivity.this, "Código","No existe registro con ese código!");
                    }
                    _dao.cerrar();
                }
            }
        });
        btnActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _contraseña = etNuevaContraseña.getText().toString().trim();
                if (_contraseña.isEmpty()) {
                    DialogHelper.mostrarAlerta(OlvideActivity.this, "Error", "Ingrese una contraseña valida!");
                }else{
                    _dao.abrir();
                    // The local record is found by the code saved in Globals, not by the email.
                    if (_dao.actualizarUsuarioCodigo(Globals.codigo,_contraseña) > 0)
                    {
                        DialogHelper.mostrarAlerta(OlvideActivity.this, "Contraseña","Contraseña actualiza, ahora puede iniciar sesión!");
                        // The remote update is only attempted after the local one succeeds. The
                        // user is sent to MainActivity only when the server replies successfully;
                        // on error they stay on this screen.
                        ActualizarContraseñaNube(Globals.correo, _contraseña, new VolleyCallback() {
                            @Override
                            public void onSuccess(String mensaje) {
                                // Aquí puedes notificar éxito al usuario
                                Toast.makeText(getApplicationContext(), "¡Éxito, actualizada en la nube!: " + mensaje, Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(OlvideActivity.this, MainActivity.class));
                            }

                            @Override
                            public void onError(String error) {
                                // Aquí manejas el error si ocurre
                                Toast.makeText(getApplicationContext(), "Fallo: " + error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        DialogHelper.mostrarAlerta(OlvideActivity.this, "Error","Error al actualizar contraseña!");
                    }
                    _dao.cerrar();
                }
            }
        });
        // Styles the action bar: a white title, a white custom up arrow and a blue background.
        if (getSupportActionBar() != null) {
            SpannableString s = new SpannableString("Recuperar contraseña");
            // The span covers the whole title, from index 0 to its length, so every character is
            // drawn white.
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = ContextCompat.getDrawable(OlvideActivity.this, R.drawable.ic_regresar); // Usa tu imagen personalizada
            if (upArrow != null) {
                // SRC_ATOP keeps the drawable's shape and alpha but paints its visible pixels
                // white.
                upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(OlvideActivity.this, R.drawable.fondoazul));
        }
    }

    /**
     * Reports the outcome of the remote password update, either the server's message or a short
     * error text.
     */
    public interface VolleyCallback {
        void onSuccess(String mensaje);
        void onError(String error);
    }
    /**
     * POSTs the email and new password as form fields to the API, then passes the response's
     * "message" value, or an error string, to the callback.
     */
    private void ActualizarContraseñaNube(String correo, String contraseña, final VolleyCallback callback) {
        String url = "http://servidor.example/APPGALGO/apis/api-actualizar-contraseña.php";

        // A new request queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // Respuesta exitosa
                    try {
                        // The body must be a JSON object with a string "message". Non-JSON text or
                        // a missing key throws JSONException and is reported as a format error
                        // instead of success.
                        JSONObject jsonResponse = new JSONObject(response);
                        String mensaje = jsonResponse.getString("message");

                        callback.onSuccess(mensaje);

                    } catch (JSONException e) {
                        callback.onError("Error en formato de respuesta");
                    }
                },
                error -> {
                    // Error de red
                    callback.onError("Error de red");
                }) {
            // Volley sends this map as the form-encoded body of the POST, under the keys "correo"
            // and "contraseña".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("correo", correo);
                params.put("contraseña", contraseña);
                return params;
            }
        };

        // Queuing starts the request off the main thread, and Volley delivers the response and
        // error listeners back on the main thread, so the callbacks can show Toasts and start
        // activities.
        queue.add(stringRequest);
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow starts MainActivity with a new intent instead of finishing this activity.
        if (item.getItemId() == android.R.id.home) {
            // Lógica para retroceder
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true; // Retorna true para indicar que se manejó el evento
        }
        return super.onOptionsItemSelected(item);
    }

    public int generarCodigoInt(int tamaño) {
        if (tamaño < 1 || tamaño > 9) {
            // Un 'int' tiene un límite de 9 o 10 dígitos.
            throw new IllegalArgumentException("El tamaño para un 'int' debe estar entre 1 y 9.");
        }

        // Calcula el valor mínimo y máximo basado en el tamaño.
        // Ejemplo: para tamaño 3, min = 100 y max = 999.
        int min = (int) Math.pow(10, tamaño - 1);
        // For size 9, max is 999,999,999, below Integer.MAX_VALUE of 2,147,483,647, and the bound
        // max - min + 1 = 900,000,000 also fits in an int. For size 6, nextInt(900000) yields 0 to
        // 899999, and adding 100000 gives 100000 to 999999.
        int max = (int) Math.pow(10, tamaño) - 1;

        // Genera un número aleatorio en el rango y lo devuelve como int.
        return min + new SecureRandom().nextInt(max - min + 1);
    }
}
