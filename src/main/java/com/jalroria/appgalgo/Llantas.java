/*
 * Holds one tire record as a plain bean whose 28 fields follow the columns of the llantas table.
 * LlantasDAO.listar builds each instance with the no-argument constructor and the setters, reading
 * columns 0 to 27 in field order. LlantasDAO.insertar and actualizar read it back through the
 * getters. LlantasAdapter displays economico, dot and the brand name looked up from marca. The
 * object is also handed to the edit screen through Globals.llanta, so the list row and the edit
 * form share the same instance.
 */
package com.jalroria.appgalgo;

public class Llantas {

    /**
     * Row key of the table. listar fills it from column 0, and actualizar and eliminar match rows
     * on it. insertar never writes it, so a freshly inserted object keeps 0 here.
     */
    private int id;
    /**
     * Written only by insertar; actualizar leaves the stored value unchanged.
     */
    private String fecha;
    /**
     * Like fecha, persisted on insert only and never updated.
     */
    private String numero;
    /**
     * Shown as the row title in the adapter. validarNoEconomico counts rows with this value in the
     * same pila and flota to detect repeats.
     */
    private String economico;
    private String dot;
    private String medida;
    /**
     * Kept as text but holds a brand id: the adapter runs Integer.parseInt on it, so "3" becomes
     * id 3 for obtenerMarca, while null or "abc" throws during binding.
     */
    private String marca;
    private String posicion;
    /**
     * Mapped to the column "diseño"; the Java name drops the ñ.
     */
    private String diseno;
    private String etapa;
    /**
     * Mapped to columns marcarenovado and diseñorenovado.
     */
    private String marcaRenovado;
    private String disenoRenovado;

    /**
     * Three depth readings stored as REAL values in columns 12 to 14; they default to 0.0 when
     * unset.
     */
    private double profundidad;
    private double profundidad2;
    private double profundidad3;

    /**
     * Four discard-cause slots in columns 15 to 18, all rewritten on every update.
     */
    private String causaDesecho;
    private String causaDesecho2;
    private String causaDesecho3;
    private String causaDesecho4;

    /**
     * Before actualizar is called this must be non-null, because that method calls trim() on it. A
     * blank value keeps the image already stored.
     */
    private String imagen;
    private String hallazgo;

    /**
     * listar and contarLlantasEnPila filter on idPila. Both ids are written on insert but never
     * changed by actualizar.
     */
    private int idPila;
    private int idFlota;

    /**
     * Written on insert only.
     */
    private int status;

    /**
     * Coordinates kept as strings, not numbers, and stored only on insert.
     */
    private String latitud;
    private String longitud;

    /**
     * Integer flags persisted on both insert and update.
     */
    private int rescatable;
    private int reporte;

    /**
     * Used by listar; every field starts as null or 0 until the setters run.
     */
    public Llantas() {
    }

    /**
     * Parameters appear in the same order as the table columns that listar reads by index, which
     * makes them easy to match against that mapping.
     */
    public Llantas(int id, String fecha, String numero, String economico,
                   String dot, String medida, String marca,
                   String posicion, String diseno, String etapa,
                   String marcaRenovado, String disenoRenovado,
                   double profundidad, double profundidad2, double profundidad3,
                   String causaDesecho, String causaDesecho2,
                   String causaDesecho3, String causaDesecho4,
                   String imagen, String hallazgo,
                   int idPila, int idFlota, int status,
                   String latitud, String longitud,
                   int rescatable, int reporte) {

        this.id = id;
        this.fecha = fecha;
        this.numero = numero;
        this.economico = economico;
        this.dot = dot;
        this.medida = medida;
        this.marca = marca;
        this.posicion = posicion;
        this.diseno = diseno;
        this.etapa = etapa;
        this.marcaRenovado = marcaRenovado;
        this.disenoRenovado = disenoRenovado;
        this.profundidad = profundidad;
        this.profundidad2 = profundidad2;
        this.profundidad3 = profundidad3;
        this.causaDesecho = causaDesecho;
        this.causaDesecho2 = causaDesecho2;
        this.causaDesecho3 = causaDesecho3;
        this.causaDesecho4 = causaDesecho4;
        this.imagen = imagen;
        this.hallazgo = hallazgo;
        this.idPila = idPila;
        this.idFlota = idFlota;
        this.status = status;
        this.latitud = latitud;
        this.longitud = longitud;
        this.rescatable = rescatable;
        this.reporte = reporte;
    }

    /* ===========================
       GETTERS Y SETTERS
       =========================== */

    public int getId() { return id; }
    /**
     * listar uses this setter to restore the key; without it, later updates and deletes would
     * target id 0.
     */
    public void setId(int id) { this.id = id; }

    public String getFecha() { return fecha; }
    public void setFecha(String fecha) { this.fecha = fecha; }

    public String getNumero() { return numero; }
    public void setNumero(String numero) { this.numero = numero; }

    public String getEconomico() { return economico; }
    public void setEconomico(String economico) { this.economico = economico; }

    public String getDot() { return dot; }
    public void setDot(String dot) { this.dot = dot; }

    public String getMedida() { return medida; }
    public void setMedida(String medida) { this.medida = medida; }

    public String getMarca() { return marca; }
    public void setMarca(String marca) { this.marca = marca; }

    public String getPosicion() { return posicion; }
    public void setPosicion(String posicion) { this.posicion = posicion; }

    public String getDiseno() { return diseno; }
    public void setDiseno(String diseno) { this.diseno = diseno; }

    public String getEtapa() { return etapa; }
    public void setEtapa(String etapa) { this.etapa = etapa; }

    public String getMarcaRenovado() { return marcaRenovado; }
    public void setMarcaRenovado(String marcaRenovado) { this.marcaRenovado = marcaRenovado; }

    public String getDisenoRenovado() { return disenoRenovado; }
    public void setDisenoRenovado(String disenoRenovado) { this.disenoRenovado = disenoRenovado; }

    /**
     * Depths are doubles, so a reading such as 7.5 survives the round trip through the REAL
     * column.
     */
    public double getProfundidad() { return profundidad; }
    public void setProfundidad(double profundidad) { this.profundidad = profundidad; }

    public double getProfundidad2() { return profundidad2; }
    public void setProfundidad2(double profundidad2) { this.profundidad2 = profundidad2; }

    public double getProfundidad3() { return profundidad3; }
    public void setProfundidad3(double profundidad3) { this.profundidad3 = profundidad3; }

    public String getCausaDesecho() { return causaDesecho; }
    public void setCausaDesecho(String causaDesecho) { this.causaDesecho = causaDesecho; }

    public String getCausaDesecho2() { return causaDesecho2; }
    public void setCausaDesecho2(String causaDesecho2) { this.causaDesecho2 = causaDesecho2; }

    public String getCausaDesecho3() { return causaDesecho3; }
    public void setCausaDesecho3(String causaDesecho3) { this.causaDesecho3 = causaDesecho3; }

    public String getCausaDesecho4() { return causaDesecho4; }
    public void setCausaDesecho4(String causaDesecho4) { this.causaDesecho4 = causaDesecho4; }

    public String getImagen() { return imagen; }
    public void setImagen(String imagen) { this.imagen = imagen; }

    public String getHallazgo() { return hallazgo; }
    public void setHallazgo(String hallazgo) { this.hallazgo = hallazgo; }

    public int getIdPila() { return idPila; }
    public void setIdPila(int idPila) { this.idPila = idPila; }

    public int getIdFlota() { return idFlota; }
    public void setIdFlota(int idFlota) { this.idFlota = idFlota; }

    /**
     * Set from column 23 by listar; the DAO has no update path for it.
     */
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public String getLatitud() { return latitud; }
    public void setLatitud(String latitud) { this.latitud = latitud; }

    public String getLongitud() { return longitud; }
    public void setLongitud(String longitud) { this.longitud = longitud; }

    public int getRescatable() { return rescatable; }
    /**
     * rescatable and reporte are the last two columns, indices 26 and 27. Adding a column after
     * them requires changing listar's indices.
     */
    public void setRescatable(int rescatable) { this.rescatable = rescatable; }

    public int getReporte() { return reporte; }
    public void setReporte(int reporte) { this.reporte = reporte; }
}
