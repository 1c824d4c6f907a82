package com.cyratra.android.plus;

/** Application-specific resources. */
public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int autoResizeHeight = 0x7f04003b;
        public static final int auto_resize_height = 0x7f040042;
        public static final int itemClickEnabled = 0x7f04017a;
        public static final int item_click_enabled = 0x7f040186;
        public static final int placement = 0x7f040244;
        public static final int position = 0x7f040249;
        public static final int progressBarColor = 0x7f04024c;
        public static final int progressBarDuration = 0x7f04024d;
        public static final int progressBarEnabled = 0x7f04024e;
        public static final int scrollEnabled = 0x7f04026f;
        public static final int scroll_enabled = 0x7f040270;
        public static final int swappableDescription = 0x7f0402a3;
        public static final int swappableImage = 0x7f0402a4;
        public static final int swappableTitle = 0x7f0402a5;
        public static final int tb_mode = 0x7f0402c5;
        public static final int tb_page_type = 0x7f0402c6;
        public static final int tb_placement = 0x7f0402c7;
        public static final int tb_publisher = 0x7f0402c8;
        public static final int tb_target_type = 0x7f0402c9;
        public static final int tb_url = 0x7f0402ca;
    }

    public static final class color {
        private color() {}

        public static final int amethyst = 0x7f06001b;
        public static final int application_label_color = 0x7f06001e;
        public static final int black = 0x7f060023;
        public static final int branding_label_color = 0x7f060024;
        public static final int button_container_background_color = 0x7f06002f;
        public static final int cornflower_blue = 0x7f060043;
        public static final int description_color = 0x7f060044;
        public static final int dim_grey = 0x7f060056;
        public static final int divider_color = 0x7f060057;
        public static final int grey = 0x7f06005c;
        public static final int matterhorn = 0x7f06006e;
        public static final int neon_blue = 0x7f06009d;
        public static final int persian_red = 0x7f0600a1;
        public static final int royal_blue = 0x7f0600ad;
        public static final int sapphire = 0x7f0600ae;
        public static final int snow = 0x7f0600b4;
        public static final int solitude = 0x7f0600b5;
        public static final int sponsored_label_color_blue = 0x7f0600b6;
        public static final int sponsored_label_color_gray = 0x7f0600b7;
        public static final int time_label_color = 0x7f0600be;
        public static final int title_single_line_color = 0x7f0600bf;
        public static final int title_two_lines_color = 0x7f0600c0;
        public static final int white = 0x7f0600c3;
        public static final int white_smoke = 0x7f0600c4;
    }

    public static final class dimen {
        private dimen() {}

        public static final int app_icon_side = 0x7f070051;
        public static final int content_container_height = 0x7f07005e;
        public static final int img_single_collapsed_read_more_height = 0x7f0700a9;
        public static final int img_single_collapsed_read_more_widht = 0x7f0700aa;
        public static final int img_single_expanded_read_more_height = 0x7f0700ab;
        public static final int notification_collapsed_height = 0x7f0700f5;
        public static final int notification_sign_height = 0x7f0700fd;
        public static final int row_height_expanded_multiple_thumbnails = 0x7f070103;
        public static final int single_collapsed_v1_action_next_icon_size = 0x7f070104;
        public static final int single_collapsed_v1_thumbnail_size = 0x7f070105;
        public static final int single_collapsed_v2_thumbnail_size = 0x7f070106;
        public static final int tbn_collapsed_stream_brand_font_size = 0x7f070107;
        public static final int tbn_collapsed_stream_colored_rect_width = 0x7f070108;
        public static final int tbn_collapsed_stream_content_margin_bottom = 0x7f070109;
        public static final int tbn_collapsed_stream_content_margin_left = 0x7f07010a;
        public static final int tbn_collapsed_stream_content_margin_right = 0x7f07010b;
        public static final int tbn_collapsed_stream_content_margin_top = 0x7f07010c;
        public static final int tbn_collapsed_stream_image_height = 0x7f07010d;
        public static final int tbn_collapsed_stream_image_width = 0x7f07010e;
        public static final int tbn_collapsed_stream_logo_height = 0x7f07010f;
        public static final int tbn_collapsed_stream_logo_width = 0x7f070110;
        public static final int tbn_collapsed_stream_text_linespacing = 0x7f070111;
        public static final int tbn_collapsed_stream_text_margin_right = 0x7f070112;
        public static final int tbn_collapsed_stream_text_margin_top = 0x7f070113;
        public static final int tbn_collapsed_stream_title_font_size = 0x7f070114;
        public static final int tbn_expanded_colored_rect_height = 0x7f070115;
        public static final int tbn_expanded_desc_font_size = 0x7f070116;
        public static final int tbn_expanded_desc_margin_left = 0x7f070117;
        public static final int tbn_expanded_desc_margin_right = 0x7f070118;
        public static final int tbn_expanded_desc_margin_top = 0x7f070119;
        public static final int tbn_expanded_img_height = 0x7f07011a;
        public static final int tbn_expanded_nav_container_height = 0x7f07011b;
        public static final int tbn_expanded_nav_container_width = 0x7f07011c;
        public static final int tbn_expanded_nav_touch_area_width = 0x7f07011d;
        public static final int tbn_expanded_title_font_size = 0x7f07011e;
        public static final int tbn_expanded_title_margin_left = 0x7f07011f;
        public static final int tbn_expanded_title_margin_right = 0x7f070120;
        public static final int tbn_expanded_title_margin_top = 0x7f070121;
        public static final int tbn_native_expanded_img_height = 0x7f070122;
        public static final int tbn_notification_expanded_height = 0x7f070123;
        public static final int tbn_widget_item_image_big_height = 0x7f070124;
        public static final int tbn_widget_item_image_small_height = 0x7f070125;
        public static final int widget_margin = 0x7f07012e;
    }

    public static final class drawable {
        private drawable() {}

        public static final int example_appwidget_preview = 0x7f080083;
        public static final int gradient = 0x7f080089;
        public static final int ic_arrow_forward = 0x7f08008b;
        public static final int ic_arrow_next = 0x7f08008c;
        public static final int ic_arrow_previous = 0x7f08008d;
        public static final int ic_breaking = 0x7f080090;
        public static final int ic_breaking_news_tag_bottom = 0x7f080091;
        public static final int ic_breaking_news_tag_top = 0x7f080092;
        public static final int ic_breaking_spanish = 0x7f080093;
        public static final int ic_chevron_right_blue = 0x7f08009b;
        public static final int ic_circle_framed_background = 0x7f08009c;
        public static final int ic_hot_icon = 0x7f0800c0;
        public static final int ic_icon_attribution = 0x7f0800c1;
        public static final int ic_refresh_no_background = 0x7f080152;
        public static final int ic_round_corners = 0x7f080153;
        public static final int ic_sponsored = 0x7f080156;
        public static final int ic_sponsored_content_blue_tag_top = 0x7f080157;
        public static final int ic_sponsored_content_blue_tag_top_round_corners = 0x7f080158;
        public static final int ic_sponsored_content_grey_background_top = 0x7f080159;
        public static final int ic_sponsored_content_grey_tag_top = 0x7f08015a;
        public static final int ic_sponsored_content_grey_tag_top_round_corners = 0x7f08015b;
        public static final int ic_sponsored_content_transparent_grey = 0x7f08015c;
        public static final int ic_sponsored_content_white_tag_top = 0x7f08015d;
        public static final int ic_sponsored_spanish = 0x7f08015e;
        public static final int ic_time = 0x7f080161;
        public static final int ic_trending = 0x7f080162;
        public static final int ic_widget_icon = 0x7f08016c;
        public static final int placeholder = 0x7f0801a4;
        public static final int push_img_placeholder = 0x7f0801a6;
        public static final int round_corners_blue = 0x7f0801a7;
        public static final int round_corners_transparent = 0x7f0801a8;
        public static final int thumbnail_read_more_collapsed_default = 0x7f0801ad;
        public static final int thumbnail_read_more_expanded_default = 0x7f0801ae;
        public static final int widget_background = 0x7f0801b4;
        public static final int widget_button_background = 0x7f0801b5;
    }

    public static final class font {
        private font() {}

        public static final int dmsans_bold = 0x7f090000;
        public static final int dmsans_medium = 0x7f090001;
        public static final int dmsans_regular = 0x7f090002;
        public static final int lora_bold = 0x7f090003;
        public static final int lora_regular = 0x7f090004;
    }

    public static final class id {
        private id() {}

        public static final int action_btn = 0x7f0a003c;
        public static final int action_iv = 0x7f0a0042;
        public static final int action_next_button = 0x7f0a0048;
        public static final int action_next_container = 0x7f0a0049;
        public static final int action_next_icon = 0x7f0a004a;
        public static final int action_next_text = 0x7f0a004b;
        public static final int action_tv = 0x7f0a004e;
        public static final int all_storiesContainer = 0x7f0a005c;
        public static final int all_storiesIv = 0x7f0a005d;
        public static final int all_storiesTv = 0x7f0a005e;
        public static final int appBarLayout = 0x7f0a0064;
        public static final int appLabelTv = 0x7f0a0065;
        public static final int app_logoIv = 0x7f0a0066;
        public static final int application_icon = 0x7f0a0068;
        public static final int application_name = 0x7f0a0069;
        public static final int application_name_divider = 0x7f0a006a;
        public static final int bottom_notification_container = 0x7f0a0079;
        public static final int brand = 0x7f0a007e;
        public static final int brand_with_margin = 0x7f0a007f;
        public static final int branding = 0x7f0a0080;
        public static final int brandingTv = 0x7f0a0081;
        public static final int branding_and_time_container = 0x7f0a0082;
        public static final int chips_group = 0x7f0a0095;
        public static final int colored_rect = 0x7f0a009f;
        public static final int colored_rect_right = 0x7f0a00a0;
        public static final int container = 0x7f0a00a3;
        public static final int content_container = 0x7f0a00a6;
        public static final int content_contrast = 0x7f0a00a7;
        public static final int content_data = 0x7f0a00a8;
        public static final int content_description = 0x7f0a00a9;
        public static final int content_image = 0x7f0a00aa;
        public static final int content_image_container = 0x7f0a00ab;
        public static final int content_image_container_right = 0x7f0a00ac;
        public static final int content_img = 0x7f0a00ad;
        public static final int content_img_right = 0x7f0a00ae;
        public static final int content_text = 0x7f0a00af;
        public static final int content_title = 0x7f0a00b0;
        public static final int description = 0x7f0a00bf;
        public static final int divider = 0x7f0a00cf;
        public static final int fire_icon = 0x7f0a00ec;
        public static final int frame_content_img = 0x7f0a00f2;
        public static final int item_root = 0x7f0a0118;
        public static final int items_container = 0x7f0a011a;
        public static final int linear_content_image_container = 0x7f0a0127;
        public static final int next_container = 0x7f0a018b;
        public static final int next_img = 0x7f0a018c;
        public static final int next_layout = 0x7f0a018d;
        public static final int no_contentContainer = 0x7f0a0190;
        public static final int notification_index = 0x7f0a0195;
        public static final int prev_container = 0x7f0a01b2;
        public static final int prev_img = 0x7f0a01b3;
        public static final int prev_layout = 0x7f0a01b4;
        public static final int progressBar = 0x7f0a01b6;
        public static final int random_number_tv = 0x7f0a01ba;
        public static final int root = 0x7f0a01c3;
        public static final int sponsored_content_title = 0x7f0a01f3;
        public static final int sponsored_content_title_blue = 0x7f0a01f4;
        public static final int sponsored_content_title_bottom = 0x7f0a01f5;
        public static final int sponsored_content_title_gray = 0x7f0a01f6;
        public static final int sponsored_label_blue = 0x7f0a01f7;
        public static final int sponsored_label_gray = 0x7f0a01f8;
        public static final int tbWidgetList = 0x7f0a0223;
        public static final int time = 0x7f0a0230;
        public static final int timeTv = 0x7f0a0231;
        public static final int time_divider = 0x7f0a0232;
        public static final int time_img = 0x7f0a0233;
        public static final int time_txt = 0x7f0a0234;
        public static final int title = 0x7f0a0235;
        public static final int titleTv = 0x7f0a0238;
        public static final int title_multi_line = 0x7f0a0239;
        public static final int title_single_line = 0x7f0a023a;
        public static final int title_two_lines = 0x7f0a023c;
        public static final int top_notification_container = 0x7f0a0240;
        public static final int widget_itemIv = 0x7f0a025e;
        public static final int widget_item_bigContainer = 0x7f0a025f;
        public static final int widget_item_smallContainer = 0x7f0a0260;
        public static final int widget_messageTv = 0x7f0a0261;
        public static final int widget_refreshBtn = 0x7f0a0262;
    }

    public static final class layout {
        private layout() {}

        public static final int broken_notification_layout = 0x7f0d0025;
        public static final int layout_breaking_news_collapsed = 0x7f0d003e;
        public static final int layout_breaking_news_expanded = 0x7f0d003f;
        public static final int layout_chipgroup = 0x7f0d0040;
        public static final int layout_hotkeywords_placeholder = 0x7f0d0041;
        public static final int layout_multiple_notification_collapsed = 0x7f0d0042;
        public static final int layout_multiple_notification_expanded = 0x7f0d0043;
        public static final int layout_notification_collapsed_v1 = 0x7f0d0044;
        public static final int layout_notification_collapserd_v2 = 0x7f0d0045;
        public static final int layout_notification_expanded = 0x7f0d0046;
        public static final int layout_notification_hint_collapsed = 0x7f0d0047;
        public static final int layout_notification_item = 0x7f0d0048;
        public static final int layout_notification_read_more_collapsed = 0x7f0d0049;
        public static final int layout_notification_read_more_expanded = 0x7f0d004a;
        public static final int layout_progress_activity = 0x7f0d004b;
        public static final int layout_sponsored_content_collapsed = 0x7f0d004c;
        public static final int layout_sponsored_content_collapsed_1 = 0x7f0d004d;
        public static final int layout_sponsored_content_collapsed_2 = 0x7f0d004e;
        public static final int layout_sponsored_content_collapsed_3 = 0x7f0d004f;
        public static final int layout_sponsored_content_collapsed_4 = 0x7f0d0050;
        public static final int layout_sponsored_content_collapsed_5 = 0x7f0d0051;
        public static final int layout_sponsored_content_collapsed_6 = 0x7f0d0052;
        public static final int layout_sponsored_content_collapsed_default = 0x7f0d0053;
        public static final int layout_sponsored_content_expanded = 0x7f0d0054;
        public static final int layout_sponsored_content_expanded_1 = 0x7f0d0055;
        public static final int layout_sponsored_content_expanded_2 = 0x7f0d0056;
        public static final int layout_sponsored_content_expanded_3 = 0x7f0d0057;
        public static final int layout_sponsored_content_expanded_4 = 0x7f0d0058;
        public static final int layout_sponsored_content_expanded_5 = 0x7f0d0059;
        public static final int layout_sponsored_content_expanded_6 = 0x7f0d005a;
        public static final int layout_sponsored_content_expanded_default = 0x7f0d005b;
        public static final int layout_widget = 0x7f0d005c;
        public static final int layout_widget_item_big = 0x7f0d005d;
        public static final int layout_widget_item_small = 0x7f0d005e;
        public static final int placeholder_notification_arrow = 0x7f0d008f;
        public static final int view_chip_item = 0x7f0d009a;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_notification_action_change = 0x7f0f0002;
    }

    public static final class string {
        private string() {}

        public static final int add_widget = 0x7f11001e;
        public static final int all_stories = 0x7f11001f;
        public static final int appwidget_text = 0x7f110024;
        public static final int divider_circle = 0x7f11004b;
        public static final int no_internet_connection = 0x7f11007c;
        public static final int read_more = 0x7f11009b;
        public static final int refresh = 0x7f11009c;
        public static final int sponsored = 0x7f1100a7;
        public static final int sponsored_right = 0x7f1100a8;
    }

    public static final class style {
        private style() {}

        public static final int ButtonContainerBacgroundStyle = 0x7f1200c7;
        public static final int ChipsTextStyle = 0x7f1200cb;
        public static final int HotKeywordStyle = 0x7f1200cc;
        public static final int NextNotificationItemArrowStyle = 0x7f1200ce;
        public static final int NotificationAppLabelStyle = 0x7f1200cf;
        public static final int NotificationBrandingLabelStyle = 0x7f1200d0;
        public static final int NotificationDividerLabelStyle = 0x7f1200d1;
        public static final int NotificationSponsoredLabelStyle_Blue = 0x7f1200d2;
        public static final int NotificationSponsoredLabelStyle_Gray = 0x7f1200d3;
        public static final int NotificationTimeDrawableStyle = 0x7f1200d4;
        public static final int NotificationTimeLabelStyle = 0x7f1200d5;
        public static final int NotificationTitleSingleLineStyle = 0x7f1200d6;
        public static final int NotificationsDescriptionStyle = 0x7f1200d7;
        public static final int NotificationsTitleTwoLinesStyle = 0x7f1200d8;
        public static final int PreviousNotificationArrowStyle = 0x7f1200e7;
        public static final int ReadMoreImageContainerStyle = 0x7f1200e8;
        public static final int Theme_AppCompat_Translucent = 0x7f12016d;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] HomePageInstructions = {
            0x7f040244, 0x7f040249, 0x7f0402a3, 0x7f0402a4, 0x7f0402a5
        };
        public static final int HomePageInstructions_placement = 0;
        public static final int HomePageInstructions_position = 1;
        public static final int HomePageInstructions_swappableDescription = 2;
        public static final int HomePageInstructions_swappableImage = 3;
        public static final int HomePageInstructions_swappableTitle = 4;
        public static final int[] TaboolaWidget = {
            0x7f04003b, 0x7f040042, 0x7f04017a, 0x7f040186, 0x7f04024c,
            0x7f04024d, 0x7f04024e, 0x7f04026f, 0x7f040270, 0x7f0402c5,
            0x7f0402c6, 0x7f0402c7, 0x7f0402c8, 0x7f0402c9, 0x7f0402ca
        };
        public static final int TaboolaWidget_autoResizeHeight = 0;
        public static final int TaboolaWidget_auto_resize_height = 1;
        public static final int TaboolaWidget_itemClickEnabled = 2;
        public static final int TaboolaWidget_item_click_enabled = 3;
        public static final int TaboolaWidget_progressBarColor = 4;
        public static final int TaboolaWidget_progressBarDuration = 5;
        public static final int TaboolaWidget_progressBarEnabled = 6;
        public static final int TaboolaWidget_scrollEnabled = 7;
        public static final int TaboolaWidget_scroll_enabled = 8;
        public static final int TaboolaWidget_tb_mode = 9;
        public static final int TaboolaWidget_tb_page_type = 10;
        public static final int TaboolaWidget_tb_placement = 11;
        public static final int TaboolaWidget_tb_publisher = 12;
        public static final int TaboolaWidget_tb_target_type = 13;
        public static final int TaboolaWidget_tb_url = 14;
    }

    public static final class xml {
        private xml() {}

        public static final int app_widget_info = 0x7f140001;
    }
}
