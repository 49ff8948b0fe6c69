/*
 * Shows a form for a new fleet and hands the entered values to the hosting activity. onAttach
 * captures the host as a callback and fails fast if it does not implement one. onCreateDialog
 * inflates the form and wires its own save button. When all five trimmed fields are non-empty, the
 * button builds a Flota, passes it to the host and closes the dialog. Otherwise a toast appears
 * and the dialog stays open.
 */
package com.jalroria.appgalgo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DialogAgregarFlota extends DialogFragment {

    /**
     * Implemented by the host activity, which decides what to do with the new Flota.
     */
    public interface OnFlotaGuardadaListener {
        void onFlotaGuardada(Flota nuevaFlota);
    }

    private OnFlotaGuardadaListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any activity that shows this dialog must implement the callback, or attaching throws a
        // RuntimeException.
        if (context instanceof OnFlotaGuardadaListener) {
            listener = (OnFlotaGuardadaListener) context;
        } else {
            throw new RuntimeException(context + " debe implementar OnFlotaGuardadaListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // The null parent is passed because the AlertDialog supplies its own container once
        // setView is called.
        View view = inflater.inflate(R.layout.dialog_agregar_flota, null);

        EditText txtNombre = view.findViewById(R.id.ETNombre);
        EditText txtContacto = view.findViewById(R.id.ETContacto);
        EditText txtCorreo = view.findViewById(R.id.ETCorreo);
        EditText txtTelefono = view.findViewById(R.id.ETTelefono);
        EditText txtEmpresa = view.findViewById(R.id.ETEmpresa);
        Button btnGuardar = view.findViewById(R.id.BGuardarFlota);

        // The save button is part of the layout rather than a builder button, so a failed check
        // can return without closing the dialog.
        btnGuardar.setOnClickListener(v -> {
            String nombre = txtNombre.getText().toString().trim();
            String contacto = txtContacto.getText().toString().trim();
            String correo = txtCorreo.getText().toString().trim();
            String telefono = txtTelefono.getText().toString().trim();
            String empresa = txtEmpresa.getText().toString().trim();
            // Each field is trimmed first, so input made only of spaces counts as empty. No format
            // check is done on the email or phone.
            if (nombre.isEmpty() || contacto.isEmpty() || correo.isEmpty() || telefono.isEmpty() || empresa.isEmpty()) {
                Toast.makeText(getContext(), "Ingrese toda la información.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The host receives the Flota before dismiss, and storing it is left to the host.
            listener.onFlotaGuardada(new Flota(nombre, contacto, correo, telefono, empresa));
            dismiss();
        });

        builder.setView(view);
        return builder.create();
    }
}
