/*
 * Plain id and name pair whose string form is the name alone.
 */
package com.jalroria.appgalgo;

public class CatalogoItem {
    public int id;
    public String nombre;

    @Override
    public String toString() {
        return nombre;
    }
}
