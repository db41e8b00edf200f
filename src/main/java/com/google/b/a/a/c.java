/*
 * Int constants used as string resource ids, passed to getString or wherever a resource id is
 * expected. In the shown code only sign_in_failed, license_failed and app_misconfigured are read,
 * by AndroidLauncher. As static final ints with literal values, they are inlined into the classes
 * that use them, so a changed value takes effect only once those classes are recompiled. Nothing
 * here checks the literals against the app's resources, so each must equal the id of the string it
 * names.
 */
package com.google.b.a.a;

/**
 * GamesHelper Strings
 */

public final class c {
	/**
	 * The gamehelper_ keys hold different ids from the unprefixed sign_in_failed, license_failed,
	 * app_misconfigured and unknown_error further down, so the two sets can't be swapped for one
	 * another.
	 */
	public final static int gamehelper_app_misconfigured = 0x7f070031;
	public final static int gamehelper_license_failed = 0x7f070032;
	public final static int gamehelper_sign_in_failed = 0x7f070033;
	public final static int gamehelper_unknown_error = 0x7f070034;
	public final static int wallet_buy_button_place_holder = 0x7f070029;

	/**
	 * Every value in the class is distinct. A duplicate would make two keys resolve to the same
	 * text.
	 */
	public final static int abc_action_bar_home_description = 0x7f070000;
	public final static int abc_action_bar_up_description = 0x7f070001;
	public final static int abc_action_menu_overflow_description = 0x7f070002;
	public final static int abc_action_mode_done = 0x7f070003;
	public final static int abc_activity_chooser_view_see_all = 0x7f070004;
	public final static int abc_activitychooserview_choose_application = 0x7f070005;
	public final static int abc_searchview_description_clear = 0x7f070006;
	public final static int abc_searchview_description_query = 0x7f070007;
	public final static int abc_searchview_description_search = 0x7f070008;
	public final static int abc_searchview_description_submit = 0x7f070009;
	public final static int abc_searchview_description_voice = 0x7f07000a;
	public final static int abc_shareactionprovider_share_with = 0x7f07000b;
	public final static int abc_shareactionprovider_share_with_application = 0x7f07000c;

	public final static int common_android_wear_notification_needs_update_text = 0x7f07000d;
	public final static int common_android_wear_update_text = 0x7f07000e;
	public final static int common_android_wear_update_title = 0x7f07000f;
	public final static int common_google_play_services_enable_button = 0x7f070010;
	public final static int common_google_play_services_enable_text = 0x7f070011;
	public final static int common_google_play_services_enable_title = 0x7f070012;
	public final static int common_google_play_services_error_notification_requested_by_msg = 0x7f070013;
	public final static int common_google_play_services_install_button = 0x7f070014;
	public final static int common_google_play_services_install_text_phone = 0x7f070015;
	public final static int common_google_play_services_install_text_tablet = 0x7f070016;
	public final static int common_google_play_services_install_title = 0x7f070017;
	public final static int common_google_play_services_invalid_account_text = 0x7f070018;
	public final static int common_google_play_services_invalid_account_title = 0x7f070019;
	public final static int common_google_play_services_needs_enabling_title = 0x7f07001a;
	public final static int common_google_play_services_network_error_text = 0x7f07001b;
	public final static int common_google_play_services_network_error_title = 0x7f07001c;
	public final static int common_google_play_services_notification_needs_installation_title = 0x7f07001d;
	public final static int common_google_play_services_notification_needs_update_title = 0x7f07001e;
	public final static int common_google_play_services_notification_ticker = 0x7f07001f;
	public final static int common_google_play_services_unknown_issue = 0x7f070020;
	public final static int common_google_play_services_unsupported_text = 0x7f070021;
	public final static int common_google_play_services_unsupported_title = 0x7f070022;
	public final static int common_google_play_services_update_button = 0x7f070023;
	public final static int common_google_play_services_update_text = 0x7f070024;
	public final static int common_google_play_services_update_title = 0x7f070025;
	public final static int common_open_on_phone = 0x7f070026;
	public final static int common_signin_button_text = 0x7f070027;
	public final static int common_signin_button_text_long = 0x7f070028;
	public final static int create_calendar_message = 0x7f07002e;
	public final static int create_calendar_title = 0x7f07002f;
	public final static int decline = 0x7f070030;

	/**
	 * store_picture_message is declared after store_picture_title but holds the lower id.
	 * Declaration order carries no meaning here; only the values do.
	 */
	public final static int store_picture_title = 0x7f07003a;
	public final static int store_picture_message = 0x7f070039;

	public final static int accept = 0x7f07002a;

	public final static int unknown_error = 0x7f07003b;

	/**
	 * AndroidLauncher.onActivityResult shows app_misconfigured for result code 10004,
	 * license_failed for 10003 and sign_in_failed for 10002.
	 */
	public final static int app_misconfigured = 0x7f07002c;
	public final static int license_failed = 0x7f070035;
	public final static int sign_in_failed = 0x7f070036;
}
