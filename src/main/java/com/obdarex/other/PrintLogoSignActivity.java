/*
 * Prints a batch of labels for a waybill chosen by number or scan. The package count comes from a
 * receipt lookup and can be edited before printing. Search runs GetYundan, which loads receipt
 * info on a worker thread, fills the count and print-count fields, and sets isYanZheng; print
 * refuses to run until that flag is true. Print then builds a new Waybill from the searched number
 * and both fields and hands it, with the printer selected in the spinner, to PrintActionTask.
 * Bluetooth setup collects bonded printers into bluelist, which PrintorAdapt shows in the spinner.
 */
package com.obdarex.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdarex.Zxing.CaptureActivity;
import com.obdarex.data.MakeReceiptInfo;
import com.obdarex.data.Waybill;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;
import java.util.Set;

public class PrintLogoSignActivity extends Activity {

    Button search, scan, print, back;
    EditText taskid, count, printCount;
    Spinner spinner;
    // 订单信息
    Waybill info;
    // 运单号
    String waybillid;
    /**
     * Query type derived in search from the length of the number.
     */
    String in_n_type;
    // 是否已经验证
    Boolean isYanZheng = false;
    PrintorAdapt spinnerAdapter = new PrintorAdapt();
    /**
     * Overwritten at print time from the spinner selection.
     */
    BluetoothDevice device;

    // 蓝牙适配器
    BluetoothAdapter mBluetoothAdapter;
    ArrayList<BluetoothDevice> bluelist = new ArrayList<BluetoothDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o_new_label);

        taskid = (EditText) findViewById(R.id.taskid);
        count = (EditText) findViewById(R.id.count);
        printCount = (EditText) findViewById(R.id.print_count);
        spinner = (Spinner) findViewById(R.id.printers);

        back = (Button) findViewById(R.id.goback);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        print = (Button) findViewById(R.id.print);

        scan = (Button) findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrintLogoSignActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // When the count field loses focus, its text is copied into the print-count field, so
        // editing the package count also resets the copies to the same number. For example, count
        // 12 gives print count 12, above the cap of 10 a search suggests.
        count.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    printCount.setText(count.getText().toString().trim());
                }
            }
        });

        print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Print uses the waybillid stored when search was last pressed, not whatever
                    // is currently typed in taskid.
                    if (isYanZheng) {
                        if (printCount.getText() != null
                                && !printCount.getText().toString().equals("")) {
                            // count is parsed here, so a non-numeric count or print count lands in
                            // the generic handler with the numeric-entry toast. The copies are not
                            // clamped to the count and are passed on as the typed string.
                            int ncount = Integer.parseInt(count.getText().toString().trim());

                            String str = printCount.getText().toString().trim();

                            // Replaces the info loaded by search: the print job's Waybill carries
                            // the copies as pkgcount and the pieces as count.
                            info = new Waybill();
                            info.setWaybillid(waybillid);
                            info.setPkgcount(str);
                            info.setCount(ncount);
                            // The printer chosen in the spinner, by default the first one found.
                            device = (BluetoothDevice) spinner.getSelectedItem();

                            new PrintActionTask(PrintLogoSignActivity.this, info,
                                    0, device, null,true).execute();
                        } else {
                            ToastManager.makeToast(PrintLogoSignActivity.this, "请输入打印份数数");
                        }
                    } else {
                        ToastManager.makeToast(PrintLogoSignActivity.this, "请先查询运单");
                    }

                } catch (NullPointerException e) {
                    ToastManager.makeToast(PrintLogoSignActivity.this, "打印数量不能为空");
                } catch (Exception e) {
                    ToastManager.makeToast(PrintLogoSignActivity.this, "打印数量必须为数字");
                }
            }
        });
        search = (Button) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获得运单号
                waybillid = taskid.getText().toString().trim();
                // The number is trimmed first, so input of only spaces is rejected as empty.
                if (waybillid == null || waybillid.equals("")) {
                    ToastManager.makeToast(PrintLogoSignActivity.this, "运单号不能为空");
                } else {
                    // 判断运单类型
                    if (waybillid.length() < 9) {
                        // An 8-character number such as 12345678 gives type 1, and 123456789 gives
                        // type 2.
                        in_n_type = "1";
                    } else {
                        in_n_type = "2";
                    }
                    // 异步查询订单信息
                    new GetYundan().execute();
                }

            }
        });
        spinner.setAdapter(spinnerAdapter);
        initBlue();
    }



    /**
     * Without Bluetooth support the list stays empty. When Bluetooth is off, it asks the system to
     * turn it on with request code 100, and printers are listed in onActivityResult.
     */
    protected void initBlue() {
        // Initializes Bluetooth adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            ToastManager.makeToast(PrintLogoSignActivity.this, "该机器不支持蓝牙设备");
            return;
        }

        // Ensures Bluetooth is enabled on the device. If Bluetooth is not
        // currently enabled,
        // fire an intent to display a dialog asking the user to grant
        // permission to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 100);
        } else {
            getAllBluetooth();
        }
    }

    /**
     * May run more than once; the contains check prevents duplicate entries. Name matching is
     * case-sensitive, so Xt is skipped.
     */
    protected void getAllBluetooth() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // If there are paired devices, keep only printers named "XT"/"xt"
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (!bluelist.contains(device) && device.getName() != null
                        && (device.getName().contains("XT") || device.getName().contains("xt"))) {
                    bluelist.add(device);
                }
            }
            // Preselects the first printer so the spinner and device agree from the start.
            if (bluelist.size() > 0) {
                device = bluelist.get(0);
            }
            spinnerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check guards only the scanner branch; the Bluetooth branch needs only the
        // result code.
        if (data != null) {
            if (requestCode == 1) {
                taskid.setText(data.getStringExtra("result"));
            }
        }
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                getAllBluetooth();
            } else {
                ToastManager.makeToast(this, "蓝牙设备打开失败");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each search creates a new instance, since an AsyncTask runs only once; the lookup runs off
     * the UI thread and the fields are updated on it.
     */
    class GetYundan extends AsyncTask<Integer, Integer, Boolean> {

        private ProgressDialog dialog;

        @Override
        protected Boolean doInBackground(Integer... params) {

            Downloader download = new Downloader(PrintLogoSignActivity.this);


            // Looks up receipt info by number alone. Its pkgcount must parse as an integer,
            // because the waybill count is built from it.
            MakeReceiptInfo mr = download.getMakeReceiptInfo(waybillid);
            if (mr != null) {

                // info is set only when a receipt is found, and then carries just count and
                // pkgcount. A failed lookup leaves the previous info in place, so the result flag,
                // not info, decides success.
                info = new Waybill();
                info.setCount(Integer.valueOf(mr.getPkgcount()));
                info.setPkgcount(mr.getPkgcount());
            }
            if (mr != null) {
                return true;
            } else {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing() == true) {
                dialog.dismiss();
            }

            if (result) {

                count.setText(info.getPkgcount());
                // Caps the suggested copies at 10: pkgcount 6 gives 6 and pkgcount 40 gives 10,
                // while the count field keeps 40.
                int nCount = Integer.valueOf(info.getPkgcount());
                if (nCount > 10) {
                    nCount = 10;
                }
                printCount.setText(nCount + "");
                // Enables the print button's check until a search fails to find its waybill.
                isYanZheng = true;
            } else {
                isYanZheng = false;
                ToastManager.makeToast(PrintLogoSignActivity.this, "没有该运单信息");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task builds its dialog here once, and touching outside cannot dismiss it during
            // the query.
            if (dialog == null) {
                dialog = new ProgressDialog(PrintLogoSignActivity.this);
                dialog.setMessage("正在查询运单信息，请稍候");
                dialog.setCanceledOnTouchOutside(false);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Spinner adapter over bluelist; item ids are positions, and each row shows only the device
     * name.
     */
    public class PrintorAdapt extends BaseAdapter {

        @Override
        public int getCount() {
            return bluelist.size();
        }

        @Override
        public Object getItem(int position) {
            return bluelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView == null) {
                view = new TextView(PrintLogoSignActivity.this);
            } else {
                view = (TextView) convertView;
            }
            BluetoothDevice device = bluelist.get(position);
            view.setText(device.getName());
            view.setTextColor(Color.BLACK);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            view.setPadding(10, 20, 10, 20);

            return view;
        }

    }

}
