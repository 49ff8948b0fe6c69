/*
 * Part of the stand-in back end (see BackEnd): the accounts. Holds the accounts of the "usuarios" key of
 * stubs/seed.json plus those the app registers, answers login, registration and password changes from them,
 * and activates an account as the real back office does (activar).
 */
package com.jalroria.appgalgo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CuentasApi {

    private final BackEnd backEnd;
    /** Accounts by e-mail in lower case, with the fields the app reads: id, nombre, correo, telefono, empresa, contrasena, activo. */
    private final Map<String, JsonObject> cuentas = new LinkedHashMap<>();
    private int ultimoId;

    CuentasApi(BackEnd backEnd) {
        this.backEnd = backEnd;
        for (JsonElement cuenta : backEnd.seed.getAsJsonArray("usuarios")) {
            guardar(cuenta.getAsJsonObject().deepCopy());
        }
        backEnd.on("api-consulta-usuario-existe.php", (params, body) -> buscar(params.get("correo"), null));
        backEnd.on("api-consulta-usuario-activo.php", (params, body) -> buscar(params.get("correo"), params.get("contrasena")));
        backEnd.on("api-inserta-usuario.php", (params, body) -> registrar(params));
        backEnd.on("api-actualizar-contraseña.php", (params, body) -> actualizarContraseña(params));
    }

    /** Activates a registered account, as the back office does; false if there is no such account. */
    public boolean activar(String correo) {
        synchronized (backEnd) {
            JsonObject cuenta = cuentas.get(correo.toLowerCase());
            if (cuenta != null) {
                cuenta.addProperty("activo", 1);
            }
            return cuenta != null;
        }
    }

    private void guardar(JsonObject cuenta) {
        ultimoId = Math.max(ultimoId, cuenta.get("id").getAsInt());
        cuentas.put(cuenta.get("correo").getAsString().toLowerCase(), cuenta);
    }

    /** The account with that e-mail (and password, when given) as a one-element array, or an empty array. */
    private String buscar(String correo, String contrasena) {
        JsonArray respuesta = new JsonArray();
        JsonObject cuenta = correo == null ? null : cuentas.get(correo.toLowerCase());
        if (cuenta != null && (contrasena == null || contrasena.equals(cuenta.get("contrasena").getAsString()))) {
            respuesta.add(cuenta);
        }
        return respuesta.toString();
    }

    private String registrar(Map<String, String> params) {
        String correo = params.getOrDefault("correo", "").toLowerCase();
        if (correo.isEmpty() || cuentas.containsKey(correo)) {
            return BackEnd.respuesta(false, "El correo " + correo + " ya está registrado o está vacío").toString();
        }
        JsonObject cuenta = new JsonObject();
        cuenta.addProperty("id", ultimoId + 1);
        cuenta.addProperty("nombre", params.getOrDefault("nombre", ""));
        cuenta.addProperty("correo", correo);
        cuenta.addProperty("telefono", params.getOrDefault("telefono", ""));
        cuenta.addProperty("empresa", params.getOrDefault("empresa", ""));
        cuenta.addProperty("contrasena", params.getOrDefault("contraseña", ""));
        cuenta.addProperty("activo", 0);
        guardar(cuenta);
        return BackEnd.respuesta(true, "Usuario " + correo + " registrado con id " + ultimoId + ", pendiente de activación").toString();
    }

    private String actualizarContraseña(Map<String, String> params) {
        JsonObject cuenta = cuentas.get(params.getOrDefault("correo", "").toLowerCase());
        String contrasena = params.getOrDefault("contraseña", "");
        if (cuenta == null || contrasena.isEmpty()) {
            return BackEnd.respuesta(false, "No existe el usuario " + params.get("correo") + " o la contraseña está vacía").toString();
        }
        cuenta.addProperty("contrasena", contrasena);
        return BackEnd.respuesta(true, "Contraseña de " + params.get("correo") + " actualizada").toString();
    }
}
