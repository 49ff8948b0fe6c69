package com.jalroria.appgalgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Waits for the app's work on other threads (Volley, mail), and works the lists, menus and dialogs as a user does. */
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

    /** The row at that position, once the list is laid out on a tall screen. */
    static View fila(RecyclerView lista, int posicion) {
        shadowOf(Looper.getMainLooper()).idle();
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    /** The last dialog opened, once its show listener has set up its buttons. */
    static AlertDialog dialogo() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the positive button of the last dialog opened. */
    static void confirmar() {
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the popup menu of that button and chooses the option. */
    static void menu(View boton, int opcion) {
        boton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(opcion));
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
