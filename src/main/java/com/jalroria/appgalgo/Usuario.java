/*
 * Holds one account's fields as plain mutable state, with no checks on any value. The tests build
 * it with the full constructor and read the name back after login. The setters and getters copy
 * references and numbers straight through.
 */
package com.jalroria.appgalgo;

/**
 * In-memory form of a usuarios row. UsuarioDAO fills it through setters; the server's answers
 * build it with every field at once.
 */
public class Usuario {

    private int id;
    private String nombre;
    private String correo;
    private String telefono;
    private String empresa;
    private String contraseña;
    private int idpais;
    private int idtipousuario;
    private int activo;
    private int olvido;
    private int codigo;

    /**
     * Leaves every int at 0 and every String at null until the setters run.
     */
    public Usuario() {}

    /**
     * All eleven values are positional, and seven of them are ints, so a swapped argument still
     * compiles. For example, FlotasTest passes 1, 2, 1, 0, 0 as idpais, idtipousuario, activo,
     * olvido and codigo.
     */
    public Usuario(int id, String nombre, String correo, String telefono, String empresa, String contraseña,
                   int idpais, int idtipousuario, int activo, int olvido, int codigo) {
        this.id = id;
        this.nombre = nombre;
        this.correo = correo;
        this.telefono = telefono;
        this.empresa = empresa;
        this.contraseña = contraseña;
        this.idpais = idpais;
        this.idtipousuario = idtipousuario;
        this.activo = activo;
        this.olvido = olvido;
        this.codigo = codigo;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public String getCorreo() { return correo; }
    public void setCorreo(String correo) { this.correo = correo; }

    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }

    public String getEmpresa() { return empresa; }
    public void setEmpresa(String empresa) { this.empresa = empresa; }

    public String getContraseña() { return contraseña; }
    public void setContraseña(String contraseña) { this.contraseña = contraseña; }

    public int getIdpais() { return idpais; }
    public void setIdpais(int idpais) { this.idpais = idpais; }

    public int getIdtipousuario() { return idtipousuario; }
    public void setIdtipousuario(int idtipousuario) { this.idtipousuario = idtipousuario; }

    /**
     * There is no setter for activo, so only the full constructor gives it a value. An instance
     * built with the no-argument constructor always reads 0 here.
     */
    public int getActivo() { return activo; }

    /**
     * olvido and codigo can be written but are not read back through this class.
     */
    public void setOlvido(int olvido) { this.olvido = olvido; }

    public void setCodigo(int codigo) { this.codigo = codigo; }
}
