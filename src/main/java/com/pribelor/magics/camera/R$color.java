package com.pribelor.magics.camera;

/*
    Color Resource Files	
*/
public final class R$color {
    /**
     * Each entry is a resource id, not a colour value. Resolve it through Resources before
     * drawing; passed straight on as a colour it gives a wrong colour.
     */
    public static final int background_gray_color = 0x7f09000d;
    public static final int black = 0x7f09000e;
    public static final int black_forty_opacity = 0x7f090010;
    public static final int black_sixty_opacity = 0x7f090011;
    public static final int black_thirty_opacity = 0x7f090012;
    public static final int blue = 0x7f090013;
    public static final int bright_yellow = 0x7f090016;
    public static final int bright_yellow_pressed = 0x7f090017;
    public static final int camera_activity_picture_text_message_background = 0x7f09002a;
    public static final int cash_card_error_background = 0x7f09002c;
    public static final int chat_feed_snap_status_text_color = 0x7f09002e;
    public static final int chat_sending_failed_color = 0x7f09002f;
    public static final int chat_transaction_background = 0x7f090030;
    public static final int chat_unknown_background_color = 0x7f090031;
    public static final int chat_unknown_sender_color = 0x7f090032;
    public static final int chat_unknown_vertical_bar_color = 0x7f090033;
    public static final int closed_captioning_black = 0x7f090035;
    public static final int closed_captioning_blue = 0x7f090036;
    public static final int closed_captioning_cyan = 0x7f090037;
    public static final int closed_captioning_green = 0x7f090038;
    public static final int closed_captioning_magenta = 0x7f090039;
    public static final int closed_captioning_red = 0x7f09003a;
    public static final int closed_captioning_white = 0x7f09003b;
    public static final int closed_captioning_yellow = 0x7f09003c;
    public static final int common_action_bar_splitter = 0x7f09003e;
    public static final int common_signin_btn_dark_text_default = 0x7f090045;
    public static final int common_signin_btn_dark_text_disabled = 0x7f090046;
    public static final int common_signin_btn_dark_text_focused = 0x7f090047;
    public static final int common_signin_btn_dark_text_pressed = 0x7f090048;
    public static final int common_signin_btn_default_background = 0x7f090049;
    public static final int common_signin_btn_light_text_default = 0x7f09004a;
    public static final int common_signin_btn_light_text_disabled = 0x7f09004b;
    public static final int common_signin_btn_light_text_focused = 0x7f09004c;
    public static final int common_signin_btn_light_text_pressed = 0x7f09004d;
    public static final int dark_yellow = 0x7f09004f;
    public static final int dark_yellow_semi_transparent = 0x7f090050;
    public static final int divider_grey = 0x7f090057;
    public static final int friend_item_background = 0x7f09006b;
    public static final int friend_item_background_highlight = 0x7f09006c;
    public static final int green = 0x7f090071;
    public static final int header_divider = 0x7f090075;
    public static final int here_l2s_stroke = 0x7f090076;
    public static final int iphone_send_blue = 0x7f09007d;
    public static final int link_blue = 0x7f09007e;
    public static final int list_view_secondary_text = 0x7f09007f;
    public static final int new_friend_background_buttons_background = 0x7f09008e;
    public static final int primary_black = 0x7f090095;
    public static final int profile_page_background = 0x7f090096;
    public static final int ptr_background_gray = 0x7f090097;
    public static final int purple = 0x7f090098;
    public static final int purple_pressed = 0x7f090099;
    public static final int purple_sixty_opacity = 0x7f09009a;
    public static final int quicksnap_overlay_grey = 0x7f09009b;
    public static final int red = 0x7f09009e;
    public static final int red_fifty_opacity = 0x7f09009f;
    public static final int red_text = 0x7f0900a0;
    public static final int registration_button_disabled = 0x7f0900a1;
    public static final int registration_green_continue = 0x7f0900a2;
    public static final int registration_green_continue_pressed = 0x7f0900a3;
    public static final int secondary_black = 0x7f0900a4;
    public static final int send_to_selected = 0x7f0900a5;
    public static final int send_to_shared_story = 0x7f0900a6;
    public static final int snapcash_green = 0x7f0900ac;
    public static final int snapcash_green_cashtag = 0x7f0900ad;
    public static final int snapcash_green_secondary = 0x7f0900ae;
    public static final int transparent = 0x7f0900b8;
    public static final int wallet_bright_foreground_disabled_holo_light = 0x7f0900c0;
    public static final int wallet_bright_foreground_holo_dark = 0x7f0900c1;
    public static final int wallet_bright_foreground_holo_light = 0x7f0900c2;
    public static final int wallet_dim_foreground_disabled_holo_dark = 0x7f0900c3;
    public static final int wallet_dim_foreground_holo_dark = 0x7f0900c4;
    public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 0x7f0900c5;
    public static final int wallet_dim_foreground_inverse_holo_dark = 0x7f0900c6;
    public static final int wallet_highlighted_text_holo_dark = 0x7f0900c7;
    public static final int wallet_highlighted_text_holo_light = 0x7f0900c8;
    public static final int wallet_hint_foreground_holo_dark = 0x7f0900c9;
    public static final int wallet_hint_foreground_holo_light = 0x7f0900ca;
    public static final int wallet_holo_blue_light = 0x7f0900cb;
    public static final int wallet_link_text_light = 0x7f0900cc;
    public static final int white = 0x7f0900cd;
    public static final int white_eighty_opacity = 0x7f0900ce;
    public static final int white_pressed = 0x7f0900d0;
    public static final int white_semi_transparent = 0x7f0900d1;
    public static final int white_twenty_opacity = 0x7f0900d2;
}
