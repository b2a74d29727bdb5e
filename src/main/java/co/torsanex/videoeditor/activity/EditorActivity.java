/*
 * Main editing screen: takes a video URI from the launching intent, resolves it to a file path,
 * copying into the cache when needed, builds a VideoManager and publishes it on the application,
 * then hosts a filter page and a crop page in a swipeable pager with tabs. The pages read the
 * VideoManager from the application, so it is null for them until loadVideo has run. While a swipe
 * moves off the filter page, playback pauses and its position is remembered; selecting the crop
 * page then renders a preview at that position. Back and Up both ask for confirmation before
 * closing.
 */
package co.torsanex.videoeditor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import co.torsanex.videoeditor.R;
import co.torsanex.videoeditor.video.FileUtils;
import co.torsanex.videoeditor.video.Utils;
import co.torsanex.videoeditor.video.VideoManager;

import timber.log.Timber;

public class EditorActivity extends GenericActivity {

    private Toolbar toolbar;
    private VideoManager videoManager;
    private String videoPath;
    private SectionsPagerAdapter sectionsPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Opens the editor without the saved-video notice.
     */
    public static void start(Context context, Uri videoUri) {
        start(context, videoUri, false);
    }

    /**
     * A null URI only shows an error toast and starts nothing; videoSaved adds an extra that makes
     * the new editor show a snackbar in onCreate.
     */
    public static void start(Context context, Uri videoUri, boolean videoSaved) {
        if (videoUri == null) {
            Toast.makeText(context, R.string.error_load_video, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        if (videoSaved) {
            intent.putExtra("videoSaved", true);
        }
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        setupToolbar();


        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Filter page position captured during a swipe and handed to the crop preview on
            // selection; it stays 0 until a swipe has moved at least a tenth of the way off the
            // filter page.
            public long scrollTimestamp;
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Timber.d("onPageScrolled %d %f %d", position, positionOffset, positionOffsetPixels);
                // Offsets below 0.1 are ignored, so tiny drags and a settled page (offset 0) don't
                // pause playback; position is the left page of the pair, so any swipe between
                // pages 0 and 1 reaches the filter page here.
                if (positionOffset < 0.1) return;
                // Fetches the adapter's fragment for this position so the live page can be paused
                // and queried.
                Fragment fragment = (Fragment) sectionsPagerAdapter.instantiateItem(viewPager, position);

                if (fragment instanceof FilterFragment) {
                    Timber.d("FilterFragment scrolled");
                    ((FilterFragment) fragment).pausePlayback();
                    scrollTimestamp = ((FilterFragment) fragment).getCurrentPosition();
                }

            }

            @Override public void onPageSelected(int position) {
                Timber.d("onPageSelected %d", position);
                Fragment fragment = (Fragment) sectionsPagerAdapter.instantiateItem(viewPager, position);
                if (fragment instanceof FilterFragment) {
                    Timber.d("FilterFragment selected");
                } else if (fragment instanceof CropFragment) {
                    ((CropFragment) fragment).generatePreview(scrollTimestamp);
                    Timber.d("CropFragment selected");
                }

            }

            @Override public void onPageScrollStateChanged(int state) {
                Timber.d("onPageScrollStateChanged %d", state);

            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Icons are set only after setupWithViewPager has built the tabs from the adapter; before
        // that getTabAt would have no tabs to decorate.
        setupTabIcons();

        loadVideo();

        if (getIntent().getBooleanExtra("videoSaved", false)) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.video_saved_info), Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    private void setupTabIcons() {
        // Indices follow the adapter order: 0 is the filter page, 1 the crop page.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_photo_white);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_crop_white);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Title hidden and Up arrow shown; its clicks arrive as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override protected void onNewIntent(Intent intent) {
        Timber.d("onNewIntent");
        super.onNewIntent(intent);
        // Makes later getIntent calls see the newer intent.
        setIntent(intent);
    }

    /**
     * Tries a direct file path for the URI first and, when that fails, copies the content into the
     * cache and uses the copy. If both fail the user gets a toast and the activity finishes
     * without creating a VideoManager.
     */
    private void loadVideo() {
        Uri videoUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        videoPath = FileUtils.getPath(this, videoUri);
        Timber.d("video path: %s", videoPath);
        if (videoPath == null) {
            trackEvent("Action", "pathError");
            videoPath = Utils.copyVideoToCache(this, videoUri);
        }

        if (videoPath == null) {
            Timber.d("copy error");
            trackEvent("Action", "videoCopyError");
            Toast.makeText(this, R.string.error_load_video, Toast.LENGTH_LONG).show();
            finish();
        } else {
            Timber.i("selected video: %s", videoPath);
            // Output goes to the public Movies directory; the manager is stored on the application
            // so fragments and processors can reach it.
            videoManager = new VideoManager(videoPath, getMoviesPath(), this);
            getAnalyticsApplication().setVideoManager(videoManager);
        }
    }

    /**
     * Only Up is handled here; every other item is reported as unhandled.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Replaces the default back behaviour: the activity finishes only when the user confirms exit,
     * and cancel just closes the dialog.
     */
    @Override public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title)
                .setMessage(R.string.dialog_message)
                .setPositiveButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0..1 return null; getCount of 2 keeps the pager from asking for
            // them.
            EditorFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FilterFragment();
                    break;
                case 1:
                    fragment = new CropFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.filter);
                    break;
                case 1:
                    title = getResources().getString(R.string.trim);
                    break;
            }
            return title;
        }
    }
}
