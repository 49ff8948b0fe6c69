/*
 * Lists the phone's paired Bluetooth devices and stores the MAC of the one the user taps in
 * SharedPreferences. Android 12 and later require a runtime permission before the list can be
 * read. onCreate asks for it, and onRequestPermissionsResult reloads the list once it is granted.
 * onResume also reloads on each return to the screen, so a device paired in the system settings
 * screen appears on coming back. Picking a device saves its address and closes the activity.
 */
package com.jalroria.appgalgo;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Set;

public class DispositivosActivity extends AppCompatActivity {

    /**
     * Preference file and key that hold the selected device's MAC address.
     */
    private static final String PREF_BT = "BluetoothPrefs";
    private static final String KEY_MAC = "mac_herramienta";
    /**
     * Request code that onRequestPermissionsResult checks to recognise this screen's permission
     * request.
     */
    private static final int PERMISO_BLUETOOTH = 100;

    private RecyclerView rvDispositivos;
    private Button btnVincularNuevo;
    private BluetoothAdapter bluetoothAdapter;
    private List<BluetoothDevice> listaDispositivos;
    private DispositivosAdapter adapter;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_dispositivos);
        // Pads the root view by the system bar insets, which edge-to-edge mode would otherwise
        // draw over.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Herramientas Vinculadas");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.fondoazul));
            // Tints the default back arrow white so it shows on the blue action bar.
            Drawable upArrow = ContextCompat.getDrawable(this, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            if (upArrow != null) {
                upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }

        prefs = getSharedPreferences(PREF_BT, MODE_PRIVATE);

        rvDispositivos = findViewById(R.id.RV_dispositivos);
        rvDispositivos.setLayoutManager(new LinearLayoutManager(this));
        btnVincularNuevo = findViewById(R.id.BTN_vincular_nuevo);
        // The adapter holds this same list object, so clearing it and adding to it, then calling
        // notifyDataSetChanged, updates the RecyclerView.
        listaDispositivos = new java.util.ArrayList<>();

        // Returns null on devices without Bluetooth, and actualizarListaDispositivos checks for
        // that.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Settings.Panel has no Bluetooth panel, so the full Bluetooth settings screen opens.
        btnVincularNuevo.setOnClickListener(v ->
                startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)));
        adapter = new DispositivosAdapter(listaDispositivos, device -> {
            String mac = device.getAddress();
            // getName can return null, so the toast falls back to the word "Dispositivo".
            String nombre = device.getName();
            // apply writes the preference in the background, so finish right after does not wait
            // for the disk.
            prefs.edit().putString(KEY_MAC, mac).apply();
            Toast.makeText(DispositivosActivity.this, "Herramienta seleccionada: " + (nombre != null ? nombre : "Dispositivo") + "\n" + "MAC guardada para mediciones.", Toast.LENGTH_LONG).show();
            finish();
        });
        rvDispositivos.setAdapter(adapter);
        // On Android 12+ the paired devices and their names need BLUETOOTH_CONNECT at run time.
        if (!tienePermisoBluetooth()) {
            ActivityCompat.requestPermissions(DispositivosActivity.this,
                    new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                    PERMISO_BLUETOOTH);
        }
    }

    /**
     * Below API 31 the permission is not a runtime one, so the check short-circuits to true.
     */
    private boolean tienePermisoBluetooth() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    // Lists the devices once the user grants the permission
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISO_BLUETOOTH) {
            // grantResults is empty when the request is interrupted, and that case is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                actualizarListaDispositivos();
            } else {
                Toast.makeText(DispositivosActivity.this, "Permiso denegado", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs just after onCreate, before any permission answer arrives, and then reads
        // nothing unless access is already held.
        actualizarListaDispositivos();
    }

    private void actualizarListaDispositivos() {
        // When Bluetooth is off or absent, the list is neither cleared nor reloaded, so earlier
        // entries stay on screen. Without BLUETOOTH_CONNECT nothing is read until it is granted.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && tienePermisoBluetooth()) {
            listaDispositivos.clear();
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            // A device with no paired devices leaves the list empty, and the notify below then
            // blanks the screen.
            if (pairedDevices.size() > 0) {
                listaDispositivos.addAll(pairedDevices);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen without saving a selection.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
