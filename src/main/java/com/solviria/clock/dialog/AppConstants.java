package com.solviria.clock.dialog;

/**
 * Asset names in assets/working and the preference keys that the screens and the wallpaper share.
 */
public class AppConstants {

    /** One background a day of the month: with auto change on, day d shows entry d - 1. */
    public static final String[] backgroundNames = {
            "bg_1.png", "bg_2.png", "bg_3.png", "bg_4.png", "bg_5.png", "bg_6.png",
            "bg_7.png", "bg_8.png", "bg_9.png", "bg_10.png", "bg_11.png", "bg_12.png",
            "bg_13.png", "bg_14.png", "bg_15.png", "bg_16.png", "bg_17.png", "bg_18.png",
            "bg_19.png", "bg_20.png", "bg_21.png", "bg_22.png", "bg_23.png", "bg_24.png",
            "bg_25.png", "bg_26.png", "bg_27.png", "bg_28.png", "bg_29.png", "bg_30.png",
            "bg_31.png"
    };

    /** The first is the default dial. */
    public static final String[] dialNames = {
            "dial_1.png", "dial_2.png", "dial_3.png", "dial_4.png", "dial_5.png", "dial_6.png"
    };

    /**
     * Entry 0 is the one drawn when nothing has been chosen.
     */
    public static final String[] numberNames = {
            "number_1.png", "number_2.png", "number_3.png", "number_4.png", "number_5.png", "number_6.png"
    };

    /** Indexed by day of month - 1. */
    public static final String[] dateNames = {
            "date1.png", "date2.png", "date3.png", "date4.png", "date5.png", "date6.png",
            "date7.png", "date8.png", "date9.png", "date10.png", "date11.png", "date12.png",
            "date13.png", "date14.png", "date15.png", "date16.png", "date17.png", "date18.png",
            "date19.png", "date20.png", "date21.png", "date22.png", "date23.png", "date24.png",
            "date25.png", "date26.png", "date27.png", "date28.png", "date29.png", "date30.png",
            "date31.png"
    };

    /** Indexed by DAY_OF_WEEK - 1, Sunday first. */
    public static final String[] dayNames = {
            "day_1.png", "day_2.png", "day_3.png", "day_4.png", "day_5.png", "day_6.png", "day_7.png"
    };

    /** Indexed by Calendar.MONTH, January first. */
    public static final String[] monthNames = {
            "month1.png", "month2.png", "month3.png", "month4.png", "month5.png", "month6.png",
            "month7.png", "month8.png", "month9.png", "month10.png", "month11.png", "month12.png"
    };

    /**
     * Values already saved stay under these exact strings, so renaming a key loses them.
     * clockIdKey holds an index into dialNames.
     */
    public static final String clockIdKey = "AutoChange Clock: PREF_ClockId";
    /**
     * An index into backgroundNames, read only while auto change is off.
     */
    public static final String bgIdKey = "AutoChange Clock: PREF_BgId";
    public static final String dialNumberPrefKey = "AutoChange Clock: PREF_DialNumber";
    public static final String dayPrefKey = "AutoChange Clock: PREF_Day";
    public static final String datePrefKey = "AutoChange Clock: PREF_Date";
    public static final String monthPrefKey = "AutoChange Clock: PREF_Month";
    public static final String secondHandPrefKey = "AutoChange Clock: PREF_SecondHand";
    /**
     * Smooth second hand; the settings screen defaults it to false.
     */
    public static final String secondAnimPrefKey = "AutoChange Clock: PREF_SecondAnim";
    /**
     * The hourly chime switch; the chime hour comes from AppUtils.getRepeatCount.
     */
    public static final String soundPrefKey = "AutoChange Clock: PREF_Sound";

    /**
     * The pickers' limit for free users, and on the dial numbers for offline users: they step
     * forward from no page past this one.
     */
    public static final int freePageLimit = 3;
    /** Pixels; half of it is the clock's default size. */
    public static final int dialOffset = 500;
    /** Counts interstitial shows. */
    public static int interstitialCount = 0;
}
