/*
 * Part of the stand-in back end (see BackEnd): the inspections that the app sends.
 * api-inserta-inspeccion.php stores an inspection and answers the id it gets here (id_real);
 * api-inserta-unidad.php stores one unit of a stored inspection with its axles and tires, which
 * arrive as JSON (Gson) in the parameter "ejes".
 */
package com.jalroria.appgalgo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class InspeccionesApi {

    /** The inspections stored, each as the parameters received plus its "id_real". */
    public final List<JsonObject> inspecciones = new ArrayList<>();
    /** The units stored, each as the parameters received, with "ejes" as a JSON array. */
    public final List<JsonObject> unidades = new ArrayList<>();

    InspeccionesApi(BackEnd backEnd) {
        backEnd.on("api-inserta-inspeccion.php", this::insertaInspeccion);
        backEnd.on("api-inserta-unidad.php", this::insertaUnidad);
    }

    private String insertaInspeccion(Map<String, String> params, String body) {
        JsonObject inspeccion = aJson(params);
        int idReal = inspecciones.size() + 1;
        inspeccion.addProperty("id_real", idReal);
        inspecciones.add(inspeccion);

        JsonObject respuesta = BackEnd.respuesta(true, "Inspección creada exitosamente.");
        respuesta.addProperty("id_real", idReal);
        respuesta.addProperty("idinspeccion", params.get("idinspeccion"));
        return respuesta.toString();
    }

    private String insertaUnidad(Map<String, String> params, String body) {
        int idInspeccion = Integer.parseInt(params.get("idinspeccion"));
        if (idInspeccion < 1 || idInspeccion > inspecciones.size()) {
            throw new IllegalArgumentException("No existe la inspección " + idInspeccion);
        }
        JsonObject unidad = aJson(params);
        JsonArray ejes = JsonParser.parseString(params.getOrDefault("ejes", "[]")).getAsJsonArray();
        unidad.add("ejes", ejes);
        unidades.add(unidad);

        int llantas = 0;
        for (JsonElement eje : ejes) {
            llantas += eje.getAsJsonObject().getAsJsonArray("llantas").size();
        }
        JsonObject respuesta = BackEnd.respuesta(true, "Unidad " + params.get("economico") + " guardada en la inspección "
                + idInspeccion + " con " + ejes.size() + " ejes y " + llantas + " llantas.");
        respuesta.addProperty("id", unidades.size());
        return respuesta.toString();
    }

    private static JsonObject aJson(Map<String, String> params) {
        JsonObject objeto = new JsonObject();
        params.forEach(objeto::addProperty);
        return objeto;
    }
}
