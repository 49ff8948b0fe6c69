/*
 * Shows the terms screen: accepting opens RegistroActivity and rejecting only closes this screen.
 * Both paths finish it, so Back does not return to the terms.
 */
package com.jalroria.appgalgo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class TerminosActivity extends AppCompatActivity {
    Button BTNAceptar, BTNRechazar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_terminos);
        // Pads the root view by the system bar insets, since EdgeToEdge lets content draw under
        // the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        BTNAceptar = findViewById(R.id.BTNAceptar);
        BTNRechazar = findViewById(R.id.BTNRechazar);
        //Evento aceptar: registro de la cuenta
        BTNAceptar.setOnClickListener(view -> {
            Intent registro = new Intent(getApplicationContext(), RegistroActivity.class);
            startActivity(registro);
            finish();
        });
        //Evento rechazar: regresa al inicio de sesión
        BTNRechazar.setOnClickListener(view -> finish());
    }
}
