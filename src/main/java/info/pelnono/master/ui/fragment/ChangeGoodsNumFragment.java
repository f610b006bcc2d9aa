/*
 * Quantity picker dialog for a cart item. goodsNum starts from the value given to show or
 * setGoodsNum, and the minus and plus buttons step it. The text field's watcher re-reads the value
 * and sets the enabled look of both buttons. Because the buttons write through the text field,
 * goodsNum, the shown text and the button states all update along one path. Confirming dismisses
 * the dialog and hands goodsNum to the registered OnChangeGoodsNumListencer, while cancelling only
 * dismisses.
 */
package info.pelnono.master.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import info.pelnono.master.AppContext;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;

public class ChangeGoodsNumFragment extends DialogFragment {

	ImageView img_reduce, img_add;
	TextView tv_cancel, tv_sure;
	EditText et_num;
	// 商品数量
	int goodsNum = 1;

	OnChangeGoodsNumListencer onChangeGoodsNumListencer;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.ChangeNumDialog);
		// 点击外部返回，true可消失
		dialog.setCanceledOnTouchOutside(true);
		// 加载一个布局
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.framgent_change_goodsnum, null);
		img_reduce = (ImageView) view.findViewById(R.id.img_reduce);
		img_add = (ImageView) view.findViewById(R.id.img_add);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_sure = (TextView) view.findViewById(R.id.tv_sure);
		et_num = (EditText) view.findViewById(R.id.et_num);

		dialog.setContentView(view);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeGoodsNumFragment.this.dismiss();
			}
		});

		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then the value is reported; nothing is reported
				// if no listener was set.
				ChangeGoodsNumFragment.this.dismiss();
				if (onChangeGoodsNumListencer != null)
					onChangeGoodsNumListencer.changeGoodsNum(goodsNum);
			}
		});

		et_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is ignored, so goodsNum keeps its last value while the field is
				// blank. Above MAX_NUM, for example 10000, plus is disabled and goodsNum is left
				// unchanged.
				if (s.length() > 0) {
					if (Integer.parseInt(s.toString()) > MAX_NUM) {
						addIsEnable(false);
						UIHelper.showToastShort(AppContext.getInstance(),
								"商品数量超过限制");
					} else {
						addIsEnable(true);
						if("0".equals(s.toString())){
							UIHelper.showToastShort(AppContext.getInstance(),
									"商品数量不可小于1");
							// Replacing "0" inside afterTextChanged runs this watcher again with
							// "1", which then takes the normal path.
							s.clear();
							s.append("1");
						}
						goodsNum = Integer.parseInt(s.toString());
						// Minus is enabled only above 1, which makes 1 the lower bound for
						// stepping.
						if (goodsNum > 1) {
							reduceIsEnable(true);
						} else {
							reduceIsEnable(false);
						}
					}
				}
			}
		});

		// Setting the text here runs the watcher, already attached above, once, and that sets both
		// buttons' state for the starting value.
		et_num.setText(goodsNum + "");
		// Moves the cursor to the end, here and after each button step.
		et_num.setSelection(et_num.getText().length());

		img_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goodsNum > 1) {
					goodsNum--;
					et_num.setText(goodsNum + "");
					et_num.setSelection(et_num.getText().length());
				}
			}
		});

		img_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button does not step past MAX_NUM. Once the text passes MAX_NUM, the
				// watcher disables it.
				if (goodsNum < MAX_NUM) {
					goodsNum++;
					et_num.setText(goodsNum + "");
					et_num.setSelection(et_num.getText().length());
				}
			}
		});

		return dialog;
	}

	/**
	 * Upper bound checked both by the watcher for typed text and by the plus button.
	 */
	private final int MAX_NUM = 9999;

	/**
	 * Switches the enabled state and the icon together, so a greyed icon always goes with a
	 * disabled button.
	 */
	private void addIsEnable(Boolean isAdd) {
		if (isAdd) {
			img_add.setEnabled(true);
			img_add.setImageResource(R.drawable.plus);
		} else {
			img_add.setEnabled(false);
			img_add.setImageResource(R.drawable.plus_grey);
		}
	}

	private void reduceIsEnable(Boolean isReduce) {
		if (isReduce) {
			img_reduce.setEnabled(true);
			img_reduce.setImageResource(R.drawable.reduce_black);
		} else {
			img_reduce.setEnabled(false);
			img_reduce.setImageResource(R.drawable.reduce_grey);
		}
	}

	/**
	 * Only updates the field; once the dialog is built, this does not change the shown text.
	 */
	public void setGoodsNum(int num) {
		goodsNum = num;
	}

	// 设置商品数量后显示
	public void show(FragmentManager manager, String tag, int num) {
		// The count must be stored before show, because onCreateDialog reads it when the dialog is
		// built.
		this.setGoodsNum(num);
		this.show(manager, tag);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			if (!this.isAdded()) {
				FragmentTransaction ft = manager.beginTransaction();
				ft.add(this, tag);
				ft.commitAllowingStateLoss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// 修改购物车商品数量监听
	public interface OnChangeGoodsNumListencer {
		public void changeGoodsNum(int goodsNum);
	}

	public void setOnChangeGoodsNumListencer(
			OnChangeGoodsNumListencer onChangeGoodsNumListencer) {
		// Receives the confirmed quantity from the sure button; a null listener means confirming
		// only dismisses.
		this.onChangeGoodsNumListencer = onChangeGoodsNumListencer;
	}
}
