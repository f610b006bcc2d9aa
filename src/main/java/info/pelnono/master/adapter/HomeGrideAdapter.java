/*
 * Shows a grid of square, rounded image thumbnails, three across. Tapping one opens
 * HouseImageActivity with the whole image list, the tapped index, project and case identifiers,
 * and per-image product tag positions. genVirtualData builds those positions once when the adapter
 * is constructed, appending one entry to infosList per image in list order. isEnable can block the
 * launch while still letting the click build its extras.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.bean.CoordinateList;
import info.pelnono.master.bean.ImageListBean;
import info.pelnono.master.bean.InfoEntity;
import info.pelnono.master.bean.TagLocationBean;
import info.pelnono.master.bean.goods.ProductBeandeImage;
import info.pelnono.master.ui.activity.HouseImageActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeGrideAdapter extends BasicAdapter<ImageListBean> {
    RoundedImageView imageView;

    ViewGroup.LayoutParams layoutParams;

    Intent intent;
    View.OnClickListener onClickListener;
    boolean isenable = true;

    /**
     * The outer level is per image, the middle per product, the inner per tag position. The index
     * of each level matches the image and product lists.
     */
    private List<List<List<TagLocationBean>>> infosList = new ArrayList<>();
    Activity mActivity;
    int imgLength;

    InfoEntity mInfo;
    String mHouseCaseTitle;
    long mHouseCaseId;

    public HomeGrideAdapter(Context context, List<ImageListBean> list, Activity mActivity, InfoEntity info, long houseCaseId ,String houseCaseTitle) {
        super(context, list);
        this.mActivity = mActivity;
        // The side length is the screen width minus dipToPx(context, 20), divided by 3. Example:
        // if those return 1080 and 60, each tile is (1080 - 60) / 3 = 340 px.
        imgLength = (DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(context, 20)) / 3;
        // One Intent is reused for every click. putExtras overwrites the same keys each time, so
        // only the latest tap's values are sent.
        intent = new Intent(mActivity, HouseImageActivity.class);
        this.mInfo = info;
        this.mHouseCaseId = houseCaseId;
        this.mHouseCaseTitle = houseCaseTitle;
        genVirtualData();
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) HomeGrideAdapter.this.list);
                // The index comes from the tag set in getView, so the shared listener knows which
                // tile was tapped.
                bundle.putInt("position", (Integer) v.getTag(R.string.tag_img));
                bundle.putLong("templateProjectId", HomeGrideAdapter.this.mInfo.getTemplateProjectId());
                bundle.putString("templateProjectName", HomeGrideAdapter.this.mInfo.getTemplateProjectName());
                bundle.putString("houseCaseTitle", HomeGrideAdapter.this.mHouseCaseTitle);
                bundle.putLong("houseCaseId", HomeGrideAdapter.this.mHouseCaseId);
                bundle.putSerializable("dataloaction", (Serializable) infosList);
                intent.putExtras(bundle);
                // The bundle is filled even when disabled; only startActivity is skipped.
                if (isenable) {
                    HomeGrideAdapter.this.mActivity.startActivity(intent);
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.grideview_item, position);
        imageView = (RoundedImageView) myViewHolder.getView(R.id.item_grid_image_l);
        layoutParams = imageView.getLayoutParams();
        // Width and height are both forced to imgLength so every tile is square regardless of the
        // layout file.
        layoutParams.height = imgLength;
        layoutParams.width = imgLength;
        imageView.setLayoutParams(layoutParams);
        // Stored under R.string.tag_img and rebound on each call, so recycled tiles report their
        // current position.
        imageView.setTag(R.string.tag_img, position);

        GlideUtil.loadImage(mActivity, list.get(position).getImageKey(), "-thumb",imageView);
        imageView.setOnClickListener(onClickListener);
        return myViewHolder.getConvertView();
    }

    public void isEnable(boolean enable) {
        isenable = enable;
    }

    // 计算每张图片中各商品标签的位置
    private void genVirtualData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getProductList() != null && list.get(i).getProductList().size() > 0) {
                                int size = list.get(i).getProductList().size();
                                List<List<TagLocationBean>> locationlist = new ArrayList<>();
                                for (int j = 0; j < size; j++) {
                                    ProductBeandeImage productBeandeImage = (ProductBeandeImage) list.get(i).getProductList().get(j);
                                    List<TagLocationBean> temp = new ArrayList<>();
                                    for (int z = 0; z < productBeandeImage.getCoordinateList().size(); z++) {
                                        TagLocationBean tagInfo = new TagLocationBean();
                                        CoordinateList corlist = (CoordinateList) productBeandeImage.getCoordinateList().get(z);
                                        float x = corlist.getXValue();
                                        float y = corlist.getYValue();
                                        float d = DensityUtil.getScreenWidth(mActivity);
                                        // Coordinates are fractions scaled by the screen width.
                                        // Example: x 0.5 and y 0.25 on a 1080 width give margins
                                        // 540 and 270, before the 14dp offset below.
                                        int leftmargin = (int) (x * d);
                                        int toptmargin = (int) (y * d);
                                        // Drops a tag whose offset top margin reaches the screen
                                        // width. Example: width 1080, an offset of 42 px and a top
                                        // of 1122 give 1080 - 1080 = 0, so the tag is skipped.
                                        if (d - Float.valueOf(toptmargin - DeviceUtil.dip2px(mActivity, 14)) <= 0) {
                                            continue;
                                        }
                                        // Shifts the tag up and left by dip2px(14) so the marker
                                        // is centred near the coordinate rather than starting at
                                        // it.
                                        tagInfo.setLeftMargin(leftmargin - DeviceUtil.dip2px(mActivity, 14));
                                        tagInfo.setTopMargin(toptmargin - DeviceUtil.dip2px(mActivity, 14));
                                        tagInfo.setBottomMargin(0);
                                        tagInfo.setRightMargin(0);
                                        temp.add(tagInfo);
                                    }
                                    // Added even when empty, which keeps the per-product index
                                    // aligned with the product list.
                                    locationlist.add(temp);
                                }
                                infosList.add(locationlist);
                            } else {
                                // Images without products still get an empty entry, so infosList
                                // index i always matches image i.
                                List<List<TagLocationBean>> locationlist = new ArrayList<>();
                                infosList.add(locationlist);
                            }

                        }
                    }
                });
            }
        }).start();

    }

}
