/*
 * Robolectric tests for piles of discarded tires: creating, editing, copying, selecting and
 * deleting piles, the tire form with its validation and photos, sending a pile with its tires and
 * photos to the stub back end, and the sent state of recycled rows. Setup seeds the catalogues
 * with fixed ids so the tests can check that the form stores ids (size 7, brand 3, stage 2, cause
 * 10) rather than names, and resets the Globals the screens read. nuevaPila inserts piles straight
 * through the DAO, elegir picks a drop-down entry as a user would, and llenarYGuardar fills one
 * tire, writes its photo and saves.
 */
package com.jalroria.appgalgo;

import static com.jalroria.appgalgo.TestSupport.confirmar;
import static com.jalroria.appgalgo.TestSupport.dialogo;
import static com.jalroria.appgalgo.TestSupport.fila;
import static com.jalroria.appgalgo.TestSupport.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalroria.appgalgo.stubs.BackEnd;
import com.jalroria.appgalgo.stubs.PilasApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PilasTest {

    private BackEnd backEnd;
    private SQLiteDatabase db;

    @Before
    public void preparar() throws Exception {
        backEnd = BackEnd.start();
        TestSupport.olvidarRutasDeFileProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Each entry is a table, an id and a name.
        Object[][] filas = {{"catalogo_medidas", 7, "295/80R22.5"}, {"catalogo_marcas", 3, "Galgo"},
                {"catalogo_etapacasco", 2, "Original"}, {"catalogo_marcarenovado", 4, "Bandag"},
                {"catalogo_partes", 1, "Banda"}, {"catalogo_partes", 2, "Costado"}};
        for (Object[] f : filas) {
            db.execSQL("INSERT INTO " + f[0] + " (id, nombre) VALUES (?, ?)", new Object[]{f[1], f[2]});
        }
        // Each cause of discard belongs to a part: 10 and 12 to Banda (1), 11 to Costado (2).
        db.execSQL("INSERT INTO catalogo_causadesecho (id, nombre, id_parte_llanta) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                new Object[]{10, "Desgaste irregular", 1, 11, "Corte", 2, 12, "Separación", 1});
        Globals.idflota = 1;
        Globals.fechapila = "2024-05-02";
        Globals.llanta = null;
        // The pile-not-sent flag is cleared so deletions are allowed unless a test marks a pile as
        // sent.
        Globals._idmedida = Globals._idmarca = Globals._pilaenviada = 0;
        Globals.usuario = new Usuario();
        Globals.usuario.setId(5);
        Globals.usuario.setNombre("Ana");
        Globals.usuario.setCorreo("ana@example.com");
        Globals.usuario.setEmpresa("Acme");
        Globals.usuario.setTelefono("5551234");
        Globals.flota = new Flota("Norte", "Luis", "luis@example.com", "5550000", "Acme");
    }

    @After
    public void terminar() {
        backEnd.stop();
    }

    @Test
    public void pilasNuevaEditarCopiarElegirEliminar() {
        ListadoPilasActivity a = Robolectric.buildActivity(ListadoPilasActivity.class).setup().get();
        a.findViewById(R.id.fabAgregarPila).performClick();
        AlertDialog dialogo = dialogo();
        String nombre = ((EditText) dialogo.findViewById(R.id.ETIDPila)).getText().toString();
        // The generated name has 17 characters, the same length as the name nuevaPila uses.
        assertEquals(17, nombre.length());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PilaDesecho pila = pilas().get(0);
        assertEquals(nombre, pila.getNombre());

        menu(fila(a.findViewById(R.id.recyclerPilas), 0).findViewById(R.id.btnMenuPila), R.id.menu_editar_pila);
        dialogo = dialogo();
        ((EditText) dialogo.findViewById(R.id.ETIDPilaMaestra)).setText("M-1");
        nombre = "P-77";
        ((EditText) dialogo.findViewById(R.id.ETIDPila)).setText(nombre);
        ((EditText) dialogo.findViewById(R.id.ETFechaPila)).setText("2024-06-01");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("M-1", pilas().get(0).getIdpilamaestra());
        assertEquals(nombre, pilas().get(0).getNombre());
        assertEquals("2024-06-01", pilas().get(0).getFecha());

        // The copy text puts the pile's name on the clipboard.
        fila(a.findViewById(R.id.recyclerPilas), 0).findViewById(R.id.txtCopiar).performClick();
        ClipboardManager portapapeles = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(nombre, portapapeles.getPrimaryClip().getItemAt(0).getText().toString());

        // Selecting the pile makes it current in Globals.idpila and opens its tire list.
        fila(a.findViewById(R.id.recyclerPilas), 0).findViewById(R.id.btnSeleccionarPila).performClick();
        assertEquals(ListadoLlantasActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(pila.getId(), Globals.idpila);

        menu(fila(a.findViewById(R.id.recyclerPilas), 0).findViewById(R.id.btnMenuPila), R.id.menu_eliminar_pila);
        confirmar();
        assertTrue(pilas().isEmpty());
        TestSupport.atrasAbreFlotas(a);
    }

    @Test
    public void formularioAgregaValidaEditaYEliminaLlantas() throws Exception {
        // The tire list and form work on the pile in Globals.idpila.
        Globals.idpila = (int) nuevaPila();
        ListadoLlantasActivity listado = Robolectric.buildActivity(ListadoLlantasActivity.class).setup().get();
        listado.findViewById(R.id.fabAgregarLlanta).performClick();
        Intent abrir = shadowOf(listado).getNextStartedActivity();
        FormularioRegistroPilaActivity f = Robolectric.buildActivity(FormularioRegistroPilaActivity.class, abrir).setup().get();
        elegir(f, R.id.auto_complete_text, "295/80R22.5");
        elegir(f, R.id.campo_marca, "Galgo");
        String foto1 = llenarYGuardar(f, "A1");
        String foto2 = llenarYGuardar(f, "A2");   // medida y marca quedan de la llanta anterior
        List<Llantas> llantas = new LlantasDAO(f).listar(Globals.idpila);
        assertEquals(2, llantas.size());
        assertEquals("Llantas en la pila: 2", ((TextView) f.findViewById(R.id.TVContador)).getText().toString());
        Llantas a1 = llantas.get(0);
        // Drop-down picks are stored as catalogue ids: 295/80R22.5 → 7, Galgo → 3, Original → 2,
        // Desgaste irregular → 10.
        assertEquals("7", a1.getMedida());
        assertEquals("3", a1.getMarca());
        assertEquals("2", a1.getEtapa());
        assertEquals("10", a1.getCausaDesecho());
        assertEquals(foto1, a1.getImagen());
        assertEquals(foto2, llantas.get(1).getImagen());

        // A repeated economico is refused with an error on that field.
        llenarYGuardar(f, "A2");   // número repetido
        assertNotNull(((EditText) f.findViewById(R.id.ETEconomico)).getError());
        ((EditText) f.findViewById(R.id.ETEconomico)).setText("A3");
        ((EditText) f.findViewById(R.id.ETProfundidad2)).setText("");
        f.findViewById(R.id.BGuardarLlanta).performClick();
        assertNotNull(((EditText) f.findViewById(R.id.ETProfundidad2)).getError());
        assertEquals(2, new LlantasDAO(f).contarLlantasEnPila(Globals.idpila));

        listado = Robolectric.buildActivity(ListadoLlantasActivity.class).setup().get();
        // Editing loads the tire's ids back into their names; the second cause "Separación" is
        // then stored as 12 and the photo is left as it was.
        fila(listado.findViewById(R.id.recyclerLlantas), 0).findViewById(R.id.btnEditarLlanta).performClick();
        f = Robolectric.buildActivity(FormularioRegistroPilaActivity.class, shadowOf(listado).getNextStartedActivity()).setup().get();
        assertEquals("Galgo", ((TextView) f.findViewById(R.id.campo_marca)).getText().toString());
        assertEquals("Desgaste irregular", ((TextView) f.findViewById(R.id.campo_causa_desecho)).getText().toString());
        ((EditText) f.findViewById(R.id.ETDot)).setText("0120");
        elegir(f, R.id.campo_causa_desecho2, "Separación");
        f.findViewById(R.id.BGuardarLlanta).performClick();
        a1 = new LlantasDAO(f).listar(Globals.idpila).get(0);
        assertEquals("0120", a1.getDot());
        assertEquals("12", a1.getCausaDesecho2());
        assertEquals(foto1, a1.getImagen());

        listado = Robolectric.buildActivity(ListadoLlantasActivity.class).setup().get();
        // Deleting the second row after confirmation leaves one tire.
        menu(fila(listado.findViewById(R.id.recyclerLlantas), 1).findViewById(R.id.btnMenuLlanta), R.id.menu_eliminar_llanta);
        confirmar();
        assertEquals(1, new LlantasDAO(f).contarLlantasEnPila(Globals.idpila));
    }

    @Test
    public void enviarPilaConSusLlantasYFotos() throws Exception {
        int idpila = (int) nuevaPila();
        LlantasDAO dao = new LlantasDAO(RuntimeEnvironment.getApplication());
        File foto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "foto.jpg");
        // A real 40×30 JPEG so the upload carries photo bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", foto);
        for (String economico : new String[]{"A1", "A2"}) {
            dao.insertar(new Llantas(0, "2024-05-02", "2024-05-02 10:00:00", economico, "2419", "7", "3", null, "", "2", "0", "",
                    10, 9, 8, "10", "0", "0", "0", foto.getPath(), "", idpila, 1, 1, "", "", 0, 0));
        }
        // Threads counted before sending, to check later that each send's queues stop.
        long hilos = hilosDeVolley();
        ListadoPilasActivity a = Robolectric.buildActivity(ListadoPilasActivity.class).setup().get();
        // A tyre that the back end refuses leaves the pile unsent, to be sent again
        AtomicBoolean rechazada = new AtomicBoolean();
        // Only the first tire request is refused; the rest succeed.
        backEnd.on("api-inserta-pila-llanta.php", (params, body) -> {
            if (!rechazada.getAndSet(true)) {
                throw new IllegalStateException("Llanta rechazada");
            }
            return BackEnd.respuesta(true, "Llanta guardada").toString();
        });
        enviar(a);
        // The first send ends with a toast that counts one error, and the pile stays unsent.
        TestSupport.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("1 con error"));
        assertEquals(0, pilas().get(0).getStatusEnvio());
        // A new stub without the refusing handler, so what it records below is only the second
        // send.
        backEnd.stop();
        backEnd = BackEnd.start();
        enviar(a);
        TestSupport.esperar(() -> pilas().get(0).getStatusEnvio() == 1);
        // Each send's request queues stop once their answers are in
        TestSupport.esperar(() -> hilosDeVolley() <= hilos);

        String nombre = pilas().get(0).getNombre();
        // The pile is sent with the user id from Globals as a string.
        assertEquals("5", backEnd.pilas.pilas.get(nombre).get("idusuario"));
        List<PilasApi.Llanta> recibidas = backEnd.pilas.llantas.get(nombre);
        assertEquals(2, recibidas.size());
        for (PilasApi.Llanta l : recibidas) {
            // Each tire goes with its brand id and a non-empty photo.
            assertEquals("3", l.datos.get("idmarca"));
            assertTrue(l.foto.length > 0);
        }

        a = Robolectric.buildActivity(ListadoPilasActivity.class).setup().get();
        // After the send the row reads "Enviado", and deleting a tire of the selected sent pile is
        // refused with both tires kept.
        assertEquals("Enviado", ((TextView) fila(a.findViewById(R.id.recyclerPilas), 0).findViewById(R.id.txtEnviadoPila)).getText().toString());
        fila(a.findViewById(R.id.recyclerPilas), 0).findViewById(R.id.btnSeleccionarPila).performClick();
        ListadoLlantasActivity listado = Robolectric.buildActivity(ListadoLlantasActivity.class).setup().get();
        menu(fila(listado.findViewById(R.id.recyclerLlantas), 0).findViewById(R.id.btnMenuLlanta), R.id.menu_eliminar_llanta);
        assertEquals("No puede eliminar, la pila ya fue enviada", ShadowToast.getTextOfLatestToast());
        assertEquals(2, dao.contarLlantasEnPila(idpila));
    }

    @Test
    public void filaRecicladaMuestraElEstadoDeSuPila() {
        // Eight piles, all but the first marked sent.
        for (int i = 0; i < 8; i++) {
            int id = (int) nuevaPila();
            if (i > 0) {
                new PilaDesechoDAO(db).actualizarEnviarStatus(id);
            }
        }
        ListadoPilasActivity a = Robolectric.buildActivity(ListadoPilasActivity.class).setup().get();
        RecyclerView lista = a.findViewById(R.id.recyclerPilas);
        shadowOf(Looper.getMainLooper()).idle();
        // The rows of the sent piles, scrolled off the screen, are bound again to the unsent pile at the bottom
        lista.scrollBy(0, 10000);
        TextView estado = lista.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.txtEnviadoPila);
        assertEquals("Pendiente", estado.getText().toString());
    }

    /** Opens the pile's closing form in the first row, fills what it requires and presses Finalizar. */
    private void enviar(ListadoPilasActivity a) {
        // The closing form asks for the retreat depth, the days of collection and a policy before
        // Finalizar sends the pile.
        menu(fila(a.findViewById(R.id.recyclerPilas), 0).findViewById(R.id.btnMenuPila), R.id.menu_enviar_pila);
        AlertDialog cierre = dialogo();
        ((EditText) cierre.findViewById(R.id.ETMMRetiro)).setText("3");
        ((EditText) cierre.findViewById(R.id.ETDiasDeAcopio)).setText("30");
        ((TextView) cierre.findViewById(R.id.campo_politica)).setText("2R");
        cierre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The live threads of Volley's request queues. */
    private static long hilosDeVolley() {
        // Counts live threads whose class name starts with the Volley package prefix.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    /**
     * Every call inserts another pile with the same fixed name for fleet 1 and returns its id.
     */
    private long nuevaPila() {
        PilaDesecho p = new PilaDesecho();
        p.setNombre("20240502101500123");
        p.setFecha("2024-05-02");
        p.setIdFlota(1);
        p.setStatus(1);
        p.setIdpilamaestra("");
        return new PilaDesechoDAO(db).insertar(p);
    }

    private List<PilaDesecho> pilas() {
        return new PilaDesechoDAO(db).obtenerTodosPorFlota(1);
    }

    /** Fills the fields the last tire does not leave, takes a photo and saves; answers the photo's path. */
    private String llenarYGuardar(FormularioRegistroPilaActivity f, String economico) throws Exception {
        ((EditText) f.findViewById(R.id.ETEconomico)).setText(economico);
        elegir(f, R.id.campo_etapa_casco, "Original");
        elegir(f, R.id.campo_parte, "Banda");
        elegir(f, R.id.campo_causa_desecho, "Desgaste irregular");
        ((EditText) f.findViewById(R.id.ETProfundidad)).setText("10");
        ((EditText) f.findViewById(R.id.ETProfundidad2)).setText("9");
        ((EditText) f.findViewById(R.id.ETProfundidad3)).setText("8.5");
        f.findViewById(R.id.btnTomarFoto).performClick();
        ShadowActivity.IntentForResult camara = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        // The form puts the camera's target path in Globals.currentPhotoPath; a JPEG is written
        // there before the OK result is delivered.
        String ruta = Globals.currentPhotoPath;
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(ruta));
        shadowOf(f).receiveResult(camara.intent, Activity.RESULT_OK, null);
        f.findViewById(R.id.BGuardarLlanta).performClick();
        return ruta;
    }

    /** Picks a catalogue entry as the drop-down does: its text, then the item-click listener. */
    private static void elegir(Activity a, int campo, String nombre) {
        // Matches on each adapter item's text, sets it without filtering, then calls the listener
        // with that position as both position and id, as a real pick would; a missing name fails
        // the test.
        AutoCompleteTextView vista = a.findViewById(campo);
        ListAdapter opciones = vista.getAdapter();
        ListView lista = new ListView(a);
        lista.setAdapter(opciones);
        for (int i = 0; i < opciones.getCount(); i++) {
            if (opciones.getItem(i).toString().equals(nombre)) {
                vista.setText(nombre, false);
                vista.getOnItemClickListener().onItemClick(lista, null, i, i);
                return;
            }
        }
        throw new AssertionError("Sin opción " + nombre);
    }

}
