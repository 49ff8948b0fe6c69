/*
 * Stores and checks app user accounts in the usuarios table: registration, login by email and
 * password, lookups by email, activation, and a password reset driven by the olvido flag and a
 * numeric codigo. The constructor only creates the helper, so abrir must be called before any
 * query and cerrar afterward, because every method except validarCodigoCorreo uses the db field
 * without checking it for null. The reset steps run in order: actualizarUsuarioOlvido sets olvido
 * to 1 with a code, validarCodigo and validarCodigoCorreo accept that code while olvido is 1, and
 * actualizarUsuarioCodigo stores the new password and clears both fields.
 */
package com.jalroria.appgalgo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class UsuarioDAO {
    /**
     * Null until abrir runs.
     */
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;

    public UsuarioDAO(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void abrir() {
        db = dbHelper.getWritableDatabase();
    }

    public void cerrar() {
        // Closes through the helper, but db keeps its reference, so abrir must run again before
        // the next query.
        dbHelper.close();
    }


    // ✅ INSERTAR USUARIO
    public long insertarUsuario(Usuario usuario) {

        // New accounts start with olvido and codigo at 0, outside the reset flow. Returns the row
        // id, or -1 on failure.
        ContentValues values = new ContentValues();
        values.put("nombre", usuario.getNombre());
        values.put("correo", usuario.getCorreo());
        values.put("telefono", usuario.getTelefono());
        values.put("empresa", usuario.getEmpresa());
        values.put("contraseña", usuario.getContraseña());
        values.put("idpais", usuario.getIdpais());
        values.put("idtipousuario", usuario.getIdtipousuario());
        values.put("activo", usuario.getActivo());
        values.put("olvido", 0);
        values.put("codigo", 0);

        return db.insert("usuarios", null, values);

    }
    // ✅ obtener ID usuario registrado
    public long ValidarCorreo(String correo) {

        // Returns 0 when no row has that email, so callers read 0 as not registered. If several
        // rows share the email, the first row's id is used.
        long idUsuario = 0;

        Cursor cursor = db.rawQuery(
                "SELECT id FROM usuarios WHERE correo = ?",
                new String[]{correo}
        );

        if (cursor.moveToFirst()) {
            idUsuario = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        }

        cursor.close();
        return idUsuario;
    }

    // ✅ OBTENER TODOS LOS USUARIOS
    public ArrayList<Usuario> obtenerUsuarios() {
        ArrayList<Usuario> lista = new ArrayList<>();
        // activo is not read into the Usuario objects built here.
        Cursor c = db.rawQuery("SELECT * FROM usuarios", null);

        if (c.moveToFirst()) {
            do {
                Usuario u = new Usuario();
                u.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                u.setNombre(c.getString(c.getColumnIndexOrThrow("nombre")));
                u.setCorreo(c.getString(c.getColumnIndexOrThrow("correo")));
                u.setTelefono(c.getString(c.getColumnIndexOrThrow("telefono")));
                u.setEmpresa(c.getString(c.getColumnIndexOrThrow("empresa")));
                u.setContraseña(c.getString(c.getColumnIndexOrThrow("contraseña")));
                u.setIdpais(c.getInt(c.getColumnIndexOrThrow("idpais")));
                u.setIdtipousuario(c.getInt(c.getColumnIndexOrThrow("idtipousuario")));
                u.setOlvido(c.getInt(c.getColumnIndexOrThrow("olvido")));
                u.setCodigo(c.getInt(c.getColumnIndexOrThrow("codigo")));
                lista.add(u);
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    // ✅ VALIDAR USUARIO POR CORREO Y CONTRASEÑA


    public Usuario validarUsuario(String correo, String contrasena) {
        // Stays null when no row matches both the email and the password, and only the first
        // matching row is mapped.
        Usuario usuario = null;

        Cursor c = db.rawQuery(
                "SELECT * FROM usuarios WHERE correo=? AND contraseña=?",
                new String[]{correo, contrasena}
        );

        if (c.moveToFirst()) {
            usuario = new Usuario();

            usuario.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            usuario.setNombre(c.getString(c.getColumnIndexOrThrow("nombre")));
            usuario.setCorreo(c.getString(c.getColumnIndexOrThrow("correo")));
            usuario.setTelefono(c.getString(c.getColumnIndexOrThrow("telefono")));
            usuario.setEmpresa(c.getString(c.getColumnIndexOrThrow("empresa")));
            usuario.setContraseña(c.getString(c.getColumnIndexOrThrow("contraseña")));
            usuario.setIdpais(c.getInt(c.getColumnIndexOrThrow("idpais")));
            usuario.setIdtipousuario(c.getInt(c.getColumnIndexOrThrow("idtipousuario")));
            usuario.setOlvido(c.getInt(c.getColumnIndexOrThrow("olvido")));
            usuario.setCodigo(c.getInt(c.getColumnIndexOrThrow("codigo")));
        }
        c.close();
        return usuario;
    }
    /**
     * Returns true when at least one row has the email, regardless of activo. validarUsuarioExiste
     * runs the same count.
     */
    public Boolean validarUsuarioPorCorreo(String correo) {
        Boolean encontrado = false;

        Cursor c = db.rawQuery(
                "SELECT count(*) as cantidad FROM usuarios WHERE correo=?",
                new String[]{correo}
        );

        if (c.moveToFirst()) {
            int cant = c.getInt(c.getColumnIndexOrThrow("cantidad"));
            if (cant > 0) encontrado = true;
        }

        c.close();
        return encontrado;

    }

    public Boolean validarUsuarioExiste(String correo) {
        Boolean validacion = false;

        Cursor c = db.rawQuery(
                " SELECT count(*) as cantidad FROM usuarios WHERE correo=? ",
                new String[]{correo}
        );

        if (c.moveToFirst()) {
            int cant = c.getInt(c.getColumnIndexOrThrow("cantidad"));
            if (cant > 0) {
                validacion = true; // ✅ existe el correo
            }
        }

        c.close();
        return validacion;
    }
    /**
     * Same count as validarUsuarioExiste but also requires activo = 1, so an inactive email and an
     * unknown email both return false.
     */
    public Boolean validarUsuarioActivo(String correo) {
        Boolean validacion = false;

        Cursor c = db.rawQuery(
                " SELECT count(*) as cantidad FROM usuarios WHERE correo=? and activo = 1",
                new String[]{correo}
        );

        if (c.moveToFirst()) {
            int cant = c.getInt(c.getColumnIndexOrThrow("cantidad"));
            if (cant > 0) {
                validacion = true; // ✅ existe el correo y está activo
            }
        }

        c.close();
        return validacion;
    }
    /**
     * The code only matches while olvido is 1, so once actualizarUsuarioCodigo clears the flag,
     * the same code returns false.
     */
    public Boolean validarCodigo(String codigo) {
        Boolean validacion = false;

        Cursor c = db.rawQuery(
                " SELECT count(*) as cantidad FROM usuarios WHERE codigo=? AND olvido = 1",
                new String[]{codigo}
        );

        if (c.moveToFirst()) {
            int cant = c.getInt(c.getColumnIndexOrThrow("cantidad"));
            if (cant > 0) {
                validacion = true; // ✅ existe el código
            }
        }

        c.close();
        return validacion;
    }
    public String validarCodigoCorreo(String codigo) {

        String correo = "";

        // Without abrir, this returns the empty string instead of querying.
        if (db == null) return correo;

        Cursor c = db.rawQuery(
                "SELECT correo FROM usuarios WHERE codigo=? AND olvido = 1 LIMIT 1",
                new String[]{codigo}
        );

        if (c != null) {
            if (c.moveToFirst()) {
                int indexCorreo = c.getColumnIndexOrThrow("correo");
                String valor = c.getString(indexCorreo);
                // A null or blank stored email also yields the empty string, the same result as no
                // match.
                if (valor != null && !valor.trim().isEmpty()) {
                    correo = valor;
                }
            }
            c.close();
        }

        return correo;
    }

    // ACTUALIZAR USUARIO
    public int actualizarUsuario(Usuario usuario) {

        // activo, olvido and codigo are left unchanged.
        ContentValues values = new ContentValues();
        values.put("nombre", usuario.getNombre());
        values.put("correo", usuario.getCorreo());
        values.put("telefono", usuario.getTelefono());
        values.put("empresa", usuario.getEmpresa());
        values.put("contraseña", usuario.getContraseña());
        values.put("idpais", usuario.getIdpais());
        values.put("idtipousuario", usuario.getIdtipousuario());

        return db.update("usuarios", values, "id = ?", new String[]{String.valueOf(usuario.getId())});
    }

    // ✅ ELIMINAR USUARIO
    public int eliminarUsuario(int id) {
        return db.delete("usuarios", "id = ?", new String[]{String.valueOf(id)});
    }

    // RECUPERAR CONTRASEÑA
    public int actualizarUsuarioOlvido(String correo, int codigo) {

        // Every row with that email gets the flag and the code. For example, after setting code
        // 4821 here, validarCodigo("4821") returns true.
        ContentValues values = new ContentValues();
        values.put("olvido", 1);
        values.put("codigo", codigo);

        return db.update("usuarios", values, "correo = ?", new String[]{correo});
    }

    // ACTIVAR USUARIO
    public int ActivarUsuario(Usuario usuarios) {

        // Rows are matched by email, not by id, so the Usuario must have its correo set. activo
        // takes whatever getActivo returns.
        ContentValues values = new ContentValues();
        values.put("activo", usuarios.getActivo());

        return db.update("usuarios", values, "correo = ?", new String[]{usuarios.getCorreo()});
    }

    // CAMBIO DE CONTRASEÑA OLVIDADO
    public int actualizarUsuarioCodigo(String codigo, String contraseña) {

        ContentValues values = new ContentValues();
        values.put("olvido", 0);
        values.put("codigo", 0);
        values.put("contraseña", contraseña);
        // Resetting olvido to 0 in the same update makes each code usable only once. With code
        // 4821, this call changes the password and returns the rows changed (1 for one account),
        // and a repeat call with 4821 matches nothing and returns 0.
        return db.update("usuarios", values, "codigo = ? AND olvido = 1", new String[]{codigo});
    }
}
