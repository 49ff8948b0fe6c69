package com.jalroria.appgalgo;

public final class R {
    private R() {}
    public static final class array {
        
        public static int tipos_eje_array = 0x7f030000;
        
        private array() {}
    }
    public static final class color {
        
        public static int black = 0x7f060021;
        
        public static int color_gris = 0x7f060030;
        
        public static int color_grisoscuro = 0x7f060031;
        
        public static int color_rojo = 0x7f060032;
        
        public static int md_theme_onPrimary = 0x7f060370;
        
        public static int md_theme_onPrimaryContainer = 0x7f060371;
        
        public static int md_theme_primary = 0x7f060372;
        
        public static int md_theme_primaryContainer = 0x7f060373;
        
        public static int mi_color_principal = 0x7f060374;
        
        public static int mi_color_principal_ligth = 0x7f060375;
        
        public static int mi_color_principal_variante = 0x7f060376;
        
        public static int naranja = 0x7f0603ae;
        
        public static int toggle_background_selector = 0x7f0603c5;
        
        public static int toggle_text_selector = 0x7f0603c6;
        
        public static int white = 0x7f0603c9;
        
        private color() {}
    }
    public static final class drawable {
        
        public static int actionbar = 0x7f080078;
        
        public static int baseline_av_timer_24 = 0x7f08007b;
        
        public static int bg_badge_tipo = 0x7f08007c;
        
        public static int bg_buscador = 0x7f08007d;
        
        public static int bg_card_gris = 0x7f08007e;
        
        public static int bg_card_llanta = 0x7f08007f;
        
        public static int bg_card_naranja = 0x7f080080;
        
        public static int bg_card_verde = 0x7f080081;
        
        public static int bg_card_white = 0x7f080082;
        
        public static int bg_gris = 0x7f080083;
        
        public static int bg_header_azul = 0x7f080084;
        
        public static int bg_llanta_selector = 0x7f080085;
        
        public static int borde_eje = 0x7f080086;
        
        public static int fondo_eje_borde = 0x7f0800a7;
        
        public static int fondoazul = 0x7f0800a8;
        
        public static int ic_add = 0x7f0800ab;
        
        public static int ic_borrar = 0x7f0800ad;
        
        public static int ic_calendario = 0x7f0800ae;
        
        public static int ic_copiar = 0x7f0800b7;
        
        public static int ic_copiar_blanco = 0x7f0800b8;
        
        public static int ic_delete = 0x7f0800b9;
        
        public static int ic_editar = 0x7f0800ba;
        
        public static int ic_enviar = 0x7f0800bb;
        
        public static int ic_flecha_derecha = 0x7f0800be;
        
        public static int ic_launcher_background = 0x7f0800c0;
        
        public static int ic_launcher_foreground = 0x7f0800c1;
        
        public static int ic_more_vert = 0x7f0800c5;
        
        public static int ic_password = 0x7f0800cb;
        
        public static int ic_presion = 0x7f0800cc;
        
        public static int ic_profundidad = 0x7f0800cd;
        
        public static int ic_regresar = 0x7f0800ce;
        
        public static int ic_seleccionar = 0x7f0800d0;
        
        public static int ic_semaforo = 0x7f0800d1;
        
        public static int ic_send = 0x7f0800d2;
        
        public static int ic_usuario = 0x7f0800d3;
        
        public static int ic_warning = 0x7f0800d4;
        
        public static int ico_agregar = 0x7f0800d5;
        
        public static int ico_borrar = 0x7f0800d6;
        
        public static int ico_editar = 0x7f0800d7;
        
        public static int ico_pila = 0x7f0800d8;
        
        public static int ico_semaforo = 0x7f0800d9;
        
        public static int ico_subir = 0x7f0800da;
        
        public static int iconoapp = 0x7f0800db;
        
        public static int iconoinspeccion = 0x7f0800dc;
        
        public static int inspeccion = 0x7f0800dd;
        
        public static int inspecciones = 0x7f0800de;
        
        public static int llanta_galgo = 0x7f0800df;
        
        public static int llanta_seleccionada = 0x7f0800e0;
        
        public static int llantamitad = 0x7f0800e1;
        
        public static int llantamitad2 = 0x7f0800e2;
        
        public static int logoappgalgo = 0x7f0800e3;
        
        public static int logoazul = 0x7f0800e4;
        
        public static int logollanta = 0x7f0800e5;
        
        public static int modulo_pila = 0x7f0800fc;
        
        public static int modulo_semaforo = 0x7f0800fd;
        
        public static int moduloinspeccion = 0x7f0800fe;
        
        public static int modulopila = 0x7f0800ff;
        
        public static int pila_desecho = 0x7f080133;
        
        public static int presion = 0x7f080134;
        
        public static int profundidad = 0x7f080135;
        
        public static int resource_default = 0x7f080136;
        
        public static int semaforo = 0x7f080137;
        
        public static int unidad = 0x7f08013b;
        
        public static int welcome = 0x7f08013c;
        
        public static int welcome2 = 0x7f08013d;
        
        public static int welcome3 = 0x7f08013e;
        
        private drawable() {}
    }
    public static final class font {
        
        public static int poppins_regular = 0x7f090000;
        
        private font() {}
    }
    public static final class id {
        
        public static int ACTVTipoFlota = 0x7f0a0000;
        
        public static int ACTVTipoInspeccion = 0x7f0a0001;
        
        public static int BGuardarFlota = 0x7f0a0003;
        
        public static int BGuardarLlanta = 0x7f0a0004;
        
        public static int BRegistrar = 0x7f0a0007;
        
        public static int BTNAceptar = 0x7f0a0008;
        
        public static int BTNActualizar = 0x7f0a0009;
        
        public static int BTNRechazar = 0x7f0a000a;
        
        public static int BTNRecuperar = 0x7f0a000b;
        
        public static int BTNValidar = 0x7f0a000c;
        
        public static int BTN_vincular_nuevo = 0x7f0a000d;
        
        public static int BTNcancelarpila = 0x7f0a000e;
        
        public static int Bsemaforo = 0x7f0a000f;
        
        public static int ETCascooriginal = 0x7f0a0011;
        
        public static int ETContacto = 0x7f0a0012;
        
        public static int ETContraseñaRegistro = 0x7f0a0013;
        
        public static int ETCorreo = 0x7f0a0014;
        
        public static int ETCorreo1 = 0x7f0a0015;
        
        public static int ETCorreo2 = 0x7f0a0016;
        
        public static int ETCorreo3 = 0x7f0a0017;
        
        public static int ETCorreoFlota = 0x7f0a0018;
        
        public static int ETCorreoRecuperar = 0x7f0a0019;
        
        public static int ETCorreoRegistro = 0x7f0a001a;
        
        public static int ETDiasDeAcopio = 0x7f0a001b;
        
        public static int ETDiseño = 0x7f0a001c;
        
        public static int ETDiseñoRenovado = 0x7f0a001d;
        
        public static int ETDot = 0x7f0a001e;
        
        public static int ETEconomico = 0x7f0a001f;
        
        public static int ETEmpresa = 0x7f0a0020;
        
        public static int ETEmpresaFlota = 0x7f0a0021;
        
        public static int ETEmpresaRegistro = 0x7f0a0022;
        
        public static int ETFechaInspeccion = 0x7f0a0023;
        
        public static int ETFechaPila = 0x7f0a0024;
        
        public static int ETHallazgo = 0x7f0a0025;
        
        public static int ETIDInspeccion = 0x7f0a0026;
        
        public static int ETIDPila = 0x7f0a0027;
        
        public static int ETIDPilaMaestra = 0x7f0a0028;
        
        public static int ETKm = 0x7f0a0029;
        
        public static int ETMMRetiro = 0x7f0a002a;
        
        public static int ETMMnueva = 0x7f0a002b;
        
        public static int ETMMrenovada = 0x7f0a002c;
        
        public static int ETNombre = 0x7f0a002d;
        
        public static int ETNombreContacto = 0x7f0a002e;
        
        public static int ETNombreFlota = 0x7f0a002f;
        
        public static int ETNombreRegistro = 0x7f0a0030;
        
        public static int ETNuevaContraseña = 0x7f0a0031;
        
        public static int ETPrecionueva = 0x7f0a0032;
        
        public static int ETPreciorenovada = 0x7f0a0033;
        
        public static int ETProfundidad = 0x7f0a0034;
        
        public static int ETProfundidad2 = 0x7f0a0035;
        
        public static int ETProfundidad3 = 0x7f0a0036;
        
        public static int ETRenovado1 = 0x7f0a0037;
        
        public static int ETRenovado2 = 0x7f0a0038;
        
        public static int ETRenovado3 = 0x7f0a0039;
        
        public static int ETTelefono = 0x7f0a003a;
        
        public static int ETTelefono1 = 0x7f0a003b;
        
        public static int ETTelefono2 = 0x7f0a003c;
        
        public static int ETTelefono3 = 0x7f0a003d;
        
        public static int ETTelefonoFlota = 0x7f0a003e;
        
        public static int ETTelefonoRegistro = 0x7f0a003f;
        
        public static int ET_contraseña = 0x7f0a0040;
        
        public static int ET_usuario = 0x7f0a0041;
        
        public static int ETcodigo1 = 0x7f0a0042;
        
        public static int ETcodigo2 = 0x7f0a0043;
        
        public static int ETcodigo3 = 0x7f0a0044;
        
        public static int ETcodigo4 = 0x7f0a0045;
        
        public static int ETcodigo5 = 0x7f0a0046;
        
        public static int ETcodigo6 = 0x7f0a0047;
        
        public static int ID_BTN_bluetooth = 0x7f0a0049;
        
        public static int ID_BTN_ingresar = 0x7f0a004a;
        
        public static int ID_BTN_pila = 0x7f0a004b;
        
        public static int RV_dispositivos = 0x7f0a004e;
        
        public static int SCostos = 0x7f0a004f;
        
        public static int SWReporte = 0x7f0a0054;
        
        public static int SWrescatable = 0x7f0a0055;
        
        public static int TVContador = 0x7f0a0059;
        
        public static int TVCrear = 0x7f0a005a;
        
        public static int TVIngresaCodigo = 0x7f0a005b;
        
        public static int TVIngresaContraseña = 0x7f0a005c;
        
        public static int TVIngresaCorreo = 0x7f0a005d;
        
        public static int TVRecuperar = 0x7f0a005e;
        
        public static int TVTengoCodigo = 0x7f0a005f;
        
        public static int TV_mac_dispositivo = 0x7f0a0060;
        
        public static int TV_nombre_dispositivo = 0x7f0a0061;
        
        public static int TV_titulo_dispositivos = 0x7f0a0062;
        
        public static int appBarLayout = 0x7f0a00a9;
        
        public static int auto_complete_text = 0x7f0a00b3;
        
        public static int auto_medida_eje = 0x7f0a00b4;
        
        public static int btnAgregarFlota = 0x7f0a00c3;
        
        public static int btnEditarLlanta = 0x7f0a00c4;
        
        public static int btnGuardarInspeccion = 0x7f0a00c5;
        
        public static int btnIniciar = 0x7f0a00c6;
        
        public static int btnInspeccionarUnidad = 0x7f0a00c7;
        
        public static int btnMenuFlota = 0x7f0a00c8;
        
        public static int btnMenuInspecciones = 0x7f0a00c9;
        
        public static int btnMenuLlanta = 0x7f0a00ca;
        
        public static int btnMenuPila = 0x7f0a00cb;
        
        public static int btnMenuUnidad = 0x7f0a00cc;
        
        public static int btnSeleccionarFlota = 0x7f0a00cd;
        
        public static int btnSeleccionarFotoLogo = 0x7f0a00ce;
        
        public static int btnSeleccionarInspeccion = 0x7f0a00cf;
        
        public static int btnSeleccionarPila = 0x7f0a00d0;
        
        public static int btnTomarFoto = 0x7f0a00d1;
        
        public static int btnTomarFotoLogo = 0x7f0a00d2;
        
        public static int btn_agregar_eje = 0x7f0a00d3;
        
        public static int btn_ed = 0x7f0a00d4;
        
        public static int btn_ei = 0x7f0a00d5;
        
        public static int btn_eliminar_eje_fila = 0x7f0a00d6;
        
        public static int btn_global_amb = 0x7f0a00d7;
        
        public static int btn_global_ope = 0x7f0a00d8;
        
        public static int btn_id = 0x7f0a00d9;
        
        public static int btn_ii = 0x7f0a00da;
        
        public static int btn_mas_ed = 0x7f0a00db;
        
        public static int btn_mas_ei = 0x7f0a00dc;
        
        public static int btn_mas_id = 0x7f0a00dd;
        
        public static int btn_mas_ii = 0x7f0a00de;
        
        public static int campo_causa_desecho = 0x7f0a00e2;
        
        public static int campo_causa_desecho2 = 0x7f0a00e3;
        
        public static int campo_causa_desecho3 = 0x7f0a00e4;
        
        public static int campo_causa_desecho4 = 0x7f0a00e5;
        
        public static int campo_etapa_casco = 0x7f0a00e6;
        
        public static int campo_marca = 0x7f0a00e7;
        
        public static int campo_marca_renovado = 0x7f0a00e8;
        
        public static int campo_parte = 0x7f0a00e9;
        
        public static int campo_politica = 0x7f0a00ea;
        
        public static int chkDisponibleUnidad = 0x7f0a00f7;
        
        public static int cont_ed = 0x7f0a0103;
        
        public static int cont_ei = 0x7f0a0104;
        
        public static int cont_id = 0x7f0a0105;
        
        public static int cont_ii = 0x7f0a0106;
        
        public static int containerCard = 0x7f0a0108;
        
        public static int containerHeaderId = 0x7f0a0109;
        
        public static int containerHeaderPila = 0x7f0a010a;
        
        public static int contenedor_config_ejes = 0x7f0a010b;
        
        public static int contenedor_ejes_inspeccion = 0x7f0a010c;
        
        public static int desplegable_causa_desecho = 0x7f0a0126;
        
        public static int desplegable_causa_desecho2 = 0x7f0a0127;
        
        public static int desplegable_causa_desecho3 = 0x7f0a0128;
        
        public static int desplegable_causa_desecho4 = 0x7f0a0129;
        
        public static int desplegable_diseño_original = 0x7f0a012a;
        
        public static int desplegable_diseño_renovado = 0x7f0a012b;
        
        public static int desplegable_hallazgo = 0x7f0a012c;
        
        public static int desplegable_marca = 0x7f0a012d;
        
        public static int desplegable_marca_renovado = 0x7f0a012e;
        
        public static int desplegable_parte = 0x7f0a012f;
        
        public static int desplegable_politica = 0x7f0a0130;
        
        public static int desplegable_profundidad_remanente = 0x7f0a0131;
        
        public static int desplegable_profundidad_remanente2 = 0x7f0a0132;
        
        public static int desplegable_profundidad_remanente3 = 0x7f0a0133;
        
        public static int desplegable_tapa_casco = 0x7f0a0134;
        
        public static int edtEconomico = 0x7f0a014d;
        
        public static int edtMarca = 0x7f0a014e;
        
        public static int edtModelo = 0x7f0a014f;
        
        public static int edtPlaca = 0x7f0a0150;
        
        public static int edt_presion_ed = 0x7f0a0151;
        
        public static int edt_presion_ei = 0x7f0a0152;
        
        public static int edt_presion_id = 0x7f0a0153;
        
        public static int edt_presion_ii = 0x7f0a0154;
        
        public static int edt_presion_recomendada_eje = 0x7f0a0155;
        
        public static int edt_prof_ed = 0x7f0a0156;
        
        public static int edt_prof_ed2 = 0x7f0a0157;
        
        public static int edt_prof_ed3 = 0x7f0a0158;
        
        public static int edt_prof_ei = 0x7f0a0159;
        
        public static int edt_prof_ei2 = 0x7f0a015a;
        
        public static int edt_prof_ei3 = 0x7f0a015b;
        
        public static int edt_prof_id = 0x7f0a015c;
        
        public static int edt_prof_id2 = 0x7f0a015d;
        
        public static int edt_prof_id3 = 0x7f0a015e;
        
        public static int edt_prof_ii = 0x7f0a015f;
        
        public static int edt_prof_ii2 = 0x7f0a0160;
        
        public static int edt_prof_ii3 = 0x7f0a0161;
        
        public static int fabAgregarInspeccion = 0x7f0a016d;
        
        public static int fabAgregarLlanta = 0x7f0a016e;
        
        public static int fabAgregarPila = 0x7f0a016f;
        
        public static int fabAgregarUnidad = 0x7f0a0170;
        
        public static int fabCopiarUltimaUnidad = 0x7f0a0171;
        
        public static int imageView = 0x7f0a019b;
        
        public static int imageView2 = 0x7f0a019c;
        
        public static int imageViewLogo = 0x7f0a019d;
        
        public static int imagenCentral = 0x7f0a019e;
        
        public static int imgIconoUnidad = 0x7f0a019f;
        
        public static int imgTipoInspeccion = 0x7f0a01a0;
        
        public static int layoutActualizar = 0x7f0a01ad;
        
        public static int layoutRecuperar = 0x7f0a01ae;
        
        public static int layoutValidar = 0x7f0a01af;
        
        public static int layout_temp_global = 0x7f0a01b0;
        
        public static int main = 0x7f0a01bb;
        
        public static int maininspecciones = 0x7f0a01bc;
        
        public static int mainunidades = 0x7f0a01bd;
        
        public static int menu_clonar = 0x7f0a01d7;
        
        public static int menu_desplegable_layout = 0x7f0a01d8;
        
        public static int menu_editar_flota = 0x7f0a01d9;
        
        public static int menu_editar_inspeccion = 0x7f0a01da;
        
        public static int menu_editar_pila = 0x7f0a01db;
        
        public static int menu_editar_unidad = 0x7f0a01dc;
        
        public static int menu_eliminar_flota = 0x7f0a01dd;
        
        public static int menu_eliminar_inspeccion = 0x7f0a01de;
        
        public static int menu_eliminar_llanta = 0x7f0a01df;
        
        public static int menu_eliminar_pila = 0x7f0a01e0;
        
        public static int menu_eliminar_unidad = 0x7f0a01e1;
        
        public static int menu_enviar_inspeccion = 0x7f0a01e2;
        
        public static int menu_enviar_pila = 0x7f0a01e3;
        
        public static int recyclerFlotas = 0x7f0a0245;
        
        public static int recyclerInspecciones = 0x7f0a0246;
        
        public static int recyclerLlantas = 0x7f0a0247;
        
        public static int recyclerPilas = 0x7f0a0248;
        
        public static int recyclerUnidades = 0x7f0a0249;
        
        public static int root_item_unidad = 0x7f0a0251;
        
        public static int searchViewUnidades = 0x7f0a025e;
        
        public static int spinner_funcion_eje = 0x7f0a027d;
        
        public static int spinner_tipo_eje = 0x7f0a027e;
        
        public static int sw_retiro_ed = 0x7f0a0295;
        
        public static int sw_retiro_ei = 0x7f0a0296;
        
        public static int sw_retiro_id = 0x7f0a0297;
        
        public static int sw_retiro_ii = 0x7f0a0298;
        
        public static int textInputLayout = 0x7f0a02aa;
        
        public static int textInputLayout1 = 0x7f0a02ab;
        
        public static int textInputLayout10 = 0x7f0a02ac;
        
        public static int textInputLayout12 = 0x7f0a02ad;
        
        public static int textInputLayout13 = 0x7f0a02ae;
        
        public static int textInputLayout2 = 0x7f0a02af;
        
        public static int textInputLayout3 = 0x7f0a02b0;
        
        public static int textInputLayout4 = 0x7f0a02b1;
        
        public static int textInputLayout5 = 0x7f0a02b2;
        
        public static int textInputLayout6 = 0x7f0a02b3;
        
        public static int textInputLayout7 = 0x7f0a02b4;
        
        public static int textInputLayout8 = 0x7f0a02b5;
        
        public static int textInputLayout9 = 0x7f0a02b6;
        
        public static int textInputLayoutDiasDeAcopio = 0x7f0a02b7;
        
        public static int textInputLayoutEconomico = 0x7f0a02b8;
        
        public static int textInputLayoutMMretiro = 0x7f0a02b9;
        
        public static int textInputLayoutMarca = 0x7f0a02ba;
        
        public static int textInputLayoutModelo = 0x7f0a02bb;
        
        public static int textInputLayoutNombreContacto = 0x7f0a02bc;
        
        public static int textInputLayoutPlaca = 0x7f0a02bd;
        
        public static int textInputLayoutTipo = 0x7f0a02be;
        
        public static int textInputLayoutTipoFlota = 0x7f0a02bf;
        
        public static int textInputLayoutmmrenovado = 0x7f0a02c0;
        
        public static int textInputLayoutpromediomm = 0x7f0a02c1;
        
        public static int textView = 0x7f0a02c6;
        
        public static int textView2 = 0x7f0a02c7;
        
        public static int textViewMMretiro = 0x7f0a02c8;
        
        public static int toggle_temp_global = 0x7f0a02d7;
        
        public static int toolbarInspeccion = 0x7f0a02d8;
        
        public static int txtCantidadInsecciones = 0x7f0a02e8;
        
        public static int txtCantidadPila = 0x7f0a02e9;
        
        public static int txtCopiar = 0x7f0a02ea;
        
        public static int txtCreateAccount = 0x7f0a02eb;
        
        public static int txtDOT = 0x7f0a02ec;
        
        public static int txtEmpresaFlota = 0x7f0a02ed;
        
        public static int txtEnviadoInspecciones = 0x7f0a02ee;
        
        public static int txtEnviadoPila = 0x7f0a02ef;
        
        public static int txtFechaInspecciones = 0x7f0a02f0;
        
        public static int txtFechaPila = 0x7f0a02f1;
        
        public static int txtGToolLabel = 0x7f0a02f2;
        
        public static int txtInfoUnidad = 0x7f0a02f3;
        
        public static int txtMarca = 0x7f0a02f4;
        
        public static int txtMarcaUnidad = 0x7f0a02f5;
        
        public static int txtNombreFlota = 0x7f0a02f6;
        
        public static int txtNombreInspecciones = 0x7f0a02f7;
        
        public static int txtNombrePila = 0x7f0a02f8;
        
        public static int txtNumero = 0x7f0a02f9;
        
        public static int txtNumeroUnidad = 0x7f0a02fa;
        
        public static int txtPlacaUnidad = 0x7f0a02fb;
        
        public static int txtWelcome = 0x7f0a02fc;
        
        public static int txt_label_eje = 0x7f0a02fd;
        
        public static int txt_numero_eje = 0x7f0a02fe;
        
        public static int viewStatusBluetooth = 0x7f0a0306;
        
        private id() {}
    }
    public static final class layout {
        
        public static int action_bar_logo = 0x7f0d001c;
        
        public static int activity_bienvenido = 0x7f0d001d;
        
        public static int activity_dispositivos = 0x7f0d001e;
        
        public static int activity_formulario_registro_pila = 0x7f0d001f;
        
        public static int activity_inspeccion = 0x7f0d0020;
        
        public static int activity_listado_flotas = 0x7f0d0021;
        
        public static int activity_listado_inspecciones = 0x7f0d0022;
        
        public static int activity_listado_llantas = 0x7f0d0023;
        
        public static int activity_listado_pilas = 0x7f0d0024;
        
        public static int activity_listado_unidades = 0x7f0d0025;
        
        public static int activity_login = 0x7f0d0026;
        
        public static int activity_main = 0x7f0d0027;
        
        public static int activity_menu = 0x7f0d0028;
        
        public static int activity_olvide = 0x7f0d0029;
        
        public static int activity_registro = 0x7f0d002a;
        
        public static int activity_terminos = 0x7f0d002b;
        
        public static int dialog_agregar_flota = 0x7f0d003c;
        
        public static int dialog_flota = 0x7f0d003d;
        
        public static int dialog_inspeccioncerrar = 0x7f0d003e;
        
        public static int dialog_inspecciones = 0x7f0d003f;
        
        public static int dialog_pila = 0x7f0d0040;
        
        public static int dialog_pilacerrar = 0x7f0d0041;
        
        public static int dialog_unidad = 0x7f0d0042;
        
        public static int item_config_eje = 0x7f0d0045;
        
        public static int item_dispositivo = 0x7f0d0046;
        
        public static int item_eje = 0x7f0d0047;
        
        public static int item_flota = 0x7f0d0048;
        
        public static int item_inspecciones = 0x7f0d0049;
        
        public static int item_llanta = 0x7f0d004a;
        
        public static int item_pila = 0x7f0d004b;
        
        public static int item_unidad = 0x7f0d004c;
        
        public static int spinner_item_compacto = 0x7f0d008b;
        
        private layout() {}
    }
    public static final class menu {
        
        public static int menu_flota = 0x7f0f0000;
        
        public static int menu_inspeccion = 0x7f0f0001;
        
        public static int menu_llanta = 0x7f0f0002;
        
        public static int menu_pila = 0x7f0f0003;
        
        public static int menu_unidad = 0x7f0f0004;
        
        private menu() {}
    }
    public static final class mipmap {
        
        public static int ic_launcher = 0x7f100000;
        
        public static int ic_launcher_round = 0x7f100001;
        
        private mipmap() {}
    }
    public static final class string {
        
        public static int app_name = 0x7f12001c;
        
        private string() {}
    }
    public static final class style {
        
        public static int Base_Theme_AppGalgo = 0x7f130058;
        
        public static int MiBotonPersonalizado = 0x7f13013a;
        
        public static int MiBotonPersonalizadoGris = 0x7f13013b;
        
        public static int MiBotonPersonalizadoRojo = 0x7f13013c;
        
        public static int ShapeAppearance_MiApp_SmallCorners = 0x7f1301aa;
        
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 0x7f130269;
        
        private style() {}
    }
    public static final class xml {
        
        public static int backup_rules = 0x7f150000;
        
        public static int data_extraction_rules = 0x7f150001;
        
        public static int file_paths = 0x7f150002;
        
        private xml() {}
    }
}
