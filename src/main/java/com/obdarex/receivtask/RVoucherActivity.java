/*
 * Collects the waybill details for one task before the final waybill screen. The task comes in
 * through the "taskInfo" extra, and its saved delivery mode, transport type, destination, address
 * and cargo figures preselect the form. Transport types and a province, city and county hierarchy
 * are read from the local database, or downloaded when the database has none, and placed in
 * spinners whose adapters share the activity's lists. Next step first checks the waybill number
 * online in ManufactWaybill, then submit copies the form into the task and opens
 * RVoucherLastActivity. initView must run before getArea, because getArea sets the adapter on the
 * province spinner that initView looks up.
 */
package com.obdarex.receivtask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdarex.Zxing.CaptureActivity;
import com.obdarex.common.Constant;
import com.obdarex.data.AreaInfo;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.data.TransType;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;

/**
 * 提货bill  信息界面
 */
public class RVoucherActivity extends Activity {
    /**
     * Delivery modes shown in sendType. Index 0 is an empty entry that stands for no choice, which
     * submit refuses; submit also treats the last entry specially when building the "SendType"
     * extra.
     */
    private static final String[] SEND_TYPE = new String[]{"", "送货", "免费送货", "送货上楼", "自提"};
    /**
     * Bill types shown in spOrder_num. Index 0 is an empty entry; submit stores the selected text
     * as the task's bill type either way.
     */
    private static final String[] ORDER_Num = new String[]{"",  "原件签单", "原件传签",
            "网点签单", "网点传签", "报关单证", "转口证", "其他"};
    /**
     * Read from the intent in onCreate, used to preselect every spinner, then overwritten field by
     * field in submit and passed on to the next screen.
     */
    private TaskDetailInfo mTask;
    private Spinner mTransTypeSpinner;
    Spinner spOrder_num;
    Spinner sendType;
    private EditText mCount;
    private EditText mWeight;
    private EditText mVolume;

    private EditText transIdView;
    /**
     * mCityList and mAreaList are cleared and refilled in place, because their adapters hold these
     * same list objects. mProvinceList is instead replaced in getArea and GetAreaTask before its
     * adapter is built.
     */
    private ArrayList<AreaInfo> mProvinceList = new ArrayList<AreaInfo>();
    private ArrayList<AreaInfo> mCityList = new ArrayList<AreaInfo>();
    private ArrayList<AreaInfo> mAreaList = new ArrayList<AreaInfo>();
    private EditText address;
    private boolean check = true;
    private Spinner descProvinceSpinner;
    private Spinner descCitySpinner;
    private Spinner descAreaSpinner;


    /**
     * Each adapter wraps one of the three area lists, so a list change shows only after
     * notifyDataSetChanged on the matching adapter.
     */
    private AreaInfoSpinnerAdapter mProvinceAdapter;
    private AreaInfoSpinnerAdapter mCityAdapter;
    private AreaInfoSpinnerAdapter mAreaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.r_voucher);
        mTask = (TaskDetailInfo) getIntent().getSerializableExtra("taskInfo");

        Button btnCanle = (Button) findViewById(R.id.cancel);
        btnCanle.setVisibility(View.VISIBLE);
        btnCanle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText("制单");
        // Finds the delivery mode saved on the task among SEND_TYPE. The loop has no break, so the
        // last match wins. A mode that is missing or not found leaves index 0, the empty entry;
        // for example, the last SEND_TYPE entry selects index 4.
        int SEND_TYPENow = 0;
        sendType = (Spinner) findViewById(R.id.sendtype_spinner);
        if(mTask.getDeliverymode() != null && !mTask.getDeliverymode().equals("")){
            for (int i = 0; i < SEND_TYPE.length; i++) {
                if(SEND_TYPE[i].equals(mTask.getDeliverymode())){
                    SEND_TYPENow = i;
                }
            }
        }
        sendType.setAdapter(mSendTypeAdapter);
        sendType.setSelection(SEND_TYPENow);

        spOrder_num = (Spinner) findViewById(R.id.order_num);
        spOrder_num.setAdapter(Order_numAdapter);

        transIdView = (EditText) findViewById(R.id.trans_id);
        Button imgbtn = (Button) findViewById(R.id.scan);
        imgbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RVoucherActivity.this,
                        CaptureActivity.class);
                // Request code 1 marks the scanner; onActivityResult writes its "result" into
                // transIdView.
                startActivityForResult(intent, 1);
            }
        });
        address = (EditText) findViewById(R.id.detail_address);
        // A null consignee address is shown as an empty field instead of being passed to setText.
        address.setText(mTask.getConsigneeaddr() == null? "" : mTask.getConsigneeaddr());
        Button next_step = (Button) findViewById(R.id.next_step);
        next_step.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next step never calls submit directly; the waybill number check runs first, and
                // submit is called only from its onPostExecute.
                new ManufactWaybill().execute();
            }
        });

        TextView task_code = (TextView) findViewById(R.id.order_id);
        task_code.setText(mTask.getTaskCode());

        mCount = (EditText) findViewById(R.id.cargocount);
        mWeight = (EditText) findViewById(R.id.cargo_weight);
        mVolume = (EditText) findViewById(R.id.cargo_volume);

        mCount.setText(mTask.getCargocount());
        mCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // text and len are taken before any clearing, so a lone "0" passes both tests.
                // Clearing the text runs this watcher again with an empty string, where len is 0
                // and nothing happens. The effect is that the count cannot start with a zero.
                String text = s.toString();
                int len = s.toString().length();
                if (len == 1 && text.equals("0")) {
                    s.clear();
                }
                if (len == 1 && Integer.parseInt(text) <= 0) {
                    s.clear();
                }
            }
        });
        mWeight.setText(mTask.getCargoweight());
        mVolume.setText(mTask.getCargovolume());

        mTransTypeSpinner = (Spinner) findViewById(R.id.trans_type_spinner);

        ImageView counter = (ImageView) findViewById(R.id.counter);
        counter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The calculator screen returns both a piece count and a volume, and
                // onActivityResult puts them into mCount and mVolume.
                startActivityForResult(new Intent(RVoucherActivity.this,
                        RVolumeCalculationActivity.class), Constant.VOLUME_CALCULATION_REQUEST_CODE);
            }
        });

        // initView creates the city and county adapters that the province listener notifies. It
        // must therefore come before getArea, which attaches the province adapter and so sets off
        // that listener.
        initView();

        // Transport types load in the background while getArea may run on the main thread; the
        // transport spinner stays without an adapter until the task finishes.
        new GetTransTypeTask().execute();
        getArea();
    }

    private void submit() {
        // With no transport types loaded none can be chosen, refused as a blank choice is.
        if (mTransTypeList == null || mTransTypeSpinner.getSelectedItemPosition() < 0) {
            ToastManager.makeToast(RVoucherActivity.this, "请先选择运输方式");
            return;
        }
        // With no destinations loaded none can be chosen, refused as a blank county is.
        if (descProvinceSpinner.getSelectedItemPosition() < 0) {
            ToastManager.makeToast(RVoucherActivity.this, "请先选择目的县");
            return;
        }
        // When no transport type was preset, position 0 is the blank TransType inserted by
        // GetTransTypeTask, so its empty name reaches the task and is refused further down.
        mTask.setTransType(mTransTypeList.get(mTransTypeSpinner.getSelectedItemPosition()).getName());
        mTask.setDdnum(transIdView.getText().toString().trim());
        // Empty cargo fields are stored on the task as "0". The check further down still reads the
        // raw fields, so an empty field blocks navigation even though the task already holds "0".
        String count = mCount.getText().toString().trim();
        mTask.setCargocount(TextUtils.isEmpty(count) ? "0" : count);
        String volume = mVolume.getText().toString().trim();
        mTask.setCargovolume(TextUtils.isEmpty(volume) ? "0" : volume);
        String weight = mWeight.getText().toString().trim();
        mTask.setCargoweight(TextUtils.isEmpty(weight) ? "0" : weight);
        if (spOrder_num.getSelectedItem().equals("")) {
            mTask.setBilltype("");
        } else {
            mTask.setBilltype(spOrder_num.getSelectedItem().toString());
        }

        mTask.setOrderId(mTask.getOrderId());
        mTask.setSendType(sendType.getSelectedItem().toString());
        // Fills in missing destination levels. With no cities, city and county both take the
        // province name; with cities but no counties, the county takes the city name. In normal
        // use the province listener never leaves mCityList empty, because it puts the province
        // itself in as the only city.
        mTask.setDesProvince(mProvinceList.get(descProvinceSpinner.getSelectedItemPosition())
                .getPlaceName());
        if (mCityList != null && mCityList.size() > 0) {
            mTask.setDesCity(mCityList.get(descCitySpinner.getSelectedItemPosition()).getPlaceName());
            if (mAreaList != null && mAreaList.size() > 0) {
                mTask.setDescArea(mAreaList.get(descAreaSpinner.getSelectedItemPosition())
                        .getPlaceName());
            } else {
                mTask.setDescArea(mCityList.get(descCitySpinner.getSelectedItemPosition()).getPlaceName());
            }
        } else {
            mTask.setDesCity(mProvinceList.get(descProvinceSpinner.getSelectedItemPosition())
                    .getPlaceName());
            mTask.setDescArea(mProvinceList.get(descProvinceSpinner.getSelectedItemPosition())
                    .getPlaceName());
        }
        // The address is stored as typed, without trimming, unlike the other text fields.
        mTask.setConsigneeaddr(address.getText().toString());
        Intent intent = new Intent(RVoucherActivity.this, RVoucherLastActivity.class);
        intent.putExtra("taskInfo", mTask);
        // The extra holds the fixed dispatch text unless the self-pickup entry is chosen, so the
        // next screen receives only one of two values.
        String SendType = "派送";
        if (sendType.getSelectedItem().toString().equals("自提")) {
            SendType = sendType.getSelectedItem().toString();
        }
        intent.putExtra("SendType", SendType);
        // The checks run in a fixed order: transport type, delivery mode, county, count, volume,
        // weight. Only the first failure is shown as a toast, and only when all pass does the next
        // screen open. The task has been updated by this point in every case.
        if (!mTransTypeList.get(mTransTypeSpinner.getSelectedItemPosition()).getName().equals("")) {
            if (!sendType.getSelectedItem().toString().equals("")) {
                // The county check reads the value set above. It is empty when the county spinner
                // still sits on the blank placeholder row.
                if (!mTask.getDescArea().equals("")) {
                    if (!mCount.getText().toString().equals("")) {
                        if (!mVolume.getText().toString().equals("")) {
                            if (!mWeight.getText().toString().equals("")) {
                                startActivity(intent);
                            } else {
                                ToastManager.makeToast(RVoucherActivity.this, "请输入重量");
                            }
                        } else {
                            ToastManager.makeToast(RVoucherActivity.this, "请输入体积");
                        }
                    } else {
                        ToastManager.makeToast(RVoucherActivity.this, "请输入件数");
                    }
                } else {
                    ToastManager.makeToast(RVoucherActivity.this, "请先选择目的县");
                }
            } else {
                ToastManager.makeToast(RVoucherActivity.this, "请先选择提货方式");

            }
        } else {
            ToastManager.makeToast(RVoucherActivity.this, "请先选择运输方式");
        }


    }

    private void initView() {

        descProvinceSpinner = (Spinner) findViewById(R.id.desc_province);
        descProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Loads the children of the chosen province from the database. A city name saved on
            // the task selects the matching row. Without one, a blank placeholder with id -1 is
            // put at index 0, so the user starts with no city chosen.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ArrayList<AreaInfo> list = DBInstance.getInstance(RVoucherActivity.this)
                        .getAreaInfoByParentId(mProvinceList.get(position)
                                .getPlaceId());
                int dangqian = 0;
                if (list != null && list.size() != 0) {
                    if (mTask.getDesCity() != null && !mTask.getDesCity().equals("")) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getPlaceName().equals(mTask.getDesCity())) {
                                dangqian = i;
                                break;
                            }
                        }
                    } else {
                        AreaInfo tempArea = new AreaInfo();
                        tempArea.setParentId(-1);
                        tempArea.setPlaceName("");
                        tempArea.setPlaceId(-1);
                        list.add(0, tempArea);

                    }
                    mCityList.clear();
                    mCityList.addAll(list);
                    // The selection is set before mCityAdapter is notified at the end of this
                    // method.
                    descCitySpinner.setSelection(dangqian);
                } else {
                    // A province with no children becomes its own only city, so the city spinner
                    // still has an entry and submit records the province name at the city level.
                    list.add(0, mProvinceList.get(position));
                    mCityList.clear();
                    mCityList.addAll(list);
                }
                // Counties are loaded for the city at index 0 of mCityList, not for the matched
                // index. That entry is the blank placeholder when no city was preset; the city
                // spinner's own listener builds counties for the city actually selected.
                list = DBInstance.getInstance(RVoucherActivity.this)
                        .getAreaInfoByParentId(mCityList.get(0).getPlaceId());

                dangqian = 0;
                if (list != null && list.size() != 0) {
                    // This works as the city step above, matching the county name saved on the
                    // task or inserting a blank placeholder row.
                    if (mTask.getDescArea() != null && !mTask.getDescArea().equals("")) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getPlaceName().equals(mTask.getDescArea())) {
                                dangqian = i;
                                break;
                            }
                        }
                    } else {
                        AreaInfo tempArea = new AreaInfo();
                        tempArea.setParentId(-1);
                        tempArea.setPlaceName("");
                        tempArea.setPlaceId(-1);
                        list.add(0, tempArea);

                    }
                    descAreaSpinner.setSelection(dangqian);
                    mAreaList.clear();
                    mAreaList.addAll(list);
                } else {
                    // A city with no children becomes its own only county, so submit still has a
                    // county name to store.
                    list.add(0, mCityList.get(0));
                    mAreaList.clear();
                    mAreaList.addAll(list);

                }
                // Both dependent lists were refilled in place, so both adapters are told to
                // redraw.
                mAreaAdapter.notifyDataSetChanged();
                mCityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // The dependent lists are emptied but their adapters are not notified here.
                mCityList.clear();
                mAreaList.clear();
            }
        });

        descCitySpinner = (Spinner) findViewById(R.id.desc_city);
        mCityAdapter = new AreaInfoSpinnerAdapter(mCityList, RVoucherActivity.this);
        descCitySpinner.setAdapter(mCityAdapter);
        descCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                mAreaList.clear();
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Setting the selection again to the position just chosen causes no further
                // change.
                descCitySpinner.setSelection(position);
                // This repeats the province listener's county step for the selected city, matching
                // the saved county name or inserting a blank placeholder row.
                ArrayList<AreaInfo> list = DBInstance.getInstance(RVoucherActivity.this)
                        .getAreaInfoByParentId(mCityList.get(position)
                                .getPlaceId());
                int dangqian = 0;
                if (list != null && list.size() != 0) {
                    if (mTask.getDescArea() != null && !mTask.getDescArea().equals("")) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getPlaceName().equals(mTask.getDescArea())) {
                                dangqian = i;
                                break;
                            }
                        }
                    } else {
                        AreaInfo tempArea = new AreaInfo();
                        tempArea.setParentId(-1);
                        tempArea.setPlaceName("");
                        tempArea.setPlaceId(-1);
                        list.add(0, tempArea);
                    }
                    descAreaSpinner.setSelection(dangqian);
                    mAreaList.clear();
                    mAreaList.addAll(list);
                    mAreaAdapter.notifyDataSetChanged();
                } else {
                    // A city with no children is listed as its own county.
                    list.add(0, mCityList.get(position));
                    mAreaList.clear();
                    mAreaList.addAll(list);

                }
            }
        });

        descAreaSpinner = (Spinner) findViewById(R.id.desc_area);
        mAreaAdapter = new AreaInfoSpinnerAdapter(mAreaList, RVoucherActivity.this);
        descAreaSpinner.setAdapter(mAreaAdapter);
        descAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                descAreaSpinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Stays null until GetTransTypeTask assigns it, which is why submit checks for null before
     * indexing it.
     */
    private ArrayList<TransType> mTransTypeList;

    /**
     * Attached to the spinner only in GetTransTypeTask.onPostExecute after a non-empty list is
     * loaded, so getCount never runs against a null list.
     */
    private BaseAdapter mTransTypeAdapter = new BaseAdapter() {
        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return mTransTypeList.get(position);
        }

        public int getCount() {
            return mTransTypeList.size();
        }

        // Reuses the recycled TextView when one is given. BaseAdapter's drop-down view calls
        // getView, so the closed spinner and its drop-down rows use the same black 18sp padded
        // style; the other two adapters do the same.
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(RVoucherActivity.this);
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(mTransTypeList.get(position).getName());
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setPadding(10, 20, 10, 20);
            return textView;
        }
    };
    private BaseAdapter mSendTypeAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(RVoucherActivity.this);
            } else {
                textView = (TextView) convertView;
            }
            // Rows come straight from SEND_TYPE, so positions here match the indexes used in
            // onCreate and submit.
            textView.setText(SEND_TYPE[position]);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setPadding(10, 20, 10, 20);
            return textView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return SEND_TYPE[position];
        }

        @Override
        public int getCount() {
            return SEND_TYPE.length;
        }
    };

    private BaseAdapter Order_numAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(RVoucherActivity.this);
            } else {
                textView = (TextView) convertView;
            }
            // Rows come straight from ORDER_Num, and getItem returns the same string that submit
            // compares with the empty entry.
            textView.setText(ORDER_Num[position]);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setPadding(10, 20, 10, 20);
            return textView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return ORDER_Num[position];
        }

        @Override
        public int getCount() {
            return ORDER_Num.length;
        }
    };

    /**
     * mTransNow carries the index to select from the background thread to onPostExecute.
     */
    class GetTransTypeTask extends AsyncTask<Integer, Integer, Boolean> {
        int mTransNow = 0;

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The database is tried first. Only when it is null or empty is the list downloaded,
            // and the downloaded list is used directly; if both sources come up empty the task
            // returns false.
            mTransTypeList = DBInstance.getInstance(RVoucherActivity.this).getAllTransType();
            if (mTransTypeList == null || mTransTypeList.isEmpty()) {
                Downloader download = new Downloader(RVoucherActivity.this);
                mTransTypeList = download.getTransType();
                if (mTransTypeList == null || mTransTypeList.isEmpty()) {
                    return false;
                }
            }
            // A saved conveyance is matched by name without break, so the last match wins. If it
            // is not found, index 0 is the first real type, since no blank entry is added in this
            // branch. With no saved conveyance, a blank type with id -1 goes to index 0 and is
            // selected.
            if (mTask.getConveyance() != null && !mTask.getConveyance().equals("")) {
                for (int i = 0; i < mTransTypeList.size(); i++) {
                    if (mTransTypeList.get(i).getName().equals(mTask.getConveyance())) {
                        mTransNow = i;
                    }
                }
            } else {
                TransType transType = new TransType();
                transType.setId(-1);
                transType.setName("");
                mTransTypeList.add(0, transType);
                mTransNow = 0;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On false the spinner never gets an adapter, so its selected position stays invalid
            // and submit refuses it.
            if (result && mTransTypeAdapter != null) {
                mTransTypeSpinner.setAdapter(mTransTypeAdapter);
                mTransTypeSpinner.setSelection(mTransNow);
            }
        }
    }

    private void getArea() {
        // Provinces come from the database first; when it has none, GetAreaTask downloads and
        // saves them and does the same spinner setup on completion.
        mProvinceList = DBInstance.getInstance(RVoucherActivity.this).getAllProvinceAreaInfo();
        if (mProvinceList == null || mProvinceList.isEmpty()) {//先去数据库里查找省份城市的列表 如果没有再去下载
            new GetAreaTask().execute();
        } else {
            // The adapter is built on the current mProvinceList object, so the placeholder added
            // below, to that same list, also appears in the spinner.
            if (mProvinceAdapter == null) {
                mProvinceAdapter = new AreaInfoSpinnerAdapter(mProvinceList, RVoucherActivity.this);
            }
            int dangqian = 0;
            // A saved province name selects its row without adding a placeholder. Otherwise a
            // blank id -1 row goes first and is selected, and the province listener then looks for
            // children of id -1.
            if (mTask.getDesProvince() != null && !mTask.getDesProvince().equals("")) {
                for (int i = 0; i < mProvinceList.size(); i++) {
                    if (mProvinceList.get(i).getPlaceName().equals(mTask.getDesProvince())) {
                        dangqian = i;
                        break;
                    }
                }
            } else {
                AreaInfo tempArea = new AreaInfo();
                tempArea.setParentId(-1);
                tempArea.setPlaceName("");
                tempArea.setPlaceId(-1);
                mProvinceList.add(0, tempArea);
            }
            // Attaching the adapter and selecting a row sets off the province listener, which
            // fills the city and county lists.
            descProvinceSpinner.setAdapter(mProvinceAdapter);
            descProvinceSpinner.setSelection(dangqian);
        }
    }

    /**
     * 体积计算后重新返回件数 体积；扫码后返回运单号
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VOLUME_CALCULATION_REQUEST_CODE is the volume calculator, which returns "num" and "volume". Request code
        // 1 is the scanner, which returns "result". Only data != null is checked, not resultCode.
        if (data != null && requestCode == Constant.VOLUME_CALCULATION_REQUEST_CODE) {
            mCount.setText(data.getStringExtra("num"));
            mVolume.setText(data.getStringExtra("volume"));
        }

        if (data != null && requestCode == 1) {
            transIdView.setText(data.getStringExtra("result"));
        }
    }

    private class GetAreaTask extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            // Downloads the full area data only when no provinces are held yet, saves it with
            // createAreaInfo, then reads the provinces back from the database, so the list holds
            // only the database's province rows.
            Downloader download = new Downloader(RVoucherActivity.this);
            if (mProvinceList == null || mProvinceList.isEmpty()) {
                mProvinceList = download.getAreaInfo();
                DBInstance.getInstance(RVoucherActivity.this).createAreaInfo(mProvinceList);
                mProvinceList = DBInstance.getInstance(RVoucherActivity.this)
                        .getAllProvinceAreaInfo();
            }
            // The result is true only when at least one province came back from the database.
            return mProvinceList != null && !mProvinceList.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (mProvinceAdapter == null) {
                    mProvinceAdapter = new AreaInfoSpinnerAdapter(mProvinceList, RVoucherActivity.this);
                }
                // This is the same preselection as in getArea: a matching saved province is
                // selected, otherwise a blank placeholder is put first.
                int dangqian = 0;
                if (mTask.getDesProvince() != null && !mTask.getDesProvince().equals("")) {
                    for (int i = 0; i < mProvinceList.size(); i++) {
                        if (mProvinceList.get(i).getPlaceName().equals(mTask.getDesProvince())) {
                            dangqian = i;
                            break;
                        }
                    }
                } else {
                    AreaInfo tempArea = new AreaInfo();
                    tempArea.setParentId(-1);
                    tempArea.setPlaceName("");
                    tempArea.setPlaceId(-1);
                    mProvinceList.add(0, tempArea);

                }
                descProvinceSpinner.setAdapter(mProvinceAdapter);
                descProvinceSpinner.setSelection(dangqian);
            }
        }
    }

    /**
     * Runs once per Next step click; each click makes a new task, so the progress dialog is new
     * each time.
     */
    private class ManufactWaybill extends AsyncTask<Integer, Integer, Boolean> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by touching outside it and stays up until
            // onPostExecute dismisses it.
            if (dialog == null) {
                dialog = new ProgressDialog(RVoucherActivity.this);
                dialog.setMessage("正在检查运单号...");
                dialog.setCanceledOnTouchOutside(false);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
            super.onPreExecute();
        }

        /**
         * When no network is connected, numberFree stays true, so the waybill check is skipped and submit
         * still runs. Only a connected check that answers false blocks the user.
         */
        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean numberFree = true;
            if (isNetworkConnected(RVoucherActivity.this)) {
                Downloader downloader = new Downloader(RVoucherActivity.this);
                // The trimmed waybill number is sent for checking; a true answer means it may be
                // used.
                numberFree = downloader.manufactWaybill(transIdView.getText().toString().trim());
            }
            return numberFree;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result) {
                // The waybill number is stored here and again by submit from the same field, so
                // both hold the same trimmed text.
                mTask.setDdnum(transIdView.getText().toString().trim());
                submit();
            } else {
                // On a used number the form stays open and nothing is submitted; the confirm
                // button only makes the waybill field focusable.
                new AlertDialog.Builder(RVoucherActivity.this)
                        .setMessage("输入的运单号已使用，请重新输入可用的运单号!")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                transIdView.setFocusable(true);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in the CONNECTED
     * state. A missing service or a null network array gives false, and ManufactWaybill then skips
     * the online check.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager != null) {
            NetworkInfo[] mnInfo = cManager.getAllNetworkInfo();
            if (mnInfo != null) {
                for (int i = 0; i < mnInfo.length; i++) {
                    if (mnInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
