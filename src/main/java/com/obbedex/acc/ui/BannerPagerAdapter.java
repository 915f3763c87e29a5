/*
 * Shows banner images in a ViewPager that appears to loop, by reporting a page count 1000 times
 * the real size and mapping each position back onto the list by modulo. Each page is an ImageView
 * filled by Glide and tagged with its banner, and the adapter itself handles the clicks. Views
 * taken off the pager are kept in a pool and reused by later pages.
 */
package com.obbedex.acc.ui;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obbedex.acc.LinkOpener;
import com.obbedex.acc.R;
import com.obbedex.acc.TrackingReporter;
import com.obbedex.acc.config.DeviceHelper;
import com.obbedex.acc.model.BannerInfo;

import java.util.LinkedList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Read on every call, so a null or empty list makes the pager show nothing rather than fail.
     */
    private List<BannerInfo> banners;

    /**
     * Views removed in destroyItem wait here until instantiateItem needs a page again.
     */
    private List<View> recycledViews = new LinkedList<>();

    public BannerPagerAdapter(List<BannerInfo> banners) {
        this.banners = banners;
    }

    @Override
    public int getCount() {
        if (banners == null || banners.isEmpty()) {
            return 0;
        }
        int size = banners.size();
        // With 3 banners the pager sees 3000 pages, and position 2999 maps to banner 2999 % 3 = 2.
        // A single banner is not multiplied, so there is nothing to swipe to.
        return size > 1 ? size * 1000 : size;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged instead of keeping stale ones.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView;
        if (recycledViews.isEmpty()) {
            imageView = new ImageView(container.getContext());
        } else {
            // A reused view still has its old image, tag and listener, and all three are
            // overwritten below.
            imageView = (ImageView) recycledViews.remove(0);
        }
        container.addView(imageView);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Position 1004 with 3 banners gives index 1004 % 3 = 2.
        BannerInfo bannerInfo = banners.get(position % banners.size());
        Glide.with(imageView).load(bannerInfo.getImageUrl()).into(imageView);

        // onClick reads this tag back to find which banner was tapped.
        imageView.setTag(R.id.banner_data, bannerInfo);
        imageView.setOnClickListener(this);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View key = (View) object;
        container.removeView(key);
        recycledViews.add(key); //save for reuse.
    }

    @Override
    public void onClick(View v) {
        BannerInfo bannerInfo = (BannerInfo) v.getTag(R.id.banner_data);
        // Opens the banner's link with a fixed title, then sends a click event whose key and value
        // arrays pair up by index.
        LinkOpener.open(v.getContext(), Uri.parse(bannerInfo.getUrl()), "MuMu加速");
        TrackingReporter.sendTracking(v.getContext(), "点击banner", new String[]{"title", "uuid", "engine"}, new String[]{bannerInfo.getTitle(), DeviceHelper.getUuid(), DeviceHelper.getEngine()});
    }
}
