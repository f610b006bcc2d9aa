/*
 * Shows CityProject groups as expandable rows. Each row displays the city name of its first
 * template project and a TagFlowLayout of that group's template projects. getView calls getdata to
 * build a fresh TagAdapter into the shared tagAdapter field and assigns it right away, so the two
 * must run in that order. The expand icon toggles the flow layout and records the state in the
 * CityProject. Tags whose id matches selectId are highlighted, and tapping a tag reports its
 * TemplateProject to the registered listener.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.CityProject;
import info.pelnono.master.bean.TemplateProject;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;

import java.util.List;

public class YuYueAdapter extends BasicAdapter<CityProject> {

    private OnSwitchProjectListencer onSwitchProjectListencer;
    /**
     * Written by getdata and read immediately afterwards in getView; it holds the adapter for the
     * row bound last.
     */
    TagAdapter<TemplateProject> tagAdapter;
    /**
     * Id highlighted in the tag lists; a change applies only when rows are bound again and their
     * tags rebuilt.
     */
    private long selectId = -1;

    public YuYueAdapter(Context context, List<CityProject> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.yuyue_lv_item, position);
        final TagFlowLayout id_flowlayout = myViewHolder.getView(R.id.id_flowlayout);
        final TextView tv_city = myViewHolder.getView(R.id.tv_city);
        ImageView img_open = myViewHolder.getView(R.id.img_open);
        // The position and the flow layout are stored on the icon, so the listener acts on
        // whichever row the view is bound to at click time.
        img_open.setTag(position);
        img_open.setTag(R.string.tag_img, id_flowlayout);

        // Must come before setAdapter below, which reads the tagAdapter field that this call
        // replaces.
        getdata(position);
        // Requires at least one template project in the group; the city name comes from the first
        // one.
        tv_city.setText(list.get(position).getTemplateProjects().get(0).getCity().getName());
        id_flowlayout.setAdapter(tagAdapter);
        // The open state lives in the CityProject, so a recycled view is restored from the data
        // and does not keep the previous row's state.
        if (list.get(position).isOpen()) {
            img_open.setImageResource(R.drawable.selectphoto_open);
            id_flowlayout.setVisibility(View.VISIBLE);
        } else {
            img_open.setImageResource(R.drawable.selectphoto_close);
            id_flowlayout.setVisibility(View.GONE);
        }

        img_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imggeView = (ImageView) v;
                // Flips both the icon and the flow layout's visibility, then writes the new state
                // back so later bindings of this position match.
                if (list.get((int) v.getTag()).isOpen()) {
                    imggeView.setImageResource(R.drawable.selectphoto_close);
                    ((View) v.getTag(R.string.tag_img)).setVisibility(View.GONE);
                    list.get((int) v.getTag()).setOpen(false);
                } else {
                    imggeView.setImageResource(R.drawable.selectphoto_open);
                    ((View) v.getTag(R.string.tag_img)).setVisibility(View.VISIBLE);
                    list.get((int) v.getTag()).setOpen(true);
                }
            }
        });

        return myViewHolder.getConvertView();
    }


    public void setSelectId(long templateProjectId) {
        this.selectId = templateProjectId;
    }

    public void getdata(int position) {
        tagAdapter = new TagAdapter<TemplateProject>(list.get(position).getTemplateProjects()) {
            @Override
            public View getView(FlowLayout parent, int position, final TemplateProject templateProject) {

                // A fresh tag view is inflated for every project each time the tag adapter is
                // built.
                View view = LayoutInflater.from(context).inflate(R.layout.product_item, null);

                TextView tv_type = view.findViewById(R.id.tv_type);
                tv_type.setText(templateProject.getName());
                // The project is stored as the view's tag so the click handler can read it from
                // the clicked view.
                tv_type.setTag(templateProject);

                // Example: with selectId 42, only the tag whose project id is 42 gets the
                // highlighted background.
                if (templateProject.getId() == selectId) {
                    view.setBackgroundResource(R.drawable.login_shape_light);
                } else {
                    view.setBackgroundResource(R.drawable.shape_unclick);
                }

                tv_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing until a listener has been set.
                        if (onSwitchProjectListencer != null) {
                            onSwitchProjectListencer.switchProject((TemplateProject)v.getTag());
                        }
                    }
                });

                return view;
            }
        };
    }

    public void setOnSwitchProjectListencer(OnSwitchProjectListencer onSwitchProjectListencer) {
        this.onSwitchProjectListencer = onSwitchProjectListencer;
    }

    public interface OnSwitchProjectListencer {
        public void switchProject(TemplateProject templateProject);
    }

}
