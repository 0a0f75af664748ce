package com.ralvaria.hidebar;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int method=0x7f050002;
        public static final int method_value=0x7f050003;
        public static final int rotation=0x7f050000;
        public static final int rotation_value=0x7f050001;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f060002;
        public static final int padding_medium=0x7f060001;
        public static final int padding_small=0x7f060000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class layout {
        public static final int activity_shortcut=0x7f030000;
    }
    public static final class string {
        public static final int actions=0x7f070001;
        public static final int advanced=0x7f07001a;
        public static final int app_name=0x7f070000;
        public static final int contact_developer=0x7f07000c;
        public static final int contact_developer_summary=0x7f07000d;
        public static final int contact_developer_uri=0x7f07000e;
        public static final int create_shortcut=0x7f070008;
        public static final int create_shortcut_summary=0x7f07000a;
        public static final int hide_bar_toast=0x7f07000f;
        public static final int hide_on_boot=0x7f070014;
        public static final int hide_on_boot_summary=0x7f070015;
        public static final int hide_on_rotation=0x7f070016;
        public static final int hide_on_rotation_summary=0x7f070017;
        public static final int method=0x7f07001b;
        public static final int method_summary=0x7f07001c;
        public static final int no_root_description=0x7f070004;
        public static final int no_root_title=0x7f070003;
        public static final int options=0x7f070002;
        public static final int restore_on_screen_off=0x7f070012;
        public static final int restore_on_screen_off_summary=0x7f070013;
        public static final int shortcut=0x7f070007;
        public static final int shortcut_created=0x7f070009;
        public static final int shortcut_toggle=0x7f070011;
        public static final int show_bar_toast=0x7f070010;
        public static final int show_toasts=0x7f070018;
        public static final int show_toasts_summary=0x7f070019;
        public static final int support=0x7f07000b;
        public static final int toggle_bar=0x7f070005;
        public static final int toggle_bar_summary=0x7f070006;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
    public static final class xml {
        public static final int preferences_layout=0x7f040000;
    }
}
