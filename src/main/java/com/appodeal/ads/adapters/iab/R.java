package com.appodeal.ads.adapters.iab;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int apd_iab_ad_choice_preview = 2131230895;

    private drawable() {}
  }
}
