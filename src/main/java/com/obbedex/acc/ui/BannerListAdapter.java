/*
 * Pages banner images in a ViewPager and loops them. With more than one banner it reports 1000
 * times the banner count and maps each position back by modulo. ImageViews removed in destroyItem
 * go into a pool, and instantiateItem reuses them. Each view carries its Banner in a tag, which
 * onClick reads to open the banner's URL and record a tracking event.
 */
package com.obbedex.acc.ui;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.obbedex.acc.Navigater;
import com.obbedex.acc.R;
import com.obbedex.acc.TrackHelper;
import com.obbedex.acc.data.Banner;
import com.obbedex.acc.device.DeviceHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * banner列表adapter
 */
public class BannerListAdapter extends PagerAdapter implements View.OnClickListener {

    private List<Banner> mBannerList;
    private List<View> mViewPool = new LinkedList<>();

    public BannerListAdapter(List<Banner> banners) {
        mBannerList = banners;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        mViewPool.add(view);
    }

    @Override
    public int getCount() {
        if (mBannerList == null || mBannerList.isEmpty()) {
            return 0;
        }
        int size = mBannerList.size();
        if (size > 1) {
            // For example, 3 banners give 3000 pages, and position 1234 shows banner 1234 % 3 = 1.
            // A single banner gives exactly one page, so there is nothing to loop.
            return size * 1000;
        }
        return size;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager treat every existing page as changed, so a data change
        // rebuilds all pages.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView;
        if (mViewPool.isEmpty()) {
            imageView = new ImageView(container.getContext());
        } else {
            imageView = (ImageView) mViewPool.remove(0);
        }
        container.addView(imageView);
        // A reused view gets its scale type, image, tag and listener set again, so nothing from
        // its previous banner carries over.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Banner banner = mBannerList.get(position % mBannerList.size());
        Glide.with(imageView)
                .load(banner.getImageUrl())
                .into(imageView);
        imageView.setTag(R.id.banner_data, banner);
        imageView.setOnClickListener(this);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // The tag holds a Banner, because instantiateItem sets it before attaching this listener.
        Banner banner = (Banner) v.getTag(R.id.banner_data);
        Navigater.gotoUri(v.getContext(), Uri.parse(banner.getUrl()), "MuMu加速");
        TrackHelper.trackEvent(v.getContext(), "点击banner",
                new String[]{"title", "uuid", "engine"},
                new String[]{banner.getTitle(), DeviceHelper.getUuid(), DeviceHelper.getEngine()});
    }
}
