package co.com.fenvaria.micarrera;

/**
 * Identificadores de recursos de la app.
 */
public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 2131099747;
    }

    public static final class drawable {
        private drawable() {}
        public static int barra_progreso = 2131230841;
        public static int ic_launcher_background = 2131230871;
        public static int ic_stat_micarrera = 2131230881;
        public static int preview_anillo = 2131230957;
        public static int preview_semana = 2131230958;
        public static int splash = 2131230959;
        public static int widget_fondo = 2131230963;
    }

    public static final class id {
        private id() {}
        public static int w_anillo = 2131296767;
        public static int w_aviso = 2131296768;
        public static int w_bajo = 2131296769;
        public static int w_barra = 2131296770;
        public static int w_cuadricula = 2131296771;
        public static int w_cuenta = 2131296772;
        public static int w_detalle = 2131296773;
        public static int w_e1 = 2131296774;
        public static int w_e1_a = 2131296775;
        public static int w_e1_b = 2131296776;
        public static int w_e1_c = 2131296777;
        public static int w_e2 = 2131296778;
        public static int w_e2_a = 2131296779;
        public static int w_e2_b = 2131296780;
        public static int w_e2_c = 2131296781;
        public static int w_e3 = 2131296782;
        public static int w_e3_a = 2131296783;
        public static int w_e3_b = 2131296784;
        public static int w_e3_c = 2131296785;
        public static int w_e4 = 2131296786;
        public static int w_e4_a = 2131296787;
        public static int w_e4_b = 2131296788;
        public static int w_e4_c = 2131296789;
        public static int w_e5 = 2131296790;
        public static int w_e5_a = 2131296791;
        public static int w_e5_b = 2131296792;
        public static int w_e5_c = 2131296793;
        public static int w_e6 = 2131296794;
        public static int w_e6_a = 2131296795;
        public static int w_e6_b = 2131296796;
        public static int w_e6_c = 2131296797;
        public static int w_etiqueta = 2131296798;
        public static int w_f1 = 2131296799;
        public static int w_f1_a = 2131296800;
        public static int w_f1_b = 2131296801;
        public static int w_f2 = 2131296802;
        public static int w_f2_a = 2131296803;
        public static int w_f2_b = 2131296804;
        public static int w_f3 = 2131296805;
        public static int w_f3_a = 2131296806;
        public static int w_f3_b = 2131296807;
        public static int w_f4 = 2131296808;
        public static int w_f4_a = 2131296809;
        public static int w_f4_b = 2131296810;
        public static int w_f5 = 2131296811;
        public static int w_f5_a = 2131296812;
        public static int w_f5_b = 2131296813;
        public static int w_f6 = 2131296814;
        public static int w_f6_a = 2131296815;
        public static int w_f6_b = 2131296816;
        public static int w_f7 = 2131296817;
        public static int w_f7_a = 2131296818;
        public static int w_f7_b = 2131296819;
        public static int w_f8 = 2131296820;
        public static int w_f8_a = 2131296821;
        public static int w_f8_b = 2131296822;
        public static int w_grande = 2131296823;
        public static int w_h1 = 2131296824;
        public static int w_h1_a = 2131296825;
        public static int w_h1_b = 2131296826;
        public static int w_h1_c = 2131296827;
        public static int w_h2 = 2131296828;
        public static int w_h2_a = 2131296829;
        public static int w_h2_b = 2131296830;
        public static int w_h2_c = 2131296831;
        public static int w_h3 = 2131296832;
        public static int w_h3_a = 2131296833;
        public static int w_h3_b = 2131296834;
        public static int w_h3_c = 2131296835;
        public static int w_h4 = 2131296836;
        public static int w_h4_a = 2131296837;
        public static int w_h4_b = 2131296838;
        public static int w_h4_c = 2131296839;
        public static int w_h5 = 2131296840;
        public static int w_h5_a = 2131296841;
        public static int w_h5_b = 2131296842;
        public static int w_h5_c = 2131296843;
        public static int w_h6 = 2131296844;
        public static int w_h6_a = 2131296845;
        public static int w_h6_b = 2131296846;
        public static int w_h6_c = 2131296847;
        public static int w_h7 = 2131296848;
        public static int w_h7_a = 2131296849;
        public static int w_h7_b = 2131296850;
        public static int w_h7_c = 2131296851;
        public static int w_h8 = 2131296852;
        public static int w_h8_a = 2131296853;
        public static int w_h8_b = 2131296854;
        public static int w_h8_c = 2131296855;
        public static int w_lugar = 2131296856;
        public static int w_mas = 2131296857;
        public static int w_materia = 2131296858;
        public static int w_n1 = 2131296859;
        public static int w_n1_a = 2131296860;
        public static int w_n1_b = 2131296861;
        public static int w_n2 = 2131296862;
        public static int w_n2_a = 2131296863;
        public static int w_n2_b = 2131296864;
        public static int w_n3 = 2131296865;
        public static int w_n3_a = 2131296866;
        public static int w_n3_b = 2131296867;
        public static int w_n4 = 2131296868;
        public static int w_n4_a = 2131296869;
        public static int w_n4_b = 2131296870;
        public static int w_n5 = 2131296871;
        public static int w_n5_a = 2131296872;
        public static int w_n5_b = 2131296873;
        public static int w_o1 = 2131296874;
        public static int w_o2 = 2131296875;
        public static int w_o3 = 2131296876;
        public static int w_o4 = 2131296877;
        public static int w_o5 = 2131296878;
        public static int w_pie = 2131296879;
        public static int w_porque = 2131296880;
        public static int w_pregunta = 2131296881;
        public static int w_promedio = 2131296882;
        public static int w_raiz = 2131296883;
        public static int w_separador = 2131296884;
        public static int w_texto = 2131296885;
        public static int w_titulo = 2131296886;
        public static int w_titulo_e = 2131296887;
        public static int w_vacio = 2131296888;
        public static int w_vacio_e = 2131296889;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131492893;
        public static int preview_anillo_carrera = 2131492974;
        public static int preview_anillo_entregas = 2131492975;
        public static int preview_entrega = 2131492976;
        public static int preview_entregas = 2131492977;
        public static int preview_fallas = 2131492978;
        public static int preview_horario = 2131492979;
        public static int preview_hoy_completo = 2131492980;
        public static int preview_nota = 2131492981;
        public static int preview_promedio = 2131492982;
        public static int preview_proxima = 2131492983;
        public static int preview_repaso = 2131492984;
        public static int preview_semana = 2131492985;
        public static int preview_semestre = 2131492986;
        public static int widget_anillo = 2131492992;
        public static int widget_entrega = 2131492993;
        public static int widget_entregas = 2131492994;
        public static int widget_fallas = 2131492995;
        public static int widget_hoy = 2131492996;
        public static int widget_hoy_completo = 2131492997;
        public static int widget_nota = 2131492998;
        public static int widget_promedio = 2131492999;
        public static int widget_proxima = 2131493000;
        public static int widget_repaso = 2131493001;
        public static int widget_semana = 2131493002;
        public static int widget_semestre = 2131493003;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131755036;
        public static int custom_url_scheme = 2131755055;
        public static int package_name = 2131755183;
        public static int title_activity_main = 2131755197;
        public static int widget_anillo_desc = 2131755198;
        public static int widget_avance_desc = 2131755199;
        public static int widget_completo_desc = 2131755200;
        public static int widget_desc = 2131755201;
        public static int widget_entrega_desc = 2131755202;
        public static int widget_entregas_desc = 2131755203;
        public static int widget_fallas_desc = 2131755204;
        public static int widget_nota_desc = 2131755205;
        public static int widget_promedio_desc = 2131755206;
        public static int widget_proxima_desc = 2131755207;
        public static int widget_repaso_desc = 2131755208;
        public static int widget_semana_desc = 2131755209;
        public static int widget_semestre_desc = 2131755210;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 2131820555;
        public static int AppTheme_NoActionBar = 2131820557;
        public static int AppTheme_NoActionBarLaunch = 2131820558;
    }

    public static final class xml {
        private xml() {}
        public static int config = 2131951616;
        public static int file_paths = 2131951617;
        public static int widget_anillo_entregas_info = 2131951623;
        public static int widget_avance_info = 2131951624;
        public static int widget_entrega_info = 2131951625;
        public static int widget_entregas_info = 2131951626;
        public static int widget_fallas_info = 2131951627;
        public static int widget_hoy_completo_info = 2131951628;
        public static int widget_hoy_info = 2131951629;
        public static int widget_nota_info = 2131951630;
        public static int widget_promedio_info = 2131951631;
        public static int widget_proxima_info = 2131951632;
        public static int widget_repaso_info = 2131951633;
        public static int widget_semana_info = 2131951634;
        public static int widget_semestre_info = 2131951635;
    }
}
