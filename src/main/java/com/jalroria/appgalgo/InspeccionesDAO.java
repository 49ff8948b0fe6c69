/*
 * Reads and writes inspection records in the SQLite table inspecciones through a database handle
 * supplied by the caller, and deep-copies one inspection with its dependent rows. The insert and
 * the several update methods each write a different subset of columns keyed by id, so the method a
 * caller picks decides which fields change. The listing methods build Inspecciones objects from
 * columns read by position, newest id first. Cloning opens its own connection from a
 * DatabaseHelper and copies the inspection header, then its units, their axles and each axle's
 * tire readings inside one transaction, relinking every child row to the newly generated parent
 * id.
 */
package com.jalroria.appgalgo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InspeccionesDAO {

    /**
     * Handle supplied by the constructor and used by every method except clonarInspeccionCompleta,
     * which opens its own; this class never opens or closes it.
     */
    private SQLiteDatabase db;

    public InspeccionesDAO(SQLiteDatabase db) {

        this.db = db;
    }

    /**
     * Writes every column except id, so SQLite assigns the key; returns that new row id, or -1
     * when the insert fails, since SQLiteDatabase.insert reports errors through its return value
     * rather than throwing.
     */
    public long insertar(Inspecciones inspeccion) {
        ContentValues values = new ContentValues();
        values.put("nombre", inspeccion.getNombre());
        values.put("fecha", inspeccion.getFecha());
        values.put("idflota", inspeccion.getIdFlota());
        values.put("correo1", inspeccion.getCorreo1());
        values.put("correo2", inspeccion.getCorreo2());
        values.put("correo3", inspeccion.getCorreo3());
        values.put("telefono1", inspeccion.getTelefono1());
        values.put("telefono2", inspeccion.getTelefono2());
        values.put("telefono3", inspeccion.getTelefono3());
        values.put("status", inspeccion.getStatus());
        values.put("statusenvio", inspeccion.getStatusEnvio());
        values.put("idtipo", inspeccion.getIdtipo());

        return db.insert("inspecciones", null, values);
    }

    public int eliminar(int id) {
        // Returns the number of rows deleted: 1 for an existing id, 0 when none matches.
        return db.delete("inspecciones", "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Rewrites name, date, contacts and both status fields of the row whose id matches the
     * object's id, so getId must be set; idflota and idtipo keep their stored values. Returns the
     * count of updated rows, so 0 means the id was not found.
     */
    public int actualizar(Inspecciones inspeccion) {
        ContentValues values = new ContentValues();
        values.put("nombre", inspeccion.getNombre());
        values.put("fecha", inspeccion.getFecha());
        values.put("correo1", inspeccion.getCorreo1());
        values.put("correo2", inspeccion.getCorreo2());
        values.put("correo3", inspeccion.getCorreo3());
        values.put("telefono1", inspeccion.getTelefono1());
        values.put("telefono2", inspeccion.getTelefono2());
        values.put("telefono3", inspeccion.getTelefono3());
        values.put("status", inspeccion.getStatus());
        values.put("statusenvio", inspeccion.getStatusEnvio());

        return db.update("inspecciones", values, "id=?",
                new String[] { String.valueOf(inspeccion.getId()) });
    }
    /**
     * Touches only nombre, fecha, idtipo, status and statusenvio, leaving the stored emails and
     * phones as they are, so an object with empty contact fields cannot overwrite them through
     * this method.
     */
    public int actualizarListado(Inspecciones inspeccion) {
        ContentValues values = new ContentValues();
        values.put("nombre", inspeccion.getNombre());
        values.put("fecha", inspeccion.getFecha());
        values.put("idtipo", inspeccion.getIdtipo());
        values.put("status", inspeccion.getStatus());
        values.put("statusenvio", inspeccion.getStatusEnvio());

        return db.update("inspecciones", values, "id=?",
                new String[] { String.valueOf(inspeccion.getId()) });
    }
    /**
     * Saves only the three emails, the three phones and the send status, leaving name, date, type
     * and status untouched.
     */
    public int actualizarEnviar(Inspecciones inspeccion) {
        ContentValues values = new ContentValues();
        values.put("correo1", inspeccion.getCorreo1());
        values.put("correo2", inspeccion.getCorreo2());
        values.put("correo3", inspeccion.getCorreo3());
        values.put("telefono1", inspeccion.getTelefono1());
        values.put("telefono2", inspeccion.getTelefono2());
        values.put("telefono3", inspeccion.getTelefono3());
        values.put("statusenvio", inspeccion.getStatusEnvio());
        return db.update("inspecciones", values, "id=?",
                new String[] { String.valueOf(inspeccion.getId()) });
    }

    /**
     * Sets only statusenvio, to 1, for the given id without loading the record;
     * clonarInspeccionCompleta writes 0 to the same column for a pending send.
     */
    public int actualizarEnviarStatus(int id) {
        ContentValues values = new ContentValues();
        values.put("statusenvio", "1");
        return db.update("inspecciones", values, "id=?",
                new String[] { String.valueOf(id) });
    }

    public List<Inspecciones> obtenerTodos() {
        List<Inspecciones> lista = new ArrayList<>();
        // Columns are read by index below, so the mapping relies on the table's column order: id,
        // nombre, fecha, idflota, three correo, three telefono, status, statusenvio, idtipo.
        // Adding or reordering columns in the table definition shifts these indexes.
        Cursor cursor = db.rawQuery("SELECT * FROM inspecciones ORDER BY id DESC", null);
        // moveToFirst returns false on an empty result, so the loop is skipped and an empty list
        // is returned, never null.
        if (cursor.moveToFirst()) {
            do {
                Inspecciones inspeccion = new Inspecciones();
                inspeccion.setId(cursor.getInt(0));
                inspeccion.setNombre(cursor.getString(1));
                inspeccion.setFecha(cursor.getString(2));
                inspeccion.setIdFlota(cursor.getInt(3));
                inspeccion.setCorreo1(cursor.getString(4));
                inspeccion.setCorreo2(cursor.getString(5));
                inspeccion.setCorreo3(cursor.getString(6));
                inspeccion.setTelefono1(cursor.getString(7));
                inspeccion.setTelefono2(cursor.getString(8));
                inspeccion.setTelefono3(cursor.getString(9));
                inspeccion.setStatus(cursor.getInt(10));
                inspeccion.setStatusEnvio(cursor.getInt(11));
                inspeccion.setIdtipo(cursor.getInt(12));
                lista.add(inspeccion);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    public List<Inspecciones> obtenerTodosPorFlota(int idflota) {
        List<Inspecciones> lista = new ArrayList<>();

        // Same positional mapping as obtenerTodos, filtered to one fleet; idflota is an int, so
        // the text joined into the query is always a plain number, and an unknown fleet yields an
        // empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM inspecciones WHERE idflota = " + idflota + " ORDER BY id DESC", null);
        if (cursor.moveToFirst()) {
            do {
                Inspecciones inspeccion = new Inspecciones();
                inspeccion.setId(cursor.getInt(0));
                inspeccion.setNombre(cursor.getString(1));
                inspeccion.setFecha(cursor.getString(2));
                inspeccion.setIdFlota(cursor.getInt(3));
                inspeccion.setCorreo1(cursor.getString(4));
                inspeccion.setCorreo2(cursor.getString(5));
                inspeccion.setCorreo3(cursor.getString(6));
                inspeccion.setTelefono1(cursor.getString(7));
                inspeccion.setTelefono2(cursor.getString(8));
                inspeccion.setTelefono3(cursor.getString(9));
                inspeccion.setStatus(cursor.getInt(10));
                inspeccion.setStatusEnvio(cursor.getInt(11));
                inspeccion.setIdtipo(cursor.getInt(12));
                lista.add(inspeccion);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    public String obtenerNombrePorId(int id) {
        String nombre = null;
        // Returns null both when no row has this id and when the row's nombre is NULL, so callers
        // cannot tell those two cases apart.
        Cursor cursor = db.rawQuery("SELECT nombre FROM inspecciones WHERE id = " + id, null);
        if (cursor.moveToFirst()) {
            nombre = cursor.getString(0);
        }
        cursor.close();
        return nombre;
    }

    // ---------------------------------------------------------
    // MÉTODO DE CLONACIÓN DE INSPECCIÓN COMPLETA
    // ---------------------------------------------------------
    public boolean clonarInspeccionCompleta(Context context, int idInspeccionOriginal, String nuevoNombre, String nuevaFecha) {
        // A separate connection is opened here instead of using the db field, and closed in
        // finally; every insert below goes through it so they all share the transaction begun
        // next.
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase dbLocal = null;
        Cursor cInspeccion = null, cUnidades = null, cEjes = null, cLlantas = null;

        try {
            dbLocal = helper.getWritableDatabase();
            // Nothing is committed unless setTransactionSuccessful is reached; any early return or
            // exception makes endTransaction in finally roll back every row inserted so far.
            dbLocal.beginTransaction();

            // 1. CLONAR CABECERA DE INSPECCIÓN
            cInspeccion = dbLocal.rawQuery("SELECT * FROM inspecciones WHERE id = ?", new String[]{String.valueOf(idInspeccionOriginal)});
            long nuevaInspeccionId = -1;

            // Copies the header with the new name and date, resets status to 1 and statusenvio to
            // 0, and keeps fleet, contacts and type from the original.
            if (cInspeccion.moveToFirst()) {
                ContentValues vInspeccion = new ContentValues();
                vInspeccion.put("nombre", nuevoNombre);
                vInspeccion.put("fecha", nuevaFecha);
                vInspeccion.put("idflota", cInspeccion.getInt(cInspeccion.getColumnIndexOrThrow("idflota")));
                vInspeccion.put("correo1", cInspeccion.getString(cInspeccion.getColumnIndexOrThrow("correo1")));
                vInspeccion.put("correo2", cInspeccion.getString(cInspeccion.getColumnIndexOrThrow("correo2")));
                vInspeccion.put("correo3", cInspeccion.getString(cInspeccion.getColumnIndexOrThrow("correo3")));
                vInspeccion.put("telefono1", cInspeccion.getString(cInspeccion.getColumnIndexOrThrow("telefono1")));
                vInspeccion.put("telefono2", cInspeccion.getString(cInspeccion.getColumnIndexOrThrow("telefono2")));
                vInspeccion.put("telefono3", cInspeccion.getString(cInspeccion.getColumnIndexOrThrow("telefono3")));
                vInspeccion.put("status", 1);
                vInspeccion.put("statusenvio", 0); // Pendiente de envío
                vInspeccion.put("idtipo", cInspeccion.getInt(cInspeccion.getColumnIndexOrThrow("idtipo")));

                nuevaInspeccionId = dbLocal.insert("inspecciones", null, vInspeccion);
            }
            cInspeccion.close();

            // -1 means either the original id was not found or its insert failed; returning inside
            // try still runs finally, which rolls back.
            if (nuevaInspeccionId == -1) return false;

            // 2. CLONAR UNIDADES
            cUnidades = dbLocal.rawQuery("SELECT * FROM unidades WHERE idinspeccion = ?", new String[]{String.valueOf(idInspeccionOriginal)});
            if (cUnidades.moveToFirst()) {
                do {
                    // The old unit id is kept to find its axles, while the copies point to
                    // nuevaUnidadId: children are looked up by the old key and linked by the new
                    // one.
                    int idUnidadOriginal = cUnidades.getInt(cUnidades.getColumnIndexOrThrow("id"));
                    ContentValues vUnidad = new ContentValues();
                    vUnidad.put("fecha", nuevaFecha);
                    vUnidad.put("numero", cUnidades.getString(cUnidades.getColumnIndexOrThrow("numero")));
                    vUnidad.put("economico", cUnidades.getString(cUnidades.getColumnIndexOrThrow("economico")));
                    vUnidad.put("placa", cUnidades.getString(cUnidades.getColumnIndexOrThrow("placa")));
                    vUnidad.put("marca", cUnidades.getString(cUnidades.getColumnIndexOrThrow("marca")));
                    vUnidad.put("modelo", cUnidades.getString(cUnidades.getColumnIndexOrThrow("modelo")));
                    vUnidad.put("idinspeccion", nuevaInspeccionId); // Enlace al nuevo padre
                    vUnidad.put("idflota", cUnidades.getInt(cUnidades.getColumnIndexOrThrow("idflota")));
                    vUnidad.put("status", cUnidades.getInt(cUnidades.getColumnIndexOrThrow("status")));
                    vUnidad.put("latitud", cUnidades.getString(cUnidades.getColumnIndexOrThrow("latitud")));
                    vUnidad.put("longitud", cUnidades.getString(cUnidades.getColumnIndexOrThrow("longitud")));
                    vUnidad.put("disponible", cUnidades.getInt(cUnidades.getColumnIndexOrThrow("disponible")));

                    long nuevaUnidadId = dbLocal.insert("unidades", null, vUnidad);
                    // A failed unit insert returns -1 rather than throwing, so that unit and all
                    // its axles and tires are skipped; continue jumps to the while test, the loop
                    // moves on, and the rest still commits.
                    if (nuevaUnidadId == -1) continue;

                    // 3. CLONAR EJES (Vinculados a la nueva Unidad)
                    cEjes = dbLocal.rawQuery("SELECT * FROM ejes WHERE id_unidad = ?", new String[]{String.valueOf(idUnidadOriginal)});
                    if (cEjes.moveToFirst()) {
                        do {
                            // Old axle id drives the tire query; the new axle id becomes the
                            // tires' id_eje.
                            int idEjeOriginal = cEjes.getInt(cEjes.getColumnIndexOrThrow("id_eje"));
                            ContentValues vEje = new ContentValues();
                            vEje.put("id_unidad", nuevaUnidadId);
                            vEje.put("numero_eje", cEjes.getInt(cEjes.getColumnIndexOrThrow("numero_eje")));
                            vEje.put("tipo_eje", cEjes.getInt(cEjes.getColumnIndexOrThrow("tipo_eje")));
                            vEje.put("presion_recomendada", cEjes.getInt(cEjes.getColumnIndexOrThrow("presion_recomendada")));
                            vEje.put("medida", cEjes.getString(cEjes.getColumnIndexOrThrow("medida")));
                            vEje.put("funcion_eje", cEjes.getInt(cEjes.getColumnIndexOrThrow("funcion_eje")));

                            long nuevoEjeId = dbLocal.insert("ejes", null, vEje);
                            // Same skip rule one level down: a failed axle insert drops that
                            // axle's tire rows.
                            if (nuevoEjeId == -1) continue;

                            // 4. CLONAR INSPECCIÓN DE LLANTAS (Vinculadas al nuevo Eje)
                            cLlantas = dbLocal.rawQuery("SELECT * FROM inspeccion_llantas WHERE id_eje = ?", new String[]{String.valueOf(idEjeOriginal)});
                            if (cLlantas.moveToFirst()) {
                                do {
                                    ContentValues vLlanta = new ContentValues();
                                    vLlanta.put("id_eje", nuevoEjeId);
                                    vLlanta.put("posicion", cLlantas.getString(cLlantas.getColumnIndexOrThrow("posicion")));
                                    vLlanta.put("presion", cLlantas.getDouble(cLlantas.getColumnIndexOrThrow("presion")));
                                    vLlanta.put("profundidad", cLlantas.getDouble(cLlantas.getColumnIndexOrThrow("profundidad")));
                                    vLlanta.put("profundidad2", cLlantas.getDouble(cLlantas.getColumnIndexOrThrow("profundidad2")));
                                    vLlanta.put("profundidad3", cLlantas.getDouble(cLlantas.getColumnIndexOrThrow("profundidad3")));
                                    vLlanta.put("num_economico_llanta", cLlantas.getString(cLlantas.getColumnIndexOrThrow("num_economico_llanta")));

                                    // PREVENCIÓN DE ERRORES DE COLUMNA (Marca/Modelo)
                                    int idxMarca = cLlantas.getColumnIndex("marca");
                                    if (idxMarca == -1) idxMarca = cLlantas.getColumnIndex("marca_llanta"); // Fallback
                                    if (idxMarca != -1) vLlanta.put("marca", cLlantas.getString(idxMarca));

                                    // Same lookup for the model, trying modelo first and then
                                    // modelo_llanta.
                                    int idxModelo = cLlantas.getColumnIndex("modelo");
                                    if (idxModelo == -1) idxModelo = cLlantas.getColumnIndex("modelo_llanta"); // Fallback
                                    if (idxModelo != -1) vLlanta.put("modelo", cLlantas.getString(idxModelo));

                                    vLlanta.put("rango_carga", cLlantas.getString(cLlantas.getColumnIndexOrThrow("rango_carga")));
                                    vLlanta.put("diseno", cLlantas.getString(cLlantas.getColumnIndexOrThrow("diseno")));
                                    vLlanta.put("vida_llanta", cLlantas.getString(cLlantas.getColumnIndexOrThrow("vida_llanta")));
                                    vLlanta.put("hallazgo", cLlantas.getString(cLlantas.getColumnIndexOrThrow("hallazgo")));
                                    vLlanta.put("foto_hallazgo", cLlantas.getString(cLlantas.getColumnIndexOrThrow("foto_hallazgo")));
                                    vLlanta.put("status_valvula", cLlantas.getString(cLlantas.getColumnIndexOrThrow("status_valvula")));
                                    vLlanta.put("foto_valvula", cLlantas.getString(cLlantas.getColumnIndexOrThrow("foto_valvula")));
                                    vLlanta.put("sin_montaje", cLlantas.getInt(cLlantas.getColumnIndexOrThrow("sin_montaje")));
                                    vLlanta.put("temperatura_tipo", cLlantas.getString(cLlantas.getColumnIndexOrThrow("temperatura_tipo")));
                                    vLlanta.put("medida", cLlantas.getString(cLlantas.getColumnIndexOrThrow("medida")));
                                    vLlanta.put("km", cLlantas.getInt(cLlantas.getColumnIndexOrThrow("km")));

                                    // The returned id is unused; a tire row that fails to insert
                                    // is skipped and the copy continues.
                                    dbLocal.insert("inspeccion_llantas", null, vLlanta);
                                } while (cLlantas.moveToNext());
                            }
                            // Closed per axle before the next axle reuses the variable for a new
                            // cursor.
                            cLlantas.close();
                        } while (cEjes.moveToNext());
                    }
                    cEjes.close();
                } while (cUnidades.moveToNext());
            }
            cUnidades.close();

            // Only marks the work for commit; the commit itself happens in endTransaction in
            // finally, which can still replace this true with false.
            dbLocal.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            // Catches, among others, the IllegalArgumentException from getColumnIndexOrThrow when
            // a source column is missing; returning false leaves the transaction unmarked, so
            // finally rolls it back.
            Log.e("CLONAR_ERROR", "Error crítico en proceso de clonación: " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            // Each cursor is tested with isClosed because the normal path has already closed them;
            // this only closes what an exception left open.
            if (cInspeccion != null && !cInspeccion.isClosed()) cInspeccion.close();
            if (cUnidades != null && !cUnidades.isClosed()) cUnidades.close();
            if (cEjes != null && !cEjes.isClosed()) cEjes.close();
            if (cLlantas != null && !cLlantas.isClosed()) cLlantas.close();

            if (dbLocal != null) {
                // A failure here means the commit failed and the clone was rolled back: close
                // still runs, and the method reports false.
                boolean terminada = true;
                try { dbLocal.endTransaction(); } catch(Exception e) { terminada = false; }
                // The connection from the helper is closed whether the commit succeeded or not.
                dbLocal.close();
                // A return inside finally replaces the value the try or catch was returning, which
                // is how a failed commit turns true into false.
                if (!terminada) return false;
            }
        }
    }
}
