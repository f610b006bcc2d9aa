/*
 * Shows a confirmation dialog holding a single image, sized from the screen width, that closes on
 * an outside touch.
 */
package info.pelnono.master.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import info.pelnono.master.AppContext;
import info.pelnono.master.R;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;

public class AppointmentSuccessFragment extends DialogFragment {


    ImageView img_success;
    LinearLayout ll_all;

    AppContext app = AppContext.getInstance();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.ChangeNumDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_appointment_success, null);
        img_success = (ImageView) view.findViewById(R.id.img_success);
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        RelativeLayout.LayoutParams lp_ll = (RelativeLayout.LayoutParams) ll_all.getLayoutParams();
        // The container is the screen width less the pixels for 100 from DensityUtil.dipToPx.
        lp_ll.width =  DensityUtil.getScreenWidth(getActivity()) -  DensityUtil.dipToPx(app, 100);
        ll_all.setLayoutParams(lp_ll);

        LinearLayout.LayoutParams lp_img = (LinearLayout.LayoutParams) img_success.getLayoutParams();
        lp_img.width =  DensityUtil.getScreenWidth(getActivity()) -  DensityUtil.dipToPx(app, 150);
        // Image height is 0.683 of its width, truncated to an int; a 630-pixel width gives 430.
        lp_img.height = (int) (lp_img.width * 0.683);
        img_success.setLayoutParams(lp_img);

        GlideUtil.loadImage(app,R.drawable.appointment_success,img_success);

        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Only adds the fragment if it is not already added, committing with state loss
            // allowed and printing any exception.
            if (!isAdded()) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
