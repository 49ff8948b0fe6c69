/*
 * Login screen backed by a local user database that falls back to a remote service. On creation it
 * clears the global session, tries to back up the database file (asking for storage permission
 * first if needed), and prefills the last successful email from preferences. The login press
 * checks the local email, then the password, then the active flag. Full success stores the user in
 * Globals.usuario and opens MenuActivity. An inactive local user triggers a server activation
 * query, and an unknown email triggers a server existence query whose rows are copied into the
 * local database. All requests share one lazily built Volley queue that is stopped when the screen
 * is destroyed.
 */
package com.jalroria.appgalgo;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Entry screen for signing in, with links to account creation and password recovery.
 */
public class MainActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private static final String PREF_NAME = "LoginPrefs";
    /**
     * Holds the email of the last fully successful login, written only after the active check
     * passes.
     */
    private static final String KEY_USER = "usuario_guardado";
    /**
     * Only ever removed, never written, so no password survives in preferences after this screen
     * opens.
     */
    private static final String KEY_PASS = "pass_guardada";
    Button BTN_ingresar;
    TextView Bcrearusuario, Brecuperarcontraseña;
    EditText ETusuario,ETcontraseña;
    /**
     * Shared by the click handler and every response handler; each one replaces it with a new
     * instance, opens it and closes it again.
     */
    UsuarioDAO dao;
    /**
     * Stays null until cola() first needs it.
     */
    private RequestQueue cola;
    /**
     * Name looked up through getDatabasePath when making the backup copy.
     */
    private final String nombreDB = "BDgalGO.db";
    /**
     * Request code that onRequestPermissionsResult matches to know the answer belongs to the
     * backup request.
     */
    private static final int PERMISO_ALMACENAMIENTO = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        // Pads the root view by the system bar insets so that edge-to-edge content is not drawn
        // under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        //LimpiarUsuario
        Globals.usuario = null;
        // Runs on every creation of this screen, so a backup file is written each time the
        // permission is already held.
        verificarPermisoYRespaldar();
        //Referenciamos elementos
        try {
            BTN_ingresar = findViewById(R.id.ID_BTN_ingresar);
            Bcrearusuario = findViewById(R.id.TVCrear);
            Brecuperarcontraseña = findViewById(R.id.TVRecuperar);
            ETusuario = findViewById(R.id.ET_usuario);
            ETcontraseña = findViewById(R.id.ET_contraseña);
            // Private preferences file shared by all reads and writes of KEY_USER and KEY_PASS
            // below.
            prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // Verificar si hay datos guardados
            String userGuardado = prefs.getString(KEY_USER, "");
            // La contraseña no se guarda: se borra la que haya dejado una versión anterior
            prefs.edit().remove(KEY_PASS).apply();

            // An empty string is the default from getString, so it means no email was ever saved.
            if (!userGuardado.isEmpty()) {
                // Rellenar automáticamente
                ETusuario.setText(userGuardado);
            }
            //Evento ingresar
            BTN_ingresar.setOnClickListener(view -> {
                // Both inputs are trimmed, so input made only of spaces counts as empty in the
                // checks below.
                String usuarioTxt = ETusuario.getText().toString().trim();
                String passTxt = ETcontraseña.getText().toString().trim();

                // The email is checked before the password, so only one field shows an error at a
                // time.
                if (usuarioTxt.isEmpty()) {
                    ETusuario.setError("Ingrese su correo");
                    ETusuario.requestFocus();
                    return;
                }

                if (passTxt.isEmpty()) {
                    ETcontraseña.setError("Ingrese su contraseña");
                    ETcontraseña.requestFocus();
                    return;
                }

                //Conectar con BD
                dao = new UsuarioDAO(MainActivity.this);
                // Must be opened before any validar call and is closed at the end of this handler.
                dao.abrir();
                //Obtenemos Usuario
                if(dao.validarUsuarioPorCorreo(usuarioTxt.trim().toLowerCase())){
                    // The email is lowercased but the password keeps its case; a null result means
                    // the password did not match this email.
                    Usuario usuarioValido = dao.validarUsuario(usuarioTxt.trim().toLowerCase(), passTxt.trim());
                    if (usuarioValido != null) {
                        // Checked only after the credentials pass, so an inactive user with a
                        // wrong password gets the wrong-password message, not the inactive one.
                        boolean estaActivo = dao.validarUsuarioActivo(usuarioTxt.trim().toLowerCase());
                        if (estaActivo) {
                            // Set before MenuActivity starts, because the next screens read the
                            // logged-in user from this global.
                            Globals.usuario = usuarioValido;
                            // Guardar usuario
                            prefs.edit()
                                    .putString(KEY_USER, usuarioTxt)
                                    .apply();
                            Toast.makeText(MainActivity.this, "Bienvenido "+usuarioValido.getNombre(), Toast.LENGTH_SHORT).show();
                            // Fields are cleared so that coming back to this screen does not show
                            // the previous credentials.
                            ETusuario.setText("");
                            ETcontraseña.setText("");
                            //Cargar dashboard
                            Intent inicio = new Intent(getApplicationContext(), MenuActivity.class);
                            startActivity(inicio);
                        } else {
                            //Consultar en el servidor si el usuario ya fue activado
                            String usuarioBD = usuarioTxt.trim().toLowerCase();
                            String passwordBD = passTxt.trim();
                            String urlBD = "http://servidor.example/apis/api-consulta-usuario-activo.php?correo="+Uri.encode(usuarioBD)+"&contrasena="+Uri.encode(passwordBD);
                            // The callback runs later, after this handler has already reached
                            // dao.cerrar(); the response handler works with its own DAO instance.
                            ValidarUsuarioEnServidorActivo(urlBD, new MainActivity.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean insertado, Usuario usuarioServidor) {
                                    // True only when the server returned a row with activo above
                                    // zero and ActivarUsuario gave something other than -1.
                                    if (insertado) {
                                        DialogHelper.mostrarAlerta(MainActivity.this, "Inicio de sesión", "Su usuario ya fue activado");
                                        // Guardar usuario
                                        prefs.edit()
                                                .putString(KEY_USER, usuarioTxt)
                                                .apply();
                                        // Logs in with the locally validated user captured before
                                        // the request, not with the row parsed from the server.
                                        Globals.usuario = usuarioValido;
                                        Toast.makeText(MainActivity.this, "Bienvenido "+usuarioValido.getNombre(), Toast.LENGTH_SHORT).show();
                                        ETusuario.setText("");
                                        ETcontraseña.setText("");
                                        //Cargar dashboard
                                        Intent inicio = new Intent(getApplicationContext(), MenuActivity.class);
                                        startActivity(inicio);
                                    } else {
                                        // Reached when the server returned no rows or the
                                        // activation update returned -1.
                                        DialogHelper.mostrarAlerta(MainActivity.this, "Inicio de sesión", "El usuario aún no esta activo, solicita su activación");
                                    }
                                }
                                @Override
                                public void onError(String mensaje) {
                                    Toast.makeText(MainActivity.this, "Error: " + mensaje, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        // Inside the lambda, this still refers to MainActivity, so it works as the
                        // dialog context.
                        DialogHelper.mostrarAlerta(this, "Inicio de sesión", "Usuario o contraseña incorrectos");
                    }
                }else{
                    //Consultar si el usuario existe en el servidor
                    String usuarioBD = usuarioTxt.trim().toLowerCase();
                    // Only the email is sent, because this path runs when the email is not in the
                    // local database at all.
                    String urlBD = "http://servidor.example/apis/api-consulta-usuario-existe.php?correo="+Uri.encode(usuarioBD);
                    ValidarUsuarioEnServidorExiste(urlBD, new MainActivity.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean insertado, Usuario usuarioServidor) {
                            if (insertado) {
                                // This branch does not log in; pressing the button again finds the
                                // copied email locally and goes through the local checks.
                                DialogHelper.mostrarAlerta(MainActivity.this, "Inicio de sesión", "Usuario encontrado en la nube, sincronizando a dispositivo");
                            } else {
                                // An empty array leaves the insert flag false, which lands here.
                                DialogHelper.mostrarAlerta(MainActivity.this, "Inicio de sesión", "El usuario no existe, cree una cuenta nueva");
                            }
                        }
                        @Override
                        public void onError(String mensaje) {
                            Toast.makeText(MainActivity.this, "Error: " + mensaje, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Closes the local connection right after the request is queued, without waiting
                // for its response.
                dao.cerrar();
            });
            //Evento crear usuario
            Bcrearusuario.setOnClickListener(view -> {
                // Account creation starts from the terms screen.
                Intent crear = new Intent(getApplicationContext(), TerminosActivity.class);
                startActivity(crear);
            });
            //Evento recuperar contraseña
            Brecuperarcontraseña.setOnClickListener(view -> {
                Intent recuperar = new Intent(getApplicationContext(), OlvideActivity.class);
                startActivity(recuperar);
            });
        }catch (Exception ex){
            // Any failure while wiring the views is only shown as a toast, so the screen stays
            // open without working listeners.
            Toast.makeText(MainActivity.this, "Error: "+ex, Toast.LENGTH_SHORT).show();
        }
    }
    // Método para verificar y pedir permiso y ejecutar el respaldo
    private void verificarPermisoYRespaldar() {
        try {
            // If the permission is missing, the backup is deferred until the dialog answer arrives
            // with code PERMISO_ALMACENAMIENTO.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISO_ALMACENAMIENTO);
            } else {
                respaldarBaseDeDatos();
                // ya tiene permiso => INICIAR EL RESPALDO
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Copies the database file byte for byte into a backups folder under the app's external files
     * directory and reports the path or the error as a toast.
     */
    private void respaldarBaseDeDatos() {
        try {
            // Ruta interna de la base de datos
            File dbFile = getDatabasePath(nombreDB);
            // On a first run, before any table has been created, the file may not exist yet and
            // nothing is copied.
            if (!dbFile.exists()) {
                Toast.makeText(this, "No se encontró la base de datos.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Carpeta destino (COPIA DE SEGURIDAD)
            File carpetaDestino = new File(getExternalFilesDir(null), "backups");
            // mkdirs also creates any missing parent folders.
            if (!carpetaDestino.exists()) carpetaDestino.mkdirs();
            // Nombre del archivo con fecha
            String fecha = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date());
            // The timestamp goes down to the second, so backups made on separate launches get
            // distinct names and never overwrite each other.
            File archivoDestino = new File(carpetaDestino, "backup_" + fecha + ".db");
            // Copia por bloques
            try (FileInputStream in = new FileInputStream(dbFile);
                 FileOutputStream out = new FileOutputStream(archivoDestino)) {
                // Copies in 1024-byte chunks: a 2500-byte file is read as 1024, 1024 and 452
                // bytes, then read returns -1 and the loop ends.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                // Pushes any buffered bytes out before the try-with-resources closes both streams.
                out.flush();
            }
            Toast.makeText(this, "Backup creado: " + archivoDestino.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Also catches a missing external directory or write failures, so a failed backup
            // never stops the login screen.
            Toast.makeText(this, "Error creando respaldo: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    // Maneja respuesta del sistema cuando el usuario acepta/deniega el permiso
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The super call lets the framework pass the result on to any fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISO_ALMACENAMIENTO) {
            // grantResults is empty when the permission request is cancelled, so the length check
            // comes before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, "Permiso concedido", Toast.LENGTH_SHORT).show();
                // Runs the same backup that onCreate would have run if the permission had already
                // been held.
                respaldarBaseDeDatos();
            } else {
                Toast.makeText(MainActivity.this, "Permiso denegado", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Result channel for the server queries: insertado says whether at least one local write
     * succeeded, and usuarioServidor is the last row parsed, or null if the array was empty.
     */
    public interface VolleyCallback {
        void onSuccess(boolean insertado, Usuario usuarioServidor);
        void onError(String mensaje);
    }
    /**
     * Inserts each returned user whose activo is above zero; the first inactive row reports an
     * error and stops. With rows of activo 1 then 0, the first row is inserted, onError fires, and
     * onSuccess is never called.
     */
    private void ValidarUsuarioEnServidor(String url, final MainActivity.VolleyCallback callback) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, url, null,
                response -> {
                    try {
                        dao = new UsuarioDAO(MainActivity.this);
                        dao.abrir();
                        boolean insertoAlgo = false;
                        Usuario usuarioServidor = null;
                        // usuarioServidor is overwritten on each pass, so onSuccess receives the
                        // last row of the array.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject obj = response.getJSONObject(i);
                            usuarioServidor = new Usuario(
                                    obj.getInt("id"),
                                    obj.getString("nombre").trim(),
                                    obj.getString("correo").trim(),
                                    obj.getString("telefono").trim(),
                                    obj.getString("empresa").trim(),
                                    obj.getString("contrasena").trim(),
                                    1,
                                    2,
                                    obj.getInt("activo"),
                                    0,
                                    0
                            );
                            if (response.length() > 0) {
                                if (obj.getInt("activo") > 0) {
                                    // Any result other than -1 counts as a successful insert; one
                                    // success is enough to make the flag true.
                                    long resultado = dao.insertarUsuario(usuarioServidor);
                                    if (resultado != -1) {
                                        insertoAlgo = true;
                                    }
                                } else {
                                    callback.onError("Usuario inactivo, solicite activación Galgo.");
                                    dao.cerrar();
                                    // Returns right after closing the DAO, so onSuccess is never
                                    // called for this response.
                                    return;
                                }
                            } else {
                                callback.onError("El usuario no existe, registrelo");
                            }
                        }
                        dao.cerrar();
                        callback.onSuccess(insertoAlgo, usuarioServidor);
                    } catch (Exception ex) {
                        // dao can hold an instance from an earlier request if the exception was
                        // raised before reassignment, so the null check guards only the field.
                        if (dao != null) dao.cerrar();
                        callback.onError("Error procesando: " + ex.getMessage());
                    }
                },
                error -> callback.onError("No se encontró en la nube")
        );
        // Requests go through the shared queue so that onDestroy can stop them.
        cola().add(jsonArrayRequest);
    }
    /**
     * Like ValidarUsuarioEnServidor, but it inserts every returned row whatever its activo value,
     * so an inactive user is copied too and is later stopped by the local active check.
     */
    private void ValidarUsuarioEnServidorExiste(String url, final MainActivity.VolleyCallback callback) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, url, null,
                response -> {
                    try {
                        dao = new UsuarioDAO(MainActivity.this);
                        dao.abrir();
                        boolean insertoAlgo = false;
                        Usuario usuarioServidor = null;
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject obj = response.getJSONObject(i);
                            usuarioServidor = new Usuario(
                                    obj.getInt("id"),
                                    obj.getString("nombre").trim(),
                                    obj.getString("correo").trim(),
                                    obj.getString("telefono").trim(),
                                    obj.getString("empresa").trim(),
                                    obj.getString("contrasena").trim(),
                                    1,
                                    2,
                                    obj.getInt("activo"),
                                    0,
                                    0
                            );
                            if (response.length() > 0) {
                                // The trimmed values are stored, so leading or trailing spaces
                                // from the server never reach the local table.
                                long resultado = dao.insertarUsuario(usuarioServidor);
                                if (resultado != -1) {
                                    insertoAlgo = true;
                                }
                            } else {
                                callback.onError("El usuario no existe, registrelo");
                            }
                        }
                        dao.cerrar();
                        callback.onSuccess(insertoAlgo, usuarioServidor);
                    } catch (Exception ex) {
                        if (dao != null) dao.cerrar();
                        callback.onError("Error procesando: " + ex.getMessage());
                    }
                },
                error -> callback.onError("No se encontró en la nube")
        );
        cola().add(jsonArrayRequest);
    }
    /**
     * Used for a locally inactive user: it applies the server's row through ActivarUsuario instead
     * of inserting a new row, and it passes the string fields untrimmed.
     */
    private void ValidarUsuarioEnServidorActivo(String url, final MainActivity.VolleyCallback callback) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, url, null,
                response -> {
                    try {
                        dao = new UsuarioDAO(MainActivity.this);
                        dao.abrir();
                        boolean insertoAlgo = false;
                        Usuario usuarioServidor = null;
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject obj = response.getJSONObject(i);
                            usuarioServidor = new Usuario(
                                    obj.getInt("id"),
                                    obj.getString("nombre"),
                                    obj.getString("correo"),
                                    obj.getString("telefono"),
                                    obj.getString("empresa"),
                                    obj.getString("contrasena"),
                                    1,
                                    2,
                                    obj.getInt("activo"),
                                    0,
                                    0
                            );
                            if (response.length() > 0) {
                                if (obj.getInt("activo") > 0) {
                                    // Any result other than -1 counts as activated, which makes
                                    // the login callback accept the user.
                                    long resultado = dao.ActivarUsuario(usuarioServidor);
                                    if (resultado != -1) {
                                        insertoAlgo = true;
                                    }
                                } else {
                                    callback.onError("Usuario inactivo, solicite activación Galgo.");
                                    dao.cerrar();
                                    return;
                                }
                            } else {
                                callback.onError("El usuario no existe, registrelo");
                            }
                        }
                        dao.cerrar();
                        callback.onSuccess(insertoAlgo, usuarioServidor);
                    } catch (Exception ex) {
                        if (dao != null) dao.cerrar();
                        callback.onError("Error procesando: " + ex.getMessage());
                    }
                },
                error -> callback.onError("No se encontró en la nube")
        );
        // Shares the one queue of this screen with the other two query methods.
        cola().add(jsonArrayRequest);
    }
    // Una sola cola de peticiones por pantalla, detenida al destruirla
    private RequestQueue cola() {
        // Created on first use with this activity as context, so a screen that never queries the
        // server builds no queue.
        if (cola == null) cola = Volley.newRequestQueue(this);
        return cola;
    }
    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed once the
        // screen is gone.
        if (cola != null) cola.stop();
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Because super is not called, back does not finish this screen; it opens
        // BienvenidoActivity on top of it instead.
        Intent intent = new Intent(MainActivity.this, BienvenidoActivity.class);
        startActivity(intent);
    }
}
