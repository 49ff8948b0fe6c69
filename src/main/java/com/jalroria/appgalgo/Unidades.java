package com.jalroria.appgalgo;

import java.util.List;

/**
 * One vehicle of an inspection, mapped onto a row of the unidades table, in the table's column
 * order. ejes is filled only when the unit is sent, with its axles and their tires.
 */
public class Unidades {

    private int id;
    private String fecha;
    private String numero;
    private String economico;
    private String placa;
    private String marca;
    private String modelo;
    private int idinspeccion;
    private int idFlota;
    private int status;
    private String latitud;
    private String longitud;
    /** 1 while the unit is available for the inspection; only available units are sent. */
    private int disponible;
    private List<UnidadesDAO.EjeDTO> ejes;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getFecha() { return fecha; }
    public void setFecha(String fecha) { this.fecha = fecha; }

    public String getNumero() { return numero; }
    public void setNumero(String numero) { this.numero = numero; }

    public String getEconomico() { return economico; }
    public void setEconomico(String economico) { this.economico = economico; }

    public String getPlaca() { return placa; }
    public void setPlaca(String placa) { this.placa = placa; }

    public String getMarca() { return marca; }
    public void setMarca(String marca) { this.marca = marca; }

    public String getModelo() { return modelo; }
    public void setModelo(String modelo) { this.modelo = modelo; }

    public int getIdinspeccion() { return idinspeccion; }
    public void setIdinspeccion(int idinspeccion) { this.idinspeccion = idinspeccion; }

    public int getIdFlota() { return idFlota; }
    public void setIdFlota(int idFlota) { this.idFlota = idFlota; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public String getLatitud() { return latitud; }
    public void setLatitud(String latitud) { this.latitud = latitud; }

    public String getLongitud() { return longitud; }
    public void setLongitud(String longitud) { this.longitud = longitud; }

    public int getDisponible() { return disponible; }
    public void setDisponible(int disponible) { this.disponible = disponible; }

    public List<UnidadesDAO.EjeDTO> getEjes() { return ejes; }
    public void setEjes(List<UnidadesDAO.EjeDTO> ejes) { this.ejes = ejes; }
}
