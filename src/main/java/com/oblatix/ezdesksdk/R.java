package com.oblatix.ezdesksdk;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 0x7f060024;
        public static final int purple_200 = 0x7f060137;
        public static final int purple_500 = 0x7f060138;
        public static final int purple_700 = 0x7f060139;
        public static final int teal_200 = 0x7f060152;
        public static final int teal_700 = 0x7f060153;
        public static final int white = 0x7f060172;

        private color() {}
    }
    public static final class drawable {
        public static final int ic_launcher_background = 0x7f080170;

        private drawable() {}
    }

    public static final class string {
        public static final int app_name = 0x7f1100cd;

        private string() {}
    }
}
