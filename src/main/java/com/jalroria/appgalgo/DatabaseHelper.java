/*
 * Creates the app's SQLite schema and applies column upgrades through Android's SQLiteOpenHelper.
 * On first open, onCreate builds every table: users, countries, fleets, user types, scrap piles,
 * scrapped tyres, a set of id and name catalog tables, inspections, units, axles and inspected
 * tyres. On a device that already holds an older schema version, onUpgrade adds the columns that
 * inspeccion_llantas gained in versions 2 and 3. onCreate already includes those columns, so a
 * fresh install never needs the ALTER statements.
 */
package com.jalroria.appgalgo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name of the database inside the app's private database directory.
     */
    private static final String DATABASE_NAME = "BDgalGO.db";

    /**
     * When this number is above the stored schema version, the helper calls onUpgrade with the old
     * and new values, so each schema change needs a bump here and a matching block there.
     */
    private static final int DATABASE_VERSION = 3;

    public DatabaseHelper(Context context) {
        // The null cursor factory makes queries return the default SQLite cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // correo is UNIQUE, so inserting a second user with the same email fails. SQLite still
        // allows several rows whose correo is NULL.
        db.execSQL("CREATE TABLE usuarios (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT NOT NULL, correo TEXT UNIQUE, telefono TEXT NOT NULL, empresa TEXT NOT NULL, contraseña TEXT NOT NULL, idpais INTEGER NOT NULL, idtipousuario INTEGER NOT NULL, activo INTEGER NOT NULL, olvido INTEGER NOT NULL, codigo INTEGER NOT NULL)");

        db.execSQL("CREATE TABLE paises (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT NOT NULL)");

        db.execSQL("CREATE TABLE flotas (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT NOT NULL, contacto TEXT, correo TEXT , telefono TEXT , empresa TEXT NOT NULL, idusuario INTEGER NOT NULL, logo TEXT, tipo text )");

        db.execSQL("CREATE TABLE tipousuario (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT NOT NULL)");

        db.execSQL("CREATE TABLE pilasdesecho (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT NOT NULL, fecha DATE NOT NULL, idflota INTEGER NOT NULL, correo1 TEXT , correo2 TEXT , correo3 TEXT, telefono1 TEXT , telefono2 TEXT , telefono3 TEXT, puntoretiro INTEGER , costollantanueva INTEGER , costollantarenovada INTEGER , valorcascooriginal INTEGER , valorcascorenovado1 INTEGER , valorcascorenovado2 INTEGER , valorcascorenovado3 INTEGER , status INTEGER , statusenvio INTEGER, idpilamaestra TEXT)");

        db.execSQL("CREATE TABLE llantas (id INTEGER PRIMARY KEY AUTOINCREMENT, fecha date NOT NULL, numero DATE NOT NULL, economico TEXT, dot TEXT, medida TEXT NOT NULL, marca TEXT NOT NULL, posicion TEXT, diseño TEXT, etapa TEXT NOT NULL, marcarenovado TEXT, diseñorenovado TEXT, profundidad decimal(10,2) NOT NULL, profundidad2 decimal(10,2) NOT NULL, profundidad3 decimal(10,2) NOT NULL, causadesecho TEXT NOT NULL, causadesecho2 TEXT, causadesecho3 TEXT, causadesecho4 TEXT, imagen TEXT, hallazgo TEXT, idpila INTEGER NOT NULL, idflota INTEGER NOT NULL, status INTEGER NOT NULL, latitud TEXT, longitud TEXT, rescatable INTEGER NOT NULL, reporte INTEGER NOT NULL)");
        // The catalog tables have no primary key or unique constraint, so reloading a catalog
        // without clearing it first stores each id twice.
        db.execSQL("CREATE TABLE catalogo_medidas (id INTEGER NOT NULL, nombre TEXT NOT NULL)");
        db.execSQL("CREATE TABLE catalogo_marcas (id INTEGER NOT NULL, nombre TEXT NOT NULL)");
        db.execSQL("CREATE TABLE catalogo_etapacasco (id INTEGER NOT NULL, nombre TEXT NOT NULL)");
        db.execSQL("CREATE TABLE catalogo_marcarenovado (id INTEGER NOT NULL, nombre TEXT NOT NULL)");
        db.execSQL("CREATE TABLE catalogo_causadesecho (id INTEGER NOT NULL, nombre TEXT NOT NULL, id_parte_llanta INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE catalogo_partes (id INTEGER NOT NULL, nombre TEXT NOT NULL)");
        db.execSQL("CREATE TABLE catalogo_hallazgos (id INTEGER NOT NULL, nombre TEXT NOT NULL)");
        db.execSQL("CREATE TABLE catalogo_valvulas (id INTEGER NOT NULL, nombre TEXT NOT NULL)");

        db.execSQL("CREATE TABLE inspecciones (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT NOT NULL, fecha DATE NOT NULL, idflota INTEGER NOT NULL, correo1 TEXT , correo2 TEXT , correo3 TEXT, telefono1 TEXT , telefono2 TEXT , telefono3 TEXT, status INTEGER , statusenvio INTEGER, idtipo INTEGER)");

        // Every column here except id is nullable, and disponible defaults to 1 when an insert
        // omits it.
        db.execSQL("CREATE TABLE unidades (id INTEGER PRIMARY KEY AUTOINCREMENT, fecha date , numero DATE , economico TEXT, placa TEXT, marca TEXT , modelo TEXT, idinspeccion INTEGER , idflota INTEGER , status INTEGER , latitud TEXT, longitud TEXT, disponible INTEGER DEFAULT 1)");

        // The key column is id_eje, not id, and medida defaults to an empty string rather than
        // NULL.
        db.execSQL("CREATE TABLE ejes (id_eje INTEGER PRIMARY KEY AUTOINCREMENT, id_unidad INTEGER, numero_eje INTEGER, tipo_eje INTEGER, funcion_eje INTEGER, presion_recomendada INTEGER, medida TEXT DEFAULT '', FOREIGN KEY(id_unidad) REFERENCES unidades(id_unidad))");

        db.execSQL("CREATE TABLE inspeccion_llantas (" +
                "id_llanta INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id_eje INTEGER," +
                "posicion TEXT," +
                "presion REAL," +
                "profundidad REAL," +
                "profundidad2 REAL," +
                "profundidad3 REAL," +
                "num_economico_llanta TEXT," +
                "medida TEXT," +
                "marca TEXT," +
                "rango_carga TEXT," +
                "diseno TEXT," +
                "vida_llanta TEXT," +
                "hallazgo TEXT," +
                "foto_hallazgo TEXT," +
                "status_valvula TEXT," +
                "foto_valvula TEXT," +
                "sin_montaje INTEGER DEFAULT 0," +
                "temperatura_tipo TEXT DEFAULT ''," +
                "km int DEFAULT 0," +
                "FOREIGN KEY(id_eje) REFERENCES ejes(id_eje)" +
                ")");
    }

    /**
     * The blocks are cumulative: a version 1 database runs both, and a version 2 database runs
     * only the second.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // --- ACTUALIZACIÓN PARA VERSIÓN 2 ---
        if (oldVersion < 2) {
            // If one ALTER throws, for example because the column already exists, the rest of this
            // block is skipped. The error is only printed, and the upgrade still completes.
            try {
                db.execSQL("ALTER TABLE inspeccion_llantas ADD COLUMN medida TEXT;");
                db.execSQL("ALTER TABLE inspeccion_llantas ADD COLUMN marca TEXT;");
                db.execSQL("ALTER TABLE inspeccion_llantas ADD COLUMN rango_carga TEXT;");
                db.execSQL("ALTER TABLE inspeccion_llantas ADD COLUMN diseno TEXT;");
                db.execSQL("ALTER TABLE inspeccion_llantas ADD COLUMN vida_llanta TEXT;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // --- ACTUALIZACIÓN PARA VERSIÓN 3 (Datos de Inspección) ---
        if (oldVersion < 3) {
            // Same pattern as the version 2 block: a failure stops the remaining ALTERs here and
            // is only logged.
            try {
                db.execSQL("ALTER TABLE inspeccion_llantas ADD COLUMN hallazgo TEXT;");
                db.execSQL("ALTER TABLE inspeccion_llantas ADD COLUMN foto_hallazgo TEXT;");
                db.execSQL("ALTER TABLE inspeccion_llantas ADD COLUMN status_valvula TEXT;");
                db.execSQL("ALTER TABLE inspeccion_llantas ADD COLUMN foto_valvula TEXT;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
