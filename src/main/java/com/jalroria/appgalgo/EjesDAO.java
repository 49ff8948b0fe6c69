/*
 * Stores and reads axle rows of the ejes table in SQLite, each row tied to a unit by id_unidad.
 * Every public method opens its own connection through DatabaseHelper into the shared db field and
 * closes it in a finally block, so callers need no open or close step and no connection stays open
 * between calls. Rows come back as Ejes objects ordered by axle number.
 */
package com.jalroria.appgalgo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class EjesDAO {

    /**
     * Set by openWritable or openReadable at the start of each public method and closed by close
     * before it returns; between calls it may be null or closed.
     */
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;

    public EjesDAO(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    private void openWritable() {
        db = dbHelper.getWritableDatabase();
    }

    private void openReadable() {
        db = dbHelper.getReadableDatabase();
    }

    /**
     * Guards against a call when no connection was opened yet or it is already closed.
     */
    private void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    // ============================================================
    // =============== CRUD PARA EJES =============================
    // ============================================================

    public long insertar(Ejes eje) {
        openWritable();
        try {
            ContentValues values = new ContentValues();
            values.put("id_unidad", eje.getIdUnidad());
            values.put("numero_eje", eje.getNumeroEje());
            values.put("tipo_eje", eje.getTipoEje());
            values.put("presion_recomendada", eje.getPresionRecomendada());

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; id_eje is
            // not put, so the database assigns it.
            return db.insert("ejes", null, values);
        } finally {
            close();
        }
    }

    /**
     * Returns an empty list, not null, when the unit has no axles; the list is filled before the
     * finally block closes cursor and connection.
     */
    public List<Ejes> listarPorUnidad(int idUnidad) {
        List<Ejes> listaEjes = new ArrayList<>();
        openReadable();
        Cursor cursor = null;

        try {
            String query = "SELECT id_eje, id_unidad, numero_eje, tipo_eje, presion_recomendada " +
                    "FROM ejes WHERE id_unidad = ? ORDER BY numero_eje ASC";

            cursor = db.rawQuery(query, new String[]{String.valueOf(idUnidad)});

            // moveToFirst is false on an empty result, which skips the loop; otherwise the
            // do-while reads the first row before advancing.
            if (cursor.moveToFirst()) {
                do {
                    Ejes eje = new Ejes();
                    eje.setIdEje(cursor.getInt(cursor.getColumnIndexOrThrow("id_eje")));
                    eje.setIdUnidad(cursor.getInt(cursor.getColumnIndexOrThrow("id_unidad")));
                    eje.setNumeroEje(cursor.getInt(cursor.getColumnIndexOrThrow("numero_eje")));
                    eje.setTipoEje(cursor.getInt(cursor.getColumnIndexOrThrow("tipo_eje")));
                    eje.setPresionRecomendada(cursor.getInt(cursor.getColumnIndexOrThrow("presion_recomendada")));
                    listaEjes.add(eje);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
            close();
        }
        return listaEjes;
    }

    public boolean actualizar(Ejes eje) {
        openWritable();
        try {
            // id_unidad is left out, so an update never moves an axle to another unit; the row is
            // matched by id_eje.
            ContentValues values = new ContentValues();
            values.put("numero_eje", eje.getNumeroEje());
            values.put("tipo_eje", eje.getTipoEje());
            values.put("presion_recomendada", eje.getPresionRecomendada());

            int filas = db.update("ejes", values, "id_eje = ?",
                    new String[]{String.valueOf(eje.getIdEje())});

            // False when no row has that id_eje, for example an Ejes whose id was never set.
            return filas > 0;
        } finally {
            close();
        }
    }

    /**
     * Deletes every axle of the unit at once; returns false when the unit had none.
     */
    public boolean eliminarPorUnidad(int idUnidad) {
        openWritable();
        try {
            int filas = db.delete("ejes", "id_unidad = ?",
                    new String[]{String.valueOf(idUnidad)});
            return filas > 0;
        } finally {
            close();
        }
    }
}
