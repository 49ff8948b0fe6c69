/*
 * Static helpers that build, show and recolour framework AlertDialogs. One gives a plain message
 * with a single accept button. The other gives a yes/no confirmation that the user cannot cancel.
 */
package com.jalroria.appgalgo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

public class DialogHelper {

    //Para mostrar un cuadro de dialogo sencillo con botón para cerrar
    public static void mostrarAlerta(Context context, String titulo, String mensaje) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", null)
                .create();

        // getButton returns null until the dialog is shown, so the colour is applied after show.
        alertDialog.show();

        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setTextColor(Color.WHITE);
        }
    }

    // Para mostrar un dialogo de confirmación con botón sí y no
    public static void mostrarConfirmacion(
            Context context,
            String titulo,
            String mensaje,
            String textoPositivo,
            String textoNegativo,
            DialogInterface.OnClickListener accionPositiva
    ) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton(textoPositivo, accionPositiva)
                .setNegativeButton(textoNegativo, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .create();

        alertDialog.show();

        Button btnPositivo = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegativo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (btnPositivo != null) {
            btnPositivo.setTextColor(Color.WHITE);
        }
        if (btnNegativo != null) {
            btnNegativo.setTextColor(Color.WHITE);
            btnNegativo.setBackgroundColor(Color.RED);
        }
    }
}
