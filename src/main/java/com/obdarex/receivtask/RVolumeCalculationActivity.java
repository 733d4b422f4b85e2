/*
 * Adds up cargo volume from length, width, height and piece-count entries and returns the total
 * volume and total pieces to the caller. Each "新增" press parses the four fields, adds
 * length×width×height×count/1,000,000 to totalvolume and the count to num, shows the total rounded
 * to two places, appends the entry to the description and clears the fields. Save returns the
 * shown volume and num as string extras with result code 100. A shared text watcher clears any
 * field whose only character is 0.
 */
package com.obdarex.receivtask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.puma.R;

import java.math.BigDecimal;

/**
 * 功能：收货凭证界面---体积计算
 */
public class RVolumeCalculationActivity extends Activity {
	/**
	 * Keeps the text of every added entry, shown in the description field.
	 */
	StringBuffer sBuffer = null;
	/**
	 * Running totals across presses; they reset only when the activity is created again.
	 */
	Double totalvolume = 0.0d;
	int num = 0;
	boolean ischeck = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_volume_calculation);
		final EditText length = (EditText) findViewById(R.id.length);//长度
		final EditText width = (EditText) findViewById(R.id.width);//宽度
		final EditText height = (EditText) findViewById(R.id.height);//高度
		final EditText count = (EditText) findViewById(R.id.count);//件数
		length.addTextChangedListener(mtWatcher);
		width.addTextChangedListener(mtWatcher);
		height.addTextChangedListener(mtWatcher);
		count.addTextChangedListener(mtWatcher);
		final TextView volume = (TextView) findViewById(R.id.all_volume);//体积
		final EditText desc = (EditText) findViewById(R.id.description);//描述
		Button getSum = (Button) findViewById(R.id.getSum );//新增按钮
		sBuffer = new StringBuffer();
		if(length.getText().length()<0&&width.getText().length()<0&&height.getText().length()<0&&count.getText().length()<0){
			Toast.makeText(this, "请输入完整数据", Toast.LENGTH_SHORT).show();
		}
		getSum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// The count and the volume are both read before either total changes, so an
					// entry that fails to parse adds nothing.
					int pieces = Integer.parseInt(count.getText().toString());
					// For example, 100, 50, 40 and 2 add 100×50×40×2/1,000,000 = 0.4.
					totalvolume = totalvolume +(Double.parseDouble(length.getText().toString())*Double.parseDouble(width.getText().toString())
							*Double.parseDouble(height.getText().toString())*Double.parseDouble(count.getText().toString())/1000000);
					num = num + pieces;
					// A total of 0.01 or less is shown as "0.01" while the exact sum is kept. For
					// example, 10×10×10×1 gives 0.001, which displays as 0.01.
					if (totalvolume>0.01) {
						BigDecimal b = new BigDecimal(totalvolume);
						// Rounds half up to two places, so 0.4567 shows as 0.46.
						double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						volume.setText(f1+"");
					} else {
						volume.setText("0.01");
					}
					// The entry is appended only after both parses succeed, and the field text is
					// read before the fields are cleared.
					sBuffer.append(length.getText()+"*"+width.getText()+"*"+height.getText()+"*"+count.getText()+"   ");
					desc.setText(sBuffer);
					length.setText("");
					width.setText("");
					height.setText("");
					count.setText("");
					// Focus returns to length for the next entry, and the keyboard is hidden.
					length.setFocusable(true);
					length.setFocusableInTouchMode(true);
					length.requestFocus();
					InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(desc.getWindowToken(), 0);
					}catch(Exception e){
						Toast.makeText(RVolumeCalculationActivity.this, "请输入完整数据", Toast.LENGTH_SHORT).show();
					}
			}
		});
		ischeck = true;
		getSum.setText("新增");
		// 返回
		Button go_back = (Button) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 保存
		Button commit = (Button) findViewById(R.id.rvt_bt_sure);
		commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//将体积和件数传递给上一个界面
				Intent intent = new Intent(RVolumeCalculationActivity.this,RVoucherActivity.class);
				// Sends the displayed, rounded text rather than totalvolume; if nothing was added,
				// this is whatever the layout shows.
				intent.putExtra("volume", volume.getText().toString().trim());
				intent.putExtra("num", num+"");
				// The caller tells this result apart by code 100.
				setResult(100, intent);
				finish();
			}
		});
	}
	
	private TextWatcher mtWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String edittext = s.toString();
			int length = s.toString().length();
			// A lone "0" typed into an empty field is removed, while "10" stays because its length
			// is 2.
			if (length == 1 && edittext.equals("0")) {
				s.clear();
			}
			if (length == 1 && Integer.parseInt(edittext) <= 0) {
				s.clear();
			}
		}
	};
	
}
