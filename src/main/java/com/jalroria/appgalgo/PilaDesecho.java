/*
 * Carries one scrap pile's values as plain fields, each read and written through its own getter
 * and setter. The class computes, validates and converts nothing, so every value comes back
 * exactly as it was set.
 */
package com.jalroria.appgalgo;

/**
 * One scrap pile, mapped onto a row of the pilasdesecho table, in the table's column order.
 */
public class PilaDesecho {

    /**
     * Holds 0 until setId is called; nothing in the class assigns it.
     */
    private int id;
    private String nombre;
    private String fecha;
    private int idFlota;
    /**
     * Each correo and telefono slot is independent and stays null until set; nothing requires them
     * to be filled in order.
     */
    private String correo1;
    private String correo2;
    private String correo3;
    private String telefono1;
    private String telefono2;
    private String telefono3;
    /**
     * Stored as an int and 0 until set; no range is enforced.
     */
    private int puntoRetiro;
    /**
     * The cost and casco values are ints, so fractional amounts cannot be kept; any rounding of
     * entered text has to happen before the setter is called.
     */
    private int costoLlantaNueva;
    private int costoLlantaRenovada;
    private int valorCascoOriginal;
    /**
     * The three renovado values are separate fields, and no relation between them is checked.
     */
    private int valorCascoRenovado1;
    private int valorCascoRenovado2;
    private int valorCascoRenovado3;
    /**
     * status and statusEnvio are independent ints, each 0 until set.
     */
    private int status;
    private int statusEnvio;
    /**
     * Unlike the int ids, which default to 0, this id is a String and stays null until set, so an
     * absent value can be told apart.
     */
    private String idpilamaestra;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public String getFecha() { return fecha; }
    public void setFecha(String fecha) { this.fecha = fecha; }

    public int getIdFlota() { return idFlota; }
    public void setIdFlota(int idFlota) { this.idFlota = idFlota; }

    public String getCorreo1() { return correo1; }
    public void setCorreo1(String correo1) { this.correo1 = correo1; }

    public String getCorreo2() { return correo2; }
    public void setCorreo2(String correo2) { this.correo2 = correo2; }

    public String getCorreo3() { return correo3; }
    public void setCorreo3(String correo3) { this.correo3 = correo3; }

    public String getTelefono1() { return telefono1; }
    public void setTelefono1(String telefono1) { this.telefono1 = telefono1; }

    public String getTelefono2() { return telefono2; }
    public void setTelefono2(String telefono2) { this.telefono2 = telefono2; }

    public String getTelefono3() { return telefono3; }
    public void setTelefono3(String telefono3) { this.telefono3 = telefono3; }

    public int getPuntoRetiro() { return puntoRetiro; }
    public void setPuntoRetiro(int puntoRetiro) { this.puntoRetiro = puntoRetiro; }

    public int getCostoLlantaNueva() { return costoLlantaNueva; }
    public void setCostoLlantaNueva(int costoLlantaNueva) { this.costoLlantaNueva = costoLlantaNueva; }

    public int getCostoLlantaRenovada() { return costoLlantaRenovada; }
    public void setCostoLlantaRenovada(int costoLlantaRenovada) { this.costoLlantaRenovada = costoLlantaRenovada; }

    public int getValorCascoOriginal() { return valorCascoOriginal; }
    public void setValorCascoOriginal(int valorCascoOriginal) { this.valorCascoOriginal = valorCascoOriginal; }

    public int getValorCascoRenovado1() { return valorCascoRenovado1; }
    public void setValorCascoRenovado1(int valorCascoRenovado1) { this.valorCascoRenovado1 = valorCascoRenovado1; }

    public int getValorCascoRenovado2() { return valorCascoRenovado2; }
    public void setValorCascoRenovado2(int valorCascoRenovado2) { this.valorCascoRenovado2 = valorCascoRenovado2; }

    public int getValorCascoRenovado3() { return valorCascoRenovado3; }
    public void setValorCascoRenovado3(int valorCascoRenovado3) { this.valorCascoRenovado3 = valorCascoRenovado3; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public int getStatusEnvio() { return statusEnvio; }
    public void setStatusEnvio(int statusEnvio) { this.statusEnvio = statusEnvio; }

    public String getIdpilamaestra() { return idpilamaestra; }
    public void setIdpilamaestra(String idpilamaestra) { this.idpilamaestra = idpilamaestra; }
}
