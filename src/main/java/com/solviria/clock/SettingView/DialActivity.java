/*
 * Lets the user page through clock dials and stores the chosen index under clockIdKey, which
 * BGActivity reads for its own preview. Each page is a full preview of that dial over the saved
 * background, with the fixed hands, calendar images and saved number set. onCreate sets the
 * layout, setupViews wires the buttons, page label and pager, and setupBanner starts a banner and
 * an interstitial load. The activity draws no overlay itself: each DialPageFragment builds its own
 * from preferences, and the pager always opens on the first dial. The ad flow shares
 * interstitialAd, finishAfterAd and progressDialog between showInterstitial, the back key and the
 * load callbacks.
 */
package com.solviria.clock.SettingView;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.solviria.clock.BaseActivity;
import com.solviria.clock.R;
import com.solviria.clock.dialog.AppConstants;
import com.solviria.clock.dialog.AppUtils;
import com.solviria.clock.dialog.DebugLog;
import com.solviria.clock.dialog.PrefUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class DialActivity extends BaseActivity {

    private ViewPager viewPager;
    private ImageView nextButton, prevButton;
    private ImageView saveButton;
    /**
     * Never reassigned, so it stays 0: the pager opens on the first dial and the save branch
     * always logs 0.
     */
    private int position = 0;
    private AdView adView;
    private ProgressDialog progressDialog;

    /**
     * Shows the 1-based number of the current page and is refreshed by updateArrows.
     */
    private TextView pageLabel;

    private InterstitialAd interstitialAd;

    /**
     * Backgrounds, used only to draw the saved background behind each dial page.
     */
    private String imageNames[] = AppConstants.backgroundNames;
    /**
     * Sets the page count and the upper bound for the arrows. The page fragments read it through
     * their host.
     */
    private String dialNames[] = AppConstants.dialNames;


    /**
     * One listener for next, previous and save, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                // ViewPager clamps the index, so next on the last page stays there.
                case R.id.img_next:
                    try {
                        if (!AppUtils.isPremium(getActivity())) {
                            // Same gate as the background screen: the check runs before the step,
                            // so free users can reach page freePageLimit + 1. For example, with
                            // freePageLimit 3 they stop at page 4.
                            if (viewPager.getCurrentItem() > AppConstants.freePageLimit) {
                                AppUtils.showToast(getActivity(), getString(R.string.upgrade_message));
                            } else {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        } else {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.img_privious:
                    try {
                        // From page 0 this asks for -1, which the pager clamps back to 0.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.img_save:
                    DebugLog.log("position", "=" + position);
                    try {
                        // The pager's count is dialNames.length, so its index stays within this
                        // bound. The check keeps any saved clockId a valid dial index.
                        if (viewPager.getCurrentItem() <= dialNames.length - 1) {
                            // BGActivity's setupViews reads this key to pick the dial for its
                            // preview.
                            PrefUtils.putInt(getApplicationContext(), AppConstants.clockIdKey, viewPager.getCurrentItem());
                            AppUtils.showToast(getActivity(), "SAVED SUCCESSFULLY");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * With an ad held, it bumps the shared counter, shows the wait dialog, and after 500 ms
     * dismisses it and shows the ad. With none held it only starts a load, so nothing shows on
     * this call.
     */
    private void showInterstitial() {
        try {
            if (interstitialAd != null) {
                AppConstants.interstitialCount++;
                progressDialog.show();
                // Handler() binds to the calling thread's looper, so this must run on the main
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        interstitialAd.show(getActivity());
                    }
                }, 500);
            } else {
                ensureInterstitial();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a load only while no ad is held, so a held ad is never replaced.
     */
    private void ensureInterstitial() {
        if (interstitialAd == null) {
            loadInterstitial();
        }
    }

    /**
     * Creates the wait dialog, wires the buttons and label, then the pager. The clock preview is
     * drawn per page by the fragments, not here.
     */
    private void setupViews() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait while loading Ads...");
        nextButton = (ImageView) findViewById(R.id.img_next);
        prevButton = (ImageView) findViewById(R.id.img_privious);
        saveButton = (ImageView) findViewById(R.id.img_save);

        pageLabel = (TextView) findViewById(R.id.pageCount);

        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);


        FragmentManager fm = getSupportFragmentManager();
        DialPagerAdapter adapter = new DialPagerAdapter(fm);
        viewPager = (ViewPager) findViewById(R.id.imgPager);
        viewPager.setAdapter(adapter);
        // position is always 0 here, so the first dial opens.
        viewPager.setCurrentItem(position);
        // Arrows and label are refreshed on each scroll state change, covering both swipes and
        // button taps.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                updateArrows();
            }
        });
        // Sets arrows and label for the opening page before any scroll happens.
        updateArrows();
    }

    /**
     * Inner class so getCount can read dialNames. FragmentPagerAdapter keeps created fragments in
     * the FragmentManager, so getItem runs once per position that has no fragment yet.
     */
    public class DialPagerAdapter extends FragmentPagerAdapter {
        public DialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // newInstance is called on a throwaway fragment. The page index goes into the
            // arguments bundle, which survives re-creation.
            return new DialPageFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            return dialNames.length;
        }
    }

    /**
     * Static so the framework can re-create it with the no-argument constructor. It reads
     * dialNames and imageNames through a cast to its host, so it only works inside DialActivity.
     */
    public static class DialPageFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Builds a whole clock preview per page. Preferences are read when the view is created, so
         * a page whose view already exists keeps the background, number set, size and offset it
         * was built with.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // With a null parent, the layout root's own params are not applied.
            View layoutView = inflater.inflate(R.layout.view_dial, null);

            int position = getArguments().getInt("position");
            String dialNames[] = ((DialActivity) getActivity()).dialNames;
            // The same number set is drawn on every page; only the dial changes with position.
            int numberIndex = PrefUtils.getInt(getActivity(), AppConstants.dialNumberPrefKey, 0);
            String imageNames[] = ((DialActivity) getActivity()).imageNames;

            String hourHandFile = "hour.png";
            String minuteHandFile = "min.png";
            String secondHandFile = "sec.png";
            String dateFile = "date31.png";
            String dayFile = "day_6.png";
            String monthFile = "month6.png";

            ImageView bgImg = (ImageView) layoutView.findViewById(R.id.imgPreview);
            FrameLayout layoutClock = (FrameLayout) layoutView.findViewById(R.id.layoutclock);
            ImageView imgDial = (ImageView) layoutView.findViewById(R.id.imgDial);
            ImageView hour = (ImageView) layoutView.findViewById(R.id.hour);
            ImageView minute = (ImageView) layoutView.findViewById(R.id.minute);
            ImageView second = (ImageView) layoutView.findViewById(R.id.second);

            ImageView date = (ImageView) layoutView.findViewById(R.id.date);
            ImageView day = (ImageView) layoutView.findViewById(R.id.day);
            ImageView month = (ImageView) layoutView.findViewById(R.id.month);
            ImageView number = (ImageView) layoutView.findViewById(R.id.number);
            // One value is both width and height of every scaled overlay image. With nothing
            // stored it falls back to dialOffset / 2, e.g. 300 if dialOffset were 600.
            int size = PrefUtils.getInt(getActivity(), "AutoChange Clock: PREF_TextSize", AppConstants.dialOffset / 2);


            // A failed load, or a stored index outside its array, throws here and is caught, so
            // the page still appears. Images set before the failure stay, while later ones and the
            // margin are skipped.
            try {
                // The background comes from bgIdKey, the value BGActivity saves, and is drawn
                // unscaled.
                bgImg.setImageBitmap(AppUtils.loadBitmap(getActivity(), "working", imageNames[PrefUtils.getInt(getActivity(), AppConstants.bgIdKey, 0)]));
                // Only the dial image depends on the page, e.g. page 2 shows dialNames[2].
                imgDial.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", dialNames[position]), size, size));
                hour.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", hourHandFile), size, size));
                minute.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", minuteHandFile), size, size));
                second.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", secondHandFile), size, size));
                date.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", dateFile), size, size));
                month.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", monthFile), size, size));
                day.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", dayFile), size, size));
                number.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", AppConstants.numberNames[numberIndex]), size, size));
                // Unlike BGActivity's MATCH_PARENT frame params, the clock frame here wraps its
                // content and uses LinearLayout params. Its top margin is the saved clock position
                // in pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, PrefUtils.getInt(getActivity(), "AutoChange Clock: PREF_ClockPos", 0), 0, 0);
                layoutClock.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return layoutView;
        }

        public DialPageFragment newInstance(int i) {
            Bundle args = new Bundle();
            args.putInt("position", i);
            DialPageFragment fragment = new DialPageFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Uses the same rule as the background screen, bounded by dialNames.length: previous is hidden
     * on page 0 and next on the last page. With a single dial, page 0 matches the first branch and
     * next stays visible.
     */
    private void updateArrows() {
        try {
            if (viewPager.getCurrentItem() <= 0) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() >= (dialNames.length - 1)) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }

            // The label is 1-based: page index 0 shows "1", index 4 shows "5".
            pageLabel.setText("" + (viewPager.getCurrentItem() + 1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad is shown before finishing only when isPremium is true and an ad is held.
     * finishAfterAd then lets the dismiss or show-failure callback finish the activity. Otherwise
     * back finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (AppUtils.isPremium(getActivity()) && interstitialAd != null) {
            finishAfterAd = true;
            // Sets the shared counter to 5, and showInterstitial raises it to 6.
            AppConstants.interstitialCount = 5;
            showInterstitial();
        } else {
            finish();
        }
    }

    //Ad
    boolean finishAfterAd = false;

    /**
     * Adds a code-built banner to the adView container, hides the container when isPremium is
     * false and shows it on load. It then starts the interstitial load, and only a missing
     * resource is caught.
     */
    private void setupBanner() {
        try {
            final LinearLayout adLayout = (LinearLayout) findViewById(R.id.adView);
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            adView.setAdSize(AdSize.BANNER);
            adView.loadAd(buildAdRequest(getActivity()));

            adLayout.addView(adView);
            if (!AppUtils.isPremium(getActivity())) {
                adLayout.setVisibility(View.GONE);
            }

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {

                }

            });
            ensureInterstitial();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one interstitial asynchronously. A shown or failed ad is cleared, since it cannot be
     * shown again, and is followed either by finish or by the next load.
     */
    private void loadInterstitial() {
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);

        InterstitialAd.load(this,
                adUnitId,
                buildAdRequest(getActivity()),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Each new load clears finishAfterAd, so the flag lasts only from the back
                        // key to the end of that ad.
                        finishAfterAd = false;
                        interstitialAd = ad;
                        Log.e("SettingActivity", "onAdLoaded");
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                interstitialAd = null;
                                Log.e("TAG", "The ad was dismissed.");
                                if (finishAfterAd) finish();
                                else ensureInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                interstitialAd = null;
                                Log.e("TAG", "The ad failed to show.");
                                if (finishAfterAd) finish();
                                else ensureInterstitial();
                                // Dismissed here too so the wait dialog does not stay up when the
                                // ad cannot show.
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.e("TAG", "The ad was shown.");
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.e("SettingActivity", loadAdError.getMessage());
                        // No retry here. The next showInterstitial call finds the field null and
                        // starts another load.
                        interstitialAd = null;
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        Log.e("SettingActivity", "onAdFailedToLoad: " + error);
                    }
                });
    }

    /**
     * setupViews runs first to create the dialog, label and pager that the ad callbacks and
     * updateArrows use. setupBanner then fills the adView container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial);
        setupViews();
        setupBanner();
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The banner is paused before super.onPause, and onResume resumes it after super.onResume.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
