package com.appodeal.sdk;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int adAttributionBackgroundColor = 2130968621;
        public static final int adAttributionTextColor = 2130968622;
        public static final int adAttributionViewId = 2130968623;
        public static final int adChoicePosition = 2130968624;
        public static final int callToActionTextSizeSp = 2130968797;
        public static final int callToActionViewId = 2130968798;
        public static final int descriptionViewId = 2130969032;
        public static final int descriptionViewTextSizeSp = 2130969033;
        public static final int iconViewId = 2130969245;
        public static final int iconViewSizeDp = 2130969246;
        public static final int mediaViewId = 2130969484;
        public static final int ratingViewId = 2130969670;
        public static final int titleViewId = 2130970000;
        public static final int titleViewTextSizeSp = 2130970001;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int apd_ad_choice_preview = 2131230894;
        public static final int apd_icon_preview = 2131230896;
        public static final int apd_media_preview = 2131230897;

        private drawable() {
        }
    }

    public static final class id {
        public static final int end_bottom = 2131362133;
        public static final int end_top = 2131362136;
        public static final int start_bottom = 2131362868;
        public static final int start_top = 2131362869;

        private id() {
        }
    }

    public static final class styleable {
        public static final int NativeAdViewTemplate_adAttributionBackgroundColor = 0;
        public static final int NativeAdViewTemplate_adAttributionTextColor = 1;
        public static final int NativeAdViewTemplate_callToActionTextSizeSp = 2;
        public static final int NativeAdViewTemplate_descriptionViewTextSizeSp = 3;
        public static final int NativeAdViewTemplate_iconViewSizeDp = 4;
        public static final int NativeAdViewTemplate_titleViewTextSizeSp = 5;
        public static final int NativeAdView_adAttributionViewId = 0;
        public static final int NativeAdView_adChoicePosition = 1;
        public static final int NativeAdView_callToActionViewId = 2;
        public static final int NativeAdView_descriptionViewId = 3;
        public static final int NativeAdView_iconViewId = 4;
        public static final int NativeAdView_mediaViewId = 5;
        public static final int NativeAdView_ratingViewId = 6;
        public static final int NativeAdView_titleViewId = 7;
        public static final int[] NativeAdView = {2130968623, 2130968624, 2130968798, 2130969032, 2130969245, 2130969484, 2130969670, 2130970000};
        public static final int[] NativeAdViewTemplate = {2130968621, 2130968622, 2130968797, 2130969033, 2130969246, 2130970001};

        private styleable() {
        }
    }
}
