/*
 * Shows a ViewImages list as a swipeable pager of zoomable images and lets the user delete the
 * image on screen. start launches the viewer for result with the list as a parcelable extra. The
 * delete button opens BottomDialogActivity with request code 12552. On confirmation,
 * onActivityResult moves the current URL from imageData into deletedImages and reattaches the
 * adapter. Back press returns deletedImages as a RESULT_OK extra when anything was removed. Both
 * lists are written in onSaveInstanceState, so deletions survive recreation of the activity.
 */
package com.quameza.romsdk.internal.activity;

import com.quameza.romsdk.databinding.ImageViewerBinding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

import com.quameza.romsdk.R;
import com.quameza.romsdk.internal.model.ViewImages;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ps.framework.compat.ViewTreeObserverCompat;
import com.ps.framework.view.OnViewClickListener;

import util.ToastUtils;

import widget.ZoomImageView;

import java.util.ArrayList;
import java.util.Locale;

public class ImageViewerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ImageViewerBinding binding;
    private ImagePagerAdapter pagerAdapter;
    private ViewImages imageData;
    private ViewImages deletedImages;

    /**
     * Returns false without launching when images is null, so the caller can tell nothing was
     * opened.
     */
    public static boolean start(Activity activity, ViewImages images, int requestCode) {
        if (images == null)
            return false;
        activity.startActivityForResult(new Intent(activity, ImageViewerActivity.class).putExtra("images", images), requestCode);
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086: 底部对话框确认删除
        if (requestCode == 12552 && resultCode == 10086) {
            // The URL is copied into deletedImages before it is removed, and both steps use the
            // pager's current item read before the adapter is reset.
            deletedImages.images.add(imageData.images.get(binding.viewPager.getCurrentItem()));
            imageData.images.remove(binding.viewPager.getCurrentItem());
            // Reattaching the adapter makes the pager rebuild its pages from the shortened list,
            // because the adapter reads imageData.images directly.
            binding.viewPager.setAdapter(pagerAdapter);
            // After the last image is deleted, getCount is 0 and the viewer closes through
            // onBackPressed, carrying the result; otherwise the title is refreshed.
            if (pagerAdapter.getCount() == 0) {
                onBackPressed();
            } else {
                onPageSelected(binding.viewPager.getCurrentItem());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A result is set only if something was deleted; otherwise the caller receives the default
        // RESULT_CANCELED with no data.
        if (!deletedImages.images.isEmpty())
            setResult(RESULT_OK, new Intent().putExtra("deleted", deletedImages));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ImageViewerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.backButton.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(@NonNull View v) {
                onBackPressed();
            }
        });
        binding.deleteButton.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(@NonNull View v) {
                // Request code 12552 must match the check in onActivityResult. The dialog is
                // cancelable, so back or a backdrop tap returns 10010 and nothing is deleted.
                BottomDialogActivity.show(getActivity(), 12552, "确认删除图片", "确定", "取消", true);
            }
        });

        imageData = getIntent().getParcelableExtra("images");
        // deletedImages and imageData (without the deleted images) are kept across recreation
        // through onSaveInstanceState; imageData is read from the intent only the first time.
        if (savedInstanceState == null) {
            // deletedImages gets its own empty list so that onActivityResult has a list to add to.
            deletedImages = new ViewImages();
            deletedImages.images = new ArrayList<>();
        } else {
            deletedImages = savedInstanceState.getParcelable("deleted");
            imageData = savedInstanceState.getParcelable("images");
        }

        // A missing extra or a missing saved value ends the viewer here, before the adapter is
        // created, because the adapter dereferences imageData.
        if (imageData == null) {
            ToastUtils.show(R.string.unknown_error);
            finish();
            return;
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        binding.deleteButton.setVisibility(imageData.showDelete ? View.VISIBLE : View.INVISIBLE);
        pagerAdapter = new ImagePagerAdapter();
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.addOnPageChangeListener(this);
        binding.viewPager.setCurrentItem(imageData.index, false);
        // Called directly so the page title is set at start, without depending on a page-change
        // event.
        onPageSelected(imageData.index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, position 0 of 5 images shows 1/5.
        binding.titleView.setText(pagerAdapter.getPageTitle(position));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("deleted", deletedImages);
        // Saves the shortened list, so after recreation onCreate uses it instead of the intent
        // copy, which still contains the deleted images.
        outState.putParcelable("images", imageData);
    }

    /**
     * Has no storage of its own; the item count and URLs always come from imageData.images at the
     * time of the call.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageData.images.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the default locale, so digits follow the user's locale.
            return String.format(Locale.getDefault(), "%d/%d", position + 1, getCount());
        }

        @NonNull
        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            final ZoomImageView zoomView = new ZoomImageView(container.getContext());
            container.addView(zoomView);

            final String url = imageData.images.get(position);
            // Loading waits for the first global layout so the view's width and height are known
            // and the image is decoded for that target size. The listener removes itself so each
            // page loads only once.
            zoomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserverCompat.removeOnGlobalLayoutListener(zoomView.getViewTreeObserver(), this);
                    ImageLoader.getInstance().loadImage(url, new ImageSize(zoomView.getWidth(), zoomView.getHeight()), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // A null bitmap leaves the page blank.
                            if (loadedImage != null) {
                                zoomView.setImage(new BitmapDrawable(getResources(), loadedImage));
                            }
                        }
                    });
                }
            });
            return zoomView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
