/*
 * Part of the stand-in back end (see BackEnd): api-catalogos.php?catalogo=<name> answers, as a JSON array, the
 * rows it holds for that catalogue (medidas, marcas, etapacasco, ...), loaded from the "catalogos" key of seed.json.
 */
package com.jalroria.appgalgo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class CatalogosApi {

    private final JsonObject catalogos;

    CatalogosApi(BackEnd backEnd) {
        catalogos = backEnd.seed.getAsJsonObject("catalogos");
        backEnd.on("api-catalogos.php", (params, body) -> {
            String nombre = params.getOrDefault("catalogo", "");
            JsonArray filas = catalogos.getAsJsonArray(nombre);
            if (filas == null) {
                throw new IllegalArgumentException("No existe el catálogo " + nombre);
            }
            return filas.toString();
        });
    }
}
