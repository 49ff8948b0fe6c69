/*
 * Shows the welcome screen, drawn edge to edge, and opens MainActivity when the start button is
 * pressed.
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

public class BienvenidoActivity extends AppCompatActivity {
    Button btnIniciar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_bienvenido);
        // After EdgeToEdge, the root view "main" is padded by the system bar insets so that
        // content stays clear of the status and navigation bars. The insets are returned
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        btnIniciar = findViewById(R.id.btnIniciar);
        //Evento iniciar: pantalla de inicio de sesión
        btnIniciar.setOnClickListener(view -> {
            // The activity's own startActivity launches the intent. The welcome screen is not
            // finished, so Back returns to it.
            Intent login = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(login);
        });
    }
}
