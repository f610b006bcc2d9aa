package info.pelnono.master.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.goods.ProductBeandeImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom panel that pages through the goods of a house case (isHouse) or of one picture. Paging
 * to a product of a picture reports it through setPoint, so its tags can be shown; the close
 * button hands back to the screen through reEnable.
 */
public class GoodsPopupWindow extends PopupWindow {

    public interface OnClickListener {
        /** The panel was closed: the screen enables what it disabled while the panel was open. */
        void reEnable();

        /** The product at position is now shown. */
        void setPoint(int position);
    }

    public GoodsPopupWindow(Activity activity, final OnClickListener listener, List<ProductBeandeImage> products, final boolean isHouse) {
        super(activity);
        // A picture without goods gives no list.
        final List<ProductBeandeImage> productList = products == null ? new ArrayList<ProductBeandeImage>() : products;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_goods_window, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.anim_view);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_goods_title);
        final String title = isHouse ? "本案商品" : "图中商品";
        tv_title.setText(title + " 1/" + productList.size());
        view.findViewById(R.id.tv_goods_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.reEnable();
            }
        });
        ViewPager vp_goods = (ViewPager) view.findViewById(R.id.vp_goods);
        vp_goods.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return productList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setGravity(Gravity.CENTER);
                page.setTextColor(Color.parseColor("#333333"));
                List<?> points = productList.get(position).getCoordinateList();
                page.setText("商品 " + (position + 1) + (isHouse || points == null ? "" : "\n图中标注 " + points.size() + " 处"));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vp_goods.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tv_title.setText(title + " " + (position + 1) + "/" + productList.size());
                listener.setPoint(position);
            }
        });
    }

    public void destory() {
        dismiss();
    }
}
