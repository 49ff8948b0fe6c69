/*
 * Robolectric tests that drive the inspection screens end to end: the list of inspections, the
 * list of a inspection's units, the per-unit inspection screen with its tire details sheet, and
 * sending to the stub back end. Each test seeds the app's SQLite database through the DAOs and the
 * static Globals, clicks real views, and then checks the stored rows with SQL through contar. A
 * fresh BackEnd stub runs for each test, and the setup grants the location and camera permissions
 * and resets the shared Globals. crearInspeccion must run before crearUnidad, because a unit takes
 * its inspection from Globals.idinspeccion.
 */
package com.jalroria.appgalgo;

import static com.jalroria.appgalgo.TestSupport.confirmar;
import static com.jalroria.appgalgo.TestSupport.dialogo;
import static com.jalroria.appgalgo.TestSupport.fila;
import static com.jalroria.appgalgo.TestSupport.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalroria.appgalgo.stubs.BackEnd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Inspections, their units, inspecting a unit, the tire details sheet and sending. */
@RunWith(RobolectricTestRunner.class)
public class InspeccionesTest {

    /**
     * Started before and stopped after each test; tests can register their own handlers with on
     * and read what it received, such as inspecciones.inspecciones and inspecciones.unidades.
     */
    private BackEnd backEnd;
    private Application app;
    /**
     * Writable handle used to seed rows and to read back what the screens wrote, so both sides see
     * the same tables.
     */
    private SQLiteDatabase db;

    @Before
    public void preparar() throws Exception {
        backEnd = BackEnd.start();
        TestSupport.olvidarRutasDeFileProvider();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        db = new DatabaseHelper(app).getWritableDatabase();
        // Globals is static state shared by the screens; _inspeccionenviada is set to 1 by one
        // test to block deletion, so it is reset here for the others.
        Globals.idflota = 1;
        Globals._inspeccionenviada = 0;
    }

    @After
    public void terminar() {
        backEnd.stop();
    }

    @Test
    public void inspeccionNuevaEditadaClonadaYEliminada() {
        ListadoInspeccionesActivity act = Robolectric.buildActivity(ListadoInspeccionesActivity.class).setup().get();
        act.findViewById(R.id.fabAgregarInspeccion).performClick();
        // The add dialog comes with a generated name already in ETIDInspeccion; it is read so the
        // saved row can be found by that name.
        AlertDialog dialogo = dialogo();
        String nombre = ((EditText) dialogo.findViewById(R.id.ETIDInspeccion)).getText().toString();
        // With no type chosen the press saves nothing, and the same dialog stays usable for the
        // second press after "Semáforo" is picked, which stores idtipo 1.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("sin tipo no se guarda", 0, contar("SELECT COUNT(*) FROM inspecciones"));
        ((AutoCompleteTextView) dialogo.findViewById(R.id.ACTVTipoInspeccion)).setText("Semáforo", false);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, contar("SELECT COUNT(*) FROM inspecciones WHERE nombre = ? AND idtipo = 1", nombre));

        RecyclerView lista = act.findViewById(R.id.recyclerInspecciones);
        // menu opens the row's popup from its button and picks the given item.
        menu(fila(lista, 0).findViewById(R.id.btnMenuInspecciones), R.id.menu_editar_inspeccion);
        dialogo = dialogo();
        ((EditText) dialogo.findViewById(R.id.ETIDInspeccion)).setText("RUTA-NORTE");
        ((AutoCompleteTextView) dialogo.findViewById(R.id.ACTVTipoInspeccion)).setText("Inspección", false);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // "Inspección" is stored as idtipo 3, and editing keeps status 1 and statusenvio 0.
        assertEquals(1, contar("SELECT COUNT(*) FROM inspecciones WHERE nombre = 'RUTA-NORTE' AND idtipo = 3 AND status = 1 AND statusenvio = 0"));
        assertEquals("Inspección RUTA-NORTE", texto(fila(lista, 0), R.id.txtNombreInspecciones));

        // Only one inspection exists, so this single-value query yields its id; crearUnidad
        // attaches the unit to it.
        Globals.idinspeccion = (int) contar("SELECT id FROM inspecciones");
        crearUnidad("T-1");
        // Every tire gets this km so the clone can be checked for carrying the readings over.
        db.execSQL("UPDATE inspeccion_llantas SET km = 184350");
        menu(fila(lista, 0).findViewById(R.id.btnMenuInspecciones), R.id.menu_clonar);
        assertEquals(2, lista.getAdapter().getItemCount());
        // The clone is the row with the highest id; the query below expects it to own its own copy
        // of T-1 with all six tire rows and km 184350.
        long clon = contar("SELECT MAX(id) FROM inspecciones");
        assertEquals(1, contar("SELECT COUNT(*) FROM unidades WHERE idinspeccion = ? AND economico = 'T-1'", clon));
        assertEquals(6, contar("SELECT COUNT(*) FROM inspeccion_llantas il JOIN ejes e ON il.id_eje = e.id_eje "
                + "JOIN unidades u ON e.id_unidad = u.id WHERE u.idinspeccion = ? AND il.km = 184350", clon));
        // Row 0 is the clone, as deleting row 0 below removes exactly the clone's id.
        assertEquals("1 Unidades", texto(fila(lista, 0), R.id.txtCantidadInsecciones));

        menu(fila(lista, 0).findViewById(R.id.btnMenuInspecciones), R.id.menu_eliminar_inspeccion);
        confirmar();
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals(0, contar("SELECT COUNT(*) FROM inspecciones WHERE id = ?", clon));
        TestSupport.atrasAbreFlotas(act);
    }

    @Test
    public void unidadNuevaEditadaClonadaBuscadaNoDisponibleYEliminada() {
        crearInspeccion(3);
        // The size typed into each axle row later must exist in this catalogue.
        db.execSQL("INSERT INTO catalogo_medidas (id, nombre) VALUES (?, ?)", new Object[]{1, "11R22.5"});
        ListadoUnidadesActivity act = Robolectric.buildActivity(ListadoUnidadesActivity.class).setup().get();
        act.findViewById(R.id.fabAgregarUnidad).performClick();
        AlertDialog dialogo = dialogo();
        ((EditText) dialogo.findViewById(R.id.edtEconomico)).setText("T-100");
        ((EditText) dialogo.findViewById(R.id.edtPlaca)).setText("ABC-123");
        // Three axle rows are added; they are children 0 to 2 of contenedor_config_ejes.
        for (int i = 0; i < 3; i++) dialogo.findViewById(R.id.btn_agregar_eje).performClick();
        LinearLayout ejes = dialogo.findViewById(R.id.contenedor_config_ejes);
        // Axle 3 is a free axle; deleting axle 2 keeps that choice on what becomes axle 2.
        ((Spinner) ejes.getChildAt(2).findViewById(R.id.spinner_funcion_eje)).setSelection(1);
        // Removing the middle row leaves two rows, the second of which is the former third with
        // its free-axle choice.
        ejes.getChildAt(1).findViewById(R.id.btn_eliminar_eje_fila).performClick();
        // No recommended pressure is filled yet, so nothing is saved.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("sin presión no se guarda", 0, contar("SELECT COUNT(*) FROM unidades"));
        for (int i = 0; i < 2; i++) {
            ((EditText) ejes.getChildAt(i).findViewById(R.id.edt_presion_recomendada_eje)).setText("100");
            ((EditText) ejes.getChildAt(i).findViewById(R.id.auto_medida_eje)).setText("11R22.5");
        }
        // A unit the database refuses is not reported as saved, and the dialog keeps what was typed.
        db.execSQL("CREATE TRIGGER rechazo BEFORE INSERT ON unidades BEGIN SELECT RAISE(ABORT, 'disco lleno'); END");
        // The trigger aborts every insert into unidades, so this press must show the error toast
        // and keep the dialog open with its fields.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Error al guardar la unidad", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.isShowing());
        db.execSQL("DROP TRIGGER rechazo");
        // Once the trigger is dropped, the same dialog saves what was typed before.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Axle 1 is stored as type 1 and function 1, axle 2 as type 2 and function 3, the free
        // axle chosen with spinner index 1.
        assertEquals(1, contar("SELECT COUNT(*) FROM ejes WHERE numero_eje = 1 AND tipo_eje = 1 AND funcion_eje = 1"));
        assertEquals(1, contar("SELECT COUNT(*) FROM ejes WHERE numero_eje = 2 AND tipo_eje = 2 AND funcion_eje = 3"));
        // Six tire rows: two for the single axle and four for the dual one.
        assertEquals(6, contar("SELECT COUNT(*) FROM inspeccion_llantas"));

        RecyclerView lista = act.findViewById(R.id.recyclerUnidades);
        assertEquals("T-100", texto(fila(lista, 0), R.id.txtNumeroUnidad));
        // The button reads "Inspeccionar" while the unit has no readings.
        assertEquals("Inspeccionar", texto(fila(lista, 0), R.id.btnInspeccionarUnidad));
        fila(lista, 0).findViewById(R.id.btnInspeccionarUnidad).performClick();
        // The click starts InspeccionActivity with the unit's economico and id_unidad as extras.
        Intent inspeccionar = shadowOf(act).getNextStartedActivity();
        assertEquals(InspeccionActivity.class.getName(), inspeccionar.getComponent().getClassName());
        assertEquals("T-100", inspeccionar.getStringExtra("economico"));
        assertEquals(contar("SELECT id FROM unidades"), inspeccionar.getIntExtra("id_unidad", 0));

        menu(fila(lista, 0).findViewById(R.id.btnMenuUnidad), R.id.menu_editar_unidad);
        dialogo = dialogo();
        ((EditText) dialogo.findViewById(R.id.edtPlaca)).setText("XYZ-9");
        ejes = dialogo.findViewById(R.id.contenedor_config_ejes);
        ((EditText) ejes.getChildAt(0).findViewById(R.id.edt_presion_recomendada_eje)).setText("110");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, contar("SELECT COUNT(*) FROM unidades WHERE placa = 'XYZ-9'"));
        // The edited pressure of axle 1 is stored as 110.
        assertEquals(110, contar("SELECT presion_recomendada FROM ejes WHERE numero_eje = 1"));

        // The copy appears asynchronously, so esperar polls until the list holds two units; the
        // dialog it leaves open is then dismissed.
        act.findViewById(R.id.fabCopiarUltimaUnidad).performClick();
        TestSupport.esperar(() -> lista.getAdapter().getItemCount() == 2);
        dialogo().dismiss();
        // The copy's economico is the original's with " - Copia" appended.
        long copia = contar("SELECT id FROM unidades WHERE economico = 'T-100 - Copia'");
        // The copy keeps each axle's function: 1 (Dirección) and 3 (Eje Libre).
        assertEquals(2, contar("SELECT COUNT(*) FROM ejes WHERE id_unidad = ? AND funcion_eje = 2 * numero_eje - 1", copia));
        // Twelve tire rows: six for each unit.
        assertEquals(12, contar("SELECT COUNT(*) FROM inspeccion_llantas"));

        SearchView buscador = act.findViewById(R.id.searchViewUnidades);
        // Lowercase "copia" still finds "T-100 - Copia", so the filter ignores case; an empty
        // query shows every unit again.
        buscador.setQuery("copia", false);
        assertEquals(1, lista.getAdapter().getItemCount());
        buscador.setQuery("", false);
        assertEquals(2, lista.getAdapter().getItemCount());

        ((CompoundButton) fila(lista, 1).findViewById(R.id.chkDisponibleUnidad)).performClick();
        // Unticking the copy's availability box stores disponible 0 at once.
        assertEquals(0, contar("SELECT disponible FROM unidades WHERE id = ?", copia));

        // Deleting the copy removes its axles and its six tire rows, leaving the original's six.
        menu(fila(lista, 1).findViewById(R.id.btnMenuUnidad), R.id.menu_eliminar_unidad);
        confirmar();
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals(0, contar("SELECT COUNT(*) FROM ejes WHERE id_unidad = ?", copia));
        assertEquals(6, contar("SELECT COUNT(*) FROM inspeccion_llantas"));

        // With the inspection marked as sent, deletion is refused with a toast and no
        // confirmation, and the unit remains.
        Globals._inspeccionenviada = 1;
        menu(fila(lista, 0).findViewById(R.id.btnMenuUnidad), R.id.menu_eliminar_unidad);
        assertEquals("No puede eliminar, la inspección ya fue enviada", ShadowToast.getTextOfLatestToast());
        assertEquals(1, contar("SELECT COUNT(*) FROM unidades"));
    }

    @Test
    public void inspeccionarUnidadGuardaLecturasYSinMontaje() {
        crearInspeccion(3);
        int idUnidad = crearUnidad("T-7");
        InspeccionActivity act = abrirInspeccion(idUnidad).get();
        // Saving with empty visible fields shows a toast and keeps the screen open.
        act.findViewById(R.id.btnGuardarInspeccion).performClick();
        assertEquals("Por favor, complete todos los campos visibles", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());

        ViewGroup ejes = act.findViewById(R.id.contenedor_ejes_inspeccion);
        ((CompoundButton) ejes.getChildAt(1).findViewById(R.id.sw_retiro_ed)).setChecked(true);
        // Positions starting with D sit on axle 0 and the rest on axle 1; each field is found by
        // its tag, a prefix plus the position, e.g. "PROF2_ID".
        for (String pos : new String[]{"DI", "DD", "EI", "II", "ID"}) {
            View eje = pos.startsWith("D") ? ejes.getChildAt(0) : ejes.getChildAt(1);
            ((EditText) eje.findViewWithTag("PRE_" + pos)).setText("100");
            for (String prof : new String[]{"PROF1_", "PROF2_", "PROF3_"}) {
                ((EditText) eje.findViewWithTag(prof + pos)).setText("12.5");
            }
        }
        ((EditText) act.findViewById(R.id.ETKm)).setText("15000");
        // Saving now shows the finish toast and closes the screen.
        act.findViewById(R.id.btnGuardarInspeccion).performClick();
        assertEquals("Inspección Finalizada", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        // The five filled tires carry the readings, the km and temperatura_tipo 'Ambiente', which
        // the test never sets; ED is stored with sin_montaje = 1.
        assertEquals(5, contar("SELECT COUNT(*) FROM inspeccion_llantas WHERE presion = 100 AND profundidad3 = 12.5 "
                + "AND km = 15000 AND temperatura_tipo = 'Ambiente' AND sin_montaje = 0"));
        assertEquals(1, contar("SELECT COUNT(*) FROM inspeccion_llantas WHERE posicion = 'ED' AND sin_montaje = 1"));

        // Reopening loads the stored values: pressure comes back as "100.0", ED's switch is on and
        // its pressure field disabled.
        ejes = abrirInspeccion(idUnidad).get().findViewById(R.id.contenedor_ejes_inspeccion);
        assertEquals("100.0", ((EditText) ejes.getChildAt(0).findViewWithTag("PRE_DI")).getText().toString());
        assertEquals("12.5", ((EditText) ejes.getChildAt(1).findViewWithTag("PROF2_ID")).getText().toString());
        assertTrue(((CompoundButton) ejes.getChildAt(1).findViewById(R.id.sw_retiro_ed)).isChecked());
        assertFalse(ejes.getChildAt(1).findViewWithTag("PRE_ED").isEnabled());
        ListadoUnidadesActivity unidades = Robolectric.buildActivity(ListadoUnidadesActivity.class).setup().get();
        // The unit list now labels the unit "Inspeccionada".
        assertEquals("Inspeccionada", texto(fila(unidades.findViewById(R.id.recyclerUnidades), 0), R.id.btnInspeccionarUnidad));
    }

    @Test
    public void detallesDeLlantaGuardanMarcaHallazgoYFoto() throws Exception {
        crearInspeccion(3);
        // Hallazgo and brand catalogues for the sheet's drop-downs.
        db.execSQL("INSERT INTO catalogo_hallazgos (id, nombre) VALUES (?, ?), (?, ?)", new Object[]{1, "Corte", 2, "Golpe"});
        db.execSQL("INSERT INTO catalogo_marcas (id, nombre) VALUES (?, ?)", new Object[]{1, "MICHELIN"});
        ActivityController<InspeccionActivity> controlador = abrirInspeccion(crearUnidad("T-8"));
        InspeccionActivity act = controlador.get();
        ViewGroup ejes = act.findViewById(R.id.contenedor_ejes_inspeccion);
        // On the single axle this button opens the sheet for DD, as the query on posicion = 'DD'
        // below shows.
        ejes.getChildAt(0).findViewById(R.id.btn_mas_ed).performClick();
        List<View> vistas = hoja(act);

        List<AutoCompleteTextView> autos = new ArrayList<>();
        List<Spinner> spinners = new ArrayList<>();
        for (View v : vistas) {
            if (v instanceof AutoCompleteTextView) autos.add((AutoCompleteTextView) v);
            if (v instanceof Spinner) spinners.add((Spinner) v);
        }
        // The first drop-down starts with the axle's size from crearUnidad.
        assertEquals("11R22.5", autos.get(0).getText().toString());
        autos.get(1).setText("MICHELIN");
        // With this spinner on item 1, the stored hallazgo below is 'Golpe|Corte|Corte', three
        // values joined by '|'.
        spinners.get(1).setSelection(1);
        boton(vistas, "📸 Foto 1").performClick();

        // The photo button launched a camera intent for a result; tomarFoto writes the picture
        // where it asked, then the result is delivered and the looper drained so it is handled.
        ShadowActivity.IntentForResult camara = shadowOf(act).getNextStartedActivityForResult();
        File foto = tomarFoto(camara);
        shadowOf(act).receiveResult(camara.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        boton(vistas, "Guardar Detalles Completos").performClick();

        // foto_hallazgo holds three comma-separated slots; only slot 1 is filled, giving the path
        // followed by ",,".
        assertEquals(1, contar("SELECT COUNT(*) FROM inspeccion_llantas WHERE posicion = 'DD' AND marca = 'MICHELIN' "
                + "AND medida = '11R22.5' AND hallazgo = 'Golpe|Corte|Corte' AND foto_hallazgo = ?", foto.getAbsolutePath() + ",,"));

        // Reopened: a retake of photo 1 that is cancelled keeps that photo and leaves no empty file, and photo 2 is
        // kept though the screen is recreated (e.g. rotated) while the camera is open.
        ejes.getChildAt(0).findViewById(R.id.btn_mas_ed).performClick();
        boton(hoja(act), "📸 Foto 1").performClick();
        camara = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(camara.intent, Activity.RESULT_CANCELED, null);
        // The file prepared for the cancelled retake is removed.
        assertFalse(archivo(camara).exists());
        boton(hoja(act), "📸 Foto 2").performClick();
        camara = shadowOf(act).getNextStartedActivityForResult();
        // The screen is recreated while the camera is open, so the result goes to the new instance
        // by request code.
        act = controlador.recreate().get();
        File foto2 = tomarFoto(camara);
        shadowOf(act).callOnActivityResult(camara.requestCode, Activity.RESULT_OK, new Intent());
        boton(hoja(act), "Guardar Detalles Completos").performClick();
        // Photo 1 survives the cancelled retake and photo 2 fills the second slot, leaving the
        // third empty.
        assertEquals(1, contar("SELECT COUNT(*) FROM inspeccion_llantas WHERE posicion = 'DD' AND foto_hallazgo = ?",
                foto.getAbsolutePath() + "," + foto2.getAbsolutePath() + ","));
    }

    @Test
    public void enviarInspeccionConSusUnidades() {
        // The send reads the user and fleet from Globals; the fleet name shows up as "flota" in
        // the payload.
        usuarioYFlota();
        Inspecciones inspeccion = crearInspeccion(3);
        int idUnidad = crearUnidad("T-9");
        db.execSQL("UPDATE inspeccion_llantas SET presion = ?, profundidad = ?", new Object[]{100, 12.5});
        // A second unit marked unavailable, so only T-9 is expected at the back end.
        new UnidadesDAO(app).actualizarDisponibilidad(crearUnidad("T-NO"), 0);

        ListadoInspeccionesActivity act = Robolectric.buildActivity(ListadoInspeccionesActivity.class).setup().get();
        RecyclerView lista = act.findViewById(R.id.recyclerInspecciones);
        menu(fila(lista, 0).findViewById(R.id.btnMenuInspecciones), R.id.menu_enviar_inspeccion);
        AlertDialog dialogo = dialogo();
        ((EditText) dialogo.findViewById(R.id.ETCorreo1)).setText("jefe@example.com");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list screen finishes once sending is done.
        TestSupport.esperar(act::isFinishing);

        JsonObject enviada = backEnd.inspecciones.inspecciones.get(0);
        // idinspeccion carries the inspection's name, while each unit points at the id_real the
        // back end gave the inspection.
        assertEquals(inspeccion.getNombre(), enviada.get("idinspeccion").getAsString());
        assertEquals("jefe@example.com", enviada.get("correo1").getAsString());
        assertEquals("Flota Norte", enviada.get("flota").getAsString());
        assertEquals(1, backEnd.inspecciones.unidades.size());
        JsonObject unidad = backEnd.inspecciones.unidades.get(0);
        assertEquals("T-9", unidad.get("economico").getAsString());
        assertEquals(enviada.get("id_real").getAsString(), unidad.get("idinspeccion").getAsString());
        JsonArray ejesEnviados = unidad.getAsJsonArray("ejes");
        // The single axle is sent with two tires and the dual axle with four, each carrying the
        // pressure set above.
        assertEquals(2, ejesEnviados.get(0).getAsJsonObject().getAsJsonArray("llantas").size());
        JsonObject llanta = ejesEnviados.get(1).getAsJsonObject().getAsJsonArray("llantas").get(0).getAsJsonObject();
        assertEquals(4, ejesEnviados.get(1).getAsJsonObject().getAsJsonArray("llantas").size());
        assertEquals(100.0, llanta.get("presion").getAsDouble(), 0.001);
        // Locally the inspection is marked sent, and the unit is sent with its local id.
        assertEquals(1, contar("SELECT statusenvio FROM inspecciones WHERE id = ?", inspeccion.getId()));
        assertEquals(idUnidad, unidad.get("id").getAsInt());

        // On finishing, the screen starts a new list; built from that intent, the row reads
        // "Enviado".
        Intent recarga = shadowOf(act).getNextStartedActivity();
        ListadoInspeccionesActivity nueva = Robolectric.buildActivity(ListadoInspeccionesActivity.class, recarga).setup().get();
        assertEquals("Enviado", texto(fila(nueva.findViewById(R.id.recyclerInspecciones), 0), R.id.txtEnviadoInspecciones));
    }

    @Test
    public void filasDeEnviadasReusadasYEnvioConUnidadFallidaQuedanPendientes() {
        usuarioYFlota();
        crearInspeccion(3);
        crearUnidad("T-1");
        crearUnidad("T-2");
        // Ten more inspections; the first gets id 1 and holds both units, and ids above 6 are
        // marked sent, five in all.
        for (int i = 0; i < 10; i++) crearInspeccion(3);
        db.execSQL("UPDATE inspecciones SET statusenvio = 1 WHERE id > 6");
        ListadoInspeccionesActivity act = Robolectric.buildActivity(ListadoInspeccionesActivity.class).setup().get();
        RecyclerView lista = act.findViewById(R.id.recyclerInspecciones);
        // Scrolled down, the rows of sent inspections are reused for pending ones.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 500);
        lista.scrollBy(0, 100000);
        // Position 10 is the oldest inspection, id 1; with the newest first, positions 0 to 4 are
        // the five sent ones.
        View ultima = lista.findViewHolderForAdapterPosition(10).itemView;
        for (int i = 0; i < lista.getChildCount(); i++) {
            int posicion = lista.getChildAdapterPosition(lista.getChildAt(i));
            assertEquals(posicion < 5 ? "Enviado" : "Pendiente", texto(lista.getChildAt(i), R.id.txtEnviadoInspecciones));
        }

        // The oldest is sent with its two units; the back end refuses the first, so it stays pending to be sent again.
        AtomicInteger unidades = new AtomicInteger();
        // The first unit request fails on the back end; later ones answer success after 300 ms.
        backEnd.on("api-inserta-unidad.php", (params, body) -> {
            if (unidades.incrementAndGet() == 1) throw new IllegalStateException("Sin espacio");
            Thread.sleep(300);
            return BackEnd.respuesta(true, "Unidad guardada").toString();
        });
        menu(ultima.findViewById(R.id.btnMenuInspecciones), R.id.menu_enviar_inspeccion);
        confirmar();
        // The send ends with a "Envío completado" toast after both units were tried, yet
        // inspection 1 keeps statusenvio 0 and the screen stays open.
        TestSupport.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Envío completado"));
        assertEquals(2, unidades.get());
        assertEquals(0, contar("SELECT statusenvio FROM inspecciones WHERE id = 1"));
        assertFalse(act.isFinishing());
    }

    private void usuarioYFlota() {
        Usuario usuario = new Usuario();
        usuario.setId(5);
        usuario.setNombre("Ana");
        usuario.setCorreo("ana@example.com");
        usuario.setEmpresa("Transportes");
        usuario.setTelefono("5551234");
        Globals.usuario = usuario;
        Globals.flota = new Flota("Flota Norte", "Luis", "flota@example.com", "5550000", "Transportes");
    }

    /**
     * Inserts an inspection named INSP-1 of the given type for the current fleet and makes it the
     * current one in Globals; each call replaces the current one.
     */
    private Inspecciones crearInspeccion(int tipo) {
        Inspecciones inspeccion = new Inspecciones();
        inspeccion.setNombre("INSP-1");
        inspeccion.setFecha("2024-05-01");
        inspeccion.setIdFlota(Globals.idflota);
        inspeccion.setStatus(1);
        inspeccion.setIdtipo(tipo);
        inspeccion.setId((int) new InspeccionesDAO(db).insertar(inspeccion));
        Globals.idinspeccion = inspeccion.getId();
        Globals.inspecciones = inspeccion;
        return inspeccion;
    }

    /** A unit of the current inspection with a single axle (DI, DD) and a dual axle (EI, II, ID, ED). */
    private int crearUnidad(String economico) {
        UnidadesDAO dao = new UnidadesDAO(app);
        Unidades unidad = new Unidades();
        unidad.setEconomico(economico);
        unidad.setIdinspeccion(Globals.idinspeccion);
        unidad.setIdFlota(Globals.idflota);
        unidad.setStatus(1);
        int id = (int) dao.insertar(unidad);
        // The returned axle row id is what each tire row is attached to.
        long sencillo = dao.insertarEje(id, 1, 1, 100, "11R22.5", 1);
        dao.insertarLlanta(sencillo, "DI");
        dao.insertarLlanta(sencillo, "DD");
        long dual = dao.insertarEje(id, 2, 2, 100, "11R22.5", 2);
        for (String pos : new String[]{"EI", "II", "ID", "ED"}) {
            dao.insertarLlanta(dual, pos);
        }
        return id;
    }

    private ActivityController<InspeccionActivity> abrirInspeccion(int idUnidad) {
        // The economico extra is arbitrary here; the screen loads the unit by id_unidad.
        Intent intent = new Intent(app, InspeccionActivity.class).putExtra("id_unidad", idUnidad).putExtra("economico", "T");
        return Robolectric.buildActivity(InspeccionActivity.class, intent).setup();
    }

    /** The views of the tire details sheet open on that screen. */
    private static List<View> hoja(InspeccionActivity act) {
        // Draining the main looper lets the pending sheet fragment attach before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> vistas = new ArrayList<>();
        // Flattens the view tree of the fragment tagged ModalDatosLlanta; if no sheet is shown,
        // getView is called on null and fails.
        recorrer(act.getSupportFragmentManager().findFragmentByTag("ModalDatosLlanta").getView(), vistas);
        return vistas;
    }

    /** The file the camera was asked to write. */
    private File archivo(ShadowActivity.IntentForResult camara) {
        // The camera's target is the file with the output URI's last segment in the app's external
        // Pictures folder.
        Uri destino = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), destino.getLastPathSegment());
    }

    /** Writes a picture where the camera was asked to, as the camera app does. */
    private File tomarFoto(ShadowActivity.IntentForResult camara) throws Exception {
        File foto = archivo(camara);
        try (FileOutputStream salida = new FileOutputStream(foto)) {
            // An 8×8 JPEG is enough to make the file exist and be non-empty.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
        return foto;
    }

    /**
     * Binds each value as a string and returns the first column of the first row, so it serves
     * both for counts and for single values such as ids.
     */
    private long contar(String sql, Object... valores) {
        String[] args = new String[valores.length];
        for (int i = 0; i < valores.length; i++) args[i] = String.valueOf(valores[i]);
        return DatabaseUtils.longForQuery(db, sql, args);
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    /**
     * Pre-order walk, so the list follows layout order and callers can pick views by index, like
     * the first drop-down.
     */
    private static void recorrer(View vista, List<View> vistas) {
        vistas.add(vista);
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) recorrer(((ViewGroup) vista).getChildAt(i), vistas);
        }
    }

    /**
     * Returns the first button whose text matches exactly, or fails the test.
     */
    private static Button boton(List<View> vistas, String texto) {
        for (View v : vistas) {
            if (v instanceof Button && texto.equals(((Button) v).getText().toString())) return (Button) v;
        }
        throw new AssertionError("No hay botón " + texto);
    }
}
