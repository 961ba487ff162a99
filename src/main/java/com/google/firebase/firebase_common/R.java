package com.google.firebase.firebase_common;

public final class R {

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070050;
        public static final int compat_button_inset_vertical_material = 0x7f070051;
        public static final int compat_button_padding_horizontal_material = 0x7f070052;
        public static final int compat_button_padding_vertical_material = 0x7f070053;
        public static final int compat_control_corner_material = 0x7f070054;
        public static final int notification_action_icon_size = 0x7f0700d0;
        public static final int notification_action_text_size = 0x7f0700d1;
        public static final int notification_big_circle_margin = 0x7f0700d2;
        public static final int notification_content_margin_start = 0x7f0700d3;
        public static final int notification_large_icon_height = 0x7f0700d4;
        public static final int notification_large_icon_width = 0x7f0700d5;
        public static final int notification_main_column_padding_top = 0x7f0700d6;
        public static final int notification_media_narrow_margin = 0x7f0700d7;
        public static final int notification_right_icon_size = 0x7f0700d8;
        public static final int notification_right_side_padding_top = 0x7f0700d9;
        public static final int notification_small_icon_background_padding = 0x7f0700da;
        public static final int notification_small_icon_size_as_large = 0x7f0700db;
        public static final int notification_subtext_size = 0x7f0700dc;
        public static final int notification_top_pad = 0x7f0700dd;
        public static final int notification_top_pad_large_text = 0x7f0700de;
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 0x7f110037;
        public static final int status_bar_notification_info_overflow = 0x7f110098;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f06008d;
        public static final int notification_icon_bg_color = 0x7f06008e;
        public static final int notification_material_background_media_default_color = 0x7f06008f;
        public static final int primary_text_default_material_dark = 0x7f060094;
        public static final int ripple_material_light = 0x7f060099;
        public static final int secondary_text_default_material_dark = 0x7f06009a;
        public static final int secondary_text_default_material_light = 0x7f06009b;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int google_play_services_version = 0x7f0a0008;
        public static final int status_bar_notification_info_maxnum = 0x7f0a0011;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0800a7;
        public static final int notification_bg = 0x7f0800a8;
        public static final int notification_bg_low = 0x7f0800a9;
        public static final int notification_bg_low_normal = 0x7f0800aa;
        public static final int notification_bg_low_pressed = 0x7f0800ab;
        public static final int notification_bg_normal = 0x7f0800ac;
        public static final int notification_bg_normal_pressed = 0x7f0800ad;
        public static final int notification_icon_background = 0x7f0800ae;
        public static final int notification_template_icon_bg = 0x7f0800af;
        public static final int notification_template_icon_low_bg = 0x7f0800b0;
        public static final int notification_tile_bg = 0x7f0800b1;
        public static final int notify_panel_notification_icon_bg = 0x7f0800b3;
    }

    public static final class attr {
        public static final int font = 0x7f0400dd;
        public static final int fontProviderAuthority = 0x7f0400df;
        public static final int fontProviderCerts = 0x7f0400e0;
        public static final int fontProviderFetchStrategy = 0x7f0400e1;
        public static final int fontProviderFetchTimeout = 0x7f0400e2;
        public static final int fontProviderPackage = 0x7f0400e3;
        public static final int fontProviderQuery = 0x7f0400e4;
        public static final int fontStyle = 0x7f0400e5;
        public static final int fontWeight = 0x7f0400e7;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }

    public static final class id {
        public static final int action0 = 0x7f090007;
        public static final int action_container = 0x7f09000f;
        public static final int action_divider = 0x7f090011;
        public static final int action_image = 0x7f090012;
        public static final int action_text = 0x7f090018;
        public static final int actions = 0x7f090019;
        public static final int async = 0x7f090028;
        public static final int blocking = 0x7f090035;
        public static final int cancel_action = 0x7f09003f;
        public static final int chronometer = 0x7f09004d;
        public static final int end_padder = 0x7f090083;
        public static final int forever = 0x7f090093;
        public static final int icon = 0x7f0900a5;
        public static final int icon_group = 0x7f0900a6;
        public static final int info = 0x7f0900ad;
        public static final int italic = 0x7f0900b6;
        public static final int line1 = 0x7f0900bd;
        public static final int line3 = 0x7f0900be;
        public static final int media_actions = 0x7f0900c4;
        public static final int normal = 0x7f0900d6;
        public static final int notification_background = 0x7f0900da;
        public static final int notification_main_column = 0x7f0900dc;
        public static final int notification_main_column_container = 0x7f0900dd;
        public static final int right_icon = 0x7f0900ff;
        public static final int right_side = 0x7f090100;
        public static final int status_bar_latest_event_content = 0x7f09013b;
        public static final int text = 0x7f090154;
        public static final int text2 = 0x7f090155;
        public static final int time = 0x7f09015f;
        public static final int title = 0x7f090162;
    }

    public static final class layout {
        public static final int notification_action = 0x7f0c0045;
        public static final int notification_action_tombstone = 0x7f0c0046;
        public static final int notification_media_action = 0x7f0c0047;
        public static final int notification_media_cancel_action = 0x7f0c0048;
        public static final int notification_template_big_media = 0x7f0c0049;
        public static final int notification_template_big_media_custom = 0x7f0c004a;
        public static final int notification_template_big_media_narrow = 0x7f0c004b;
        public static final int notification_template_big_media_narrow_custom = 0x7f0c004c;
        public static final int notification_template_custom_big = 0x7f0c004d;
        public static final int notification_template_icon_group = 0x7f0c004e;
        public static final int notification_template_lines_media = 0x7f0c004f;
        public static final int notification_template_media = 0x7f0c0050;
        public static final int notification_template_media_custom = 0x7f0c0051;
        public static final int notification_template_part_chronometer = 0x7f0c0052;
        public static final int notification_template_part_time = 0x7f0c0053;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f12011d;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f12011e;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f12011f;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f120120;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f120121;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f120122;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f120123;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f120124;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f120125;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f120126;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1201cf;
        public static final int Widget_Compat_NotificationActionText = 0x7f1201d0;
    }

    public static final class styleable {
        public static final int[] FontFamily = {
                0x7f0400df, 0x7f0400e0, 0x7f0400e1, 0x7f0400e2,
                0x7f0400e3, 0x7f0400e4
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f0400dd, 0x7f0400e5, 0x7f0400e6,
                0x7f0400e7, 0x7f04022d
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
