/*
 * Holds 244 int constants, one per drawable name, giving each drawable a fixed numeric ID under
 * the Android R naming convention. There are no methods and no mutable state, so no call order
 * matters. Values start at 2131099648 and rise by exactly one per field, following the order in
 * which the names sort, and end at 2131099891. Every value is therefore distinct. Because each
 * field is a compile-time constant, classes compiled against this one carry copies of the numbers
 * instead of reading them here at run time.
 */
package vn.welvinor.sdk;

/**
 * Declared final, with only static members and the implicit no-argument constructor, so it carries
 * no per-instance data. The $ in the name follows the binary form javac uses for a nested class
 * R.drawable, but here the class is declared top-level in its own file.
 */
public final class R$drawable
    {
        /**
         * First and lowest value. 2131099648 is 0x7F060000 in hex, so the block spans 0x7F060000
         * to 0x7F0600F3, and only the lowest byte changes across the 244 fields.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131099648;
        /**
         * Since every field is a distinct static final int set from a literal, each one can serve
         * as a case label in a Java switch without a duplicate-label error. That holds only while
         * the values stay distinct.
         */
        public static final int abc_action_bar_item_background_material = 2131099649;
        public static final int abc_btn_borderless_material = 2131099650;
        public static final int abc_btn_check_material = 2131099651;
        /**
         * This _000/_015 pair, like the radio, switch and scrubber entries further down, differs
         * only by a numeric suffix. Names sort by character, so 000 precedes 015 and 00001
         * precedes 00012. Zero padding keeps that character order equal to numeric order.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131099652;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131099653;
        public static final int abc_btn_colored_material = 2131099654;
        public static final int abc_btn_default_mtrl_shape = 2131099655;
        public static final int abc_btn_radio_material = 2131099656;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131099657;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131099658;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131099659;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131099660;
        public static final int abc_cab_background_internal_bg = 2131099661;
        public static final int abc_cab_background_top_material = 2131099662;
        public static final int abc_cab_background_top_mtrl_alpha = 2131099663;
        public static final int abc_control_background_material = 2131099664;
        public static final int abc_dialog_material_background = 2131099665;
        public static final int abc_edit_text_material = 2131099666;
        public static final int abc_ic_ab_back_material = 2131099667;
        /**
         * Names are compared character by character, so abc_ic_arrow_drop_right_black_24dp lands
         * between abc_ic_ab_back_material and abc_ic_clear_material. The numbering follows that
         * sort, not any grouping by size or colour.
         */
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131099668;
        public static final int abc_ic_clear_material = 2131099669;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131099670;
        public static final int abc_ic_go_search_api_material = 2131099671;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131099672;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131099673;
        public static final int abc_ic_menu_overflow_material = 2131099674;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131099675;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131099676;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131099677;
        public static final int abc_ic_search_api_material = 2131099678;
        /**
         * The three star sizes, and the half-star set after them, sort as text. Every width has
         * two digits, so text order matches size order here. Together the six star entries take
         * IDs 2131099679 through 2131099684.
         */
        public static final int abc_ic_star_black_16dp = 2131099679;
        public static final int abc_ic_star_black_36dp = 2131099680;
        public static final int abc_ic_star_black_48dp = 2131099681;
        public static final int abc_ic_star_half_black_16dp = 2131099682;
        public static final int abc_ic_star_half_black_36dp = 2131099683;
        public static final int abc_ic_star_half_black_48dp = 2131099684;
        public static final int abc_ic_voice_search_api_material = 2131099685;
        public static final int abc_item_background_holo_dark = 2131099686;
        public static final int abc_item_background_holo_light = 2131099687;
        public static final int abc_list_divider_mtrl_alpha = 2131099688;
        public static final int abc_list_focused_holo = 2131099689;
        public static final int abc_list_longpressed_holo = 2131099690;
        public static final int abc_list_pressed_holo_dark = 2131099691;
        public static final int abc_list_pressed_holo_light = 2131099692;
        public static final int abc_list_selector_background_transition_holo_dark = 2131099693;
        public static final int abc_list_selector_background_transition_holo_light = 2131099694;
        public static final int abc_list_selector_disabled_holo_dark = 2131099695;
        public static final int abc_list_selector_disabled_holo_light = 2131099696;
        public static final int abc_list_selector_holo_dark = 2131099697;
        public static final int abc_list_selector_holo_light = 2131099698;
        /**
         * A worked check of the numbering: this field is 52nd in the list, so its value is
         * 2131099648 + 51 = 2131099699.
         */
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131099699;
        public static final int abc_popup_background_mtrl_mult = 2131099700;
        public static final int abc_ratingbar_indicator_material = 2131099701;
        public static final int abc_ratingbar_material = 2131099702;
        public static final int abc_ratingbar_small_material = 2131099703;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131099704;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131099705;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131099706;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131099707;
        public static final int abc_scrubber_track_mtrl_alpha = 2131099708;
        public static final int abc_seekbar_thumb_material = 2131099709;
        public static final int abc_seekbar_tick_mark_material = 2131099710;
        public static final int abc_seekbar_track_material = 2131099711;
        public static final int abc_spinner_mtrl_am_alpha = 2131099712;
        public static final int abc_spinner_textfield_background_material = 2131099713;
        public static final int abc_switch_thumb_material = 2131099714;
        public static final int abc_switch_track_mtrl_alpha = 2131099715;
        public static final int abc_tab_indicator_material = 2131099716;
        public static final int abc_tab_indicator_mtrl_alpha = 2131099717;
        public static final int abc_text_cursor_material = 2131099718;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131099719;
        public static final int abc_text_select_handle_left_mtrl_light = 2131099720;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131099721;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131099722;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131099723;
        public static final int abc_text_select_handle_right_mtrl_light = 2131099724;
        public static final int abc_textfield_activated_mtrl_alpha = 2131099725;
        public static final int abc_textfield_default_mtrl_alpha = 2131099726;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131099727;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131099728;
        public static final int abc_textfield_search_material = 2131099729;
        /**
         * Last of the 83 abc_ entries, so the abc_ block occupies exactly 2131099648 through
         * 2131099730. The next name, arrow, sorts after it because b precedes r at the second
         * character.
         */
        public static final int abc_vector_test = 2131099730;
        /**
         * Position 84 in the sorted list gives 2131099648 + 83 = 2131099731. Because numbering is
         * purely positional, inserting a name anywhere above with consecutive values would shift
         * this and every later value by one.
         */
        public static final int arrow = 2131099731;
        public static final int avatar_default = 2131099732;
        public static final int back = 2131099733;
        /**
         * The bg_ group runs from here to bg_summary_right. A name that extends another, such as
         * bg_button_green_disable after bg_button_green, sorts right after its shorter prefix,
         * because a string that is a prefix of another sorts first.
         */
        public static final int bg_avatar = 2131099734;
        public static final int bg_btn_support = 2131099735;
        public static final int bg_button_facebook = 2131099736;
        public static final int bg_button_gray = 2131099737;
        public static final int bg_button_green = 2131099738;
        public static final int bg_button_green_disable = 2131099739;
        public static final int bg_button_green_normal = 2131099740;
        public static final int bg_button_mysoha = 2131099741;
        public static final int bg_button_transparent = 2131099742;
        public static final int bg_button_white = 2131099743;
        public static final int bg_button_white_gray = 2131099744;
        public static final int bg_button_white_normal = 2131099745;
        public static final int bg_dialog = 2131099746;
        public static final int bg_dialog_dashboard = 2131099747;
        public static final int bg_dialog_round = 2131099748;
        public static final int bg_dialog_warning = 2131099749;
        public static final int bg_edittext_input_card = 2131099750;
        public static final int bg_edittext_normal = 2131099751;
        public static final int bg_edittext_rectangle = 2131099752;
        public static final int bg_header = 2131099753;
        public static final int bg_image_button_arc = 2131099754;
        public static final int bg_left_dialog_payment_land = 2131099755;
        public static final int bg_list_account = 2131099756;
        public static final int bg_retry_connect = 2131099757;
        public static final int bg_row_card_name = 2131099758;
        public static final int bg_row_pay_item = 2131099759;
        public static final int bg_row_pay_item_list = 2131099760;
        public static final int bg_row_pay_item_list_land = 2131099761;
        public static final int bg_row_pay_item_text2 = 2131099762;
        public static final int bg_row_pay_item_type_card = 2131099763;
        public static final int bg_summary_left = 2131099764;
        public static final int bg_summary_right = 2131099765;
        public static final int btn_close = 2131099766;
        /**
         * Three btn_paycard_ entries sit between btn_close and cancel. Every btn_ name sorts
         * before cancel because b precedes c at the first character, whatever follows the prefix.
         */
        public static final int btn_paycard_mobi = 2131099767;
        public static final int btn_paycard_viettel = 2131099768;
        public static final int btn_paycard_vina = 2131099769;
        public static final int cancel = 2131099770;
        /**
         * The com_facebook_ block holds 28 entries with IDs 2131099771 to 2131099798. It precedes
         * the common_ names because the underscore at the fourth character sorts before m.
         */
        public static final int com_facebook_auth_dialog_background = 2131099771;
        public static final int com_facebook_auth_dialog_cancel_background = 2131099772;
        public static final int com_facebook_auth_dialog_header_background = 2131099773;
        public static final int com_facebook_button_background = 2131099774;
        public static final int com_facebook_button_icon = 2131099775;
        public static final int com_facebook_button_icon_blue = 2131099776;
        public static final int com_facebook_button_icon_white = 2131099777;
        public static final int com_facebook_button_like_background = 2131099778;
        public static final int com_facebook_button_like_icon_selected = 2131099779;
        public static final int com_facebook_button_login_background = 2131099780;
        public static final int com_facebook_button_login_logo = 2131099781;
        public static final int com_facebook_button_login_silver_background = 2131099782;
        public static final int com_facebook_button_send_background = 2131099783;
        public static final int com_facebook_button_send_icon_blue = 2131099784;
        public static final int com_facebook_button_send_icon_white = 2131099785;
        public static final int com_facebook_close = 2131099786;
        public static final int com_facebook_favicon_blue = 2131099787;
        public static final int com_facebook_profile_picture_blank_portrait = 2131099788;
        public static final int com_facebook_profile_picture_blank_square = 2131099789;
        public static final int com_facebook_send_button_icon = 2131099790;
        public static final int com_facebook_tooltip_black_background = 2131099791;
        public static final int com_facebook_tooltip_black_bottomnub = 2131099792;
        public static final int com_facebook_tooltip_black_topnub = 2131099793;
        public static final int com_facebook_tooltip_black_xout = 2131099794;
        public static final int com_facebook_tooltip_blue_background = 2131099795;
        public static final int com_facebook_tooltip_blue_bottomnub = 2131099796;
        public static final int com_facebook_tooltip_blue_topnub = 2131099797;
        public static final int com_facebook_tooltip_blue_xout = 2131099798;
        public static final int common_full_open_on_phone = 2131099799;
        /**
         * The common_google_signin_btn_ entries come in icon and text sets. Each set has dark,
         * disabled and light names, and dark sorts before disabled since a precedes i. The
         * _focused, _normal and _normal_background variants follow their base name in that order.
         */
        public static final int common_google_signin_btn_icon_dark = 2131099800;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099801;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099802;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099803;
        public static final int common_google_signin_btn_icon_disabled = 2131099804;
        public static final int common_google_signin_btn_icon_light = 2131099805;
        public static final int common_google_signin_btn_icon_light_focused = 2131099806;
        public static final int common_google_signin_btn_icon_light_normal = 2131099807;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099808;
        public static final int common_google_signin_btn_text_dark = 2131099809;
        public static final int common_google_signin_btn_text_dark_focused = 2131099810;
        public static final int common_google_signin_btn_text_dark_normal = 2131099811;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099812;
        public static final int common_google_signin_btn_text_disabled = 2131099813;
        public static final int common_google_signin_btn_text_light = 2131099814;
        public static final int common_google_signin_btn_text_light_focused = 2131099815;
        public static final int common_google_signin_btn_text_light_normal = 2131099816;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099817;
        public static final int default_sohagame_logo = 2131099818;
        public static final int facebook_login_body = 2131099819;
        public static final int game = 2131099820;
        /**
         * googleg_ sorts after game because o follows a at the second character. The disabled
         * entry precedes standard for the same character-order reason.
         */
        public static final int googleg_disabled_color_18 = 2131099821;
        public static final int googleg_standard_color_18 = 2131099822;
        /**
         * The ic_ group runs from 2131099823 through 2131099861. Many entries pair _normal with
         * _selected, but one pair ends in _select, and ic_prepaid_card_payment has no _normal
         * suffix. A lookup that builds a field name by appending a fixed suffix would therefore
         * not match every pair.
         */
        public static final int ic_alert_white = 2131099823;
        public static final int ic_atm_payment_normal = 2131099824;
        public static final int ic_atm_payment_selected = 2131099825;
        public static final int ic_back_notification = 2131099826;
        public static final int ic_back_white = 2131099827;
        public static final int ic_close_black = 2131099828;
        public static final int ic_dashboard = 2131099829;
        public static final int ic_game_scoin = 2131099830;
        public static final int ic_gg_payment_normal = 2131099831;
        public static final int ic_gg_payment_selected = 2131099832;
        public static final int ic_mobifone_normal = 2131099833;
        public static final int ic_mobifone_selected = 2131099834;
        public static final int ic_mysoha = 2131099835;
        /**
         * These three ic_paymentcard_ pairs use _disable and _enable instead. Disable sorts first
         * because d precedes e, so in each pair the disabled variant gets the lower ID, for
         * example 2131099836 below 2131099837.
         */
        public static final int ic_paymentcard_mobi_disable = 2131099836;
        public static final int ic_paymentcard_mobi_enable = 2131099837;
        public static final int ic_paymentcard_viettel_disable = 2131099838;
        public static final int ic_paymentcard_viettel_enable = 2131099839;
        public static final int ic_paymentcard_vina_disable = 2131099840;
        public static final int ic_paymentcard_vina_enable = 2131099841;
        /**
         * ic_photo_corrupt precedes ic_photo_loading by sort order alone (c before l), so the two
         * take consecutive IDs 2131099842 and 2131099843.
         */
        public static final int ic_photo_corrupt = 2131099842;
        public static final int ic_photo_loading = 2131099843;
        public static final int ic_prepaid_card_payment = 2131099844;
        public static final int ic_prepaid_card_payment_selected = 2131099845;
        public static final int ic_row_bottom = 2131099846;
        public static final int ic_row_bottom_right = 2131099847;
        public static final int ic_scoin_payment_normal = 2131099848;
        public static final int ic_scoin_payment_selected = 2131099849;
        public static final int ic_small_close_green = 2131099850;
        public static final int ic_small_facebook_white = 2131099851;
        public static final int ic_small_info_red = 2131099852;
        public static final int ic_small_login_white = 2131099853;
        public static final int ic_small_next_green = 2131099854;
        public static final int ic_small_next_white = 2131099855;
        public static final int ic_small_transparent_white = 2131099856;
        public static final int ic_sohagame = 2131099857;
        public static final int ic_viettel_normal = 2131099858;
        public static final int ic_viettel_select = 2131099859;
        public static final int ic_vinaphone_normal = 2131099860;
        public static final int ic_vinaphone_selected = 2131099861;
        /**
         * ico_coin and iconback follow the whole ic_ block because the underscore precedes o.
         * Likewise ico_coin sorts before iconback because the underscore precedes n.
         */
        public static final int ico_coin = 2131099862;
        public static final int iconback = 2131099863;
        /**
         * The messenger_ entries sort after iconback by their first letter, and before
         * mobile_login_body because e precedes o at the second character.
         */
        public static final int messenger_bubble_large_blue = 2131099864;
        public static final int messenger_bubble_large_white = 2131099865;
        public static final int messenger_bubble_small_blue = 2131099866;
        public static final int messenger_bubble_small_white = 2131099867;
        public static final int messenger_button_blue_bg_round = 2131099868;
        public static final int messenger_button_blue_bg_selector = 2131099869;
        public static final int messenger_button_send_round_shadow = 2131099870;
        public static final int messenger_button_white_bg_round = 2131099871;
        public static final int messenger_button_white_bg_selector = 2131099872;
        public static final int mobile_login_body = 2131099873;
        public static final int more = 2131099874;
        /**
         * The notification_ and notify_ names share the prefix notif. notification_ comes first
         * since i precedes y, so the two notify_ entries take the two IDs after
         * notification_tile_bg, 2131099886 and 2131099887.
         */
        public static final int notification_action_background = 2131099875;
        public static final int notification_bg = 2131099876;
        public static final int notification_bg_low = 2131099877;
        public static final int notification_bg_low_normal = 2131099878;
        public static final int notification_bg_low_pressed = 2131099879;
        public static final int notification_bg_normal = 2131099880;
        public static final int notification_bg_normal_pressed = 2131099881;
        public static final int notification_icon_background = 2131099882;
        public static final int notification_template_icon_bg = 2131099883;
        public static final int notification_template_icon_low_bg = 2131099884;
        public static final int notification_tile_bg = 2131099885;
        public static final int notify_body = 2131099886;
        public static final int notify_panel_notification_icon_bg = 2131099887;
        /**
         * rec and smile are placed purely by sort order, between the notify_ entries and the
         * tooltip_ pair.
         */
        public static final int rec = 2131099888;
        public static final int smile = 2131099889;
        public static final int tooltip_frame_dark = 2131099890;
        /**
         * Last field and highest value: position 244 gives 2131099648 + 243 = 2131099891. Every
         * value stays far below Integer.MAX_VALUE, so none overflows int, and dark sorting before
         * light puts this entry at the end.
         */
        public static final int tooltip_frame_light = 2131099891;
    }
