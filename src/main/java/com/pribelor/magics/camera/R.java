package com.pribelor.magics.camera;

public final class R {
	public static final class anim {
	    /**
	     * These static final ids are copied into callers, so changing one needs a full rebuild.
	     */
	    public static final int camera_finish_anim_in = 0x7f050002;
	    public static final int camera_finish_anim_out = 0x7f050003;
	}

	/*
	    Color Resource Files	
	*/
	public static final class color {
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

	/*
	    Dimension Resource Files	
	*/
	public static final class dimen {
	    /**
	     * This is a resource id, not a pixel size; resolve it through Resources.
	     */
	    public static final int activity_horizontal_margin = 0x7f070000;
	    public static final int activity_vertical_margin = 0x7f070001;
	}

	/*
	    Drawable Resources
	 */
	public static final class drawable {
	    public static final int bar_dn = 0x7f020033;
	    public static final int bar_up = 0x7f020034;
	    public static final int bg_bar = 0x7f020035;
	    public static final int camera_onboarding_tooltip_triangle_purple = 0x7f020043;
	    public static final int focus_crosshair = 0x7f020081;
	    /**
	     * This has a different value from R.mipmap.ic_launcher. The class used decides which resource
	     * loads.
	     */
	    public static final int ic_launcher = 0x7f0200d6;
	    public static final int thumb_bar = 0x7f020230;
	}

	/*
	    View ID Resources	
	*/
	public static final class id {
		/**
		 * findViewById returns null when the current layout lacks the id. BasePanel.bindClick skips
		 * such views silently, so a wrong id produces no error.
		 */
		public static final int SecondaryProgress = 0x7f0a0257;
		public static final int background = 0x7f0a0256;
		public static final int progress = 0x7f0a0166;
		public static final int seekBar = 0x7f0a0072;
		public static final int btnTakeagain = 0x7f0a008f;

		public static final int glviewFrameLayout = 0x7f0a0087;
		public static final int myGLSurfaceView = 0x7f0a0088;
		public static final int picok = 0x7f0a0089;

		public static final int arCtrlPanel = 0x7f0a0090;

		public static final int btnArDel = 0x7f0a0091;

		public static final int btnArRot = 0x7f0a0092;
		public static final int btnclose = 0x7f0a008b;
		public static final int btnGenimi = 0x7f0a008c;
		public static final int btnFlash = 0x7f0a008d;
		public static final int switchCameraBtn = 0x7f0a008e;
		public static final int takeShotBtn = 0x7f0a008a;
	}

	/*
	    Layout Resources	
	*/
	public static final class layout {
	    /**
	     * The panel ids looked up after inflating this layout must exist in it.
	     */
	    public static final int activity_camera_demo = 0x7f040009;
	    public static final int activity_main = 0x7f040022;

	}

	/*
	    Mipmap Resources	
	*/
	public static final class mipmap {
		public static final int aa_camera_flash_off_visual_button = 0x7f030000;

		public static final int aa_camera_flash_on_visual_button = 0x7f030001;
		public static final int aa_camera_switch_button = 0x7f030002;
		public static final int aa_gemini_off = 0x7f030003;
		public static final int aa_gemini_on = 0x7f030004;
		public static final int aa_picok = 0x7f030005;
		public static final int aa_picok_down = 0x7f030006;
		public static final int aa_snap_preview_x = 0x7f030007;
		public static final int aa_takeagain = 0x7f030008;
		public static final int aa_takeagain_down = 0x7f030009;

		public static final int ar_obj_del = 0x7f03000a;
		public static final int ar_obj_rot = 0x7f03000b;

		public static final int chat_circle = 0x7f03000c;
		/**
		 * This is a different resource from R.drawable.ic_launcher, because the values differ.
		 * Referencing the wrong class silently picks the other image.
		 */
		public static final int ic_launcher = 0x7f03000d;
		public static final int seekbar_normal = 0x7f03000e;
		public static final int seekbar_pressed = 0x7f03000f;
		public static final int seekbar_selected = 0x7f030010;
		public static final int thumb_dn = 0x7f030011;
		public static final int thumb_up = 0x7f030012;
	}

	/*
	    String Resources	
	*/
	public static final class string {
	    /**
	     * These are ids, not text; resolve them with getString before showing them.
	     */
	    public static final int action_settings = 0x7f0b000a;
	    public static final int app_name = 0x7f0b001e;
	    public static final int camera_openfailed = 0x7f0b005b;
	    public static final int camera_processingdata = 0x7f0b005c;
	    public static final int camera_takemedia_outoftime = 0x7f0b005d;
	    public static final int camera_takemediafailed = 0x7f0b005e;
	    public static final int camera_takepicfailed = 0x7f0b005f;
	    public static final int hello_world = 0x7f0b012b;
	    public static final int title_activity_camera = 0x7f0b02df;
	}

	/*
	    Style Resources	
	*/
	public static final class style {
	    /**
	     * A compile-time constant, copied into callers, so changing it needs a rebuild.
	     */
	    public static final int AppTheme = 0x7f0c0004;
	}
}
