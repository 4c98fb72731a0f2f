package com.example.edsschein;

public final class R {

    public static final class color {
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;

        private color() {
        }
    }

    private R() {
    }

    public static final class drawable {
        public static int ic_add = 2130968577;
        public static int ic_bookmarks = 2130968578;
        public static int ic_calendar = 2130968579;
        public static int ic_check_circle = 2130968586;
        public static int ic_chevron_left = 2130968587;
        public static int ic_chevron_right = 2130968588;
        public static int ic_delete = 2130968589;
        public static int ic_description = 2130968590;
        public static int ic_draw = 2130968591;
        public static int ic_expand_less = 2130968592;
        public static int ic_expand_more = 2130968593;
        public static int ic_info = 2130968594;
        public static int ic_launcher_background = 2130968595;
        public static int ic_launcher_foreground = 2130968596;
        public static int ic_save = 2130968597;
        public static int ic_share = 2130968598;
        public static int ic_upload_file = 2130968599;
        public static int ic_visibility = 2130968600;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131296259;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Edsschein = 2131361801;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
        public static int file_paths = 2131492866;

        private xml() {
        }
    }
}
