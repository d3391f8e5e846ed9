package com.garlavo.notification.impl.airship;

public final class R {

	public static final class attr {

		public static final int ambientEnabled = 0x7f0100c5;
		public static final int bannerActionButtonTextAppearance = 0x7f010006;
		public static final int bannerDismissButtonDrawable = 0x7f010004;
		public static final int bannerFontPath = 0x7f010000;
		public static final int bannerNoDismissButton = 0x7f010005;
		public static final int bannerPrimaryColor = 0x7f010002;
		public static final int bannerSecondaryColor = 0x7f010003;
		public static final int bannerTextAppearance = 0x7f010001;
		public static final int cameraBearing = 0x7f0100b6;
		public static final int cameraTargetLat = 0x7f0100b7;
		public static final int cameraTargetLng = 0x7f0100b8;
		public static final int cameraTilt = 0x7f0100b9;
		public static final int cameraZoom = 0x7f0100ba;
		public static final int cardBackgroundColor = 0x7f010054;
		public static final int cardCornerRadius = 0x7f010055;
		public static final int cardElevation = 0x7f010056;
		public static final int cardMaxElevation = 0x7f010057;
		public static final int cardPreventCornerOverlap = 0x7f010059;
		public static final int cardUseCompatPadding = 0x7f010058;
		public static final int circleCrop = 0x7f010076;
		public static final int contentPadding = 0x7f01005a;
		public static final int contentPaddingBottom = 0x7f01005e;
		public static final int contentPaddingLeft = 0x7f01005b;
		public static final int contentPaddingRight = 0x7f01005c;
		public static final int contentPaddingTop = 0x7f01005d;
		public static final int imageAspectRatio = 0x7f010075;
		public static final int imageAspectRatioAdjust = 0x7f010074;
		public static final int inAppMessageBannerStyle = 0x7f01000a;
		public static final int liteMode = 0x7f0100bb;
		public static final int mapType = 0x7f0100b5;
		public static final int mixed_content_mode = 0x7f0101a1;
		public static final int optCardBackgroundColor = 0x7f010007;
		public static final int optCardCornerRadius = 0x7f010008;
		public static final int optCardElevation = 0x7f010009;
		public static final int uiCompass = 0x7f0100bc;
		public static final int uiMapToolbar = 0x7f0100c4;
		public static final int uiRotateGestures = 0x7f0100bd;
		public static final int uiScrollGestures = 0x7f0100be;
		public static final int uiTiltGestures = 0x7f0100bf;
		public static final int uiZoomControls = 0x7f0100c0;
		public static final int uiZoomGestures = 0x7f0100c1;
		public static final int useViewLifecycle = 0x7f0100c2;
		public static final int zOrderOnTop = 0x7f0100c3;
	}

	public static final class animator {

		public static final int ua_iam_slide_in_bottom = 0x7f050000;
		public static final int ua_iam_slide_in_top = 0x7f050001;
		public static final int ua_iam_slide_out_bottom = 0x7f050002;
		public static final int ua_iam_slide_out_top = 0x7f050003;
	}

	public static final class dimen {

		public static final int cardview_compat_inset_shadow = 0x7f0b0086;
		public static final int cardview_default_elevation = 0x7f0b0087;
		public static final int cardview_default_radius = 0x7f0b0088;

		public static final int ua_iam_banner_corner_radius = 0x7f0b0044;
		public static final int ua_iam_banner_elevation = 0x7f0b0045;
		public static final int ua_iam_banner_width = 0x7f0b0046;
	}

	public static final class color {

		public static final int cardview_dark_background = 0x7f0e005a;
		public static final int cardview_light_background = 0x7f0e005b;
		public static final int cardview_shadow_end_color = 0x7f0e005c;
		public static final int cardview_shadow_start_color = 0x7f0e005d;
		public static final int common_action_bar_splitter = 0x7f0e0079;
		public static final int ua_iam_primary = 0x7f0e0000;
		public static final int ua_iam_secondary = 0x7f0e0001;

		public static final int urban_airship_blue = 0x7f0e00ca;
	}

	public static final class style {

		public static final int Base_Widget_UrbanAirship_InAppMessage_Banner = 0x7f0c0026;
		public static final int Base_Widget_UrbanAirship_InAppMessage_Banner_ActionButton = 0x7f0c0027;
		public static final int Base_Widget_UrbanAirship_InAppMessage_Banner_ActionButtonContainer = 0x7f0c0028;
		public static final int Base_Widget_UrbanAirship_InAppMessage_Banner_DismissButton = 0x7f0c0029;
		public static final int Base_Widget_UrbanAirship_InAppMessage_Banner_Divider = 0x7f0c002a;
		public static final int Base_Widget_UrbanAirship_InAppMessage_Banner_Text = 0x7f0c002b;
		public static final int CardView = 0x7f0c014a;
		public static final int CardView_Dark = 0x7f0c014b;
		public static final int CardView_Light = 0x7f0c014c;
		public static final int InAppMessage_Banner = 0x7f0c002c;
		public static final int InAppMessage_Banner_TextAppearance = 0x7f0c002d;
		public static final int LandingPageStyle = 0x7f0c008f;
		public static final int Widget_UrbanAirship_InAppMessage_Banner = 0x7f0c0035;
		public static final int Widget_UrbanAirship_InAppMessage_Banner_ActionButton = 0x7f0c0036;
		public static final int Widget_UrbanAirship_InAppMessage_Banner_ActionButtonContainer = 0x7f0c0037;
		public static final int Widget_UrbanAirship_InAppMessage_Banner_Card = 0x7f0c0038;
		public static final int Widget_UrbanAirship_InAppMessage_Banner_DismissButton = 0x7f0c0039;
		public static final int Widget_UrbanAirship_InAppMessage_Banner_Divider = 0x7f0c003a;
		public static final int Widget_UrbanAirship_InAppMessage_Banner_Text = 0x7f0c003b;
	}

	public static final class string {

		public static final int BUTTON_NEXT = 0x7f090066;
		public static final int LOCATION_MESSAGE_PERMISSION_CHECK = 0x7f090067;
		public static final int LOCATION_TITLE_PERMISSION_CHECK = 0x7f090068;
		public static final int airship_common_google_play_services_button_ignore = 0x7f090075;
		public static final int airship_common_google_play_services_button_reminder_later = 0x7f090076;
		public static final int airship_common_google_play_services_enable_text = 0x7f090077;
		public static final int airship_common_google_play_services_install_text = 0x7f090078;
		public static final int airship_common_google_play_services_invalid_account_text = 0x7f090079;
		public static final int airship_common_google_play_services_network_error_text = 0x7f09007a;
		public static final int airship_common_google_play_services_unknown_issue = 0x7f09007b;
		public static final int airship_common_google_play_services_unsupported_date_text = 0x7f09007c;
		public static final int airship_common_google_play_services_unsupported_text = 0x7f09007d;
		public static final int airship_common_google_play_services_update_text = 0x7f09007e;
		public static final int auth_google_play_services_client_facebook_display_name = 0x7f090082;
		public static final int auth_google_play_services_client_google_display_name = 0x7f090083;
		public static final int common_android_wear_notification_needs_update_text = 0x7f090023;
		public static final int common_android_wear_update_text = 0x7f090024;
		public static final int common_android_wear_update_title = 0x7f090025;
		public static final int common_google_play_services_api_unavailable_text = 0x7f090026;
		public static final int common_google_play_services_enable_button = 0x7f090027;
		public static final int common_google_play_services_enable_text = 0x7f090028;
		public static final int common_google_play_services_enable_title = 0x7f090029;
		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f09002a;
		public static final int common_google_play_services_install_button = 0x7f09002b;
		public static final int common_google_play_services_install_text_phone = 0x7f09002c;
		public static final int common_google_play_services_install_text_tablet = 0x7f09002d;
		public static final int common_google_play_services_install_title = 0x7f09002e;
		public static final int common_google_play_services_invalid_account_text = 0x7f09002f;
		public static final int common_google_play_services_invalid_account_title = 0x7f090030;
		public static final int common_google_play_services_needs_enabling_title = 0x7f090031;
		public static final int common_google_play_services_network_error_text = 0x7f090032;
		public static final int common_google_play_services_network_error_title = 0x7f090033;
		public static final int common_google_play_services_notification_needs_installation_title = 0x7f0900e7;
		public static final int common_google_play_services_notification_needs_update_title = 0x7f090034;
		public static final int common_google_play_services_notification_ticker = 0x7f090035;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f090036;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f090037;
		public static final int common_google_play_services_unknown_issue = 0x7f090038;
		public static final int common_google_play_services_unsupported_text = 0x7f090039;
		public static final int common_google_play_services_unsupported_title = 0x7f09003a;
		public static final int common_google_play_services_update_button = 0x7f09003b;
		public static final int common_google_play_services_update_text = 0x7f09003c;
		public static final int common_google_play_services_update_title = 0x7f09003d;
		public static final int common_google_play_services_updating_text = 0x7f09003e;
		public static final int common_google_play_services_updating_title = 0x7f09003f;
		public static final int common_open_on_phone = 0x7f090040;
		public static final int common_signin_button_text = 0x7f090041;
		public static final int common_signin_button_text_long = 0x7f090042;
		public static final int notifications_name_game_2nd_half = 0x7f0900f0;
		public static final int notifications_name_game_final = 0x7f0900f1;
		public static final int notifications_name_game_half_end = 0x7f0900f2;
		public static final int notifications_name_game_ot_2nd_half = 0x7f0900f3;
		public static final int notifications_name_game_ot_half_end = 0x7f0900f4;
		public static final int notifications_name_game_ot_start = 0x7f0900f5;
		public static final int notifications_name_game_so_start = 0x7f0900f6;
		public static final int notifications_name_game_start = 0x7f0900f7;
		public static final int notifications_name_game_start_ot = 0x7f0900f8;
		public static final int notifications_name_game_tune_in = 0x7f0900f9;
		public static final int notifications_name_half_time_ot = 0x7f0900fa;
		public static final int ua_channel_copy_toast = 0x7f090105;
		public static final int ua_channel_notification_ticker = 0x7f090106;
		public static final int ua_notification_button_accept = 0x7f090054;
		public static final int ua_notification_button_buy_now = 0x7f090055;
		public static final int ua_notification_button_copy = 0x7f090107;
		public static final int ua_notification_button_decline = 0x7f090056;
		public static final int ua_notification_button_dislike = 0x7f090057;
		public static final int ua_notification_button_download = 0x7f090058;
		public static final int ua_notification_button_follow = 0x7f090059;
		public static final int ua_notification_button_less_like = 0x7f09005a;
		public static final int ua_notification_button_like = 0x7f09005b;
		public static final int ua_notification_button_more_like = 0x7f09005c;
		public static final int ua_notification_button_no = 0x7f09005d;
		public static final int ua_notification_button_opt_in = 0x7f09005e;
		public static final int ua_notification_button_opt_out = 0x7f09005f;
		public static final int ua_notification_button_remind = 0x7f090060;
		public static final int ua_notification_button_save = 0x7f090108;
		public static final int ua_notification_button_share = 0x7f090061;
		public static final int ua_notification_button_shop_now = 0x7f090062;
		public static final int ua_notification_button_unfollow = 0x7f090063;
		public static final int ua_notification_button_yes = 0x7f090064;
		public static final int ua_share_dialog_title = 0x7f090065;

	}

	public static final class id {

		public static final int action_button = 0x7f1001be;
		public static final int action_buttons = 0x7f1001c1;
		public static final int action_divider = 0x7f1001b3;
		public static final int adjust_height = 0x7f100047;
		public static final int adjust_width = 0x7f100048;
		public static final int alert = 0x7f1001c0;
		public static final int always_allow = 0x7f10007a;
		public static final int close = 0x7f1001bf;
		public static final int close_button = 0x7f1001bc;
		public static final int compatibility_mode = 0x7f10007b;
		public static final int hybrid = 0x7f100065;
		public static final int in_app_message = 0x7f1001bd;
		public static final int never_allow = 0x7f10007c;
		public static final int none = 0x7f10003a;
		public static final int normal = 0x7f100036;
		public static final int satellite = 0x7f100066;
		public static final int terrain = 0x7f100067;

	}

	public static final class drawable {

		public static final int common_full_open_on_phone = 0x7f0200bd;
		public static final int common_ic_googleplayservices = 0x7f0200d2;
		public static final int ic_close_white_18dp = 0x7f02010f;
		public static final int ic_notification_button_accept = 0x7f020159;
		public static final int ic_notification_button_cart = 0x7f02015a;
		public static final int ic_notification_button_copy = 0x7f02015b;
		public static final int ic_notification_button_decline = 0x7f02015c;
		public static final int ic_notification_button_download = 0x7f02015d;
		public static final int ic_notification_button_follow = 0x7f02015e;
		public static final int ic_notification_button_happy = 0x7f02015f;
		public static final int ic_notification_button_open_browser = 0x7f020160;
		public static final int ic_notification_button_remind = 0x7f020161;
		public static final int ic_notification_button_sad = 0x7f020162;
		public static final int ic_notification_button_share = 0x7f020163;
		public static final int ic_notification_button_thumbs_down = 0x7f020164;
		public static final int ic_notification_button_thumbs_up = 0x7f020165;
		public static final int ic_notification_button_unfollow = 0x7f020166;
		public static final int ic_urbanairship_notification = 0x7f0201bf;
		public static final int icon_push_notification_larger_icon = 0x7f0201c2;
		public static final int icon_push_notification_small_icon = 0x7f0201c3;
		public static final int powered_by_google_dark = 0x7f0202a6;
		public static final int powered_by_google_light = 0x7f0202a7;
		public static final int ua_iam_background = 0x7f0202bb;
		public static final int ua_ic_close = 0x7f0202bc;

	}

	public static final class integer {

		public static final int google_play_services_version = 0x7f0d0008;
		public static final int ua_iam_animation_duration = 0x7f0d0002;

	}

	public static final class layout {

		public static final int ua_activity_landing_page = 0x7f0300a4;
		public static final int ua_fragment_iam = 0x7f0300a5;
		public static final int ua_fragment_iam_card = 0x7f0300a6;
		public static final int ua_iam_button = 0x7f0300a7;
		public static final int ua_iam_content = 0x7f0300a8;
	}

	public static final class xml {

		public static final int backup = 0x7f070000;
	}

	public static final class styleable {

		public static final int[] BannerView = {
				0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
				0x7f010004, 0x7f010005, 0x7f010006
		};
		public static final int[] CardView = {
				0x7f010007, 0x7f010008, 0x7f010009, 0x7f010054,
				0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058,
				0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c,
				0x7f01005d, 0x7f01005e
		};
		public static final int[] LoadingImageView = {
				0x7f010074, 0x7f010075, 0x7f010076
		};
		public static final int[] MapAttrs = {
				0x7f0100b5, 0x7f0100b6, 0x7f0100b7, 0x7f0100b8,
				0x7f0100b9, 0x7f0100ba, 0x7f0100bb, 0x7f0100bc,
				0x7f0100bd, 0x7f0100be, 0x7f0100bf, 0x7f0100c0,
				0x7f0100c1, 0x7f0100c2, 0x7f0100c3, 0x7f0100c4,
				0x7f0100c5
		};
		public static final int[] Theme = {
				0x01010057
				, 0x010100ae
				, 0x7f01000a
				, 0x7f010126
				, 0x7f010127
				, 0x7f010128
				, 0x7f010129
				, 0x7f01012a
				, 0x7f01012b
				, 0x7f01012c
				, 0x7f01012d
				, 0x7f01012e
				, 0x7f01012f
				, 0x7f010130
				, 0x7f010131
				, 0x7f010132
				, 0x7f010133
				, 0x7f010134
				, 0x7f010135
				, 0x7f010136
				, 0x7f010137
				, 0x7f010138
				, 0x7f010139
				, 0x7f01013a
				, 0x7f01013b
				, 0x7f01013c
				, 0x7f01013d
				, 0x7f01013e
				, 0x7f01013f
				, 0x7f010140
				, 0x7f010141
				, 0x7f010142
				, 0x7f010143
				, 0x7f010144
				, 0x7f010145
				, 0x7f010146
				, 0x7f010147
				, 0x7f010148
				, 0x7f010149
				, 0x7f01014a
				, 0x7f01014b
				, 0x7f01014c
				, 0x7f01014d
				, 0x7f01014e
				, 0x7f01014f
				, 0x7f010150
				, 0x7f010151
				, 0x7f010152
				, 0x7f010153
				, 0x7f010154
				, 0x7f010155
				, 0x7f010156
				, 0x7f010157
				, 0x7f010158
				, 0x7f010159
				, 0x7f01015a
				, 0x7f01015b
				, 0x7f01015c
				, 0x7f01015d
				, 0x7f01015e
				, 0x7f01015f
				, 0x7f010160
				, 0x7f010161
				, 0x7f010162
				, 0x7f010163
				, 0x7f010164
				, 0x7f010165
				, 0x7f010166
				, 0x7f010167
				, 0x7f010168
				, 0x7f010169
				, 0x7f01016a
				, 0x7f01016b
				, 0x7f01016c
				, 0x7f01016d
				, 0x7f01016e
				, 0x7f01016f
				, 0x7f010170
				, 0x7f010171
				, 0x7f010172
				, 0x7f010173
				, 0x7f010174
				, 0x7f010175
				, 0x7f010176
				, 0x7f010177
				, 0x7f010178
				, 0x7f010179
				, 0x7f01017a
				, 0x7f01017b
				, 0x7f01017c
				, 0x7f01017d
				, 0x7f01017e
				, 0x7f01017f
				, 0x7f010180
				, 0x7f010181
				, 0x7f010182
				, 0x7f010183
				, 0x7f010184
				, 0x7f010185
				, 0x7f010186
				, 0x7f010187
				, 0x7f010188
				, 0x7f010189
				, 0x7f01018a
				, 0x7f01018b
				, 0x7f01018c
				, 0x7f01018d
				, 0x7f01018e
				, 0x7f01018f
				, 0x7f010190
				, 0x7f010191
		};
		public static final int[] UAWebView = {
				0x7f0101a1
		};

		public static final int BannerView_bannerFontPath = 0;
		public static final int BannerView_bannerTextAppearance = 1;
		public static final int BannerView_bannerPrimaryColor = 2;
		public static final int BannerView_bannerSecondaryColor = 3;

		public static final int BannerView_bannerDismissButtonDrawable = 4;

		public static final int BannerView_bannerNoDismissButton = 5;
		public static final int BannerView_bannerActionButtonTextAppearance = 6;
		public static final int CardView_optCardBackgroundColor = 0;
		public static final int CardView_optCardCornerRadius = 1;
		public static final int CardView_optCardElevation = 2;
		public static final int CardView_cardBackgroundColor = 3;
		public static final int CardView_cardCornerRadius = 4;
		public static final int CardView_cardElevation = 5;
		public static final int CardView_cardMaxElevation = 6;
		public static final int CardView_cardUseCompatPadding = 7;
		public static final int CardView_cardPreventCornerOverlap = 8;
		public static final int CardView_contentPadding = 9;
		public static final int CardView_contentPaddingLeft = 10;
		public static final int CardView_contentPaddingRight = 11;
		public static final int CardView_contentPaddingTop = 12;
		public static final int CardView_contentPaddingBottom = 13;

		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_circleCrop = 2;
		public static final int MapAttrs_mapType = 0;
		public static final int MapAttrs_cameraBearing = 1;
		public static final int MapAttrs_cameraTargetLat = 2;
		public static final int MapAttrs_cameraTargetLng = 3;
		public static final int MapAttrs_cameraTilt = 4;
		public static final int MapAttrs_cameraZoom = 5;
		public static final int MapAttrs_liteMode = 6;
		public static final int MapAttrs_uiCompass = 7;
		public static final int MapAttrs_uiRotateGestures = 8;
		public static final int MapAttrs_uiScrollGestures = 9;
		public static final int MapAttrs_uiTiltGestures = 10;
		public static final int MapAttrs_uiZoomControls = 11;
		public static final int MapAttrs_uiZoomGestures = 12;
		public static final int MapAttrs_useViewLifecycle = 13;
		public static final int MapAttrs_zOrderOnTop = 14;
		public static final int MapAttrs_uiMapToolbar = 15;
		public static final int MapAttrs_ambientEnabled = 16;
		public static final int Theme_inAppMessageBannerStyle = 2;
		public static final int UAWebView_mixed_content_mode = 0;

	}
}
