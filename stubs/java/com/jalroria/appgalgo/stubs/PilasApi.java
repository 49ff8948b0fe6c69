/*
 * Part of the stand-in back end (see BackEnd): the scrap piles that the app sends.
 * api-inserta-pila.php stores a pile under its idpila (the pile's name on the device);
 * api-inserta-pila-llanta.php stores one tire of a stored pile, with its photo (base64 in "imagenReal")
 * decoded to bytes.
 */
package com.jalroria.appgalgo.stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PilasApi {

    /** A tire stored: the parameters received (without the photo) and the photo's bytes. */
    public static final class Llanta {
        public final Map<String, String> datos;
        public final byte[] foto;

        Llanta(Map<String, String> datos, byte[] foto) {
            this.datos = datos;
            this.foto = foto;
        }
    }

    /** The piles stored by idpila, each as the parameters received. */
    public final Map<String, Map<String, String>> pilas = new LinkedHashMap<>();
    /** The tires stored by the idpila of their pile. */
    public final Map<String, List<Llanta>> llantas = new LinkedHashMap<>();

    PilasApi(BackEnd backEnd) {
        backEnd.on("api-inserta-pila.php", this::insertaPila);
        backEnd.on("api-inserta-pila-llanta.php", this::insertaLlanta);
    }

    private String insertaPila(Map<String, String> params, String body) {
        String idpila = params.getOrDefault("idpila", "");
        if (idpila.isEmpty()) {
            throw new IllegalArgumentException("Falta idpila");
        }
        pilas.put(idpila, new LinkedHashMap<>(params));
        llantas.put(idpila, new ArrayList<>());

        JsonObject respuesta = BackEnd.respuesta(true, "Pila de desecho creada exitosamente.");
        respuesta.addProperty("idpila", idpila);
        respuesta.addProperty("idusuario", params.get("idusuario"));
        return respuesta.toString();
    }

    private String insertaLlanta(Map<String, String> params, String body) {
        String idpila = params.get("idpila");
        List<Llanta> deLaPila = llantas.get(idpila);
        if (deLaPila == null) {
            throw new IllegalArgumentException("No existe la pila " + idpila);
        }
        Map<String, String> datos = new LinkedHashMap<>(params);
        byte[] foto = Base64.getDecoder().decode(datos.getOrDefault("imagenReal", ""));
        datos.remove("imagenReal");
        deLaPila.add(new Llanta(datos, foto));

        return BackEnd.respuesta(true, "Llanta " + params.get("economico") + " guardada en la pila " + idpila
                + " (" + deLaPila.size() + " llantas), foto de " + foto.length + " bytes.").toString();
    }
}
