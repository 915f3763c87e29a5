/*
 * Shows a set of image URLs full screen in a swipeable pager with a position title, and lets the
 * user delete images after a confirmation. The ViewImages parcel from the intent supplies the
 * URLs, the starting index and whether deletion is offered. Each confirmed delete moves the
 * current URL from that list into mDeleted and rebuilds the pager. On leaving, the deleted URLs go
 * back to the caller, and both lists are saved across recreation so the two stay consistent.
 */
package com.netease.uuromsdk.activity;

import com.ps.framework.compat.ViewTreeObserverCompat;
import com.ps.framework.view.OnViewClickListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.netease.uuromsdk.common.BaseActivity;
import com.netease.uuromsdk.model.ViewImages;
import com.netease.uuromsdk.utils.ResourceHelper;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Locale;

public class ImageViewerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * This is the request code for the confirmation dialog; onActivityResult acts only on this
     * code together with a positive result.
     */
    private static final int REQUEST_DELETE_CONFIRM = 12552;
    private ImagePagerAdapter mAdapter;
    /**
     * Holds the URLs removed in this session, in the order they were deleted; it is returned to
     * the caller when non-empty.
     */
    private ViewImages mDeleted;
    View mBack;
    View mDelete;
    View mRoot;
    TextView mTitle;
    ViewPager mViewPager;
    private ViewImages mViewImages;

    @Override
    public View getRootView() {
        return mRoot;
    }

    /**
     * The caller gets RESULT_OK with a deleted extra only if at least one image was removed.
     */
    public static void launch(final Activity startingActivity, final ViewImages images, final int requestCode) {
        startingActivity.startActivityForResult(new Intent(startingActivity, ImageViewerActivity.class)
                .putExtra("images", images), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or negative answer leaves the list untouched. Example: images [a, b, c] with b
        // shown becomes [a, c], and mDeleted gains b.
        if (requestCode == REQUEST_DELETE_CONFIRM && resultCode == BottomDialogActivity.RESULT_POSITIVE) {
            mDeleted.images.add(mViewImages.images.get(mViewPager.getCurrentItem()));
            mViewImages.images.remove(mViewPager.getCurrentItem());
            // Setting the adapter again makes the pager drop its pages and rebuild them from the
            // shortened list. Deleting the last image leaves nothing to show, so the viewer closes
            // as if back were pressed.
            mViewPager.setAdapter(mAdapter);
            if (mAdapter.getCount() == 0) {
                onBackPressed();
            } else {
                onPageSelected(mViewPager.getCurrentItem());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be attached before super.onBackPressed, because that call finishes the
        // activity.
        if (!mDeleted.images.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra("deleted", mDeleted));
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutResId(getApplication(), "uu_activity_image_viewer"));
        mRoot = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_root"));
        mBack = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_back"));
        mTitle = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_title"));
        mDelete = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_delete"));
        mViewPager = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_pager"));

        mBack.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(View v) {
                onBackPressed();
            }
        });
        mDelete.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(View v) {
                // The dialog's answer comes back to onActivityResult under REQUEST_DELETE_CONFIRM.
                BottomDialogActivity.launch(getActivity(), REQUEST_DELETE_CONFIRM, "确认删除图片", "确定", "取消", true);
            }
        });

        mViewImages = getIntent().getParcelableExtra("images");
        if (savedInstanceState == null) {
            mDeleted = new ViewImages();
            mDeleted.images = new ArrayList<>();
        } else {
            // The list shown is restored too, so images deleted before a recreation stay deleted.
            mDeleted = savedInstanceState.getParcelable("deleted");
            mViewImages = savedInstanceState.getParcelable("images");
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout whether or not
        // deletion is offered.
        mDelete.setVisibility(mViewImages.showDelete ? View.VISIBLE : View.INVISIBLE);

        mAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        // setCurrentItem does not report a page that is already current, for example index 0, so
        // the title is set by calling onPageSelected directly.
        mViewPager.setCurrentItem(mViewImages.index, false);
        onPageSelected(mViewImages.index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mTitle.setText(mAdapter.getPageTitle(position));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("deleted", mDeleted);
        // The page shown is where the recreated pager starts, in the list as it is now.
        mViewImages.index = mViewPager.getCurrentItem();
        outState.putParcelable("images", mViewImages);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        private ImagePagerAdapter() {
        }

        /**
         * Each page object is the PhotoView itself, as isViewFromObject checks, so removing it
         * from the container is all destroy needs.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getCount() {
            return mViewImages.images.size();
        }

        public CharSequence getPageTitle(int position) {
            // Shows the one-based position over the total; for example, position 2 of 5 pages
            // gives 3/5.
            return String.format(Locale.getDefault(), "%d/%d", position + 1, getCount());
        }

        /**
         * The decode size comes from the view's width and height, which are zero until layout.
         * Loading therefore waits for the first global layout, and the listener removes itself so
         * the image loads once. A failed load leaves the page empty.
         */
        public Object instantiateItem(ViewGroup container, final int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView);
            final String url = ImageViewerActivity.this.mViewImages.images.get(position);
            photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    ViewTreeObserverCompat.removeOnGlobalLayoutListener(photoView.getViewTreeObserver(), this);
                    ImageLoader.getInstance().loadImage(url, new ImageSize(photoView.getWidth(), photoView.getHeight()), new SimpleImageLoadingListener() {
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                photoView.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
                            }
                        }
                    });
                }
            });
            return photoView;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
