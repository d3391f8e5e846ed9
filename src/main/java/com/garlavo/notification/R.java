package com.garlavo.notification;

public final class R {
    public static final class drawable {
        public static final int icon_push_notification_larger_icon = 2130837954;
        public static final int icon_push_notification_small_icon = 2130837955;
    }

    public static final class string {
        public static final int common_google_play_services_notification_needs_installation_title = 2131296487;
        public static final int notifications_name_game_2nd_half = 2131296496;
        public static final int notifications_name_game_final = 2131296497;
        public static final int notifications_name_game_half_end = 2131296498;
        public static final int notifications_name_game_ot_2nd_half = 2131296499;
        public static final int notifications_name_game_ot_half_end = 2131296500;
        public static final int notifications_name_game_ot_start = 2131296501;
        public static final int notifications_name_game_so_start = 2131296502;
        public static final int notifications_name_game_start = 2131296503;
        public static final int notifications_name_game_start_ot = 2131296504;
        public static final int notifications_name_game_tune_in = 2131296505;
        public static final int notifications_name_half_time_ot = 2131296506;
    }
}
