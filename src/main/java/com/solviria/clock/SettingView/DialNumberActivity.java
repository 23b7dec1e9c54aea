/*
 * Lets the user page through dial number styles in a ViewPager, with one fragment per numberNames
 * entry, and save the chosen index to preferences. The next, previous and save buttons share one
 * click listener. Each pager scroll-state change refreshes the arrow visibility and the 1-based
 * page label. On create, a banner ad is added and an interstitial is preloaded. The fields
 * interstitialAd and finishRequested are shared by the load callbacks, the show path and the back
 * handler, so a back press with a loaded ad defers finish() until that ad is dismissed or fails to
 * show.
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
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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

public class DialNumberActivity extends BaseActivity {
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView saveButton;
    private ViewPager viewPager;
    /**
     * Page the pager opens on. Nothing in this class changes it from 0.
     */
    private int initialPosition = 0;
    private TextView pageNumberView;
    /**
     * Read by DialFragment through a cast of its host activity. Private access works because
     * DialFragment is nested in this class.
     */
    private String[] imageNames = AppConstants.backgroundNames;
    private String[] numberNames = AppConstants.numberNames;

    /**
     * Shown for 500 ms before an interstitial is displayed. The full-screen callbacks dismiss it
     * again.
     */
    private ProgressDialog progressDialog;
    /**
     * Null means no ad is held. It is set in onAdLoaded and cleared on load failure, on dismissal
     * or when showing fails, so a non-null value is always an ad that has not been shown yet.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;

    // unified click handler to manage save/next/prev in one place
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.nextbtn:
                        // Online, next always advances. Offline, it still advances while the
                        // current index is at most AppConstants.freePageLimit. Beyond that it shows
                        // the network toast instead.
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else if (viewPager.getCurrentItem() <= AppConstants.freePageLimit) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.netpopstring));
                        }
                        break;
                    case R.id.prebtn:
                        // At index 0 this asks for page -1, which ViewPager clamps to page 0, so
                        // the prev click does nothing there.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                        break;
                    case R.id.ivSave:
                        DebugLog.log("position", "=" + initialPosition);
                        // The index is saved only if it maps to an entry in numberNames. It is
                        // stored as an int under dialNumberPrefKey.
                        if (viewPager.getCurrentItem() <= (numberNames.length - 1)) {
                            PrefUtils.putInt(getApplicationContext(), AppConstants.dialNumberPrefKey, viewPager.getCurrentItem());
                            AppUtils.showToast(getActivity(), "SAVED SUCCESSFULLY");
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception from a click is printed and swallowed, so the activity keeps
                // running with the pager where it was.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.act_dial);

        initViews();
        // Runs after initViews and also starts the first interstitial load.
        setupBannerAd();
    }

    private void initViews() {
        // Created with the activity context here and reused by showInterstitialAd and the
        // full-screen callbacks.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait while loading Ads...");

        nextButton = (ImageView) findViewById(R.id.nextbtn);
        prevButton = (ImageView) findViewById(R.id.prebtn);
        saveButton = (ImageView) findViewById(R.id.ivSave);
        pageNumberView = (TextView) findViewById(R.id.total_page_number);

        // attach a single click listener
        nextButton.setOnClickListener(buttonClickListener);
        prevButton.setOnClickListener(buttonClickListener);
        saveButton.setOnClickListener(buttonClickListener);

        // The adapter creates one fragment per numberNames entry, so the page count and the save
        // bound use the same array.
        FragmentManager fm = getSupportFragmentManager();
        DialPagerAdapter adapter = new DialPagerAdapter(fm);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // Called after setAdapter, because with no adapter the pager has no pages to select.
        viewPager.setCurrentItem(initialPosition);
        // Only the scroll-state callback does work. It fires as a swipe or smooth scroll starts
        // and ends, so the arrows and label catch up once the pager settles.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                updateArrowsAndPage();
            }
        });

        // Sets the arrows and label for the starting page before any scroll has happened.
        updateArrowsAndPage();
    }

    /**
     * Each call adds one to the shared counter, and the ad appears only when the counter is a
     * multiple of 6. For example, counts 1 to 5 show nothing and 6 shows the ad.
     */
    private void showInterstitialAd() {
        try {
            if (interstitialAd != null) {
                AppConstants.interstitialCount += 1;
                if (AppConstants.interstitialCount % 6 == 0) {

                    progressDialog.show();
                    // A Handler created on the main thread runs this after 500 ms. The dialog is
                    // closed first and then the ad is shown over the activity.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            interstitialAd.show(getActivity());
                        }
                    }, 500);
                }
            } else {
                // try to (re)load for next time
                loadInterstitialIfNeeded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads only when no ad is held, so an unshown ad that has already loaded is kept rather than
     * replaced.
     */
    private void loadInterstitialIfNeeded() {
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    private void setupBannerAd() {
        try {
            // Declared final so the AdListener below can reach it to reveal the banner.
            final LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.google_banner_ad_unit_id));
            adView.setAdSize(AdSize.BANNER);
            adView.loadAd(buildAdRequest(getActivity()));
            adContainer.addView(adView);

            // Offline, the container starts hidden. onAdLoaded makes it visible if a banner
            // arrives later.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                adContainer.setVisibility(View.GONE);
            }

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                }
            });

            // Also attempt to load interstitial for later use
            loadInterstitialIfNeeded();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result comes back asynchronously through the callback, which is the only place
     * interstitialAd is assigned a loaded ad.
     */
    private void loadInterstitialAd() {
        String adUnitId = getResources().getString(R.string.google_interstitial_ad_unit_id);
        InterstitialAd.load(getActivity(), adUnitId, buildAdRequest(getActivity()), new InterstitialAdLoadCallback() {

            @Override
            public  void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("SettingActivity", loadAdError.getMessage());
                // Clearing the field lets the next loadInterstitialIfNeeded call retry.
                interstitialAd = null;
                Log.e("SettingActivity", "onAdFailedToLoad: " +
                        String.format("domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // A fresh ad starts with no pending finish. onBackPressed sets the flag again just
                // before it shows an ad.
                finishRequested = false;
                interstitialAd = ad;
                Log.e("SettingActivity", "onAdLoaded");
                // Dismissal and show failure both clear the field. Each then either finishes the
                // activity, when back was pressed, or preloads the next ad.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAd = null;
                        Log.e("TAG", "The ad was dismissed.");
                        // onBackPressed skipped finish() so the ad could show first, and the
                        // activity closes here instead.
                        if (finishRequested) {
                            finish();
                        } else {
                            loadInterstitialIfNeeded();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAd = null;
                        Log.e("TAG", "The ad failed to show.");
                        if (finishRequested) {
                            finish();
                        } else {
                            loadInterstitialIfNeeded();
                        }
                        // Any exception from dismiss is printed and ignored, so the callback still
                        // completes.
                        try {
                            progressDialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.e("TAG", "The ad was shown.");
                        try {
                            progressDialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the pager's current index each time, so callers pass nothing. It runs once at setup
     * and on every scroll-state change.
     */
    private void updateArrowsAndPage() {
        try {
            // The first page hides prev, and the last page (numberNames.length - 1) hides next.
            // With a single entry, the first branch wins, so next stays visible.
            if (viewPager.getCurrentItem() <= 0) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() >= numberNames.length - 1) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            // The label is 1-based, so index 0 shows "1".
            pageNumberView.setText("" + (viewPager.getCurrentItem() + 1));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Set only by onBackPressed and reset in onAdLoaded. The full-screen callbacks read it to
     * decide between finishing and reloading.
     */
    boolean finishRequested = false;
    @Override
    public void onBackPressed() {
        // Both conditions are needed: with no network or no loaded ad, the activity finishes at
        // once.
        if (AppUtils.isNetworkAvailable(getActivity()) && interstitialAd != null) {
            finishRequested = true;
            // The counter is forced to 5, so showInterstitialAd raises it to 6, and 6 % 6 == 0.
            // The ad is therefore shown on this path whatever the earlier count was.
            AppConstants.interstitialCount = 5;
            showInterstitialAd();
        }else {
            finish();
        }
    }

    /**
     * Static, so the fragment holds no implicit reference to the activity and reaches it only
     * through getActivity().
     */
    public static class DialFragment extends Fragment {

        /**
         * Stores the page index in the argument bundle under "position". onCreateView reads it
         * back under the same key, so the two keys must match.
         */
        public DialFragment newInstance(int position) {
            DialFragment dialFragment = new DialFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            dialFragment.setArguments(args);
            return dialFragment;
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_clock_full, null);
            // The page index selects the dial number file. The host activity must be a
            // DialNumberActivity, because its numberNames and imageNames arrays are read directly.
            int position = getArguments().getInt("position");

            String numberFile = ((DialNumberActivity) getActivity()).numberNames[position];
            // Indexes AppConstants.dialNames and falls back to 0, the first dial, when nothing is
            // saved.
            int clockId = PrefUtils.getInt(getActivity(), AppConstants.clockIdKey, 0);

            ImageView bgImage = (ImageView) v.findViewById(R.id.imgBackground);
            FrameLayout container_clocks = (FrameLayout) v.findViewById(R.id.container_clocks);
            ImageView imgDial = (ImageView) v.findViewById(R.id.imgDial);
            ImageView imgHour = (ImageView) v.findViewById(R.id.imgHour);
            ImageView imgMin = (ImageView) v.findViewById(R.id.imgMin);
            ImageView imgSecond = (ImageView) v.findViewById(R.id.imgSecond);
            ImageView imgDate = (ImageView) v.findViewById(R.id.imgDateTxt);
            ImageView imgDay = (ImageView) v.findViewById(R.id.imgDayTxt);
            ImageView imgMonth = (ImageView) v.findViewById(R.id.imgMonthTxt);
            ImageView imgCenter = (ImageView) v.findViewById(R.id.imgCenter);

            // Every layer is scaled to the same square, size pixels a side. size falls back to
            // half of AppConstants.dialOffset when no size has been saved.
            int size = PrefUtils.getInt(getActivity(), "AutoChange Clock: PREF_TextSize", AppConstants.dialOffset / 2);
            // All loading and scaling sits in one try. If any step throws, the later layers stay
            // empty and the margin is not applied, but the view is still returned.
            try {
                bgImage.setImageBitmap(AppUtils.loadBitmap(getActivity(), "working",
                        ((DialNumberActivity) getActivity()).imageNames[PrefUtils.getInt(getActivity(), AppConstants.bgIdKey, 0)]));

                imgDial.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", AppConstants.dialNames[clockId]), size, size));
                imgHour.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", "hour.png"), size, size));
                imgMin.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", "min.png"), size, size));
                imgSecond.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", "sec.png"), size, size));
                imgDate.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", "date31.png"), size, size));
                imgMonth.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", "month6.png"), size, size));
                imgDay.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", "day_6.png"), size, size));
                // Only this layer uses the page's numberFile. Every other layer is the same on
                // every page, so pages differ only in the dial number image.
                imgCenter.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", numberFile), size, size));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The top margin is the saved clock position in pixels, default 0, which shifts
                // the whole clock stack down.
                lp.setMargins(0, PrefUtils.getInt(getActivity(), "AutoChange Clock: PREF_ClockPos", 0), 0, 0);
                container_clocks.setLayoutParams(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }
    }

    /**
     * Non-static so getCount can read the activity's numberNames. FragmentPagerAdapter calls
     * getItem only for positions that have no fragment in the manager yet.
     */
    public class DialPagerAdapter extends FragmentPagerAdapter {
        public DialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The returned fragment carries i as its position argument, which selects
            // numberNames[i] when its view is built.
            return new DialFragment().newInstance(i);
        }

        @Override
        public int getCount() {
            return numberNames.length;
        }
    }

    @Override
    public void onDestroy() {
        // Prevents a null dereference on teardown when the banner was never created.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it runs
        // only while the activity is in the foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

}
