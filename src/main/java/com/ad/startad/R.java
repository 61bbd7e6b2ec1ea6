package com.ad.startad;

public final class R {

    public static final class drawable {
        public static final int btn_market = 2130837589;
        public static final int mute_button = 2130837611;
        public static final int no_internet = 2130837612;
        public static final int remove_ads_round = 2130837623;
        public static final int timer_back_1 = 2130837625;
        public static final int unmute_button = 2130837626;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165205;
        public static final int activity_vertical_margin = 2131165263;
        public static final int ui_margin = 2131165284;
    }

    public static final class id {
        public static final int activity_player = 2131427422;
        public static final int activity_start = 2131427429;
        public static final int close_cross_image = 2131427428;
        public static final int imageView = 2131427427;
        public static final int interstitial = 2131427426;
        public static final int progressBar = 2131427430;
        public static final int remove_ads_button = 2131427432;
        public static final int sound_button = 2131427424;
        public static final int start_activity_text = 2131427431;
        public static final int video_downcounter = 2131427425;
        public static final int video_view = 2131427423;
    }

    public static final class layout {
        public static final int activity_player = 2130903067;
        public static final int activity_start = 2130903068;
    }

    public static final class string {
        public static final int app_name = 2131099706;
        public static final int remove_ads_button = 2131099692;
        public static final int start_activity_text = 2131099693;
    }
}
