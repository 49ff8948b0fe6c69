package com.jalroria.appgalgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Waits for the app's work on other threads (Volley, mail) to come back to the main thread. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, which outlives the test that filled it
     * while Robolectric gives every test new app folders; each test with a camera forgets them first.
     */
    static void olvidarRutasDeFileProvider() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void esperar(BooleanSupplier listo) {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (listo.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                fail("La condición no se cumplió a tiempo");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Back, by the system on the open list and by the arrow on another, opens the fleet list and closes the list. */
    static void atrasAbreFlotas(Activity abierta) {
        abierta.onBackPressed();
        Activity flecha = Robolectric.buildActivity(abierta.getClass()).setup().get();
        shadowOf(flecha).clickMenuItem(android.R.id.home);
        for (Activity lista : new Activity[]{abierta, flecha}) {
            assertEquals(ListadoFlotasActivity.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
            assertTrue(lista.isFinishing());
        }
    }
}
