/*
 * Maps PilaDesecho objects to rows of the SQLite table pilasdesecho through a database handle
 * supplied by the caller. Insert writes every column except id, while the four update methods each
 * write a different subset of columns for the row whose id matches. The list reads rebuild objects
 * from fixed column positions, newest id first, so they depend on the table's column order.
 */
package com.jalroria.appgalgo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PilaDesechoDAO {
    /**
     * Owned by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase db;
    public PilaDesechoDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns the new row id as reported by SQLiteDatabase.insert, which is -1 on failure. The id
     * column is not set here, so its value comes from the table.
     */
    public long insertar(PilaDesecho p) {
        ContentValues values = new ContentValues();
        values.put("nombre", p.getNombre());
        values.put("fecha", p.getFecha());
        values.put("idflota", p.getIdFlota());
        values.put("correo1", p.getCorreo1());
        values.put("correo2", p.getCorreo2());
        values.put("correo3", p.getCorreo3());
        values.put("telefono1", p.getTelefono1());
        values.put("telefono2", p.getTelefono2());
        values.put("telefono3", p.getTelefono3());
        values.put("puntoretiro", p.getPuntoRetiro());
        values.put("costollantanueva", p.getCostoLlantaNueva());
        values.put("costollantarenovada", p.getCostoLlantaRenovada());
        values.put("valorcascooriginal", p.getValorCascoOriginal());
        values.put("valorcascorenovado1", p.getValorCascoRenovado1());
        values.put("valorcascorenovado2", p.getValorCascoRenovado2());
        values.put("valorcascorenovado3", p.getValorCascoRenovado3());
        values.put("status", p.getStatus());
        values.put("statusenvio", p.getStatusEnvio());
        values.put("idpilamaestra", p.getIdpilamaestra());
        return db.insert("pilasdesecho", null, values);
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has that id.
     */
    public int eliminar(int id) {
        return db.delete("pilasdesecho", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Rewrites every column except idflota and idpilamaestra, so a record cannot be moved to
     * another fleet or master pile through this method.
     */
    public int actualizar(PilaDesecho p) {
        ContentValues values = new ContentValues();
        values.put("nombre", p.getNombre());
        values.put("fecha", p.getFecha());
        values.put("correo1", p.getCorreo1());
        values.put("correo2", p.getCorreo2());
        values.put("correo3", p.getCorreo3());
        values.put("telefono1", p.getTelefono1());
        values.put("telefono2", p.getTelefono2());
        values.put("telefono3", p.getTelefono3());
        values.put("puntoretiro", p.getPuntoRetiro());
        values.put("costollantanueva", p.getCostoLlantaNueva());
        values.put("costollantarenovada", p.getCostoLlantaRenovada());
        values.put("valorcascooriginal", p.getValorCascoOriginal());
        values.put("valorcascorenovado1", p.getValorCascoRenovado1());
        values.put("valorcascorenovado2", p.getValorCascoRenovado2());
        values.put("valorcascorenovado3", p.getValorCascoRenovado3());
        values.put("status", p.getStatus());
        values.put("statusenvio", p.getStatusEnvio());
        return db.update("pilasdesecho", values, "id=?", new String[]{String.valueOf(p.getId())});
    }

    /**
     * Touches only the name, date and master pile id, leaving contact, cost and status columns as
     * they are.
     */
    public int actualizarListado(PilaDesecho p) {
        ContentValues values = new ContentValues();
        values.put("nombre", p.getNombre());
        values.put("fecha", p.getFecha());
        values.put("idpilamaestra", p.getIdpilamaestra());
        return db.update("pilasdesecho", values, "id=?", new String[]{String.valueOf(p.getId())});
    }

    /**
     * Writes the contacts, pickup point, cost and casing values and the send status, but leaves
     * the name, date, status and links unchanged.
     */
    public int actualizarEnviar(PilaDesecho p) {
        ContentValues values = new ContentValues();
        values.put("correo1", p.getCorreo1());
        values.put("correo2", p.getCorreo2());
        values.put("correo3", p.getCorreo3());
        values.put("telefono1", p.getTelefono1());
        values.put("telefono2", p.getTelefono2());
        values.put("telefono3", p.getTelefono3());
        values.put("puntoretiro", p.getPuntoRetiro());
        values.put("costollantanueva", p.getCostoLlantaNueva());
        values.put("costollantarenovada", p.getCostoLlantaRenovada());
        values.put("valorcascooriginal", p.getValorCascoOriginal());
        values.put("valorcascorenovado1", p.getValorCascoRenovado1());
        values.put("valorcascorenovado2", p.getValorCascoRenovado2());
        values.put("valorcascorenovado3", p.getValorCascoRenovado3());
        values.put("statusenvio", p.getStatusEnvio());
        return db.update("pilasdesecho", values, "id=?", new String[]{String.valueOf(p.getId())});
    }

    /**
     * Marks a row as sent by setting statusenvio to 1 without loading or rewriting any other
     * column.
     */
    public int actualizarEnviarStatus(int id) {
        ContentValues values = new ContentValues();
        values.put("statusenvio", "1");
        return db.update("pilasdesecho", values, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Reads columns by position 0 to 18 from SELECT *, so it relies on the table's column order.
     * Objects from this method leave idpilamaestra unset, unlike obtenerTodosPorFlota.
     */
    public List<PilaDesecho> obtenerTodos() {
        List<PilaDesecho> lista = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM pilasdesecho ORDER BY id DESC", null);
        // On an empty table moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                PilaDesecho s = new PilaDesecho();
                s.setId(cursor.getInt(0));
                s.setNombre(cursor.getString(1));
                s.setFecha(cursor.getString(2));
                s.setIdFlota(cursor.getInt(3));
                s.setCorreo1(cursor.getString(4));
                s.setCorreo2(cursor.getString(5));
                s.setCorreo3(cursor.getString(6));
                s.setTelefono1(cursor.getString(7));
                s.setTelefono2(cursor.getString(8));
                s.setTelefono3(cursor.getString(9));
                s.setPuntoRetiro(cursor.getInt(10));
                s.setCostoLlantaNueva(cursor.getInt(11));
                s.setCostoLlantaRenovada(cursor.getInt(12));
                s.setValorCascoOriginal(cursor.getInt(13));
                s.setValorCascoRenovado1(cursor.getInt(14));
                s.setValorCascoRenovado2(cursor.getInt(15));
                s.setValorCascoRenovado3(cursor.getInt(16));
                s.setStatus(cursor.getInt(17));
                s.setStatusEnvio(cursor.getInt(18));
                lista.add(s);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Same mapping as obtenerTodos, limited to one fleet, and it also reads column 19 into
     * idpilamaestra.
     */
    public List<PilaDesecho> obtenerTodosPorFlota(int idflota) {
        List<PilaDesecho> lista = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM pilasdesecho WHERE idflota = "+idflota+" ORDER BY id DESC", null);
        if (cursor.moveToFirst()) {
            do {
                PilaDesecho s = new PilaDesecho();
                s.setId(cursor.getInt(0));
                s.setNombre(cursor.getString(1));
                s.setFecha(cursor.getString(2));
                s.setIdFlota(cursor.getInt(3));
                s.setCorreo1(cursor.getString(4));
                s.setCorreo2(cursor.getString(5));
                s.setCorreo3(cursor.getString(6));
                s.setTelefono1(cursor.getString(7));
                s.setTelefono2(cursor.getString(8));
                s.setTelefono3(cursor.getString(9));
                s.setPuntoRetiro(cursor.getInt(10));
                s.setCostoLlantaNueva(cursor.getInt(11));
                s.setCostoLlantaRenovada(cursor.getInt(12));
                s.setValorCascoOriginal(cursor.getInt(13));
                s.setValorCascoRenovado1(cursor.getInt(14));
                s.setValorCascoRenovado2(cursor.getInt(15));
                s.setValorCascoRenovado3(cursor.getInt(16));
                s.setStatus(cursor.getInt(17));
                s.setStatusEnvio(cursor.getInt(18));
                s.setIdpilamaestra(cursor.getString(19));
                lista.add(s);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Returns null when no row has the given id; otherwise it returns that row's name.
     */
    public String obtenerNombrePorId(int id) {
        String nombre = null;
        String query = "SELECT nombre FROM pilasdesecho WHERE id = " + id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            nombre = cursor.getString(0);
        }
        cursor.close();
        return nombre;
    }


}
