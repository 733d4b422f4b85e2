/*
 * Looks up a waybill by a typed or scanned number, shows its details, and sends a label print job
 * for it to a paired Bluetooth printer. Pressing search starts GetYundan, which fetches the
 * waybill on a worker thread into the shared info field; its onPostExecute then fills the text
 * views and suggests a print count. Bluetooth setup in onCreate fills bluelist with bonded
 * printers, which PrintorAdapt shows in the spinner, and picking a spinner entry sets device.
 * Print goes ahead only once info holds a waybill with a non-empty id, and then hands a label
 * Waybill and device to PrintActionTask.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdarex.Zxing.CaptureActivity;
import com.obdarex.data.Waybill;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;
import java.util.Set;

public class PrintActivity extends Activity {
    Button scan, print, back, search;
    TextView ddum, end_addr, issong, count, weight, end_net_addr, volume, tanstype;
    EditText inddnum, printnums;
    Spinner spinner;
    // 订单信息
    Waybill info;
    // 运单号
    String waybillid;
    /**
     * Query type passed to the downloader, set by search from the length of the waybill number.
     */
    String in_n_type;
    LinearLayout print_ll;
    PrintorAdapt spinnerAdapter = new PrintorAdapt();
    public String SelectedBDAddress;
    /**
     * Printer target for print. It is set to the first matching printer in getAllBluetooth and
     * replaced when a spinner entry is picked; it stays null if no matching printer is bonded.
     */
    BluetoothDevice device;
    BluetoothAdapter mBluetoothAdapter;

    // 蓝牙适配器
    public static BluetoothAdapter myBluetoothAdapter;
    /**
     * Bonded devices whose name contains XT or xt, in the order the bonded set yields them;
     * spinner positions index straight into this list.
     */
    ArrayList<BluetoothDevice> bluelist = new ArrayList<BluetoothDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.o_label);


        inddnum = (EditText) findViewById(R.id.q_taskid);
        ddum = (TextView) findViewById(R.id.ddum);
        end_addr = (TextView) findViewById(R.id.end_addr);
        end_net_addr = (TextView) findViewById(R.id.end_net_addr);
        tanstype = (TextView) findViewById(R.id.tanstype);
        issong = (TextView) findViewById(R.id.issong);
        count = (TextView) findViewById(R.id.count);
        weight = (TextView) findViewById(R.id.weight);
        volume = (TextView) findViewById(R.id.volume);
        weight = (TextView) findViewById(R.id.weight);
        printnums = (EditText) findViewById(R.id.printnums);
        spinner = (Spinner) findViewById(R.id.printers);
        print_ll = (LinearLayout) findViewById(R.id.print_ll);
        back = (Button) findViewById(R.id.goback);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions equal bluelist indexes because PrintorAdapt reads the same
                // list.
                device = bluelist.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        print = (Button) findViewById(R.id.print);

        scan = (Button) findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrintActivity.this, CaptureActivity.class);
                // Request code 1 marks the scanner result in onActivityResult, which only fills
                // the waybill field; the user still has to press search.
                startActivityForResult(intent, 1);
            }
        });
        print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // info holds the result of the latest search and is null when that search
                    // found nothing, so this check requires a successful lookup.
                    if (info != null && info.getWaybillid() != null
                            && !info.getWaybillid().equals("")) {
                        if (printnums.getText() != null
                                && !printnums.getText().toString().equals("")) {
                            int nCount = Integer.parseInt(printnums.getText().toString().trim());
                            // Clamps the copies to the package count: with pkgcount "25", an entry
                            // of 30 prints 25 labels, and an entry of 3 prints 3.
                            if (nCount > Integer.parseInt(info.getPkgcount())) {
                                nCount = Integer.parseInt(info.getPkgcount());
                            }
                            // The task prints pkgcount labels, each showing count as the
                            // waybill's pieces: the copies go in pkgcount, the pieces in count.
                            Waybill label = new Waybill();
                            label.setWaybillid(info.getWaybillid());
                            label.setPkgcount(nCount + "");
                            label.setCount(Integer.parseInt(info.getPkgcount()));
                            new PrintActionTask(PrintActivity.this, label,
                                    0, device, null,true)
                                    .execute();
                        } else {
                            ToastManager.makeToast(PrintActivity.this, "请输入打印份数数");
                        }
                    } else {
                        ToastManager.makeToast(PrintActivity.this, "请先输入并查询要打印的运单号");
                    }

                } catch (NullPointerException e) {
                    ToastManager.makeToast(PrintActivity.this, "打印数量不能为空");
                } catch (Exception e) {
                    ToastManager.makeToast(PrintActivity.this, "打印数量必须为数字");
                }
            }
        });
        search = (Button) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获得运单号
                waybillid = inddnum.getText().toString();
                if (waybillid == null || waybillid.equals("")) {
                    ToastManager.makeToast(PrintActivity.this, "运单号不能为空");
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
        // The adapter is attached before initBlue, so notifyDataSetChanged in getAllBluetooth
        // refreshes the spinner.
        spinner.setAdapter(spinnerAdapter);
        initBlue();
    }

    /**
     * Copies the fields of info into the detail views; info must be non-null.
     */
    private void show() {
        ddum.setText(info.getWaybillid());
        count.setText(info.getPkgcount());
        weight.setText(info.getAccountweight());
        volume.setText(info.getVolume());

        end_addr.setText(info.getDestination());
        end_net_addr.setText(info.getGetgnet());
        tanstype.setText(info.getTsptway());
        issong.setText(info.getPickupway());
    }



    /**
     * Without Bluetooth support the printer list stays empty. When Bluetooth is off, it asks the
     * system to turn it on with request code 100, and listing printers waits for onActivityResult.
     */
    protected void initBlue() {
        // Initializes Bluetooth adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            ToastManager.makeToast(PrintActivity.this, "该机器不支持蓝牙设备");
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
     * Can run again after Bluetooth is switched on; the contains check keeps bluelist free of
     * duplicates. Name matching is case-sensitive, so XT or xt match but Xt does not.
     */
    protected void getAllBluetooth() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices, keeping only printers named "XT"/"xt"

            for (BluetoothDevice device : pairedDevices) {

                if (!bluelist.contains(device) && device.getName() != null && (device.getName().contains("XT") || device.getName().contains("xt"))) {
                    bluelist.add(device);
                }
            }
            // Preselects the first printer so print has a target before the user touches the
            // spinner.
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
                inddnum.setText(data.getStringExtra("result"));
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
     * Queries the waybill on a worker thread and updates the views on the UI thread; search
     * creates a new instance each time, since an AsyncTask runs only once.
     */
    class GetYundan extends AsyncTask<Integer, Integer, Boolean> {

        private ProgressDialog dialog;

        @Override
        protected Boolean doInBackground(Integer... params) {
            Downloader download = new Downloader(PrintActivity.this);
            // Writes the shared info field from the worker thread, and onPostExecute reads it
            // after the task ends. A failed lookup sets info to null, which blocks print.
            info = download.getWaybill(waybillid, in_n_type);
            if (info != null) {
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

                ddum.setText(info.getWaybillid());
                count.setText(info.getPkgcount());
                weight.setText(info.getAccountweight());
                volume.setText(info.getVolume());

                end_addr.setText(info.getDestination());
                end_net_addr.setText(info.getGetgnet());
                tanstype.setText(info.getTsptway());
                issong.setText(info.getPickupway());
                // Suggests at most 10 copies: pkgcount 4 gives 4 and pkgcount 25 gives 10. At
                // print time the user may raise it up to pkgcount.
                int nCount = Integer.parseInt(info.getPkgcount());
                if (nCount > 10) {
                    nCount = 10;
                }
                printnums.setText(nCount + "");
            } else {
                ToastManager.makeToast(PrintActivity.this, "没有该运单信息");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task builds its dialog here once, and touching outside cannot dismiss it while
            // the query runs.
            if (dialog == null) {
                dialog = new ProgressDialog(PrintActivity.this);
                dialog.setMessage("正在查询运单信息，请稍候");
                dialog.setCanceledOnTouchOutside(false);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Spinner adapter over bluelist; item ids are plain positions.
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
            // Reuses the recycled row, which is always a TextView made here; each row shows the
            // device name and address on two lines.
            if (convertView == null) {
                view = new TextView(PrintActivity.this);
            } else {
                view = (TextView) convertView;
            }
            BluetoothDevice device = bluelist.get(position);
            view.setText(device.getName() + "\n" + device.getAddress());
            view.setTextColor(Color.BLACK);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            view.setPadding(10, 20, 10, 20);

            return view;
        }

    }

}
