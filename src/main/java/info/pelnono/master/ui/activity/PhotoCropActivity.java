/*
 * Shows the bitmap held in CreateAvatarUtil.bitmap in a ClipImageLayout for cropping, and passes
 * the cropped result back through that same static field.
 */
package info.pelnono.master.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import info.pelnono.master.R;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.CreateAvatarUtil;
import info.pelnono.master.widget.photocrop.ClipImageLayout;

public class PhotoCropActivity extends BaseActivity {
	//纠正图片
	ClipImageLayout clipImageLayout;
	
	@Override
	public void initView() {
		 clipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
	}

	@Override
	public void initData() {
		clipImageLayout.setBitmap(CreateAvatarUtil.bitmap);
	}

	@Override
	public void initListener() {
		clipImageLayout.setOnClickCancle(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(Activity.RESULT_CANCELED);
				// Cancel still clips, then calls CreateAvatarUtil.recycleBitmap before closing
				// with RESULT_CANCELED.
				CreateAvatarUtil.bitmap = clipImageLayout.clip();
				CreateAvatarUtil.recycleBitmap();
				finish();
			}
		});
		clipImageLayout.setOnClickSelelct(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The clipped bitmap replaces the shared field and stays there for whoever handles
				// RESULT_OK.
				CreateAvatarUtil.bitmap = clipImageLayout.clip();
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void initObject(Bundle savedInstanceState) {
		
	}
	
	@Override
	public int getLayout() {
		return R.layout.activity_photocrop;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}




}
