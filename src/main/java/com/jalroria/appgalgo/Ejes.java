/*
 * Mutable holder for one axle: its own id, the id of the unit it belongs to, its number, a type
 * code and a recommended pressure, with plain getters and setters.
 */
package com.jalroria.appgalgo;

public class Ejes {

    private int idEje;
    private int idUnidad; // Llave foránea que conecta al eje con el vehículo
    private int numeroEje; // Ejemplo: Eje 1, Eje 2...
    private int tipoEje;
    private int presionRecomendada;

    /**
     * Leaves every field at 0.
     */
    public Ejes() {}

    /**
     * idEje is not set here and stays 0 until setIdEje is called.
     */
    public Ejes(int idUnidad, int numeroEje, int tipoEje, int presionRecomendada) {
        this.idUnidad = idUnidad;
        this.numeroEje = numeroEje;
        this.tipoEje = tipoEje;
        this.presionRecomendada = presionRecomendada;
    }

    public int getIdEje() { return idEje; }
    public void setIdEje(int idEje) { this.idEje = idEje; }

    public int getIdUnidad() { return idUnidad; }
    public void setIdUnidad(int idUnidad) { this.idUnidad = idUnidad; }

    public int getNumeroEje() { return numeroEje; }
    public void setNumeroEje(int numeroEje) { this.numeroEje = numeroEje; }

    public int getTipoEje() { return tipoEje; }
    public void setTipoEje(int tipoEje) { this.tipoEje = tipoEje; }

    public int getPresionRecomendada() { return presionRecomendada; }
    public void setPresionRecomendada(int presionRecomendada) { this.presionRecomendada = presionRecomendada; }
}
