/*
 * Drives the measuring-tool path end to end on Robolectric's Bluetooth shadows.
 * DispositivosActivity lists the paired devices once BLUETOOTH_CONNECT is granted and saves the
 * chosen MAC in preferences. InspeccionActivity then reads gauge frames from the RFCOMM socket
 * into the focused field of its input flow. It reconnects after a pause and resume. Unit, axle and
 * tire rows are written with UnidadesDAO before the inspection screen opens, so it has fields to
 * build.
 */
package com.jalroria.appgalgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * The MAC of the device chosen from the list and expected in BluetoothPrefs.
     */
    private static final String MAC = "00:11:22:33:44:55";

    @Test
    public void herramientaElegidaLlenaLosCamposDeLaInspeccion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice medidor = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(medidor).setName("Medidor BT");
        // This device gets no name, so its row should show the fallback text.
        BluetoothDevice otro = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        Set<BluetoothDevice> vinculados = new LinkedHashSet<>();
        vinculados.add(medidor);
        vinculados.add(otro);
        // As on Android 12+, names and connections need BLUETOOTH_CONNECT.
        shadowOf(medidor).setShouldThrowSecurityExceptions(true);
        shadowOf(otro).setShouldThrowSecurityExceptions(true);
        shadowOf(adaptador).setBondedDevices(vinculados);

        // Dispositivos asks for the permission; once granted both paired tools are listed, and
        // choosing one stores its MAC and closes.
        DispositivosActivity dispositivos = Robolectric.setupActivity(DispositivosActivity.class);
        RecyclerView rv = dispositivos.findViewById(R.id.RV_dispositivos);
        String[] pedidos = shadowOf(dispositivos).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, pedidos[0]);
        // Until the permission result arrives, the adapter holds no rows.
        assertEquals(0, rv.getAdapter().getItemCount());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The system's answer is replayed by hand with the requested permissions and a GRANTED
        // result.
        dispositivos.onRequestPermissionsResult(100, pedidos, new int[]{PackageManager.PERMISSION_GRANTED});
        // Without measure and layout, the RecyclerView inflates no rows, and getChildCount would
        // stay 0.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        assertEquals(2, rv.getChildCount());
        assertEquals("Medidor BT", texto(rv, 0, R.id.TV_nombre_dispositivo));
        assertEquals(MAC, texto(rv, 0, R.id.TV_mac_dispositivo));
        // A device without a name is listed as "Dispositivo" and keeps its MAC.
        assertEquals("Dispositivo", texto(rv, 1, R.id.TV_nombre_dispositivo));
        assertEquals("66:77:88:99:AA:BB", texto(rv, 1, R.id.TV_mac_dispositivo));
        rv.getChildAt(0).performClick();
        // Picking a row saves the MAC under mac_herramienta and finishes the screen.
        assertTrue(dispositivos.isFinishing());
        assertEquals(MAC, app.getSharedPreferences("BluetoothPrefs", Context.MODE_PRIVATE)
                .getString("mac_herramienta", null));

        // Inspección: a unit with one dual axle, created as ListadoUnidadesActivity does.
        Inspecciones inspeccion = new Inspecciones();
        inspeccion.setIdtipo(3);
        Globals.inspecciones = inspeccion;
        UnidadesDAO dao = new UnidadesDAO(app);
        Unidades unidad = new Unidades();
        unidad.setEconomico("ECO-7");
        unidad.setStatus(1);
        int idUnidad = (int) dao.insertar(unidad);
        long idEje = dao.insertarEje(idUnidad, 1, 2, 100, "", 1);
        // Each of the four tire positions gets a row on the dual axle, and these rows drive the
        // fields InspeccionActivity creates.
        for (String pos : new String[]{"EI", "II", "ID", "ED"}) dao.insertarLlanta(idEje, pos);

        Intent intent = new Intent(app, InspeccionActivity.class)
                .putExtra("id_unidad", idUnidad).putExtra("economico", "ECO-7");
        ActivityController<InspeccionActivity> controlador =
                Robolectric.buildActivity(InspeccionActivity.class, intent).setup();
        InspeccionActivity inspeccionActivity = controlador.get();
        // totalCamposFlujo is the ordered list of inputs the gauge fills. Index 3 is the depth of
        // EI, and index 4 is the first field of II, its pressure.
        EditText profundidad = inspeccionActivity.totalCamposFlujo.get(3);
        EditText siguiente = inspeccionActivity.totalCamposFlujo.get(4);
        assertEquals("PROF3_EI", profundidad.getTag());
        assertEquals("PRE_II", siguiente.getTag());
        // Readings go to the field that has focus, so depth must hold focus before any bytes are
        // sent.
        profundidad.requestFocus();

        // Robolectric hands every device the same RFCOMM socket: feed it the gauge's bytes.
        BluetoothSocket enlace = medidor.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The bytes written to this feeder are what the app reads from the socket's input stream.
        OutputStream herramienta = shadowOf(enlace).getInputStreamFeeder();
        herramienta.write(0xAA);
        // The 0xAA marker is followed by a little-endian float, and 12.3f must appear as the text
        // "12.3".
        herramienta.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(12.3f).array());
        herramienta.flush();
        // Reading happens off the main thread, so the test waits on the field's text instead of
        // asserting at once.
        TestSupport.esperar(() -> profundidad.getText().toString().equals("12.3"));

        // The 0xFF before the 0xBB marker must not stop the frame. Its two bytes, 100 and 0, must
        // show as "100" in the next field, which then holds focus, while depth keeps 12.3.
        herramienta.write(new byte[]{(byte) 0xFF, (byte) 0xBB, 100, 0});
        herramienta.flush();
        TestSupport.esperar(() -> siguiente.getText().toString().equals("100"));
        assertTrue(siguiente.hasFocus());
        assertEquals("12.3", profundidad.getText().toString());

        // Back on the screen it connects anew (a new socket, as on a device) and closes the link it had.
        ShadowBluetoothDevice.reset();
        controlador.pause().resume();
        // Resuming must close the link opened before it.
        TestSupport.esperar(() -> !enlace.isConnected());
        OutputStream nueva = shadowOf(medidor.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
        // A frame of 0xBB with 90 and 0 on the new socket proves that the fresh connection is the
        // one being read.
        nueva.write(new byte[]{(byte) 0xBB, 90, 0});
        nueva.flush();
        TestSupport.esperar(() -> siguiente.getText().toString().equals("90"));
        controlador.pause().stop().destroy();
        herramienta.close();
        nueva.close();
    }

    /**
     * Returns the text of view id in row fila. The rows must already be laid out, or getChildAt
     * returns null.
     */
    private static String texto(RecyclerView rv, int fila, int id) {
        return ((TextView) rv.getChildAt(fila).findViewById(id)).getText().toString();
    }
}
