/*
 * Shows one carousel banner. The id passed in through the factory's arguments is read in onCreate,
 * and the banner is looked up in the database there. onStart then loads its image and title into
 * the bound views. A click on the root layout opens either the banner's URL in a browser or a
 * detail screen for its attached news or artist object. Both onStart and the click handler depend
 * on that onCreate lookup: a null banner leaves the views empty and makes clicks do nothing.
 */
package com.zenrera.evropa.ui.fragments.carousel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.entity.database.Banner;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.mapper.BannerMapper;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.fragments.BaseFragment;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class CarouselFragment extends BaseFragment {

    /**
     * Stays at its default 0 when there are no arguments or the key is absent, and 0 is the case
     * that sends the promo-banner view event.
     */
    private long bannerId;
    private Banner banner;

    @BindView(R.id.image)
    protected ImageView image;

    @BindView(R.id.name)
    protected TextView name;

    /**
     * The id is stored under the same key that onCreate reads back; if the two keys differed,
     * every instance would see id 0.
     */
    public static CarouselFragment getInstance(long bannerId) {
        Bundle args = new Bundle();
        args.putLong("field_banner_id", bannerId);
        CarouselFragment fragment = new CarouselFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_carousel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bannerId = getArguments().getLong("field_banner_id", 0);
            banner = DatabaseHelper.getBannerById(bannerId);
        }

        // Also runs when getArguments() is null, because bannerId then keeps its default of 0.
        if (bannerId == 0) {
            AnalyticsHelper.sendEventShowPromoBanner();
        }
    }

    @OnClick(R.id.root_layout)
    protected void onElementClickListener() {
        // A non-empty URL takes precedence over the object type. A banner missing from the
        // database makes the click do nothing.
        if (banner == null) {
            return;
        }
        if (!TextUtils.isEmpty(banner.getUrl())) {
            AnalyticsHelper.sendEventClickPromoBanner();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(banner.getUrl()));
            getActivity().startActivity(browserIntent);
        } else {
            // Object types other than "news" and "artists" match no case, so the click has no
            // effect. The attached object is serialized to JSON with Gson and passed together with
            // the DetailType ordinal.
            switch (banner.getObjectType()) {
                case "news":
                    Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_MAIN,
                            DetailType.NEWS.ordinal(), new Gson().toJson(banner.getObj()));
                    break;
                case "artists":
                    Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_MAIN,
                            DetailType.ARTIST.ordinal(), new Gson().toJson(banner.getObj()));
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the image and title are reloaded each time the fragment is shown
        // again.
        if (banner != null) {
            // fit() waits until the ImageView has been laid out and scales the image to its
            // bounds, and centerCrop() then trims whatever overflows.
            Picasso.with(getContext())
                    .load(BannerMapper.bannerToImagePath(banner))
                    .fit()
                    .centerCrop()
                    .into(image);

            name.setText(BannerMapper.bannerToTitle(banner));
        }
    }
}
