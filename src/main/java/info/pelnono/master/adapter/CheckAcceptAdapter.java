/*
 * Renders each CheckPoint row as a name, a status text and an icon, coloring them by the status
 * string. A CONFIRM point whose total amount is 0 shows a fixed accepted label instead of the text
 * CheckPointStatus maps the status to. Rows come from MyViewHolder reuse, so every value set here
 * overwrites what a recycled row showed before.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.CheckPoint;
import info.pelnono.master.utils.CheckPointStatus;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

/**
 * 验收节点adapter
 *
 */
public class CheckAcceptAdapter extends BasicAdapter<CheckPoint> {
    /**
     * Kept alongside the inherited context field; the constructor sets both to the same Context.
     */
    private Context context;
    private CheckPointStatus checkPointStatus;

    public CheckAcceptAdapter(Context context, List<CheckPoint> list) {
        super(context, list);
        this.context = context;
        // One mapper per adapter, shared by every row, turning a status code into its display
        // text.
        checkPointStatus = new CheckPointStatus();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myHolder = MyViewHolder.get(context, convertView, parent, R.layout.checkaccept_listview_item, position);
        TextView check_name = myHolder.getView(R.id.check_name);
        TextView check_state = myHolder.getView(R.id.check_state);
        ImageView img = myHolder.getView(R.id.img);
        // getItem yields null when the list is empty, which skips all binding below.
        CheckPoint checkPoint = getItem(position);
        if (checkPoint != null) {
            check_name.setText(checkPoint.getName());
            // Statuses not listed here leave the colors and icon as the reused row had them.
            switch (checkPoint.getStatus()) {
                case "REJECT":
                    check_name.setTextColor(context.getResources().getColor(R.color.text_title));
                    check_state.setTextColor(context.getResources().getColor(R.color.text_red));
                    img.setImageResource(R.drawable.revise);
                    break;
                // CONFIRM, CHECKED, CHECKING and DOING share orange status text and a
                // title-colored name; DOING differs only by its yellow icon.
                case "CONFIRM":
                    check_name.setTextColor(context.getResources().getColor(R.color.text_title));
                    check_state.setTextColor(context.getResources().getColor(R.color.text_orange));
                    img.setImageResource(R.drawable.watting);
                    break;
                case "CHECKED":
                    check_name.setTextColor(context.getResources().getColor(R.color.text_title));
                    check_state.setTextColor(context.getResources().getColor(R.color.text_orange));
                    img.setImageResource(R.drawable.watting);
                    break;
                case "CHECKING":
                    check_name.setTextColor(context.getResources().getColor(R.color.text_title));
                    check_state.setTextColor(context.getResources().getColor(R.color.text_orange));
                    img.setImageResource(R.drawable.watting);
                    break;
                // PAID is the only case with the status text in the title color.
                case "PAID":
                    check_name.setTextColor(context.getResources().getColor(R.color.text_title));
                    check_state.setTextColor(context.getResources().getColor(R.color.text_title));
                    img.setImageResource(R.drawable.allready);
                    break;
                // WAITING dims both the name and the status to the dark color.
                case "WAITING":
                    check_name.setTextColor(context.getResources().getColor(R.color.text_dark));
                    check_state.setTextColor(context.getResources().getColor(R.color.text_dark));
                    img.setImageResource(R.drawable.unbegun);
                    break;
                case "DOING":
                    check_name.setTextColor(context.getResources().getColor(R.color.text_title));
                    check_state.setTextColor(context.getResources().getColor(R.color.text_orange));
                    img.setImageResource(R.drawable.watting_yellow);
                    break;
            }
            // Example: status CONFIRM with totalAmount 0L shows 已验收, while CONFIRM with 500L falls
            // through to the mapped text.
            if ("CONFIRM".equals(checkPoint.getStatus()) && checkPoint.getTotalAmount() == 0L) {
                check_state.setText("已验收");
            } else {
                check_state.setText(checkPointStatus.getStuta(checkPoint.getStatus()));
            }
        }
        return myHolder.getConvertView();
    }
}
