/*
 * Defines a read-only table of integer identifiers for string resources, held as public static
 * final int fields of the nested StringIds class; the outer class holds nothing but that nesting.
 * Most fields get a literal inline, which makes them compile-time constants that javac copies into
 * every class that reads them. Eleven fields, the five pay_*, the four sign_* and two of the three
 * wx_* entries, are blank finals set by the static initializer at the end of StringIds, so they
 * are read at run time and force that class to initialize. No method here uses the values; callers
 * only read them.
 */
package com.zaltedex.aggregate;

/**
 * Declared final and given no members of its own besides StringIds, so every identifier is reached
 * as AggregateResourceIds.StringIds.name, and a new string identifier has to be added inside
 * StringIds because no subclass of this class can be declared.
 */
public final class AggregateResourceIds {
    /**
     * String resource IDs.
     */
    public static final class StringIds {
        /**
         * Initialized with a literal, so this is a constant variable: javac writes 2131230821
         * straight into each caller's class file. A change to the number here reaches only callers
         * that are recompiled against it; an older compiled caller keeps the old value. The same
         * holds for every field below that has an inline literal. The neighbouring delay_2_hours
         * is 2131230822, one higher, even though the names put the 24-hour entry first.
         */
        public static final int delay_24_hours = 2131230821;
        public static final int delay_2_hours = 2131230822;
        /**
         * This pair takes 2131230866 and 2131230867, while the delay pair above ends at
         * 2131230822, so values in this table are not contiguous across name groups and one
         * group's values cannot be reached from another's by a fixed offset.
         */
        public static final int invoke_wallet_error = 2131230866;
        public static final int invoke_wxapi_fail = 2131230867;
        /**
         * Declared without an initializer, so it is a blank final that the static block at the end
         * of StringIds sets to 2131231010. Because it is not a constant variable it cannot be a
         * switch case label or appear where any other constant expression is required, and each
         * read goes through the field at run time. The four pay_ fields after it follow the same
         * rule.
         */
        public static final int pay_cancel;
        public static final int pay_fail;
        public static final int pay_repeat;
        public static final int pay_success;
        public static final int pay_wait;
        /**
         * Inline constant 2131231051, which lies numerically between pay_wait (2131231014) and
         * set_transfer_time (2131231118); declaration order follows the names, not the values, so
         * no code may assume that a field declared later holds a larger number.
         */
        public static final int real_time = 2131231051;
        public static final int set_transfer_time = 2131231118;
        /**
         * Another group of four blank finals whose only assignment is in the static block. A blank
         * static final must be definitely assigned by the end of the class's static initialization
         * code, so removing one of those assignments, or adding a second one, is a compile-time
         * error.
         */
        public static final int sign_cancel;
        public static final int sign_fail;
        public static final int sign_finish;
        public static final int sign_success;
        /**
         * Holds 2131230740, the smallest value in the whole table even though it is declared
         * partway down the list; code that needs the lowest or highest identifier has to compare
         * the values rather than take the first or last declared field.
         */
        public static final int status_bar_notification_info_overflow = 2131230740;
        /**
         * The four transfer_ tips entries run from 2131231134 to 2131231137 in declaration order
         * and end just below the wifipay_ run, which begins at 2131231149.
         */
        public static final int transfer_1hours_tips = 2131231134;
        public static final int transfer_24hours_tips = 2131231135;
        public static final int transfer_real_time_tips = 2131231136;
        public static final int transfer_tips = 2131231137;
        /**
         * Starts the long wifipay_ run: from here down to wiifpay_scanner_tips the values rise by
         * one per field, from 2131231149 to 2131231656. For example wifipay_add_new_card is
         * 2131231150, exactly wifipay_add plus one. The run has a few holes, noted where they
         * occur, so adding an offset to one field's value only lands on another field's value when
         * no hole lies between the two.
         */
        public static final int wifipay_add = 2131231149;
        public static final int wifipay_add_new_card = 2131231150;
        public static final int wifipay_again = 2131231151;
        public static final int wifipay_alert_btn_add_now = 2131231152;
        public static final int wifipay_alert_btn_i_know = 2131231153;
        public static final int wifipay_alert_btn_resolvent = 2131231154;
        public static final int wifipay_alert_btn_set_pay_pwd = 2131231155;
        public static final int wifipay_alert_btn_upload_delay = 2131231156;
        public static final int wifipay_alert_btn_upload_now = 2131231157;
        public static final int wifipay_alert_cancel_set_card = 2131231158;
        public static final int wifipay_alert_cancel_set_pp = 2131231159;
        public static final int wifipay_alert_text_set_pay_pwd = 2131231160;
        public static final int wifipay_all_application = 2131231161;
        /**
         * The four app_ title and info entries take 2131231162 through 2131231165, one each for
         * deposit title, transfer info, transfer title and withdraw title, so each screen text is
         * looked up by its own identifier.
         */
        public static final int wifipay_app_deposit_title = 2131231162;
        public static final int wifipay_app_transfer_info = 2131231163;
        public static final int wifipay_app_transfer_title = 2131231164;
        public static final int wifipay_app_withdraw_title = 2131231165;
        public static final int wifipay_auth_verify_send_again = 2131231166;
        public static final int wifipay_auth_verify_send_count_down = 2131231167;
        public static final int wifipay_authentication_cer_no = 2131231168;
        public static final int wifipay_authentication_cer_no_hint = 2131231169;
        public static final int wifipay_authentication_description = 2131231170;
        public static final int wifipay_authentication_real_name = 2131231171;
        public static final int wifipay_authentication_real_name_hint = 2131231172;
        public static final int wifipay_authentication_submit = 2131231173;
        public static final int wifipay_authentication_title = 2131231174;
        public static final int wifipay_band_card_note = 2131231175;
        public static final int wifipay_bank_card = 2131231176;
        public static final int wifipay_bank_manager_right = 2131231177;
        public static final int wifipay_bank_manager_right_cancel = 2131231178;
        public static final int wifipay_bank_proposer_data = 2131231179;
        public static final int wifipay_bankcard_id_card_age_16_error = 2131231180;
        public static final int wifipay_bankcard_id_card_age_80_error = 2131231181;
        public static final int wifipay_bankcard_id_card_error = 2131231182;
        public static final int wifipay_bankcard_message_note = 2131231183;
        public static final int wifipay_bankcard_onlyself_note = 2131231184;
        public static final int wifipay_bankcard_phone_error = 2131231185;
        public static final int wifipay_bankcard_unband_failed = 2131231186;
        /**
         * The fourteen wifipay_bill_ entries occupy 2131231187 to 2131231200 with no hole, in the
         * same order as declared.
         */
        public static final int wifipay_bill_cur_month = 2131231187;
        public static final int wifipay_bill_detail_helper = 2131231188;
        public static final int wifipay_bill_detail_money = 2131231189;
        public static final int wifipay_bill_detail_title = 2131231190;
        public static final int wifipay_bill_his_month = 2131231191;
        public static final int wifipay_bill_list_income = 2131231192;
        public static final int wifipay_bill_list_pay = 2131231193;
        public static final int wifipay_bill_load_more = 2131231194;
        public static final int wifipay_bill_no_record = 2131231195;
        public static final int wifipay_bill_title = 2131231196;
        public static final int wifipay_bill_transfer_income = 2131231197;
        public static final int wifipay_bill_transfer_income_simple = 2131231198;
        public static final int wifipay_bill_transfer_out = 2131231199;
        public static final int wifipay_bill_transfer_out_simple = 2131231200;
        public static final int wifipay_bindcard_manager_question = 2131231201;
        public static final int wifipay_bindcard_new_note = 2131231202;
        public static final int wifipay_bindcard_result_fail = 2131231203;
        public static final int wifipay_bindcard_result_success = 2131231204;
        public static final int wifipay_bindcard_result_success_note = 2131231205;
        public static final int wifipay_bindcard_success = 2131231206;
        public static final int wifipay_bindcard_title = 2131231207;
        public static final int wifipay_bindcard_un_support = 2131231208;
        public static final int wifipay_bindcard_verify_text = 2131231209;
        public static final int wifipay_btn_back = 2131231210;
        public static final int wifipay_btn_back_home = 2131231211;
        public static final int wifipay_btn_commit = 2131231212;
        /**
         * Several confirm entries carry different values: wifipay_btn_confirm 2131231213,
         * wifipay_common_confirm 2131231242, wifipay_confirm 2131231249 and
         * wifipay_confirm_no_space 2131231250. Swapping one of these names for another changes
         * which resource is looked up, even though the names overlap.
         */
        public static final int wifipay_btn_confirm = 2131231213;
        public static final int wifipay_btn_next = 2131231214;
        public static final int wifipay_btn_pay = 2131231215;
        public static final int wifipay_call_service = 2131231216;
        public static final int wifipay_call_service_failed = 2131231217;
        public static final int wifipay_callpay_title = 2131231218;
        public static final int wifipay_camera_open_exception = 2131231219;
        public static final int wifipay_cancel = 2131231220;
        public static final int wifipay_card_holder = 2131231221;
        public static final int wifipay_card_info = 2131231222;
        public static final int wifipay_card_info_input = 2131231223;
        public static final int wifipay_card_number = 2131231224;
        public static final int wifipay_card_reserve_credentials_id = 2131231225;
        public static final int wifipay_card_reserve_name_title = 2131231226;
        public static final int wifipay_card_type_cr = 2131231227;
        public static final int wifipay_card_type_dr = 2131231228;
        public static final int wifipay_cardholders_that = 2131231229;
        public static final int wifipay_cardnumber_tolong = 2131231230;
        public static final int wifipay_cardnumber_toshort = 2131231231;
        public static final int wifipay_cashier_desk_title = 2131231232;
        public static final int wifipay_check_card_fail = 2131231233;
        public static final int wifipay_check_card_try_again = 2131231234;
        public static final int wifipay_check_idcard_isvalid = 2131231235;
        public static final int wifipay_check_live_fail = 2131231236;
        public static final int wifipay_checkout_promptly = 2131231237;
        public static final int wifipay_click_this_check = 2131231238;
        public static final int wifipay_commit_success = 2131231239;
        public static final int wifipay_common_agree = 2131231240;
        public static final int wifipay_common_cancel = 2131231241;
        public static final int wifipay_common_confirm = 2131231242;
        public static final int wifipay_common_copy = 2131231243;
        public static final int wifipay_common_loading = 2131231244;
        public static final int wifipay_common_next = 2131231245;
        public static final int wifipay_common_no = 2131231246;
        public static final int wifipay_common_repeat = 2131231247;
        public static final int wifipay_common_yes = 2131231248;
        public static final int wifipay_confirm = 2131231249;
        public static final int wifipay_confirm_no_space = 2131231250;
        public static final int wifipay_confirm_pay = 2131231251;
        public static final int wifipay_confirm_transfer_note = 2131231252;
        public static final int wifipay_contact_customer_service = 2131231253;
        public static final int wifipay_contact_service = 2131231254;
        public static final int wifipay_copy_fail = 2131231255;
        public static final int wifipay_copy_success = 2131231256;
        public static final int wifipay_credentials_number = 2131231257;
        public static final int wifipay_credentials_type = 2131231258;
        public static final int wifipay_credit_card = 2131231259;
        public static final int wifipay_credit_level_limit_text = 2131231260;
        public static final int wifipay_debit_card = 2131231261;
        public static final int wifipay_deposit_amount = 2131231262;
        public static final int wifipay_deposit_amount_title = 2131231263;
        public static final int wifipay_deposit_card_limit = 2131231264;
        public static final int wifipay_deposit_cards = 2131231265;
        public static final int wifipay_deposit_input_right = 2131231266;
        public static final int wifipay_deposit_name = 2131231267;
        public static final int wifipay_deposit_result_title = 2131231268;
        public static final int wifipay_deposit_success = 2131231269;
        public static final int wifipay_deposit_title = 2131231270;
        public static final int wifipay_deposit_upper_limit = 2131231271;
        public static final int wifipay_detail_msg = 2131231272;
        public static final int wifipay_dialog_phone_title = 2131231273;
        public static final int wifipay_ect = 2131231274;
        public static final int wifipay_except_time_desc = 2131231275;
        public static final int wifipay_except_time_note = 2131231276;
        public static final int wifipay_exit_advert_abandon = 2131231277;
        public static final int wifipay_expiry_date = 2131231278;
        public static final int wifipay_face = 2131231279;
        public static final int wifipay_face_agreement_tips = 2131231280;
        /**
         * Holds 2131231282 while the field above holds 2131231280, so 2131231281 is not held by
         * any field in this table; counting by one resumes from here.
         */
        public static final int wifipay_face_live_alert_tips = 2131231282;
        public static final int wifipay_face_live_fail = 2131231283;
        public static final int wifipay_face_live_govemment = 2131231284;
        public static final int wifipay_face_live_name = 2131231285;
        public static final int wifipay_face_live_success = 2131231286;
        public static final int wifipay_face_pay_amount_note = 2131231287;
        public static final int wifipay_face_pay_rmb = 2131231288;
        public static final int wifipay_face_service_support = 2131231289;
        /**
         * Holds 2131231291 while the field above holds 2131231289, another hole of one value in
         * the wifipay_ run.
         */
        public static final int wifipay_face_tips = 2131231291;
        public static final int wifipay_feedback_alert_text = 2131231292;
        public static final int wifipay_fill_verification_code = 2131231293;
        public static final int wifipay_finish = 2131231294;
        public static final int wifipay_first_upload_idcard_button = 2131231295;
        public static final int wifipay_first_upload_idcard_content = 2131231296;
        public static final int wifipay_first_upload_idcard_message = 2131231297;
        public static final int wifipay_forget_pay_pwd = 2131231298;
        public static final int wifipay_forget_pwd = 2131231299;
        public static final int wifipay_found_pwd = 2131231300;
        public static final int wifipay_found_pwd_title = 2131231301;
        public static final int wifipay_free_secret = 2131231302;
        public static final int wifipay_full_name = 2131231303;
        public static final int wifipay_give_up_bindCard = 2131231304;
        public static final int wifipay_give_up_modify_pp = 2131231305;
        public static final int wifipay_give_up_retrieve_pp = 2131231306;
        public static final int wifipay_give_up_set_pp = 2131231307;
        public static final int wifipay_give_up_transaction = 2131231308;
        public static final int wifipay_give_up_verify = 2131231309;
        public static final int wifipay_go_real_name = 2131231310;
        public static final int wifipay_go_set = 2131231311;
        public static final int wifipay_hint_bank_card_number = 2131231312;
        public static final int wifipay_hint_card_holder = 2131231313;
        public static final int wifipay_hint_card_number = 2131231314;
        public static final int wifipay_hint_card_realname = 2131231315;
        public static final int wifipay_hint_credentials_number = 2131231316;
        public static final int wifipay_hint_expiry_date = 2131231317;
        public static final int wifipay_hint_reserve_phone_number = 2131231318;
        public static final int wifipay_hint_security_code = 2131231319;
        public static final int wifipay_hint_verify_code = 2131231320;
        public static final int wifipay_home_app_loading = 2131231321;
        public static final int wifipay_home_error_net = 2131231322;
        public static final int wifipay_home_header_content_bankcard = 2131231323;
        public static final int wifipay_home_header_content_bill = 2131231324;
        public static final int wifipay_home_header_content_price = 2131231325;
        public static final int wifipay_home_header_content_remain = 2131231326;
        public static final int wifipay_home_in_upgrade = 2131231327;
        public static final int wifipay_home_info_no_duty_message = 2131231328;
        public static final int wifipay_home_info_no_duty_title = 2131231329;
        public static final int wifipay_home_no_net = 2131231330;
        public static final int wifipay_home_permission_error = 2131231331;
        public static final int wifipay_id_card = 2131231332;
        public static final int wifipay_idcard_checking = 2131231333;
        public static final int wifipay_idcard_message_note = 2131231334;
        public static final int wifipay_idcard_tips = 2131231335;
        public static final int wifipay_idcard_title = 2131231336;
        public static final int wifipay_idcard_validate_hint = 2131231337;
        public static final int wifipay_idcard_validate_note = 2131231338;
        public static final int wifipay_identifying = 2131231339;
        public static final int wifipay_identity_add_card = 2131231340;
        public static final int wifipay_identity_time_end = 2131231341;
        public static final int wifipay_identity_time_start = 2131231342;
        /**
         * The identity_upload_ entries run from 2131231343 here to 2131231356 at
         * wifipay_identity_upload_take_verso, fourteen consecutive values.
         */
        public static final int wifipay_identity_upload_add_bank = 2131231343;
        public static final int wifipay_identity_upload_afresh = 2131231344;
        public static final int wifipay_identity_upload_beginning = 2131231345;
        public static final int wifipay_identity_upload_id_card = 2131231346;
        public static final int wifipay_identity_upload_new = 2131231347;
        public static final int wifipay_identity_upload_photo = 2131231348;
        public static final int wifipay_identity_upload_rephotograph = 2131231349;
        public static final int wifipay_identity_upload_result = 2131231350;
        public static final int wifipay_identity_upload_result_email = 2131231351;
        public static final int wifipay_identity_upload_review = 2131231352;
        public static final int wifipay_identity_upload_submit = 2131231353;
        public static final int wifipay_identity_upload_success = 2131231354;
        public static final int wifipay_identity_upload_take_one = 2131231355;
        public static final int wifipay_identity_upload_take_verso = 2131231356;
        public static final int wifipay_input_area = 2131231357;
        public static final int wifipay_input_certNo = 2131231358;
        public static final int wifipay_input_correct_phone = 2131231359;
        public static final int wifipay_input_date = 2131231360;
        public static final int wifipay_input_job = 2131231361;
        public static final int wifipay_input_name = 2131231362;
        public static final int wifipay_input_sms_code_by_account = 2131231363;
        public static final int wifipay_input_user_info = 2131231364;
        public static final int wifipay_login_register_tips = 2131231365;
        public static final int wifipay_login_register_title = 2131231366;
        public static final int wifipay_login_restart = 2131231367;
        public static final int wifipay_login_title = 2131231368;
        public static final int wifipay_me_suggest_feedback = 2131231369;
        public static final int wifipay_menu_bill_text = 2131231370;
        public static final int wifipay_menu_setting_text = 2131231371;
        public static final int wifipay_merchant_name = 2131231372;
        public static final int wifipay_mobile_invalid_patten = 2131231373;
        public static final int wifipay_moblie_phone_desc = 2131231374;
        public static final int wifipay_moblie_phone_numble = 2131231375;
        public static final int wifipay_moblie_phone_star = 2131231376;
        public static final int wifipay_modify_error = 2131231377;
        public static final int wifipay_modify_new_pp_note = 2131231378;
        public static final int wifipay_modify_old_pp_note = 2131231379;
        public static final int wifipay_modify_success = 2131231380;
        public static final int wifipay_my_cards = 2131231381;
        public static final int wifipay_name_verify_fail = 2131231382;
        public static final int wifipay_name_verify_success = 2131231383;
        public static final int wifipay_new_bank_card_deposit = 2131231384;
        public static final int wifipay_new_bank_card_pay = 2131231385;
        public static final int wifipay_new_bank_card_transfer = 2131231386;
        public static final int wifipay_new_bank_card_withdraw = 2131231387;
        public static final int wifipay_new_card_pay_text = 2131231388;
        public static final int wifipay_new_card_title = 2131231389;
        public static final int wifipay_next_said = 2131231390;
        public static final int wifipay_no_complete = 2131231391;
        public static final int wifipay_no_realname_tips = 2131231392;
        public static final int wifipay_no_select_bg = 2131231393;
        public static final int wifipay_no_select_coupon = 2131231394;
        public static final int wifipay_no_select_front = 2131231395;
        public static final int wifipay_no_such_users = 2131231396;
        /**
         * Nine cytalin step-hint entries, 2131231397 through 2131231405, sit between
         * wifipay_no_such_users (2131231396) and wifipay_online_payee_unit (2131231406). The names
         * break the alphabetical run at this point, but the values keep counting by one, so here
         * the value order still matches the declaration order.
         */
        public static final int wifipay_cytalin_step_hint_eyeclose = 2131231397;
        public static final int wifipay_cytalin_step_hint_focus = 2131231398;
        public static final int wifipay_cytalin_step_hint_headleft = 2131231399;
        public static final int wifipay_cytalin_step_hint_headright = 2131231400;
        public static final int wifipay_cytalin_step_hint_headshake = 2131231401;
        public static final int wifipay_cytalin_step_hint_headup = 2131231402;
        public static final int wifipay_cytalin_step_hint_mouthopen = 2131231403;
        public static final int wifipay_cytalin_step_hint_normal = 2131231404;
        public static final int wifipay_cytalin_step_prestart_hint_focus = 2131231405;
        public static final int wifipay_online_payee_unit = 2131231406;
        public static final int wifipay_open_90 = 2131231407;
        public static final int wifipay_open_free_pay = 2131231408;
        public static final int wifipay_other_info = 2131231409;
        public static final int wifipay_pay_actual_delivery = 2131231410;
        public static final int wifipay_pay_amount_title = 2131231411;
        public static final int wifipay_pay_code_expired = 2131231412;
        public static final int wifipay_pay_code_refresh_ok = 2131231413;
        public static final int wifipay_pay_code_refresh_text = 2131231414;
        public static final int wifipay_pay_code_text = 2131231415;
        public static final int wifipay_pay_code_title = 2131231416;
        public static final int wifipay_pay_cost_price = 2131231417;
        public static final int wifipay_pay_favourable = 2131231418;
        public static final int wifipay_pay_method = 2131231419;
        public static final int wifipay_pay_order_price = 2131231420;
        public static final int wifipay_pay_paying = 2131231421;
        public static final int wifipay_pay_product_amount = 2131231422;
        public static final int wifipay_pay_product_favourable = 2131231423;
        public static final int wifipay_pay_product_order = 2131231424;
        public static final int wifipay_pay_secret_tips = 2131231425;
        public static final int wifipay_pay_secret_tips_dot = 2131231426;
        public static final int wifipay_pay_sign = 2131231427;
        /**
         * wifipay_pay_success (2131231428) is a different identifier from pay_success (2131231013,
         * set in the static block) and from wifipay_payresult_success (2131231460). The first two
         * also differ in kind: only this one is a compile-time constant.
         */
        public static final int wifipay_pay_success = 2131231428;
        public static final int wifipay_pay_tips = 2131231429;
        public static final int wifipay_pay_title = 2131231430;
        public static final int wifipay_pay_with_balance = 2131231431;
        public static final int wifipay_payee_account = 2131231432;
        public static final int wifipay_payee_fail = 2131231433;
        public static final int wifipay_payee_not_pay = 2131231434;
        public static final int wifipay_payment_barcode_tips = 2131231435;
        public static final int wifipay_payment_barcode_tips_know = 2131231436;
        public static final int wifipay_payment_barcode_tips_title = 2131231437;
        public static final int wifipay_payment_code_balance = 2131231438;
        public static final int wifipay_payment_code_balance_content = 2131231439;
        public static final int wifipay_payment_code_check = 2131231440;
        public static final int wifipay_payment_code_container_title = 2131231441;
        public static final int wifipay_payment_code_needsign = 2131231442;
        public static final int wifipay_payment_code_out_time = 2131231443;
        public static final int wifipay_payment_code_title = 2131231444;
        public static final int wifipay_payment_code_view_details = 2131231445;
        /**
         * The ten wifipay_payment_qrcode_ entries occupy 2131231446 to 2131231455 without a hole,
         * directly after the payment_code entries that end at 2131231445.
         */
        public static final int wifipay_payment_qrcode_bill_merchant_text = 2131231446;
        public static final int wifipay_payment_qrcode_first_tips = 2131231447;
        public static final int wifipay_payment_qrcode_instructions = 2131231448;
        public static final int wifipay_payment_qrcode_network_none = 2131231449;
        public static final int wifipay_payment_qrcode_open_status = 2131231450;
        public static final int wifipay_payment_qrcode_open_title = 2131231451;
        public static final int wifipay_payment_qrcode_refresh = 2131231452;
        public static final int wifipay_payment_qrcode_suspend = 2131231453;
        public static final int wifipay_payment_qrcode_suspend_title = 2131231454;
        public static final int wifipay_payment_qrcode_tips = 2131231455;
        public static final int wifipay_paymethod_balance = 2131231456;
        public static final int wifipay_paymethod_new_card = 2131231457;
        public static final int wifipay_paymethod_tv_card = 2131231458;
        public static final int wifipay_payresult_fail = 2131231459;
        public static final int wifipay_payresult_success = 2131231460;
        /**
         * The sixteen wifipay_personal_ entries run from 2131231461 to 2131231476 in declaration
         * order.
         */
        public static final int wifipay_personal_day = 2131231461;
        public static final int wifipay_personal_idcard_info = 2131231462;
        public static final int wifipay_personal_info = 2131231463;
        public static final int wifipay_personal_info_area = 2131231464;
        public static final int wifipay_personal_info_area_hint = 2131231465;
        public static final int wifipay_personal_info_country = 2131231466;
        public static final int wifipay_personal_info_country_default = 2131231467;
        public static final int wifipay_personal_info_gender = 2131231468;
        public static final int wifipay_personal_info_phone = 2131231469;
        public static final int wifipay_personal_info_profession = 2131231470;
        public static final int wifipay_personal_info_profession_hint = 2131231471;
        public static final int wifipay_personal_info_save = 2131231472;
        public static final int wifipay_personal_info_save_message = 2131231473;
        public static final int wifipay_personal_long_term = 2131231474;
        public static final int wifipay_personal_month = 2131231475;
        public static final int wifipay_personal_year = 2131231476;
        public static final int wifipay_phone_hint = 2131231477;
        public static final int wifipay_phone_number = 2131231478;
        public static final int wifipay_phone_numble_that = 2131231479;
        public static final int wifipay_photo_album = 2131231480;
        public static final int wifipay_please_sure_bill = 2131231481;
        /**
         * wifipay_pp_note_repeat, wifipay_reset_pp_note_repeat and wifipay_set_pp_note_repeat hold
         * 2131231482, 2131231504 and 2131231517; they are three distinct identifiers despite the
         * shared suffix.
         */
        public static final int wifipay_pp_note_repeat = 2131231482;
        public static final int wifipay_progress_bindcard = 2131231483;
        public static final int wifipay_progress_deposit = 2131231484;
        public static final int wifipay_progress_pay = 2131231485;
        public static final int wifipay_progress_transfer = 2131231486;
        public static final int wifipay_progress_withdraw = 2131231487;
        public static final int wifipay_pwd_crypto_error = 2131231488;
        public static final int wifipay_query_paytool_timeout = 2131231489;
        public static final int wifipay_realname_certnum_except_time = 2131231490;
        public static final int wifipay_realname_certnum_info = 2131231491;
        public static final int wifipay_realname_success = 2131231492;
        public static final int wifipay_realname_title = 2131231493;
        public static final int wifipay_realname_title_center = 2131231494;
        public static final int wifipay_red_packet_token_invalid = 2131231495;
        public static final int wifipay_remain_bottom_introduce = 2131231496;
        public static final int wifipay_remain_money_me = 2131231497;
        public static final int wifipay_remain_title = 2131231498;
        public static final int wifipay_remain_top_up = 2131231499;
        public static final int wifipay_remain_withdrawals = 2131231500;
        public static final int wifipay_remindertitle = 2131231501;
        public static final int wifipay_reserve_info = 2131231502;
        public static final int wifipay_reset_pp_note = 2131231503;
        public static final int wifipay_reset_pp_note_repeat = 2131231504;
        public static final int wifipay_retrieve_onthesafeside = 2131231505;
        public static final int wifipay_retrieve_pp_new_card_note = 2131231506;
        public static final int wifipay_retrieve_pp_note = 2131231507;
        public static final int wifipay_retrieve_pp_verify_title = 2131231508;
        public static final int wifipay_scanner_bankcard = 2131231509;
        public static final int wifipay_secret_amount = 2131231510;
        public static final int wifipay_secret_protocol = 2131231511;
        public static final int wifipay_secret_service = 2131231512;
        public static final int wifipay_security_code = 2131231513;
        public static final int wifipay_select_coupon = 2131231514;
        public static final int wifipay_select_the_payee = 2131231515;
        public static final int wifipay_set_pp_note = 2131231516;
        public static final int wifipay_set_pp_note_repeat = 2131231517;
        public static final int wifipay_set_pp_title = 2131231518;
        public static final int wifipay_set_pp_verify = 2131231519;
        public static final int wifipay_setpwd_alert_tip = 2131231520;
        public static final int wifipay_setting_authentication = 2131231521;
        public static final int wifipay_setting_no_approve = 2131231522;
        public static final int wifipay_setting_no_login = 2131231523;
        public static final int wifipay_setting_personal_tips = 2131231524;
        public static final int wifipay_setting_suggest_hint = 2131231525;
        public static final int wifipay_setting_text_alter_password = 2131231526;
        public static final int wifipay_setting_text_approve = 2131231527;
        public static final int wifipay_setting_text_call = 2131231528;
        public static final int wifipay_setting_text_forget_password = 2131231529;
        public static final int wifipay_setting_text_help = 2131231530;
        public static final int wifipay_setting_text_number = 2131231531;
        public static final int wifipay_setting_text_opinion = 2131231532;
        public static final int wifipay_setting_text_set_transfer_time = 2131231533;
        public static final int wifipay_setting_text_shortcut = 2131231534;
        public static final int wifipay_setting_title = 2131231535;
        public static final int wifipay_shake = 2131231536;
        public static final int wifipay_shortcut_alert = 2131231537;
        public static final int wifipay_single_pwd_title = 2131231538;
        public static final int wifipay_sms_code_note = 2131231539;
        /**
         * The four wifipay_spay_ entries, 2131231540 to 2131231543 for cancel, fail, success and
         * wait, are inline constants and may appear in switch case labels, unlike the pay_ fields
         * of the same wording, which are not constant expressions because their values come from
         * the static block.
         */
        public static final int wifipay_spay_cancel = 2131231540;
        public static final int wifipay_spay_fail = 2131231541;
        public static final int wifipay_spay_success = 2131231542;
        public static final int wifipay_spay_wait = 2131231543;
        public static final int wifipay_statement_sdp_provide = 2131231544;
        public static final int wifipay_take_picture = 2131231545;
        public static final int wifipay_thanks_for_suggest = 2131231546;
        /**
         * The eight wifipay_thawaccount_ entries take 2131231547 through 2131231554.
         */
        public static final int wifipay_thawaccount_account = 2131231547;
        public static final int wifipay_thawaccount_account_idcard = 2131231548;
        public static final int wifipay_thawaccount_account_phone = 2131231549;
        public static final int wifipay_thawaccount_account_text_prompt = 2131231550;
        public static final int wifipay_thawaccount_idcard_hint = 2131231551;
        public static final int wifipay_thawaccount_name_hint = 2131231552;
        public static final int wifipay_thawaccount_text = 2131231553;
        public static final int wifipay_thawaccount_title = 2131231554;
        public static final int wifipay_tips_coupon = 2131231555;
        public static final int wifipay_to_solve = 2131231556;
        public static final int wifipay_touch_to_focus = 2131231557;
        public static final int wifipay_transfer_add_explain = 2131231558;
        public static final int wifipay_transfer_again = 2131231559;
        public static final int wifipay_transfer_amount_wait = 2131231560;
        public static final int wifipay_transfer_balance = 2131231561;
        public static final int wifipay_transfer_brand_name = 2131231562;
        public static final int wifipay_transfer_change = 2131231563;
        public static final int wifipay_transfer_checkout_name = 2131231564;
        public static final int wifipay_transfer_date_hint = 2131231565;
        public static final int wifipay_transfer_day = 2131231566;
        public static final int wifipay_transfer_dialog_limit = 2131231567;
        public static final int wifipay_transfer_fail_title = 2131231568;
        public static final int wifipay_transfer_hint_input = 2131231569;
        public static final int wifipay_transfer_mark = 2131231570;
        public static final int wifipay_transfer_not_fund_phone = 2131231571;
        public static final int wifipay_transfer_order_title = 2131231572;
        public static final int wifipay_transfer_payee_account = 2131231573;
        public static final int wifipay_transfer_payee_different = 2131231574;
        public static final int wifipay_transfer_payee_phone = 2131231575;
        public static final int wifipay_transfer_reason = 2131231576;
        public static final int wifipay_transfer_record_last = 2131231577;
        public static final int wifipay_transfer_result_title = 2131231578;
        public static final int wifipay_transfer_sub_title = 2131231579;
        public static final int wifipay_transfer_success_title = 2131231580;
        public static final int wifipay_transfer_tel_warring = 2131231581;
        public static final int wifipay_transfer_title = 2131231582;
        public static final int wifipay_transfer_to_amount = 2131231583;
        public static final int wifipay_transfer_to_title = 2131231584;
        public static final int wifipay_transfer_two_huor = 2131231585;
        public static final int wifipay_transfer_unrealname = 2131231586;
        public static final int wifipay_transfer_useless = 2131231587;
        public static final int wifipay_transfer_useless_credit = 2131231588;
        public static final int wifipay_unbind_card_note = 2131231589;
        public static final int wifipay_unbind_card_title = 2131231590;
        public static final int wifipay_unknown_type = 2131231591;
        public static final int wifipay_unreceived_auth_code = 2131231592;
        public static final int wifipay_unverify_smsphone = 2131231593;
        public static final int wifipay_update_save = 2131231594;
        public static final int wifipay_upgrade_promptly = 2131231595;
        public static final int wifipay_upload_failer = 2131231596;
        public static final int wifipay_upload_promptly = 2131231597;
        public static final int wifipay_upload_self_card = 2131231598;
        public static final int wifipay_upload_self_card_tips1 = 2131231599;
        public static final int wifipay_upload_success = 2131231600;
        public static final int wifipay_use = 2131231601;
        public static final int wifipay_user_account = 2131231602;
        public static final int wifipay_user_no_login = 2131231603;
        public static final int wifipay_validator_phone_sms = 2131231604;
        public static final int wifipay_verify_account_cents = 2131231605;
        public static final int wifipay_verify_code = 2131231606;
        public static final int wifipay_verify_code_gain = 2131231607;
        public static final int wifipay_verify_code_get = 2131231608;
        public static final int wifipay_verify_code_get_again = 2131231609;
        public static final int wifipay_verify_code_hint = 2131231610;
        public static final int wifipay_verify_code_send_tips = 2131231611;
        public static final int wifipay_verify_pp_note = 2131231612;
        public static final int wifipay_verify_smsphone = 2131231613;
        public static final int wifipay_wallet_bill_wallet_balance = 2131231614;
        public static final int wifipay_wallet_prompt_title = 2131231615;
        public static final int wifipay_wallet_safe_pay = 2131231616;
        public static final int wifipay_wallet_unenough_trade = 2131231617;
        public static final int wifipay_wifiactivity_card_note = 2131231618;
        public static final int wifipay_wifiactivity_card_title = 2131231619;
        public static final int wifipay_wifiactivity_warnning = 2131231620;
        /**
         * The withdraw group runs from 2131231621 here to 2131231652 at
         * wifipay_withdraw_true_amount, with one hole further down after
         * wifipay_withdraw_poundage.
         */
        public static final int wifipay_withdraw_account_poundage = 2131231621;
        public static final int wifipay_withdraw_account_time = 2131231622;
        public static final int wifipay_withdraw_all_btn = 2131231623;
        public static final int wifipay_withdraw_amount = 2131231624;
        public static final int wifipay_withdraw_amount_exolain = 2131231625;
        public static final int wifipay_withdraw_amount_surpass = 2131231626;
        public static final int wifipay_withdraw_amount_title = 2131231627;
        public static final int wifipay_withdraw_apply_for = 2131231628;
        public static final int wifipay_withdraw_bank_name = 2131231629;
        public static final int wifipay_withdraw_card_account = 2131231630;
        public static final int wifipay_withdraw_card_tail_number = 2131231631;
        public static final int wifipay_withdraw_declare_amount = 2131231632;
        public static final int wifipay_withdraw_dialog_content = 2131231633;
        public static final int wifipay_withdraw_dialog_inquiry = 2131231634;
        public static final int wifipay_withdraw_input_amount = 2131231635;
        public static final int wifipay_withdraw_input_warning = 2131231636;
        public static final int wifipay_withdraw_not_deposit_amount = 2131231637;
        public static final int wifipay_withdraw_not_exceeding_amount = 2131231638;
        public static final int wifipay_withdraw_not_transfer_amount = 2131231639;
        public static final int wifipay_withdraw_poundage = 2131231640;
        /**
         * Jumps from 2131231640 on the field above to 2131231643, a difference of three, so
         * 2131231641 and 2131231642 are not held by any field here.
         */
        public static final int wifipay_withdraw_result_title = 2131231643;
        public static final int wifipay_withdraw_select_card = 2131231644;
        public static final int wifipay_withdraw_single_limit = 2131231645;
        public static final int wifipay_withdraw_single_limit_value = 2131231646;
        public static final int wifipay_withdraw_title = 2131231647;
        public static final int wifipay_withdraw_today_account = 2131231648;
        public static final int wifipay_withdraw_today_account_value = 2131231649;
        public static final int wifipay_withdraw_tomorrow_account = 2131231650;
        public static final int wifipay_withdraw_tomorrow_account_value = 2131231651;
        public static final int wifipay_withdraw_true_amount = 2131231652;
        public static final int wifipay_yourself_card_number = 2131231653;
        /**
         * These three wiifpay_ entries carry 2131231654 to 2131231656 and close the one-step run
         * that began at wifipay_add; 2131231656 is the highest value in that run.
         */
        public static final int wiifpay_check_tips = 2131231654;
        public static final int wiifpay_net_state_tips = 2131231655;
        public static final int wiifpay_scanner_tips = 2131231656;
        /**
         * wx_low_version and wx_uninstall are blank finals set in the static block to 2131231811
         * and 2131231812, while wx_unsupport just below is an inline 2131231813. The three values
         * are consecutive, yet only wx_unsupport is a compile-time constant, so only it can be
         * used where a constant expression is required.
         */
        public static final int wx_low_version;
        public static final int wx_uninstall;
        /**
         * 2131231813 is the largest value in the table.
         */
        public static final int wx_unsupport = 2131231813;

        static {
            // Runs once, when the JVM initializes StringIds, and gives each of the eleven blank
            // finals its only value. Initialization is triggered by the first read of one of these
            // eleven fields, among other triggers, but not by reading an inline constant such as
            // wifipay_add, whose value was already copied into the caller. Every assignment is a
            // plain literal, so the block cannot throw partway and leave a field unassigned.
            pay_cancel = 2131231010;
            // pay_fail through pay_wait continue from pay_cancel one step at a time and end at
            // 2131231014; the five pay_ values are contiguous and in declaration order: cancel,
            // fail, repeat, success, wait.
            pay_fail = 2131231011;
            pay_repeat = 2131231012;
            pay_success = 2131231013;
            pay_wait = 2131231014;
            // The four sign_ values are contiguous, 2131231125 to 2131231128 in the order cancel,
            // fail, finish, success, and sit numerically between set_transfer_time (2131231118)
            // and transfer_1hours_tips (2131231134).
            sign_cancel = 2131231125;
            sign_fail = 2131231126;
            sign_finish = 2131231127;
            sign_success = 2131231128;
            // Together with the inline wx_unsupport, these two assignments make 2131231811 to
            // 2131231813 one contiguous group split across two ways of initializing. Each
            // assignment in this block is independent of the others, so the order of these lines
            // does not affect the resulting values.
            wx_low_version = 2131231811;
            wx_uninstall = 2131231812;
        }
    }
}
