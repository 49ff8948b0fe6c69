/*
 * Holds app-wide state as static fields that one screen writes and the next screen reads after it
 * starts. FlotaAdapter sets flota and idflota when a fleet is selected and reads idmodulo, where 1
 * opens the pilas list and 2 the inspecciones list.
 */
package com.jalroria.appgalgo;

public class Globals {
    public static Llantas llanta;
    public static Unidades unidad;
    public static Flota flota;
    public static int idflota = 0;
    public static int idpila = 0;
    public static String fechapila = "";
    public static int idusuario = 0;

    public static String currentPhotoPath = "";
    public static String currentPhotoPathLogo = "";
    public static Usuario usuario;
    public static String codigo = "";
    public static String correo = "";

    public static int _idmedida = 0;
    public static int _idmarca = 0;
    public static String _medida = "";
    public static String _marca = "";
    public static int _pilaenviada = 0;
    public static int _inspeccionenviada = 0;
    public static int idmodulo = 0;

    public static int idinspeccion = 0;
    public static int tipoinspeccion = 3;
    public static String fechainspeccion = "";
    public static Inspecciones inspecciones = null;

    public static int idEjeSeleccionado = 0;
    public static String posicionSeleccionada = "";


}
