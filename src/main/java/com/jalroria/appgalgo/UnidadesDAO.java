/*
 * Reads and writes vehicle-unit inspection data in the local SQLite database. Units live in the
 * unidades table, their axles in ejes, and one tire row per position in inspeccion_llantas. Rows
 * are linked by id_unidad on each axle and by id_eje on each tire, and the joins in
 * estaInspeccionada, listarPorInspeccion and eliminarUnidadCompleta follow that chain. The
 * constructor opens one writable connection, every method shares it, and this class never closes
 * it. Several lookups log and swallow errors, returning 0, false, an empty string or an empty list
 * instead of throwing.
 */
package com.jalroria.appgalgo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnidadesDAO {
    /**
     * Opened once in the constructor, and each method here uses it directly.
     */
    private SQLiteDatabase db;

    public UnidadesDAO(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. disponible is
     * not set here, so it takes the table's default.
     */
    public long insertar(Unidades unidad) {
        ContentValues cv = new ContentValues();
        cv.put("fecha", unidad.getFecha());
        cv.put("numero", unidad.getNumero());
        cv.put("economico", unidad.getEconomico());
        cv.put("placa", unidad.getPlaca());
        cv.put("marca", unidad.getMarca());
        cv.put("modelo", unidad.getModelo());
        cv.put("idinspeccion", unidad.getIdinspeccion());
        cv.put("idflota", unidad.getIdFlota());
        cv.put("status", unidad.getStatus());
        cv.put("latitud", unidad.getLatitud());
        cv.put("longitud", unidad.getLongitud());
        return db.insert("unidades", null, cv);
    }
    /**
     * Shorthand that stores an empty medida and funcion_eje 0, which obtenerEjesDeUnidad later
     * reads back unchanged.
     */
    public long insertarEje(int idUnidad, int numero, int tipo, int presionRecomendada) {
        return insertarEje(idUnidad, numero, tipo, presionRecomendada, "", 0);
    }

    /**
     * Returns the new axle's row id, or -1 on failure. numero is the axle's position within the
     * unit, and together with idUnidad it is the key that actualizarPresionEje and
     * actualizarPresionEMedidaEje use to find the axle.
     */
    public long insertarEje(int idUnidad, int numero, int tipo, int presionRecomendada, String medida, int funcionEje) {
        ContentValues cv = new ContentValues();
        cv.put("id_unidad", idUnidad);
        cv.put("numero_eje", numero);
        cv.put("tipo_eje", tipo);
        cv.put("presion_recomendada", presionRecomendada);
        cv.put("medida", medida);
        cv.put("funcion_eje", funcionEje);

        // Importante: esto inserta una fila en la tabla 'ejes'
        return db.insert("ejes", null, cv);
    }

    /**
     * Each tire starts with presion and profundidad at 0.0, which estaInspeccionada treats as not
     * yet measured. The unit only counts as inspected once one of these values is written above
     * zero.
     */
    public long insertarLlanta(long idEje, String posicion) {
        ContentValues cv = new ContentValues();
        cv.put("id_eje", idEje);    // La llave que une la llanta con su eje
        cv.put("posicion", posicion);
        cv.put("presion", 0.0);       // Valores temporales iniciales
        cv.put("profundidad", 0.0);
        return db.insert("inspeccion_llantas", null, cv);
    }

    /**
     * Only the identifying columns are rewritten, so status, latitud, longitud and disponible keep
     * their stored values. Returns the number of rows changed, which is 0 when no unit has that
     * id.
     */
    public long actualizar(Unidades unidad) {
        ContentValues cv = new ContentValues();

        cv.put("fecha", unidad.getFecha());
        cv.put("numero", unidad.getNumero());
        cv.put("economico", unidad.getEconomico());
        cv.put("placa", unidad.getPlaca());
        cv.put("marca", unidad.getMarca());
        cv.put("modelo", unidad.getModelo());
        cv.put("idinspeccion", unidad.getIdinspeccion());
        cv.put("idflota", unidad.getIdFlota());

        return db.update("unidades", cv, "id=?", new String[]{String.valueOf(unidad.getId())});
    }


    /**
     * Updates every axle row that matches the unit and axle number and returns how many changed,
     * so 0 means no such axle exists yet.
     */
    public int actualizarPresionEje(int idUnidad, int numeroEje, int nuevaPresion) {
        ContentValues cv = new ContentValues();
        cv.put("presion_recomendada", nuevaPresion);

        // El eje se identifica por unidad y número de eje
        return db.update("ejes", cv,
                "id_unidad=? AND numero_eje=?",
                new String[]{String.valueOf(idUnidad), String.valueOf(numeroEje)});
    }
    /**
     * Uses the same key as actualizarPresionEje but also replaces the stored medida in the same
     * statement.
     */
    public int actualizarPresionEMedidaEje(int idUnidad, int numeroEje, int nuevaPresion, String nuevaMedida) {
        ContentValues cv = new ContentValues();
        cv.put("presion_recomendada", nuevaPresion);
        cv.put("medida", nuevaMedida);

        return db.update("ejes", cv,
                "id_unidad=? AND numero_eje=?",
                new String[]{String.valueOf(idUnidad), String.valueOf(numeroEje)});
    }
    /**
     * Reads columns by position, so it depends on the unidades table having id, fecha, numero,
     * economico, placa, marca, modelo, idinspeccion, idflota, status, latitud, longitud and
     * disponible at positions 0 to 12. Unlike listarPorInspeccion, it also returns unavailable
     * units and units without tires.
     */
    public ArrayList<Unidades> listar(int id) {
        ArrayList<Unidades> lista = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM unidades WHERE idinspeccion = ?", new String[]{String.valueOf(id)});
        // moveToFirst returns false on an empty result, so an inspection with no units yields an
        // empty list, not null.
        if (c.moveToFirst()) {
            do {
                Unidades u = new Unidades();
                u.setId(c.getInt(0));
                u.setFecha(c.getString(1));
                u.setNumero(c.getString(2));
                u.setEconomico(c.getString(3));
                u.setPlaca(c.getString(4));
                u.setMarca(c.getString(5));
                u.setModelo(c.getString(6));
                u.setIdinspeccion(c.getInt(7));
                u.setIdFlota(c.getInt(8));
                u.setStatus(c.getInt(9));
                u.setLatitud(c.getString(10));
                u.setLongitud(c.getString(11));
                u.setDisponible(c.getInt(12));
                lista.add(u);
            } while (c.moveToNext());
        }
        c.close(); // Cierra el cursor
        return lista;
    }
    /**
     * Alias that returns the same list as listar for the inspection id.
     */
    public ArrayList<Unidades> obtenerTodosPorInspeccion(int id) {
        return listar(id);
    }


    /**
     * Deletes only the unit row and does not touch its axles or tires, whereas
     * eliminarUnidadCompleta removes all three levels.
     */
    public int eliminar(int id) {
        return db.delete("unidades", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Cuenta cuántas unidades se han capturado en la inspección.
     */
    public int contarUnidadesEnInspeccion(int idinspeccion) {
        // Stays 0 when the query fails, so an error looks the same as an inspection with no units.
        int cantidad = 0;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM unidades WHERE idinspeccion = ?", new String[]{String.valueOf(idinspeccion)});
            if (c.moveToFirst()) cantidad = c.getInt(0);
        } catch (Exception e) { Log.e("UnidadesDAO", "Error al cargar conteo: " + e.getMessage()); } finally {
            if (c != null) c.close();
        }
        return cantidad;
    }


    /**
     * Valida que el número económico no se repita dentro de la misma inspección y flota.
     */
    public boolean validarNoEconomico(String economico, int idinspeccion, int idflota) {
        // true means the economic number is already used by a unit of the same inspection and
        // fleet, and false covers both no match and a failed query. For example, with one unit
        // "E-12" in inspection 5, fleet 2, the call ("E-12", 5, 2) returns true and ("E-12", 5, 3)
        // returns false.
        boolean existe = false;
        Cursor c = null;
        try {
            String query = "SELECT COUNT(*) FROM unidades WHERE economico = ? and idinspeccion = ? and idflota = ?";
            c = db.rawQuery(query, new String[]{economico, String.valueOf(idinspeccion), String.valueOf(idflota)});
            if (c.moveToFirst()) existe = c.getInt(0) > 0;
        } catch (Exception e) {
            Log.e("UnidadesDAO", "Error al validar: " + e.getMessage());
        } finally {
            if (c != null) c.close();
        }
        return existe;
    }

    /**
     * Returns the brand name for the catalog id, or an empty string when the id is not in
     * catalogo_marcas or the query fails.
     */
    public String obtenerMarca(int idmarca) {

        String marca = "";
        Cursor c = null;

        try {
            String query = "SELECT nombre FROM catalogo_marcas WHERE id = ? ";
            c = db.rawQuery(query, new String[]{String.valueOf(idmarca)});

            if (c.moveToFirst()) {
                marca = c.getString(0);
            }

        } catch (Exception e) {
            Log.e("UnidadesDAO", "Error al obtener marca: " + e.getMessage());
        } finally {
            if (c != null) c.close();
        }

        return marca;
    }

    public boolean eliminarUnidadCompleta(int idUnidad) {
        // The three deletes commit together only if setTransactionSuccessful is reached. An
        // exception skips that call, so endTransaction rolls all of them back.
        db.beginTransaction(); // Iniciar bloque de seguridad

        // Tires are deleted first because their subquery finds them through this unit's ejes rows,
        // and deleting the axles first would leave those tires unreachable.
        try {
            // 1. Eliminar resultados de llantas vinculados a los ejes de esta unidad
            db.execSQL("DELETE FROM inspeccion_llantas WHERE id_eje IN (SELECT id_eje FROM ejes WHERE id_unidad = ?)", new Object[]{idUnidad});

            // 2. Eliminar los ejes de esta unidad
            db.delete("ejes", "id_unidad = ?", new String[]{String.valueOf(idUnidad)});

            // 3. Eliminar la unidad principal
            int result = db.delete("unidades", "id = ?", new String[]{String.valueOf(idUnidad)});

            db.setTransactionSuccessful(); // Si todo salió bien, confirma los cambios
            // Returns true only when the unit row itself existed. An unknown id still commits the
            // empty deletes and returns false.
            return result > 0;
        } catch (Exception e) {
            return false; // Si hay error, los pasos anteriores se revierten automáticamente
        } finally {
            db.endTransaction(); // Cerrar bloque
        }
    }
    /**
     * Counts tire rows joined through the unit's axles where presion or profundidad is above zero.
     * A unit with no axles, no tires, or only the 0.0 values from insertarLlanta returns false,
     * while one tire at presion 95 makes it true.
     */
    public boolean estaInspeccionada(int idUnidad) {
        // Buscamos si existe al menos una llanta con presión o profundidad mayor a cero
        String query = "SELECT COUNT(*) FROM inspeccion_llantas il " +
                "INNER JOIN ejes e ON il.id_eje = e.id_eje " +
                "WHERE e.id_unidad = ? AND (il.presion > 0 OR il.profundidad > 0)";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(idUnidad)});
        boolean inspeccionada = false;

        if (cursor.moveToFirst()) {
            inspeccionada = cursor.getInt(0) > 0;
        }
        cursor.close();
        return inspeccionada;
    }

    public ArrayList<EjeDTO> obtenerEjesDeUnidad(int idUnidad) {
        ArrayList<EjeDTO> listaEjes = new ArrayList<>();

        // Traemos los datos del eje
        Cursor c = db.rawQuery("SELECT numero_eje, tipo_eje, presion_recomendada, medida, funcion_eje FROM ejes WHERE id_unidad = ? ORDER BY numero_eje ASC", new String[]{String.valueOf(idUnidad)});

        // moveToNext on a fresh cursor moves to the first row, so this loop reads every row and
        // does nothing on an empty result. Axles come back ordered by numero_eje.
        while(c.moveToNext()) {
            EjeDTO eje = new EjeDTO();
            eje.setNumeroEje(c.getInt(0));
            eje.setTipoEje(c.getInt(1));
            eje.setPresionRecomendada(c.getInt(2));
            eje.setMedida(c.getString(3)); // Medida guardada del eje
            eje.setFuncionEje(c.getInt(4));

            // The llantas list is not filled here, so it stays null on each returned EjeDTO.
            listaEjes.add(eje);
        }
        c.close();
        return listaEjes;
    }

    // Marca la disponibilidad de la unidad
    public void actualizarDisponibilidad(int idUnidad, int esDisponible) {
        // The update's row count is discarded, so an unknown id passes silently.
        ContentValues cv = new ContentValues();
        cv.put("disponible", esDisponible);
        db.update("unidades", cv, "id = ?", new String[]{String.valueOf(idUnidad)});
    }
    // Clase contenedora para regresar Eje con su Lista de Neumáticos (MAPAS)
    public static class EjeDTO {
        /**
         * Fields mirror the columns that obtenerEjesDeUnidad reads. llantas holds the axle's tires
         * as maps and is null until setLlantas is called.
         */
        private int numeroEje;
        private int tipoEje;
        private int presionRecomendada;
        private String medida; // Medida guardada del eje
        private int funcionEje;

        private List<Map<String, Object>> llantas;

        public int getNumeroEje() { return numeroEje; }
        public void setNumeroEje(int numeroEje) { this.numeroEje = numeroEje; }

        public int getTipoEje() { return tipoEje; }
        public void setTipoEje(int tipoEje) { this.tipoEje = tipoEje; }

        public int getPresionRecomendada() { return presionRecomendada; }
        public void setPresionRecomendada(int presionRecomendada) { this.presionRecomendada = presionRecomendada; }

        /**
         * A null medida, such as a NULL in the ejes row, is returned as an empty string so callers
         * need not check for null.
         */
        public String getMedida() { return medida != null ? medida : ""; }
        public void setMedida(String medida) { this.medida = medida; }

        public int getFuncionEje() { return funcionEje; }
        public void setFuncionEje(int funcionEje) { this.funcionEje = funcionEje; }

        public List<Map<String, Object>> getLlantas() { return llantas; }
        public void setLlantas(List<Map<String, Object>> llantas) { this.llantas = llantas; }
    }
    /**
     * Lista las unidades disponibles de la inspección que tienen llantas registradas.
     *
     * @param idinspeccion id de la inspección actual
     * @return List<Unidades> (id, fecha, numero, economico, placa, marca, modelo, etc.)
     */
    public List<Unidades> listarPorInspeccion(int idinspeccion) {
        // Passes 3, which falls to the final branch of the two-argument overload.
        return listarPorInspeccion(idinspeccion, 3);
    }
    /**
     * Lista las unidades disponibles de la inspección que tienen llantas registradas,
     * según el tipo de inspección.
     */
    public List<Unidades> listarPorInspeccion(int idinspeccion, int tipoInspeccionPendiente) {
        List<Unidades> lista = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Every branch adds an EXISTS test that keeps only units with at least one tire row
            // reachable through their axles, so units created without tires are left out.
            String condicionLlantas = "";

            // Construir la condición según el tipo de inspección
            if (tipoInspeccionPendiente == 1) {
                condicionLlantas = "AND EXISTS (SELECT 1 FROM inspeccion_llantas il INNER JOIN ejes e ON il.id_eje = e.id_eje WHERE e.id_unidad = u.id  )";
            } else if (tipoInspeccionPendiente == 2) {
                condicionLlantas = "AND EXISTS (SELECT 1 FROM inspeccion_llantas il INNER JOIN ejes e ON il.id_eje = e.id_eje WHERE e.id_unidad = u.id )";
            } else {
                condicionLlantas = "AND EXISTS (SELECT 1 FROM inspeccion_llantas il INNER JOIN ejes e ON il.id_eje = e.id_eje WHERE e.id_unidad = u.id )";
            }

            // Query final
            String query = "SELECT id, fecha, numero, economico, placa, marca, modelo, " +
                    "idinspeccion, idflota, status, latitud, longitud, disponible " +
                    "FROM unidades u " +
                    "WHERE idinspeccion = ? " +
                    "AND disponible = 1 " + // solo las disponibles
                    condicionLlantas + " ORDER BY id ASC";

            // Only idinspeccion is bound as a parameter. The tire condition is concatenated into
            // the query but holds no caller data.
            cursor = db.rawQuery(query, new String[]{String.valueOf(idinspeccion)});

            if (cursor.moveToFirst()) {
                do {
                    Unidades u = new Unidades();
                    // Columns are looked up by name here, so this loop does not depend on column
                    // order the way listar does.
                    u.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    u.setFecha(cursor.getString(cursor.getColumnIndexOrThrow("fecha")));
                    u.setNumero(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                    u.setEconomico(cursor.getString(cursor.getColumnIndexOrThrow("economico")));
                    u.setPlaca(cursor.getString(cursor.getColumnIndexOrThrow("placa")));
                    u.setMarca(cursor.getString(cursor.getColumnIndexOrThrow("marca")));
                    u.setModelo(cursor.getString(cursor.getColumnIndexOrThrow("modelo")));
                    u.setIdinspeccion(cursor.getInt(cursor.getColumnIndexOrThrow("idinspeccion")));
                    u.setIdFlota(cursor.getInt(cursor.getColumnIndexOrThrow("idflota")));
                    u.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                    u.setLatitud(cursor.getString(cursor.getColumnIndexOrThrow("latitud")));
                    u.setLongitud(cursor.getString(cursor.getColumnIndexOrThrow("longitud")));
                    u.setDisponible(cursor.getInt(cursor.getColumnIndexOrThrow("disponible")));

                    lista.add(u);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // If an error occurs midway, the units already added are still returned, so a partial
            // list looks the same as a complete one.
            Log.e("UnidadesDAO", "Error en listarPorInspeccion condicional: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return lista;
    }
    public List<String> obtenerCatalogoMedidas() {
        List<String> medidas = new ArrayList<>();
        Cursor c = null;
        try {
            // Consultamos el catálogo local de medidas (sin repetidos)
            String query = "SELECT DISTINCT nombre FROM catalogo_medidas ORDER BY nombre ASC";
            // DISTINCT collapses repeated names and the list is sorted by name. An empty catalogue
            // or a failed query gives an empty list.
            c = db.rawQuery(query, null);

            if (c.moveToFirst()) {
                do {
                    medidas.add(c.getString(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("UnidadesDAO", "Error al obtener catálogo de medidas: " + e.getMessage());
        } finally {
            if (c != null) c.close();
        }
        return medidas;
    }
    /**
     * Unlike the other axle updates, this one finds the row by id_eje rather than by unit and axle
     * number. Returns true if at least one row changed.
     */
    public boolean actualizarEje(int idEje, int tipoEje, String medida, double presionRecomendada) {
        ContentValues cv = new ContentValues();
        cv.put("tipo_eje", tipoEje);
        cv.put("medida", medida);
        cv.put("presion_recomendada", presionRecomendada);

        int filas = db.update("ejes", cv, "id_eje = ?", new String[]{String.valueOf(idEje)});

        return filas > 0;
    }
}
