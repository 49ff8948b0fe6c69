/*
 * Shows the current user's fleets in a RecyclerView, reloading them from FlotaDAO after each
 * insert or edit, and edits a fleet in an AlertDialog. The logo passes through shared state:
 * camera and gallery results go through mostrarLogo, which records the path in
 * Globals.currentPhotoPathLogo and previews it in imgLogo, and Guardar copies that global into the
 * fleet. Capturing a photo first needs the CAMERA permission, which is requested when missing.
 * Each DAO call is wrapped in abrir and cerrar.
 */
package com.jalroria.appgalgo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Lists the fleets of Globals.usuario. New fleets come from DialogAgregarFlota; editing opens the
 * dialog_flota form, which also takes the fleet's tipo and logo photo. Deleting and choosing a
 * fleet are FlotaAdapter's.
 */
public class ListadoFlotasActivity extends AppCompatActivity
        implements DialogAgregarFlota.OnFlotaGuardadaListener, FlotaAdapter.OnEditListener {

    RecyclerView recycler;
    FlotaDAO dao;
    /**
     * Replaced, not modified, on each cargarListado, together with a new adapter.
     */
    List<Flota> lista;
    FlotaAdapter adapter;
    // Preview of the open edit form, and the file the camera is writing.
    ImageView imgLogo;
    /**
     * Kept in a field because the camera result callback receives no path; it is empty until the
     * first capture.
     */
    String fotoPendiente = "";

    /**
     * The launchers are field initializers, so they are registered before the activity starts, as
     * the Activity Result API requires.
     */
    private final ActivityResultLauncher<String> permisoCamaraLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), concedido -> {
                // The capture starts only when permission is granted; a refusal shows a toast and
                // the form keeps its current logo.
                if (concedido) {
                    tomarFotoLogo();
                } else {
                    Toast.makeText(this, "Se requiere el permiso de cámara", Toast.LENGTH_LONG).show();
                }
            });

    private final ActivityResultLauncher<Intent> camaraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // On cancel, mostrarLogo is not called, so the global and the preview keep the
                // previous logo.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    mostrarLogo(fotoPendiente);
                }
            });

    // A gallery image is copied into the app's pictures, since the logo is sent from its file path.
    private final ActivityResultLauncher<String> galeriaLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                // Null means the picker was closed without a choice; the current logo stays.
                if (uri == null) return;
                try {
                    File archivo = Utilerias.crearArchivoFoto(this, "LOGO");
                    // try-with-resources closes both streams before the preview decodes the file,
                    // so the decoder reads the complete copy.
                    try (InputStream in = getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(archivo)) {
                        // Copies in 8 KB chunks until read returns -1 at end of stream; a
                        // 20,000-byte image takes reads of 8192, 8192 and 3616 bytes.
                        byte[] buffer = new byte[8192];
                        int leidos;
                        while ((leidos = in.read(buffer)) > 0) {
                            out.write(buffer, 0, leidos);
                        }
                    }
                    mostrarLogo(archivo.getAbsolutePath());
                } catch (IOException e) {
                    Toast.makeText(this, "No se pudo copiar la imagen", Toast.LENGTH_SHORT).show();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_flotas);
        setTitle("Flotas");

        recycler = findViewById(R.id.recyclerFlotas);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        dao = new FlotaDAO(this);
        cargarListado();

        // The saved fleet comes back through onFlotaGuardada, which this activity implements.
        findViewById(R.id.btnAgregarFlota).setOnClickListener(v ->
                new DialogAgregarFlota().show(getSupportFragmentManager(), "DialogAgregarFlota"));
    }

    /**
     * Reads the user's fleets with the DAO open, then closes it before building the adapter, so
     * the adapter receives the same dao already closed.
     */
    private void cargarListado() {
        dao.abrir();
        lista = dao.obtenerFlotas(Globals.usuario.getId());
        dao.cerrar();
        adapter = new FlotaAdapter(this, lista, this, dao);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onFlotaGuardada(Flota nuevaFlota) {
        // The owner is set here, so an inserted fleet always belongs to the logged-in user.
        nuevaFlota.setIdusuario(Globals.usuario.getId());
        dao.abrir();
        long id = dao.insertarFlota(nuevaFlota);
        dao.cerrar();
        // An id of -1 counts as a failed insert; the list is reloaded either way.
        Toast.makeText(this, id != -1 ? "Flota guardada" : "No se pudo guardar la flota", Toast.LENGTH_SHORT).show();
        cargarListado();
    }

    @Override
    public void onEdit(Flota flota) {
        // The parent is null because the AlertDialog supplies the container through setView.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_flota, null);
        EditText etNombre = view.findViewById(R.id.ETNombreFlota);
        EditText etContacto = view.findViewById(R.id.ETNombreContacto);
        EditText etCorreo = view.findViewById(R.id.ETCorreoFlota);
        EditText etTelefono = view.findViewById(R.id.ETTelefonoFlota);
        EditText etEmpresa = view.findViewById(R.id.ETEmpresaFlota);
        AutoCompleteTextView actvTipo = view.findViewById(R.id.ACTVTipoFlota);
        // Points imgLogo at this dialog's view so that camera and gallery results, which arrive
        // later, show in the open form.
        imgLogo = view.findViewById(R.id.imageViewLogo);

        etNombre.setText(flota.getNombre());
        etContacto.setText(flota.getContacto());
        etCorreo.setText(flota.getCorreo());
        etTelefono.setText(flota.getTelefono());
        etEmpresa.setText(flota.getEmpresa());
        // false stops the dropdown from filtering and popping up when the form opens.
        actvTipo.setText(flota.getTipo(), false);
        // Loads the fleet's current logo into the global, so saving without a new photo keeps it;
        // null becomes "" so that mostrarLogo's isEmpty call has a string.
        mostrarLogo(flota.getLogo() != null ? flota.getLogo() : "");

        view.findViewById(R.id.btnTomarFotoLogo).setOnClickListener(v -> {
            // Skips the permission prompt when CAMERA is already granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                tomarFotoLogo();
            } else {
                permisoCamaraLauncher.launch(Manifest.permission.CAMERA);
            }
        });
        view.findViewById(R.id.btnSeleccionarFotoLogo).setOnClickListener(v -> galeriaLauncher.launch("image/*"));

        // Null listeners keep the default behaviour only for Cancelar, since Guardar gets its own
        // listener after show().
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Editar flota")
                .setView(view)
                .setPositiveButton("Guardar", null)
                .setNegativeButton("Cancelar", null)
                .show();

        // Wired after show() so that validation can keep the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String nombre = etNombre.getText().toString().trim();
            String contacto = etContacto.getText().toString().trim();
            String correo = etCorreo.getText().toString().trim();
            String telefono = etTelefono.getText().toString().trim();
            String empresa = etEmpresa.getText().toString().trim();
            // tipo is not checked here, so it can be saved empty.
            if (nombre.isEmpty() || contacto.isEmpty() || correo.isEmpty() || telefono.isEmpty() || empresa.isEmpty()) {
                Toast.makeText(this, "Ingrese toda la información.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The Flota passed in is changed in place, so that same object holds the new values
            // before the list reloads.
            flota.setNombre(nombre);
            flota.setContacto(contacto);
            flota.setCorreo(correo);
            flota.setTelefono(telefono);
            flota.setEmpresa(empresa);
            flota.setTipo(actvTipo.getText().toString().trim());
            flota.setLogo(Globals.currentPhotoPathLogo);
            dao.abrir();
            dao.actualizarListado(flota);
            dao.cerrar();
            cargarListado();
            Toast.makeText(this, "Guardado correctamente", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
    }

    /**
     * Creates the target file and records its path before launching, since the camera writes there
     * and camaraLauncher reads fotoPendiente; any exception shows a toast and no camera opens.
     */
    private void tomarFotoLogo() {
        try {
            File archivo = Utilerias.crearArchivoFoto(this, "LOGO");
            fotoPendiente = archivo.getAbsolutePath();
            camaraLauncher.launch(Utilerias.intentCamara(this, archivo));
        } catch (Exception e) {
            Toast.makeText(this, "Fallo al inicializar cámara", Toast.LENGTH_SHORT).show();
        }
    }

    // The form saves whatever Globals.currentPhotoPathLogo holds when Guardar is pressed.
    private void mostrarLogo(String ruta) {
        // The global is updated even when no form is open; imgLogo is null only before the first
        // onEdit.
        Globals.currentPhotoPathLogo = ruta;
        if (imgLogo != null) {
            // An empty path clears the preview; decodeFile returns null for a file it cannot
            // decode, which also clears it.
            imgLogo.setImageBitmap(ruta.isEmpty() ? null : BitmapFactory.decodeFile(ruta));
        }
    }
}
