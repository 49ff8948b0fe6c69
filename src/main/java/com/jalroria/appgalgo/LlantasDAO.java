/*
 * Wraps SQLite access for the llantas table and the catalogo_marcas lookup. The constructor opens
 * one writable database that every method reuses. Records move between Llantas and the table
 * through insertar and actualizar, and listar converts rows back into objects by column position.
 * The counting and lookup helpers catch exceptions, log them, and return 0, false or an empty
 * string instead of throwing.
 */
package com.jalroria.appgalgo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class LlantasDAO {

    /**
     * Opened once per DAO instance and kept open; this class never closes it.
     */
    private SQLiteDatabase db;

    public LlantasDAO(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    // ===============================
    // INSERTAR LLANTA
    // ===============================
    public long insertar(Llantas llanta) {

        // id is left out so SQLite assigns the key. insert returns the new row id, or -1 on
        // failure.
        ContentValues cv = new ContentValues();

        cv.put("fecha", llanta.getFecha());
        cv.put("numero", llanta.getNumero());
        cv.put("economico", llanta.getEconomico());
        cv.put("dot", llanta.getDot());
        cv.put("medida", llanta.getMedida());
        cv.put("marca", llanta.getMarca());
        cv.put("posicion", llanta.getPosicion());
        // These column names contain ñ and must match the table schema exactly.
        cv.put("diseño", llanta.getDiseno());
        cv.put("etapa", llanta.getEtapa());
        cv.put("marcarenovado", llanta.getMarcaRenovado());
        cv.put("diseñorenovado", llanta.getDisenoRenovado());

        cv.put("profundidad", llanta.getProfundidad());
        cv.put("profundidad2", llanta.getProfundidad2());
        cv.put("profundidad3", llanta.getProfundidad3());

        cv.put("causadesecho", llanta.getCausaDesecho());
        cv.put("causadesecho2", llanta.getCausaDesecho2());
        cv.put("causadesecho3", llanta.getCausaDesecho3());
        cv.put("causadesecho4", llanta.getCausaDesecho4());

        cv.put("imagen", llanta.getImagen());
        cv.put("hallazgo", llanta.getHallazgo());

        cv.put("idpila", llanta.getIdPila());
        cv.put("idflota", llanta.getIdFlota());

        cv.put("status", llanta.getStatus());

        cv.put("latitud", llanta.getLatitud());
        cv.put("longitud", llanta.getLongitud());

        cv.put("rescatable", llanta.getRescatable());
        cv.put("reporte", llanta.getReporte());

        // The returned id is not written back into llanta, so the object's id stays 0.
        return db.insert("llantas", null, cv);
    }

    // ===============================
    // ACTUALIZAR
    // ===============================
    public long actualizar(Llantas l) {

        // Rewrites only the editable columns. fecha, numero, idpila, idflota, status, latitud and
        // longitud keep their stored values. The method returns the number of rows changed, which
        // is 0 when no row has that id.
        ContentValues cv = new ContentValues();

        cv.put("economico", l.getEconomico());
        cv.put("dot", l.getDot());
        cv.put("medida", l.getMedida());
        cv.put("marca", l.getMarca());
        cv.put("posicion", l.getPosicion());
        cv.put("diseño", l.getDiseno());
        cv.put("etapa", l.getEtapa());
        cv.put("marcarenovado", l.getMarcaRenovado());
        cv.put("diseñorenovado", l.getDisenoRenovado());

        cv.put("profundidad", l.getProfundidad());
        cv.put("profundidad2", l.getProfundidad2());
        cv.put("profundidad3", l.getProfundidad3());

        cv.put("causadesecho", l.getCausaDesecho());
        cv.put("causadesecho2", l.getCausaDesecho2());
        cv.put("causadesecho3", l.getCausaDesecho3());
        cv.put("causadesecho4", l.getCausaDesecho4());

        // A blank image, for example "  ", leaves the stored image as it is. A null image throws
        // NullPointerException here.
        if(!l.getImagen().trim().isEmpty()) {
            cv.put("imagen", l.getImagen());
        }

        cv.put("hallazgo", l.getHallazgo());


        cv.put("rescatable", l.getRescatable());
        cv.put("reporte", l.getReporte());

        // Matches on the primary key, so at most one row changes.
        return db.update("llantas",
                cv,
                "id=?",
                new String[]{String.valueOf(l.getId())});
    }

    // ===============================
    // LISTAR LLANTAS POR PILA
    // ===============================
    public ArrayList<Llantas> listar(int idPila) {

        ArrayList<Llantas> lista = new ArrayList<>();

        // SELECT * is read by position below, so the table's column order must match indices 0 to
        // 27. Reordering the columns would put values into the wrong fields.
        Cursor c = db.rawQuery(
                "SELECT * FROM llantas WHERE idpila = ?",
                new String[]{String.valueOf(idPila)}
        );

        // With no matching rows, the loop is skipped and an empty list is returned.
        if (c.moveToFirst()) {

            do {

                Llantas l = new Llantas();

                l.setId(c.getInt(0));
                l.setFecha(c.getString(1));
                l.setNumero(c.getString(2));
                l.setEconomico(c.getString(3));
                l.setDot(c.getString(4));
                l.setMedida(c.getString(5));
                l.setMarca(c.getString(6));
                l.setPosicion(c.getString(7));
                l.setDiseno(c.getString(8));
                l.setEtapa(c.getString(9));
                l.setMarcaRenovado(c.getString(10));
                l.setDisenoRenovado(c.getString(11));

                l.setProfundidad(c.getDouble(12));
                l.setProfundidad2(c.getDouble(13));
                l.setProfundidad3(c.getDouble(14));

                l.setCausaDesecho(c.getString(15));
                l.setCausaDesecho2(c.getString(16));
                l.setCausaDesecho3(c.getString(17));
                l.setCausaDesecho4(c.getString(18));

                l.setImagen(c.getString(19));
                l.setHallazgo(c.getString(20));

                l.setIdPila(c.getInt(21));
                l.setIdFlota(c.getInt(22));

                l.setStatus(c.getInt(23));

                l.setLatitud(c.getString(24));
                l.setLongitud(c.getString(25));

                l.setRescatable(c.getInt(26));
                l.setReporte(c.getInt(27));

                lista.add(l);

            } while (c.moveToNext());
        }

        // Closed after the loop; an exception during mapping would skip this close.
        c.close();

        return lista;
    }

    // ===============================
    // ELIMINAR
    // ===============================
    public int eliminar(int id) {

        // Returns the number of deleted rows: 1 for an existing id, 0 otherwise.
        return db.delete("llantas",
                "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void corregir(){
        // Runs a fixed statement on pilasdesecho with no parameters and reports nothing back.
        db.execSQL("update pilasdesecho set statusenvio = 1 where  id = 9");
    }

    /**
     * Counts the records in a pila. Any query error is logged and yields 0.
     */
    public int contarLlantasEnPila(int idPila) {

        int cantidad = 0;
        Cursor c = null;

        try {

            String query =
                    "SELECT COUNT(*) FROM llantas WHERE idpila = ?";

            c = db.rawQuery(query,
                    new String[]{String.valueOf(idPila)});

            if (c.moveToFirst()) {
                cantidad = c.getInt(0);
            }

        } catch (Exception e) {

            Log.e("LlantasDAO",
                    "Error al contar llantas: " + e.getMessage());

        } finally {

            // The finally block closes the cursor on both the success and the error path.
            if (c != null) c.close();
        }

        return cantidad;
    }

    /**
     * Reports whether a record with this economic number already exists for the same pila and
     * flota. Errors are logged and reported as false, so a failed check looks like "no duplicate".
     */
    public boolean validarNoEconomico(String _noeconomico, int _idpila ,int _idflota) {

        boolean existe = false;
        int cantidad = 0;
        Cursor c = null;

        try {

            String query =
                    "SELECT COUNT(*) FROM llantas WHERE economico = ? and idpila = ? and idflota = ?";

            c = db.rawQuery(query,
                    new String[]{String.valueOf(_noeconomico),String.valueOf(_idpila) ,String.valueOf(_idflota)});

            if (c.moveToFirst()) {
                cantidad = c.getInt(0);
            }

            // One matching row is enough, so 1 or 2 both give true.
            if (cantidad > 0){
                existe = true;
            }

        } catch (Exception e) {

            Log.e("LlantasDAO",
                    "Error al validar si existe: " + e.getMessage());

        } finally {

            if (c != null) c.close();
        }

        return existe;
    }

    /**
     * Resolves a brand id to its name from catalogo_marcas. A missing row or an error returns "",
     * which the adapter displays as a blank label.
     */
    public String obtenerMarca(int _idMarca) {

        String _marca = "";
        Cursor c = null;

        try {

            String query =
                    "SELECT nombre FROM catalogo_marcas WHERE id = ? ";

            c = db.rawQuery(query,
                    new String[]{ String.valueOf(_idMarca)});

            if (c.moveToFirst()) {
                // Only the first matching row is read; any later matches are ignored.
                _marca = c.getString(0);
            }

        } catch (Exception e) {

            Log.e("LlantasDAO",
                    "Error al validar si existe: " + e.getMessage());

        } finally {

            if (c != null) c.close();
        }

        return _marca;
    }
}
