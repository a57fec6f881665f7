package com.example.elefantitomatematico;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;
    }
    public static final class drawable {
        private drawable() {}
        public static int barril = 2130968577;
        public static int elefantito_aire = 2130968578;
        public static int elefantito_piso = 2130968579;
        public static int ic_launcher_background = 2130968586;
        public static int ic_launcher_foreground = 2130968587;
        public static int selva = 2130968601;
        public static int storm_studios_logo = 2130968602;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_foreground = 2131230721;
        public static int ic_launcher_round = 2131230722;
    }
    public static final class raw {
        private raw() {}
        public static int acierto = 2131296256;
        public static int el_changuito_matematico = 2131296257;
        public static int error = 2131296258;
        public static int sfx = 2131296259;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131361793;
    }
    public static final class style {
        private style() {}
        public static int Theme_Elefantitomatematico = 2131427338;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131558400;
        public static int data_extraction_rules = 2131558401;
    }
}
