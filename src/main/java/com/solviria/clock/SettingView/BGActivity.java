/*
 * Lets the user page through background images and store the chosen index in preferences, while a
 * clock preview built from the saved dial, number set, size and vertical offset sits over the
 * pager. onCreate sets the layout, then setupViews wires the three buttons, draws the overlay and
 * opens the pager on the saved background, and setupBanner starts a banner and an interstitial
 * load. interstitialAd, finishAfterAd and progressDialog are shared by showInterstitial, the back
 * key and the load and full-screen callbacks. setupViews must create the dialog before any ad can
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

public class BGActivity extends BaseActivity {
    private ViewPager viewPager;
    private ImageView nextButton, prevButton;
    private ImageView saveButton;
    /**
     * Filled from bgIdKey in setupViews to pick the opening page. After that only the save branch
     * logs it, so the log shows the page loaded at start, not the page being saved.
     */
    private int position = 0;
    /**
     * Public because BGPageFragment reads it through its host activity. Its length is the page
     * count and the upper bound for the arrows.
     */
    public String imageNames[] = AppConstants.backgroundNames;
    /**
     * Fixed overlay file names, each loaded through AppUtils.loadBitmap with the "working"
     * argument and scaled to the saved size. They are the same on every page.
     */
    String hourHandFile = "hour.png";
    String minuteHandFile = "min.png";
    String secondHandFile = "sec.png";
    String dateFile = "date31.png";
    String dayFile = "day_6.png";
    String monthFile = "month6.png";
    private AdView adView;
    private ProgressDialog progressDialog;

    /**
     * Holds a loaded ad from onAdLoaded until the ad is dismissed or fails to show. It is also
     * null while no load has succeeded, which makes showInterstitial start a load instead.
     */
    private InterstitialAd interstitialAd;

    /**
     * One listener serves the next, previous and save buttons, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                // ViewPager clamps setCurrentItem to 0..count-1, so a step past the last page
                // leaves the pager where it is.
                case R.id.img_next:
                    try {
                        if (!AppUtils.isPremium(getActivity())) {
                            // The limit check runs against the current item, before the move. Free
                            // users can still step forward from page freePageLimit, so they can
                            // reach page freePageLimit + 1 but no further. For example, with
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
                            // Saves the pager index, not the position field. DialActivity's pages
                            // read the same bgIdKey to draw the background behind each dial
                            // preview.
                            PrefUtils.putInt(getApplicationContext(), AppConstants.bgIdKey, viewPager.getCurrentItem());
                            AppUtils.showToast(getActivity(), "SAVED SUCCESSFULLY");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * With an ad held, it bumps the shared counter, shows the wait dialog and posts a runnable
     * that dismisses the dialog and shows the ad after 500 ms. With none held, it only starts a
     * load, so the ad shows on a later call, not this one.
     */
    private void showInterstitial() {
        try {
            if (interstitialAd != null) {
                AppConstants.interstitialCount++;
                progressDialog.show();
                // Handler() binds to the calling thread's looper, so this must be called from the
                // main thread, as the back key handler does.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // The field is read when the runnable runs, half a second after the null
                        // check.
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
     * Starts a load only while no ad is held, so a held ad is never replaced by a new request.
     */
    private void ensureInterstitial() {
        if (interstitialAd == null) {
            loadInterstitial();
        }
    }

    /**
     * Reads every preview setting from preferences once, so changes made elsewhere show only after
     * the activity is created again.
     */
    private void setupViews() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait while loading Ads...");
        nextButton = (ImageView) findViewById(R.id.img_next);
        prevButton = (ImageView) findViewById(R.id.img_privious);
        saveButton = (ImageView) findViewById(R.id.img_save);

        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        int clockId = PrefUtils.getInt(getActivity(), AppConstants.clockIdKey, 0);

        FrameLayout layoutClock = (FrameLayout) findViewById(R.id.layoutclock);
        ImageView imgDial = (ImageView) findViewById(R.id.imgDial);
        ImageView hour = (ImageView) findViewById(R.id.hour);
        ImageView minute = (ImageView) findViewById(R.id.minute);
        ImageView second = (ImageView) findViewById(R.id.second);

        ImageView date = (ImageView) findViewById(R.id.date);
        ImageView day = (ImageView) findViewById(R.id.day);
        ImageView month = (ImageView) findViewById(R.id.month);
        ImageView number = (ImageView) findViewById(R.id.number);
        int numberIndex = PrefUtils.getInt(getActivity(), AppConstants.dialNumberPrefKey, 0);
        // One value serves as both width and height, so every overlay bitmap is scaled to a
        // square. With no stored value it falls back to half of dialOffset, e.g. 300 if dialOffset
        // were 600.
        int size = PrefUtils.getInt(getActivity(), "AutoChange Clock: PREF_TextSize", AppConstants.dialOffset / 2);

        // clockId and numberIndex come straight from preferences and index the arrays unchecked. A
        // stored value beyond the array throws here, and nothing in setupViews catches it.
        imgDial.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", AppConstants.dialNames[clockId]), size, size));

        hour.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", hourHandFile), size, size));
        minute.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", minuteHandFile), size, size));
        second.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", secondHandFile), size, size));
        date.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", dateFile), size, size));
        month.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", monthFile), size, size));
        day.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", dayFile), size, size));

        number.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", AppConstants.numberNames[numberIndex]), size, size));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The stored clock position becomes the frame's top margin in pixels, e.g. 120 moves the
        // whole clock overlay 120 px down, while 0 keeps it at the top.
        layoutParams.setMargins(0, PrefUtils.getInt(getActivity(), "AutoChange Clock: PREF_ClockPos", 0), 0, 0);
        layoutClock.setLayoutParams(layoutParams);

        // Read before the adapter is set so setCurrentItem below opens on the saved background
        // instead of page 0.
        position = PrefUtils.getInt(getActivity(), AppConstants.bgIdKey, 0);

        FragmentManager fm = getSupportFragmentManager();
        BGPagerAdapter adapter = new BGPagerAdapter(fm);
        viewPager = (ViewPager) findViewById(R.id.imgPager);
        viewPager.setAdapter(adapter);
        // Called after setAdapter, because before that the pager has no pages to move to.
        viewPager.setCurrentItem(position);
        // Arrows are refreshed on every scroll state change, which covers both swipes and button
        // taps. onPageSelected is left empty.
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
        // Sets the arrows for the opening page, since no scroll state change happens until the
        // user moves.
        updateArrows();
    }

    /**
     * An inner class so getCount can read the activity's imageNames. FragmentPagerAdapter keeps
     * the fragments it creates in the FragmentManager, so getItem runs only for a position that
     * has no fragment yet.
     */
    public class BGPagerAdapter extends FragmentPagerAdapter {
        public BGPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // newInstance is an instance method, so a throwaway fragment is created to build the
            // real one. The page index travels in the arguments bundle, which survives re-creation
            // of the fragment.
            return new BGPageFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            return imageNames.length;
        }
    }

    /**
     * Static so the framework can re-create it with the no-argument constructor. It reads
     * imageNames from its host through a cast, so it only works inside BGActivity.
     */
    public static class BGPageFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with a null parent, so layout params declared on the layout's root are not
            // applied.
            View layoutView = inflater.inflate(R.layout.view_background, null);

            int position = getArguments().getInt("position");
            ImageView imgView = (ImageView) layoutView.findViewById(R.id.imgBG);
            // The background is loaded at full size, unlike the overlay images, which are scaled.
            imgView.setImageBitmap(AppUtils.loadBitmap(getActivity(), "working", ((BGActivity) getActivity()).imageNames[position]));
            return layoutView;
        }

        public BGPageFragment newInstance(int i) {
            Bundle args = new Bundle();
            args.putInt("position", i);
            BGPageFragment fragment = new BGPageFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Hides the previous arrow on the first page and the next arrow on the last. With 10
     * backgrounds, page 0 hides previous, page 9 hides next, and pages 1 to 8 show both. With one
     * background, page 0 matches the first branch, so next stays visible.
     */
    private void updateArrows() {
        try {
            if (viewPager.getCurrentItem() <= 0) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() >= (imageNames.length - 1)) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back shows the ad first only when isPremium is true and an ad is held. finishAfterAd then
     * makes the dismiss or show-failure callback finish the activity. Otherwise the activity
     * finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (AppUtils.isPremium(getActivity()) && interstitialAd != null) {
            finishAfterAd = true;
            // The shared counter is set to 5, and showInterstitial then raises it to 6.
            AppConstants.interstitialCount = 5;
            showInterstitial();
        } else {
            finish();
        }
    }

//Ad
    Boolean finishAfterAd = false;

    /**
     * Builds the banner in code and adds it to the adView container. The container is hidden when
     * isPremium is false and shown again once an ad loads. The method ends by starting the
     * interstitial load, and only a missing resource is caught.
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
     * Loads one interstitial asynchronously. On success it stores the ad and attaches a
     * full-screen callback. Dismissal and show failure both clear the field, because a shown ad
     * cannot be shown again, then either finish the activity or start the next load.
     */
    private void loadInterstitial() {
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);

        InterstitialAd.load(this,
                adUnitId,
                buildAdRequest(getActivity()),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Each successful load clears finishAfterAd, so the flag only holds
                        // between the back key and that ad's dismissal.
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
                                // The wait dialog is dismissed here too so it does not stay on
                                // screen when the ad cannot show.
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
     * setupViews runs first because it creates progressDialog and the pager that the ad callbacks
     * and arrows use. setupBanner then needs the inflated adView container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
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
