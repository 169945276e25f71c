package com.allalio.android.dpipro;

public final class R {
    public static final class array {
        public static final int backupLocationValues=0x7f0b0005;
        public static final int backupLocations=0x7f0b0004;
        public static final int defaultDPINames=0x7f0b0000;
        public static final int defaultDPIValues=0x7f0b0001;
        public static final int maxDPIValues=0x7f0b0003;
        public static final int minDPIValues=0x7f0b0002;
    }
    public static final class attr {
        public static final int centered=0x7f010004;
        public static final int fillColor=0x7f010005;
        public static final int orientation=0x7f010006;
        public static final int radius=0x7f010007;
        public static final int snap=0x7f010008;
        public static final int strokeColor=0x7f010009;
        public static final int strokeWidth=0x7f01000a;
        public static final int clipPadding=0x7f01000b;
        public static final int footerColor=0x7f01000c;
        public static final int footerLineHeight=0x7f01000d;
        public static final int footerIndicatorStyle=0x7f01000e;
        public static final int footerIndicatorHeight=0x7f01000f;
        public static final int footerIndicatorUnderlinePadding=0x7f010010;
        public static final int footerPadding=0x7f010011;
        public static final int selectedColor=0x7f010012;
        public static final int selectedBold=0x7f010013;
        public static final int textColor=0x7f010014;
        public static final int textSize=0x7f010015;
        public static final int titlePadding=0x7f010016;
        public static final int topPadding=0x7f010017;
        public static final int vpiCirclePageIndicatorStyle=0x7f010000;
        public static final int vpiTitlePageIndicatorStyle=0x7f010001;
        public static final int vpiTabPageIndicatorStyle=0x7f010002;
        public static final int vpiTabTextStyle=0x7f010003;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered=0x7f070000;
        public static final int default_circle_indicator_snap=0x7f070001;
        public static final int default_title_indicator_selected_bold=0x7f070002;
    }
    public static final class color {
        public static final int default_circle_indicator_fill_color=0x7f060008;
        public static final int default_circle_indicator_stroke_color=0x7f060009;
        public static final int default_title_indicator_footer_color=0x7f06000a;
        public static final int default_title_indicator_selected_color=0x7f06000b;
        public static final int default_title_indicator_text_color=0x7f06000c;
        public static final int vpi__background_holo_dark=0x7f060000;
        public static final int vpi__background_holo_light=0x7f060001;
        public static final int vpi__bright_foreground_disabled_holo_dark=0x7f060004;
        public static final int vpi__bright_foreground_disabled_holo_light=0x7f060005;
        public static final int vpi__bright_foreground_holo_dark=0x7f060002;
        public static final int vpi__bright_foreground_holo_light=0x7f060003;
        public static final int vpi__bright_foreground_inverse_holo_dark=0x7f060006;
        public static final int vpi__bright_foreground_inverse_holo_light=0x7f060007;
        public static final int vpi__dark_theme=0x7f06000d;
        public static final int vpi__light_theme=0x7f06000e;
    }
    public static final class dimen {
        public static final int default_circle_indicator_radius=0x7f090000;
        public static final int default_circle_indicator_stroke_width=0x7f090001;
        public static final int default_title_indicator_clip_padding=0x7f090002;
        public static final int default_title_indicator_footer_indicator_height=0x7f090004;
        public static final int default_title_indicator_footer_indicator_underline_padding=0x7f090005;
        public static final int default_title_indicator_footer_line_height=0x7f090003;
        public static final int default_title_indicator_footer_padding=0x7f090006;
        public static final int default_title_indicator_text_size=0x7f090007;
        public static final int default_title_indicator_title_padding=0x7f090008;
        public static final int default_title_indicator_top_padding=0x7f090009;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int vpi__tab_indicator=0x7f020001;
        public static final int vpi__tab_selected_focused_holo=0x7f020002;
        public static final int vpi__tab_selected_holo=0x7f020003;
        public static final int vpi__tab_selected_pressed_holo=0x7f020004;
        public static final int vpi__tab_unselected_focused_holo=0x7f020005;
        public static final int vpi__tab_unselected_holo=0x7f020006;
        public static final int vpi__tab_unselected_pressed_holo=0x7f020007;
    }
    public static final class id {
        public static final int btnCancelFaves=0x7f050032;
        public static final int btnClearMarketData=0x7f050017;
        public static final int btnDelete=0x7f05000d;
        public static final int btnDownloadGSF=0x7f050007;
        public static final int btnDownloadMarket=0x7f050006;
        public static final int btnFixMarket=0x7f050030;
        public static final int btnInstall=0x7f05000a;
        public static final int btnKillMarket=0x7f05000c;
        public static final int btnMinus=0x7f050022;
        public static final int btnOpenMarket=0x7f05000b;
        public static final int btnPlus=0x7f050023;
        public static final int btnRemove=0x7f05000f;
        public static final int btnRestore=0x7f050037;
        public static final int btnSaveFaves=0x7f050033;
        public static final int btnSaveReboot=0x7f05002b;
        public static final int btnSaveReboot2=0x7f050016;
        public static final int btnSaveReboot3=0x7f050019;
        public static final int btnTempApply2=0x7f050015;
        public static final int btnTempSave=0x7f05002c;
        public static final int btnTempSaveHack=0x7f05002e;
        public static final int btn_ChooseDefault=0x7f050025;
        public static final int btn_ChooseRecent=0x7f050026;
        public static final int btn_Reboot=0x7f05002a;
        public static final int btn_Save=0x7f050029;
        public static final int horizontal=0x7f050000;
        public static final int layoutSave=0x7f050028;
        public static final int lblBackupStatus=0x7f050036;
        public static final int lblDPI=0x7f05000e;
        public static final int lblWarning=0x7f050027;
        public static final int lbl_current=0x7f05001b;
        public static final int lbl_current2=0x7f050010;
        public static final int lbl_dpi=0x7f050021;
        public static final int lbl_lcd_density=0x7f05001f;
        public static final int lbl_saved=0x7f05001e;
        public static final int lbl_saved2=0x7f050013;
        public static final int listFaves=0x7f050031;
        public static final int mainLayout=0x7f05001a;
        public static final int menu_add_fave=0x7f05003a;
        public static final int menu_clear_cache=0x7f050046;
        public static final int menu_clear_data=0x7f050045;
        public static final int menu_disable_updater=0x7f050048;
        public static final int menu_discard=0x7f050043;
        public static final int menu_enable_updater=0x7f050049;
        public static final int menu_exit=0x7f05003f;
        public static final int menu_exit2=0x7f05004b;
        public static final int menu_export=0x7f050041;
        public static final int menu_fix_market=0x7f05003c;
        public static final int menu_import=0x7f050040;
        public static final int menu_kill_market=0x7f050047;
        public static final int menu_manage_faves=0x7f05003b;
        public static final int menu_open_market=0x7f050044;
        public static final int menu_restore_backup=0x7f05003d;
        public static final int menu_save_faves=0x7f050042;
        public static final int menu_save_reboot=0x7f050038;
        public static final int menu_settings=0x7f05003e;
        public static final int menu_settings2=0x7f05004a;
        public static final int menu_temp_apply=0x7f050039;
        public static final int none=0x7f050002;
        public static final int seekDPI=0x7f050024;
        public static final int spinDPI=0x7f050014;
        public static final int spinDPI2=0x7f050005;
        public static final int spinFavorites=0x7f050018;
        public static final int spinGSFDownloads=0x7f050009;
        public static final int spinMarketDownloads=0x7f050008;
        public static final int titles=0x7f050034;
        public static final int triangle=0x7f050003;
        public static final int txtCurrentDPI=0x7f05001c;
        public static final int txtCurrentDPI2=0x7f050011;
        public static final int txtNewDPI=0x7f050020;
        public static final int txtSavedDPI=0x7f05001d;
        public static final int txtSavedDPI2=0x7f050012;
        public static final int underline=0x7f050004;
        public static final int vertical=0x7f050001;
        public static final int viewPager=0x7f050035;
        public static final int viewTempPadding=0x7f05002d;
        public static final int viewTempPadding2=0x7f05002f;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f080000;
        public static final int default_title_indicator_footer_indicator_style=0x7f080001;
    }
    public static final class layout {
        public static final int download_market_fragment=0x7f030000;
        public static final int favorites_list_item=0x7f030001;
        public static final int fix_market_fragment=0x7f030002;
        public static final int home_activity=0x7f030003;
        public static final int manage_faves_activity=0x7f030004;
        public static final int market_fragment_activity=0x7f030005;
        public static final int restore_market_fragment=0x7f030006;
        public static final int vpi__tab=0x7f030007;
    }
    public static final class menu {
        public static final int menu=0x7f0d0000;
        public static final int menu_faves=0x7f0d0001;
        public static final int menu_market=0x7f0d0002;
    }
    public static final class string {
        public static final int app_name=0x7f0c0000;
        public static final int dl_market_name=0x7f0c0003;
        public static final int faves_name=0x7f0c0002;
        public static final int failed_download=0x7f0c0009;
        public static final int fix_market_info=0x7f0c0005;
        public static final int fix_market_name=0x7f0c0004;
        public static final int importantWarn241=0x7f0c0018;
        public static final int lastStep=0x7f0c0016;
        public static final int prefs_name=0x7f0c0001;
        public static final int restore_hint=0x7f0c0011;
        public static final int sig_a=0x7f0c001b;
        public static final int sig_b=0x7f0c001c;
        public static final int step1=0x7f0c0012;
        public static final int step2=0x7f0c0013;
        public static final int step3=0x7f0c0014;
        public static final int step4=0x7f0c0015;
        public static final int step_dl1=0x7f0c000a;
        public static final int step_dl2=0x7f0c000b;
        public static final int step_dl3=0x7f0c000c;
        public static final int step_dl4=0x7f0c000d;
        public static final int step_dl5=0x7f0c000e;
        public static final int step_dl6=0x7f0c000f;
        public static final int step_dl7=0x7f0c0010;
        public static final int warnICSTempHack=0x7f0c0019;
        public static final int warning_dl_gsf_mod=0x7f0c001a;
        public static final int warning_dl_mod=0x7f0c0006;
        public static final int warning_install_busybox=0x7f0c0008;
        public static final int warning_install_mod=0x7f0c0007;
        public static final int whatsNew241=0x7f0c0017;
    }
    public static final class style {
        public static final int TextAppearance_TabPageIndicator=0x7f0a0006;
        public static final int Theme_PageIndicatorDefaults=0x7f0a0000;
        public static final int Widget=0x7f0a0001;
        public static final int Widget_CirclePageIndicator=0x7f0a0002;
        public static final int Widget_TabPageIndicator=0x7f0a0004;
        public static final int Widget_TabPageIndicator_Text=0x7f0a0005;
        public static final int Widget_TitlePageIndicator=0x7f0a0003;
    }
    public static final class styleable {
        public static final int[] CirclePageIndicator = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a
        };
        public static final int CirclePageIndicator_centered = 0;
        public static final int CirclePageIndicator_fillColor = 1;
        public static final int CirclePageIndicator_orientation = 2;
        public static final int CirclePageIndicator_radius = 3;
        public static final int CirclePageIndicator_snap = 4;
        public static final int CirclePageIndicator_strokeColor = 5;
        public static final int CirclePageIndicator_strokeWidth = 6;
        public static final int[] TitlePageIndicator = {
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017
        };
        public static final int TitlePageIndicator_clipPadding = 0;
        public static final int TitlePageIndicator_footerColor = 1;
        public static final int TitlePageIndicator_footerIndicatorHeight = 4;
        public static final int TitlePageIndicator_footerIndicatorStyle = 3;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
        public static final int TitlePageIndicator_footerLineHeight = 2;
        public static final int TitlePageIndicator_footerPadding = 6;
        public static final int TitlePageIndicator_selectedColor = 7;
        public static final int TitlePageIndicator_selectedBold = 8;
        public static final int TitlePageIndicator_textColor = 9;
        public static final int TitlePageIndicator_textSize = 10;
        public static final int TitlePageIndicator_titlePadding = 11;
        public static final int TitlePageIndicator_topPadding = 12;
        public static final int[] ViewPagerIndicator = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabTextStyle = 3;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 1;
    }
    public static final class xml {
        public static final int extra_prefs=0x7f040000;
        public static final int prefs=0x7f040001;
    }
}
