/*
 * Holds one inspection's values as plain fields, each with its own getter and setter. The class
 * computes, checks and converts nothing, so every value comes back exactly as it was set; an
 * idtipo outside 1–3 or a null string is accepted as is.
 */
package com.jalroria.appgalgo;

/**
 * One inspection, mapped onto a row of the inspecciones table, in the table's column order.
 * idtipo is 1 (Semáforo), 2 (Auditoría de presiones) or 3 (Inspección).
 */
public class Inspecciones {

    /**
     * Stays 0 until setId is called; nothing in the class assigns it.
     */
    private int id;
    private String nombre;
    private String fecha;
    private int idFlota;
    /**
     * The three correo and three telefono slots are independent and each stays null until set;
     * none needs another to be filled first.
     */
    private String correo1;
    private String correo2;
    private String correo3;
    private String telefono1;
    private String telefono2;
    private String telefono3;
    /**
     * status and statusEnvio are separate ints, each 0 until set; no link between their values is
     * enforced here.
     */
    private int status;
    private int statusEnvio;
    private int idtipo;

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

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public int getStatusEnvio() { return statusEnvio; }
    public void setStatusEnvio(int statusEnvio) { this.statusEnvio = statusEnvio; }

    public int getIdtipo() { return idtipo; }
    public void setIdtipo(int idtipo) { this.idtipo = idtipo; }
}
