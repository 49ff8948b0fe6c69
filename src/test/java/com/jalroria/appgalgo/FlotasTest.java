/*
 * Covers the fleet screens, with a local back end that supplies the catalogs and an active account
 * for Ana stored on the device before each test. It checks that the menu sets Globals.idmodulo to
 * 1 or 2 before opening the fleet list. It checks that each catalog table is cleared and refilled
 * on every menu opening, and that the rows are kept when the server fails. A fleet goes through
 * the add dialog, editing with a camera logo, and deletion. Choosing a fleet sets Globals.flota
 * and Globals.idflota and opens a different list per module.
 */
package com.jalroria.appgalgo;

import static com.jalroria.appgalgo.TestSupport.fila;
import static com.jalroria.appgalgo.TestSupport.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalroria.appgalgo.stubs.BackEnd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlotasTest {

    private BackEnd backEnd;
    /**
     * Maps each catalog name to its array of rows in the back end's seed. Each name plus the
     * prefix catalogo_ is a table in the device database.
     */
    private JsonObject catalogos;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void iniciar() throws Exception {
        backEnd = BackEnd.start();
        TestSupport.olvidarRutasDeFileProvider();
        catalogos = backEnd.seed.getAsJsonObject("catalogos");
        UsuarioDAO usuarios = new UsuarioDAO(context);
        usuarios.abrir();
        // activo is 1, so this user can log in from the device alone. validarUsuario then returns
        // the row with its assigned id.
        usuarios.insertarUsuario(new Usuario(0, "Ana", "ana@galgo.mx", "5512345678", "Galgo", "clave1", 1, 2, 1, 0, 0));
        // Screens filter fleets by Globals.usuario's id, so it must be set before any list opens.
        Globals.usuario = usuarios.validarUsuario("ana@galgo.mx", "clave1");
        usuarios.cerrar();
    }

    @After
    public void terminar() {
        if (backEnd != null) backEnd.stop();
    }

    @Test
    public void elMenuAbreLasFlotasDeCadaModuloYLosDispositivos() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ET_usuario)).setText("ana@galgo.mx");
        ((EditText) login.findViewById(R.id.ET_contraseña)).setText("clave1");
        login.findViewById(R.id.ID_BTN_ingresar).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        menu.findViewById(R.id.ID_BTN_pila).performClick();
        // Each menu button sets the module before starting the same fleet list, so the value is
        // checked after every click.
        assertEquals(1, Globals.idmodulo);
        assertEquals(ListadoFlotasActivity.class.getName(), siguiente(menu));
        menu.findViewById(R.id.Bsemaforo).performClick();
        assertEquals(2, Globals.idmodulo);
        assertEquals(ListadoFlotasActivity.class.getName(), siguiente(menu));
        menu.findViewById(R.id.ID_BTN_bluetooth).performClick();
        assertEquals(DispositivosActivity.class.getName(), siguiente(menu));
    }

    @Test
    public void elMenuLlenaCadaCatalogoUnaVezYSiFallaConservaSusFilas() {
        Robolectric.buildActivity(MenuActivity.class).setup();
        // Filling runs asynchronously, so the test waits until every table matches the seed.
        TestSupport.esperar(this::catalogosCompletos);
        // A stale row in every table: the second opening must clear it before filling again.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        for (String tabla : catalogos.keySet()) {
            ContentValues vieja = new ContentValues();
            vieja.put("id", 99);
            vieja.put("nombre", "Vieja");
            // Rows in causadesecho also carry id_parte_llanta, so the stale row gets one as well.
            if (tabla.equals("causadesecho")) vieja.put("id_parte_llanta", 1);
            db.insertOrThrow("catalogo_" + tabla, null, vieja);
        }
        Robolectric.buildActivity(MenuActivity.class).setup();
        TestSupport.esperar(this::catalogosCompletos);
        // The refill must copy id_parte_llanta from the server rows, which is checked here on row
        // 2.
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT id_parte_llanta FROM catalogo_causadesecho WHERE id = 2", null));

        backEnd.stop();
        // Setting it to null keeps the @After method from stopping the server a second time.
        backEnd = null;
        Robolectric.buildActivity(MenuActivity.class).setup();
        // Each catalog that fails shows one toast, so the count equals the number of catalogs.
        TestSupport.esperar(() -> ShadowToast.shownToastCount() == catalogos.size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se pudo actualizar el catálogo"));
        // A failed refresh must keep the rows filled earlier and must not empty the tables.
        assertTrue(catalogosCompletos());
    }

    @Test
    public void unaFlotaSeAgregaSeEditaConTipoYLogoYSeBorra() {
        ListadoFlotasActivity activity = Robolectric.buildActivity(ListadoFlotasActivity.class).setup().get();
        Dialog agregar = abrirAgregar(activity);
        llenar(agregar, "Norte SA");
        agregar.findViewById(R.id.BGuardarFlota).performClick();
        RecyclerView recycler = activity.findViewById(R.id.recyclerFlotas);
        assertEquals(1, recycler.getAdapter().getItemCount());
        // The contact typed in the dialog is the one stored in the database.
        assertEquals("Luis Pérez", flotas().get(0).getContacto());

        opcionDelMenu(activity, R.id.menu_editar_flota);
        AlertDialog editar = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) editar.findViewById(R.id.ACTVTipoFlota)).setText("Reparto");
        // With the camera permission already granted, the button starts the capture intent instead
        // of asking for permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        editar.findViewById(R.id.btnTomarFotoLogo).performClick();
        ShadowActivity.IntentForResult camara = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        // The result carries no data, and the logo file must still exist afterwards, so the
        // photo's path is the one set before the camera was started.
        shadowOf(activity).receiveResult(camara.intent, Activity.RESULT_OK, null);
        editar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flota editada = flotas().get(0);
        assertEquals("Reparto", editada.getTipo());
        assertTrue(new File(editada.getLogo()).exists());

        opcionDelMenu(activity, R.id.menu_eliminar_flota);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list refreshes on the main looper after deletion, so the looper is drained before
        // the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flotas().isEmpty());
        assertEquals(0, recycler.getAdapter().getItemCount());
    }

    @Test
    public void elDialogoRechazaUnCampoVacio() {
        ListadoFlotasActivity activity = Robolectric.buildActivity(ListadoFlotasActivity.class).setup().get();
        Dialog agregar = abrirAgregar(activity);
        // A value made only of spaces counts as empty.
        llenar(agregar, "  ");
        agregar.findViewById(R.id.BGuardarFlota).performClick();
        assertEquals("Ingrese toda la información.", ShadowToast.getTextOfLatestToast());
        // After the error the dialog stays open, and nothing is saved.
        assertTrue(agregar.isShowing());
        assertTrue(flotas().isEmpty());
    }

    @Test
    public void elegirUnaFlotaAbreLasPilasEnElModulo1YLasInspeccionesEnEl2() {
        Flota flota = new Flota("Transportes del Norte", "Luis Pérez", "luis@norte.mx", "8112345678", "Norte SA");
        flota.setIdusuario(Globals.usuario.getId());
        FlotaDAO dao = new FlotaDAO(context);
        dao.abrir();
        dao.insertarFlota(flota);
        dao.cerrar();
        // destinos is indexed by module minus 1: module 1 opens the stack list and module 2 opens
        // the inspection list.
        Class<?>[] destinos = {ListadoPilasActivity.class, ListadoInspeccionesActivity.class};
        for (int modulo = 1; modulo <= 2; modulo++) {
            Globals.idmodulo = modulo;
            ListadoFlotasActivity activity = Robolectric.buildActivity(ListadoFlotasActivity.class).setup().get();
            primeraFila(activity).findViewById(R.id.btnSeleccionarFlota).performClick();
            assertEquals(destinos[modulo - 1].getName(), siguiente(activity));
            // Globals.idflota must repeat the id of the chosen Globals.flota.
            assertEquals(Globals.flota.getId(), Globals.idflota);
            // Saved without a tipo: the senders' getTipo().trim() must still work.
            assertEquals("", Globals.flota.getTipo());
        }
    }

    private static String siguiente(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    private static Dialog abrirAgregar(ListadoFlotasActivity activity) {
        activity.findViewById(R.id.btnAgregarFlota).performClick();
        // The DialogFragment is added by a fragment transaction that runs on the main looper.
        // Idling first lets findFragmentByTag see it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogAgregarFlota")).getDialog();
    }

    private static void llenar(Dialog dialog, String empresa) {
        ((EditText) dialog.findViewById(R.id.ETNombre)).setText("Transportes del Norte");
        ((EditText) dialog.findViewById(R.id.ETContacto)).setText("Luis Pérez");
        ((EditText) dialog.findViewById(R.id.ETCorreo)).setText("luis@norte.mx");
        ((EditText) dialog.findViewById(R.id.ETTelefono)).setText("8112345678");
        ((EditText) dialog.findViewById(R.id.ETEmpresa)).setText(empresa);
    }

    private static View primeraFila(ListadoFlotasActivity activity) {
        return fila(activity.findViewById(R.id.recyclerFlotas), 0);
    }

    private static void opcionDelMenu(ListadoFlotasActivity activity, int opcion) {
        menu(primeraFila(activity).findViewById(R.id.btnMenuFlota), opcion);
    }

    /**
     * Reads straight from the database on each call, so the asserts see what the screens actually
     * saved.
     */
    private List<Flota> flotas() {
        FlotaDAO dao = new FlotaDAO(context);
        dao.abrir();
        List<Flota> lista = dao.obtenerFlotas(Globals.usuario.getId());
        dao.cerrar();
        return lista;
    }

    // Each table holds exactly the stand-in's rows: none twice, none stale.
    private boolean catalogosCompletos() {
        // The helper is closed in finally, because esperar calls this method repeatedly while
        // polling.
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            for (String tabla : catalogos.keySet()) {
                // A table passes only if its row count equals the seed array's size and it has no
                // row named Vieja. A stale row left beside the new ones would push the count over.
                if (DatabaseUtils.queryNumEntries(db, "catalogo_" + tabla) != catalogos.getAsJsonArray(tabla).size()
                        || DatabaseUtils.queryNumEntries(db, "catalogo_" + tabla, "nombre = ?", new String[]{"Vieja"}) > 0) {
                    return false;
                }
            }
            return true;
        } finally {
            helper.close();
        }
    }
}
