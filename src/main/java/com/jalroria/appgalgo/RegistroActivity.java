/*
 * Registers a new account in four steps. The form is checked for empty fields, the e-mail is
 * looked up among users already on the device, and the account is posted to the server. Only when
 * the server answers success is it inserted locally, after which the user goes back to
 * MainActivity. The UsuarioDAO field is shared by the click handler and the Volley callback, which
 * reopens it when the answer arrives.
 */
package com.jalroria.appgalgo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistroActivity extends AppCompatActivity {
    EditText ETNombre, ETCorreo, ETTelefono, ETEmpresa, ETContraseña;
    Button BRegistrar;
    UsuarioDAO dao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_registro);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        ETNombre = findViewById(R.id.ETNombreRegistro);
        ETCorreo = findViewById(R.id.ETCorreoRegistro);
        ETTelefono = findViewById(R.id.ETTelefonoRegistro);
        ETEmpresa = findViewById(R.id.ETEmpresaRegistro);
        ETContraseña = findViewById(R.id.ETContraseñaRegistro);
        BRegistrar = findViewById(R.id.BRegistrar);
        //Evento registrar
        BRegistrar.setOnClickListener(view -> {
            // Stops at the first empty field in form order, marking and focusing only that one;
            // later fields are checked on the next tap.
            for (EditText campo : new EditText[]{ETNombre, ETCorreo, ETTelefono, ETEmpresa, ETContraseña}) {
                if (campo.getText().toString().trim().isEmpty()) {
                    campo.setError("Campo obligatorio");
                    campo.requestFocus();
                    return;
                }
            }
            //El inicio de sesión busca el correo en minúsculas
            Usuario usuario = new Usuario(0,
                    ETNombre.getText().toString().trim(),
                    ETCorreo.getText().toString().trim().toLowerCase(),
                    ETTelefono.getText().toString().trim(),
                    ETEmpresa.getText().toString().trim(),
                    ETContraseña.getText().toString().trim(),
                    1,
                    2,
                    0,
                    0,
                    0);
            // A new DAO replaces the field on each tap, so the callback uses the one from the
            // latest tap.
            dao = new UsuarioDAO(RegistroActivity.this);
            dao.abrir();
            // A count above 0 means the e-mail is already stored on the device, and the server is
            // not contacted.
            if (dao.ValidarCorreo(usuario.getCorreo()) > 0) {
                DialogHelper.mostrarAlerta(RegistroActivity.this, "Registro", "Ya existe un usuario con ese correo en el dispositivo!");
            } else {
                RegistrarUsuarioNube(usuario);
            }
            // Closed as soon as the request is queued; Volley delivers the answer later on the
            // main thread, so the callback opens the DAO again.
            dao.cerrar();
        });
    }
    private void RegistrarUsuarioNube(Usuario usuario) {
        String url = "http://servidor.example/APPGALGO/apis/api-inserta-usuario.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // A body that is not JSON, or that lacks message or success, falls into the
                    // JSONException branch; the message toast is shown before success is read.
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        Toast.makeText(getApplicationContext(), jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                        if (jsonResponse.getBoolean("success")) {
                            //Solo la cuenta que aceptó la nube se guarda en el dispositivo
                            dao.abrir();
                            long id = dao.insertarUsuario(usuario);
                            dao.cerrar();
                            // -1 counts as a failed local insert, and the activity then stays
                            // open.
                            if (id == -1) {
                                DialogHelper.mostrarAlerta(RegistroActivity.this, "Registro", "Error al registrar usuario!");
                                return;
                            }
                            //Cuenta pendiente de activación: regresa al inicio de sesión
                            startActivity(new Intent(RegistroActivity.this, MainActivity.class));
                            finish();
                        }
                    } catch (JSONException e) {
                        DialogHelper.mostrarAlerta(RegistroActivity.this, "Error", "Error en formato de respuesta");
                    }
                },
                error -> DialogHelper.mostrarAlerta(RegistroActivity.this, "Error", "No se pudo enviar a la nube, intente de nuevo")) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body; the keys, including contraseña with its ñ,
                // must match the names the server reads.
                Map<String, String> params = new HashMap<>();
                params.put("nombre", usuario.getNombre());
                params.put("correo", usuario.getCorreo());
                params.put("telefono", usuario.getTelefono());
                params.put("empresa", usuario.getEmpresa());
                params.put("contraseña", usuario.getContraseña());
                return params;
            }
        };
        // Each registration attempt creates its own request queue.
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
