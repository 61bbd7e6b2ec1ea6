package com.ad.hardpromo;

public final class R {
    public static final class layout {
        /** Hard promo player layout */
        public static final int ssd_activity_player=0x7f030031;
    }
    public static final class drawable {
        public static final int btn_market=0x7f020055;
        /** Mute button background drawable */
        public static final int mute_button=0x7f02006b;
        public static final int no_internet=0x7f02006c;
        public static final int remove_ads_round=0x7f020077;
        public static final int timer_back_1=0x7f020079;
        /** Unmute button background drawable */
        public static final int unmute_button=0x7f02007a;
    }
	

	public static final class id {
        /** Main container for Hard Promo */
        public static final int activity_player=0x7f0b005e;
        public static final int imageView=0x7f0b0063;
        /** Hard Promo interstitial container */
        public static final int interstitial=0x7f0b0062;
        
        /** Sound controlling button */
        public static final int sound_button=0x7f0b0060;
        /** Downcounter text view */
        public static final int video_downcounter=0x7f0b0061;
        /** Hard Promo video view */
        public static final int video_view=0x7f0b005f;
        /**
         * Hard Promo close button
         **/
        public static final int close_cross_image=0x7f0b0064;
    }
	
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f070015;
        public static final int activity_vertical_margin=0x7f07004f;
        public static final int ui_margin=0x7f070064;
    }
}
