/*
 * Exercises the account screens against a local HTTP back end and a GreenMail SMTP server, both
 * started fresh for each test. Registration goes from terms to the form, waits for the server's
 * answer and leaves the account pending until the back end activates it. Login follows several
 * branches: empty fields, an unknown user, a copy pulled from the server, a wrong password and
 * offline entry. Password recovery mails a six-digit code and updates the password both on the
 * device and on the server. The last test checks that granting storage permission copies the
 * database into a backups folder.
 */
package com.jalroria.appgalgo;

import static com.jalroria.appgalgo.TestSupport.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.jalroria.appgalgo.stubs.BackEnd;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CuentasTest {

    private BackEnd backEnd;
    private GreenMail greenMail;

    @Before
    public void iniciar() throws Exception {
        backEnd = BackEnd.start();
        // A dynamic port avoids clashes between runs. The port it actually gets is passed on
        // through the system properties below.
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        // The app's mail sending is pointed at GreenMail through these two properties. They must
        // be set before any screen sends mail.
        System.setProperty("galgo.smtp.host", "127.0.0.1");
        System.setProperty("galgo.smtp.puerto", String.valueOf(greenMail.getSmtp().getPort()));
        // With the storage permission the login screen backs up at once instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void detener() {
        backEnd.stop();
        greenMail.stop();
    }

    @Test
    public void registroActivacionEIngreso() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.TVCrear).performClick();
        TerminosActivity terminos = Robolectric.buildActivity(TerminosActivity.class, siguiente(login, TerminosActivity.class)).setup().get();
        terminos.findViewById(R.id.BTNAceptar).performClick();
        RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class, siguiente(terminos, RegistroActivity.class)).setup().get();
        llenar(registro, R.id.ETNombreRegistro, "Luis Pérez", R.id.ETCorreoRegistro, "Luis@Example.com",
                R.id.ETEmpresaRegistro, "Fletes Sur", R.id.ETContraseñaRegistro, "luis123");
        registro.findViewById(R.id.BRegistrar).performClick();
        // With the phone left empty, the first click only sets this error and starts nothing.
        assertEquals("Campo obligatorio", ((EditText) registro.findViewById(R.id.ETTelefonoRegistro)).getError().toString());
        llenar(registro, R.id.ETTelefonoRegistro, "5551234567");
        registro.findViewById(R.id.BRegistrar).performClick();
        // The next screen starts only after the server answers, so the test waits for the started
        // intent.
        esperar(() -> shadowOf(registro).peekNextStartedActivity() != null);
        siguiente(registro, MainActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("pendiente de activación"));

        RegistroActivity repetido = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        llenar(repetido, R.id.ETNombreRegistro, "Otro", R.id.ETCorreoRegistro, "luis@example.com", R.id.ETTelefonoRegistro, "1",
                R.id.ETEmpresaRegistro, "X", R.id.ETContraseñaRegistro, "x");
        // The duplicate is found on the device, so the dialog appears with no server round trip
        // and no wait.
        repetido.findViewById(R.id.BRegistrar).performClick();
        assertEquals("Ya existe un usuario con ese correo en el dispositivo!", ultimoMensaje());
        // The server already holds ana's account: refused there, nothing is kept on the device.
        RegistroActivity ajeno = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        llenar(ajeno, R.id.ETNombreRegistro, "Otra", R.id.ETCorreoRegistro, "ana@example.com", R.id.ETTelefonoRegistro, "1",
                R.id.ETEmpresaRegistro, "X", R.id.ETContraseñaRegistro, "otra");
        ajeno.findViewById(R.id.BRegistrar).performClick();
        esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ya está registrado"));
        // Ana can still be fetched from the server, so the refused registration left no account of
        // its own on the device.
        ingresar("ana@example.com", "ana123");
        esperarMensaje("Usuario encontrado en la nube, sincronizando a dispositivo");

        ingresar("luis@example.com", "luis123");
        // Luis is still inactive on the server, so the first login is refused with this toast.
        esperar(() -> "Error: Usuario inactivo, solicite activación Galgo.".equals(ShadowToast.getTextOfLatestToast()));
        // activar returns true only if the back end held that address.
        assertTrue(backEnd.cuentas.activar("luis@example.com"));
        // The next login sees the activation and goes on to the menu.
        MainActivity activado = ingresar("luis@example.com", "luis123");
        esperarMensaje("Su usuario ya fue activado");
        siguiente(activado, MenuActivity.class);
        // Activated on the device too: it now enters without the server.
        backEnd.stop();
        // Luis was activated on the device too, so with the server down the login is answered
        // locally.
        siguiente(ingresar("luis@example.com", "luis123"), MenuActivity.class);
        assertEquals("Luis Pérez", Globals.usuario.getNombre());
    }

    @Test
    public void ingresoRamas() {
        // Empty fields are rejected before any lookup, and the error appears on the e-mail field
        // first.
        MainActivity vacio = ingresar("", "");
        assertEquals("Ingrese su correo", ((EditText) vacio.findViewById(R.id.ET_usuario)).getError().toString());
        MainActivity sinContraseña = ingresar("ana@example.com", "");
        assertEquals("Ingrese su contraseña", ((EditText) sinContraseña.findViewById(R.id.ET_contraseña)).getError().toString());

        ingresar("nadie@example.com", "x");
        esperarMensaje("El usuario no existe, cree una cuenta nueva");
        // Even with the wrong password, the server finds Ana's mixed-case address and copies her
        // account to the device.
        ingresar("Ana@Example.com", "otra");
        esperarMensaje("Usuario encontrado en la nube, sincronizando a dispositivo");
        ingresar("ana@example.com", "otra");
        // Now that Ana is on the device, the wrong password is rejected locally, and the dialog
        // appears without waiting.
        assertEquals("Usuario o contraseña incorrectos", ultimoMensaje());

        siguiente(ingresar("ana@example.com", "ana123"), MenuActivity.class);
        assertEquals("Ana López", Globals.usuario.getNombre());
        // A new login screen must show the e-mail saved by the successful login just above.
        MainActivity recordado = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("ana@example.com", ((EditText) recordado.findViewById(R.id.ET_usuario)).getText().toString());
        // Only the e-mail is remembered: the password is neither kept nor filled in.
        assertEquals("", ((EditText) recordado.findViewById(R.id.ET_contraseña)).getText().toString());
        assertFalse(recordado.getSharedPreferences("LoginPrefs", 0).getAll().containsValue("ana123"));
    }

    @Test
    public void recuperarContraseña() throws Exception {
        // Ana is first copied from the server, because recovery only works for accounts on the
        // device.
        ingresar("ana@example.com", "ana123");
        esperarMensaje("Usuario encontrado en la nube, sincronizando a dispositivo");
        // Nobody on the device is recovering a password yet: the code of those who are not (0) opens nothing.
        OlvideActivity sinRecuperacion = Robolectric.buildActivity(OlvideActivity.class).setup().get();
        sinRecuperacion.findViewById(R.id.TVTengoCodigo).performClick();
        escribirCodigo(sinRecuperacion, "000000");
        assertEquals("No existe registro con ese código!", ultimoMensaje());

        OlvideActivity olvide = Robolectric.buildActivity(OlvideActivity.class).setup().get();
        llenar(olvide, R.id.ETCorreoRecuperar, "nadie@example.com");
        olvide.findViewById(R.id.BTNRecuperar).performClick();
        assertEquals("No existe ese usuario en el dispositivo!", ultimoMensaje());
        // The mixed-case address still finds Ana. The mail goes to the lower-case form, as the
        // recipient check below shows.
        llenar(olvide, R.id.ETCorreoRecuperar, "Ana@EXAMPLE.com");
        olvide.findViewById(R.id.BTNRecuperar).performClick();
        esperarMensaje("El correo se envió correctamente.");
        MimeMessage[] recibidos = greenMail.getReceivedMessages();
        assertEquals(1, recibidos.length);
        assertEquals("ana@example.com", recibidos[0].getAllRecipients()[0].toString());
        // The six digits are taken from the mail body, so the test does not depend on how the code
        // is generated.
        Matcher codigo = Pattern.compile("Su código de recuperación es: (\\d{6})").matcher((String) recibidos[0].getContent());
        assertTrue(codigo.find());

        olvide.findViewById(R.id.TVTengoCodigo).performClick();
        // A wrong code is still refused while a recovery is pending.
        escribirCodigo(olvide, "000000");
        assertEquals("No existe registro con ese código!", ultimoMensaje());
        escribirCodigo(olvide, codigo.group(1));
        // Only the right code reveals the new-password section.
        assertEquals(View.VISIBLE, olvide.findViewById(R.id.layoutActualizar).getVisibility());
        llenar(olvide, R.id.ETNuevaContraseña, "nueva456");
        olvide.findViewById(R.id.BTNActualizar).performClick();
        esperar(() -> shadowOf(olvide).peekNextStartedActivity() != null);
        siguiente(olvide, MainActivity.class);

        // The new password works on the device.
        siguiente(ingresar("ana@example.com", "nueva456"), MenuActivity.class);
        // A direct query with the new password must return Ana's record, so the change also
        // reached the server.
        String url = "http://servidor.example/apis/api-consulta-usuario-activo.php?correo=ana@example.com&contrasena=nueva456";
        try (InputStream respuesta = new URL(url).openStream()) {
            assertTrue(new String(respuesta.readAllBytes(), StandardCharsets.UTF_8).contains("ana@example.com"));
        }
    }

    @Test
    public void respaldoDeLaBaseDeDatos() {
        Application app = RuntimeEnvironment.getApplication();
        // Creating the database first gives the backup a file to copy.
        new DatabaseHelper(app).getWritableDatabase().close();
        // With the permission denied, the login screen has to ask for it instead of backing up at
        // once.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] pedidos = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, pedidos[0]);
        login.onRequestPermissionsResult(100, pedidos, new int[]{PackageManager.PERMISSION_GRANTED});
        File[] respaldos = new File(app.getExternalFilesDir(null), "backups").listFiles();
        assertEquals(1, respaldos.length);
        // The copy must be exactly the size of BDgalGO.db, and only one backup file may be
        // written.
        assertEquals(app.getDatabasePath("BDgalGO.db").length(), respaldos[0].length());
    }

    /**
     * Each call builds a new login screen. It returns that screen so the caller can read its field
     * errors or the intent it started.
     */
    private static MainActivity ingresar(String correo, String contraseña) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        llenar(login, R.id.ET_usuario, correo, R.id.ET_contraseña, contraseña);
        login.findViewById(R.id.ID_BTN_ingresar).performClick();
        return login;
    }

    /** Pairs of view id and text. */
    private static void llenar(Activity activity, Object... campos) {
        // Arguments are read two at a time. An odd count throws ArrayIndexOutOfBoundsException,
        // and a pair in the wrong order throws ClassCastException.
        for (int i = 0; i < campos.length; i += 2) {
            ((EditText) activity.findViewById((Integer) campos[i])).setText((String) campos[i + 1]);
        }
    }

    /**
     * Puts one character in each of the six boxes, so the code must have at least six characters.
     * It then presses validate.
     */
    private static void escribirCodigo(OlvideActivity olvide, String codigo) {
        int[] ids = {R.id.ETcodigo1, R.id.ETcodigo2, R.id.ETcodigo3, R.id.ETcodigo4, R.id.ETcodigo5, R.id.ETcodigo6};
        for (int i = 0; i < 6; i++) {
            llenar(olvide, ids[i], codigo.substring(i, i + 1));
        }
        olvide.findViewById(R.id.BTNValidar).performClick();
    }

    private static Intent siguiente(Activity activity, Class<?> esperada) {
        // This takes the next started intent off the queue, so two calls check two different
        // starts. If nothing was started, the next line fails with a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(esperada.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String ultimoMensaje() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet, so esperarMensaje keeps waiting instead
        // of failing.
        return dialogo == null ? null : shadowOf(dialogo).getMessage().toString();
    }

    private static void esperarMensaje(String mensaje) {
        esperar(() -> mensaje.equals(ultimoMensaje()));
    }
}
