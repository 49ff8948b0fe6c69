/*
 * Reads and writes fleet rows of the flotas table in SQLite through one connection held in db.
 * Callers must call abrir before any insert, update, delete or query and cerrar afterwards;
 * without abrir, db is null and the calls throw a NullPointerException. The methods come in pairs
 * that differ in the columns they write: insertarFlota and actualizar leave logo and tipo out,
 * while insertar and actualizarListado include them. obtenerFlotas maps rows back into Flota
 * objects for one user.
 */
package com.jalroria.appgalgo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FlotaDAO {

    private SQLiteDatabase db;
    /**
     * One helper serves every abrir and cerrar cycle; cerrar closes the helper, which also closes
     * the database it opened.
     */
    private final DatabaseHelper dbHelper;

    public FlotaDAO(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void abrir() {
        // getWritableDatabase may create or upgrade the schema on its first call and returns the
        // already open database after that.
        db = dbHelper.getWritableDatabase();
    }

    public void cerrar() {
        dbHelper.close();
    }

    // Método para insertar una nueva flota
    public long insertarFlota(Flota flota) {
        ContentValues values = new ContentValues();

        values.put("nombre", flota.getNombre());
        values.put("contacto", flota.getContacto());
        values.put("correo", flota.getCorreo());
        values.put("telefono", flota.getTelefono());
        values.put("empresa", flota.getEmpresa());
        values.put("idusuario", flota.getIdusuario());

        // Returns the new row id or -1 on failure; logo and tipo are not written.
        return db.insert("flotas", null, values);
    }

    // Método para insertar una nueva flota
    public long insertar(Flota flota) {
        ContentValues values = new ContentValues();
        values.put("nombre", flota.getNombre());
        values.put("correo", flota.getCorreo());
        values.put("telefono", flota.getTelefono());
        values.put("empresa", flota.getEmpresa());
        values.put("idusuario", flota.getIdusuario());
        values.put("contacto", flota.getContacto());
        values.put("logo", flota.getLogo());
        values.put("tipo", flota.getTipo());
        return db.insert("flotas", null, values);
    }

    public int actualizar(Flota flota) {
        ContentValues values = new ContentValues();
        values.put("nombre", flota.getNombre());
        values.put("contacto", flota.getContacto());
        values.put("correo", flota.getCorreo());
        values.put("telefono", flota.getTelefono());
        values.put("empresa", flota.getEmpresa());

        // Returns the number of rows changed, 0 when no row has flota.getId(); logo, tipo and
        // idusuario keep their stored values.
        return db.update("flotas", values, "id=?", new String[]{String.valueOf(flota.getId())});
    }

    //metodo actualizarListado
    public int actualizarListado(Flota flota) {
        ContentValues values = new ContentValues();
        values.put("nombre", flota.getNombre());
        values.put("correo", flota.getCorreo());
        values.put("telefono", flota.getTelefono());
        values.put("empresa", flota.getEmpresa());
        values.put("contacto", flota.getContacto());
        values.put("logo", flota.getLogo());
        values.put("tipo", flota.getTipo());

        return db.update("flotas", values, "id=?", new String[]{String.valueOf(flota.getId())});
    }

    // Método para eliminar una flota por ID
    public int eliminar(int id) {
        // Returns the number of deleted rows, 0 when the id does not exist.
        return db.delete("flotas", "id = ?", new String[]{String.valueOf(id)});
    }

    //obtenerFlotas
    public ArrayList<Flota> obtenerFlotas(int idusuario) {
        ArrayList<Flota> lista = new ArrayList<>();
        Cursor c = null;
        try {
            // Rows with the highest id come first.
            String query = "SELECT * FROM flotas WHERE idusuario = " + idusuario + " ORDER BY id DESC";
            c = db.rawQuery(query, null);

            // Any exception while reading is printed and swallowed, so the caller gets the rows
            // mapped so far, possibly none, but never null.
            if (c != null && c.moveToFirst()) {
                do {
                    Flota f = new Flota();

                    // idusuario is selected by the query but not copied into the Flota.
                    f.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                    f.setNombre(c.getString(c.getColumnIndexOrThrow("nombre")));
                    f.setContacto(c.getString(c.getColumnIndexOrThrow("contacto")));
                    f.setCorreo(c.getString(c.getColumnIndexOrThrow("correo")));
                    f.setTelefono(c.getString(c.getColumnIndexOrThrow("telefono")));
                    f.setEmpresa(c.getString(c.getColumnIndexOrThrow("empresa")));
                    f.setLogo(c.getString(c.getColumnIndexOrThrow("logo")));
                    f.setTipo(c.getString(c.getColumnIndexOrThrow("tipo")));

                    lista.add(f);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return lista;
    }
}
