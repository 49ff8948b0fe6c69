package com.jalroria.appgalgo;

/**
 * In-memory form of a flotas row. id is set by the table's AUTOINCREMENT and is 0 until setId is
 * called. logo holds the path of the fleet's logo photo.
 */
public class Flota {

    private int id;
    private String nombre;
    private String contacto;
    private String correo;
    private String telefono;
    private String empresa;
    private int idusuario;
    private String logo;
    private String tipo;

    public Flota() {}

    /**
     * Builds a fleet that has not been inserted yet, from the five fields of DialogAgregarFlota.
     */
    public Flota(String nombre, String contacto, String correo, String telefono, String empresa) {
        this.nombre = nombre;
        this.contacto = contacto;
        this.correo = correo;
        this.telefono = telefono;
        this.empresa = empresa;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public String getContacto() { return contacto; }
    public void setContacto(String contacto) { this.contacto = contacto; }

    public String getCorreo() { return correo; }
    public void setCorreo(String correo) { this.correo = correo; }

    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }

    public String getEmpresa() { return empresa; }
    public void setEmpresa(String empresa) { this.empresa = empresa; }

    public int getIdusuario() { return idusuario; }
    public void setIdusuario(int idusuario) { this.idusuario = idusuario; }

    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }

    // insertarFlota writes no tipo, so a new fleet reads back NULL; "" keeps the senders' trim() safe.
    public String getTipo() { return tipo == null ? "" : tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }
}
