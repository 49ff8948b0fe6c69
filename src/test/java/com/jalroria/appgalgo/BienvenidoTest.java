/*
 * Runs the app under Robolectric to check the launch path. It confirms that the package's launcher
 * entry is BienvenidoActivity and that the generated R ids match the compiled resources. It then
 * checks that the start button asks for MainActivity.
 */
package com.jalroria.appgalgo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BienvenidoTest {

    @Test
    public void elLanzadorLlevaAlInicioDeSesion() {
        Application app = RuntimeEnvironment.getApplication();
        // This resolves the manifest's MAIN/LAUNCHER activity. If none were declared it would
        // return null, and the next line would fail with a NullPointerException rather than an
        // assertion.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BienvenidoActivity.class.getName(), lanzador.getComponent().getClassName());
        // The compiled resources give the ids that R.java holds.
        assertEquals(R.layout.activity_bienvenido, app.getResources().getIdentifier("activity_bienvenido", "layout", app.getPackageName()));
        assertEquals(R.id.ET_contraseña, app.getResources().getIdentifier("ET_contraseña", "id", app.getPackageName()));
        // The activity is built from the launcher intent, so it starts as it would from the home
        // screen. setup() drives it through create, start and resume.
        BienvenidoActivity bienvenido = Robolectric.buildActivity(BienvenidoActivity.class, lanzador).setup().get();
        bienvenido.findViewById(R.id.btnIniciar).performClick();
        // The click only records the intent; MainActivity is not really created.
        // getNextStartedActivity takes that recorded intent off the queue.
        assertEquals(MainActivity.class.getName(), shadowOf(bienvenido).getNextStartedActivity().getComponent().getClassName());
    }
}
