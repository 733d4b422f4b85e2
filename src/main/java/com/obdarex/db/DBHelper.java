/*
 * Opens the app's SQLite database through OrmLite and owns its schema and data access objects. On
 * first creation, onCreate builds a table for each of thirteen entity classes; on a version
 * change, onUpgrade rebuilds only the Account and PlateNum tables and leaves the rest with their
 * rows. Callers fetch a DAO through the matching getter, which builds it on first use and caches
 * it in a field. Two clear methods empty the Contraband and DeptInfo tables.
 */
package com.obdarex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obdarex.data.Account;
import com.obdarex.data.AreaInfo;
import com.obdarex.data.CancelReason;
import com.obdarex.data.Contraband;
import com.obdarex.data.DeptInfo;
import com.obdarex.data.ExceptionType;
import com.obdarex.data.IsMakeOrder;
import com.obdarex.data.OffLine;
import com.obdarex.data.PaymentType;
import com.obdarex.data.Photos;
import com.obdarex.data.PlateNum;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.data.TransType;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "data.db";
	/**
	 * Raising this number makes the platform call onUpgrade on devices whose stored database has a
	 * lower version.
	 */
	public static final int DATABASE_VERSION = 16;

	/**
	 * Each DAO field starts null and is filled by its getter on first call.
	 */
	private Dao<CancelReason,Integer> mCancelReasonDao;//取消本地运单原因表
	private Dao<TaskDetailInfo, Integer> mTaskDetailInfoDao;//运单表
	private Dao<PaymentType, Integer> mPaymentDao;//付款方式表
	private Dao<TransType, Integer> mTransTypeDao;//运输方式
	private Dao<AreaInfo, Integer> mAreaInfoDao;//地区信息
	private Dao<DeptInfo, Integer> mDeptInfoDao;//网点信息
	private Dao<Contraband, Integer> mContraband;//违禁品种类
	private Dao<Photos, Integer> mPhoto;//照片表
	private Dao<IsMakeOrder, Integer> mIsMakeOrder;//手机运费
	private Dao<Account, Integer> mAccount;//帐号表
	private Dao<OffLine, Integer> mOffline;//离线数据表
	private Dao<PlateNum, Integer> mPlateNum;//车牌号
	private Dao<ExceptionType,Integer> mExceptionType;//异常上报表

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connection) {
		// All tables are created in one try block, so a SQLException from any createTable is
		// logged and the tables after it in this list are not created.
		try {
			// Tables are created through the helper's own connectionSource field, not the
			// connection parameter.
			TableUtils.createTable(connectionSource, OffLine.class);
			TableUtils.createTable(connectionSource, CancelReason.class);
			TableUtils.createTable(connectionSource, TaskDetailInfo.class);
			TableUtils.createTable(connectionSource, PaymentType.class);
			TableUtils.createTable(connectionSource, TransType.class);
			TableUtils.createTable(connectionSource, AreaInfo.class);
			TableUtils.createTable(connectionSource, DeptInfo.class);
			TableUtils.createTable(connectionSource, Contraband.class);
			TableUtils.createTable(connectionSource, Photos.class);
			TableUtils.createTable(connectionSource, IsMakeOrder.class);
			TableUtils.createTable(connectionSource, Account.class);
			TableUtils.createTable(connectionSource, PlateNum.class);
			TableUtils.createTable(connectionSource, ExceptionType.class);
		} catch (SQLException e) {
			Log.e(DBHelper.class.getName(), "Unable to create datbases", e);
		}
	}
	
	/**
	 * Deletes every row of the Contraband table while keeping the table itself; a failure is only
	 * printed, so callers get no signal that the rows remain.
	 */
	public void ClearTable_Contraband() {  
        try {  
             TableUtils.clearTable(connectionSource, Contraband.class);  
        } catch (SQLException e) {  
             e.printStackTrace();  
        }  
   } 
	public void ClearTable_DeptInfo() {  
        try {  
             TableUtils.clearTable(connectionSource, DeptInfo.class);  
        } catch (SQLException e) {  
             e.printStackTrace();  
        }  
   } 

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connection,
			int oldVersion, int newVersion) {
	
		  // The same steps run for every version change, since oldVersion and newVersion are not
		  // read. Dropping with ignoreErrors set to true lets the drop pass when the table does
		  // not exist yet.
		  try {  
			  // Dropping Account discards its stored rows; the table is recreated empty.
			  TableUtils.dropTable(connectionSource, Account.class, true);
			  TableUtils.createTable(connectionSource, Account.class);
			  
			  // If the Account steps throw, the catch skips this PlateNum rebuild.
			  TableUtils.dropTable(connectionSource, PlateNum.class, true);
			  TableUtils.createTable(connectionSource, PlateNum.class);
		  } catch (SQLException e) {  
		       e.printStackTrace();  
		  }  
	}

	//取消本地运单原因
	public Dao<CancelReason, Integer> getCancelReasonDao()
			throws SQLException {
		// The first call asks OrmLite for the DAO and stores it; if getDao throws, the field stays
		// null and the next call tries again. Every other getter below follows this same pattern.
		if (mCancelReasonDao == null) {
			mCancelReasonDao = getDao(CancelReason.class);
		}
		return mCancelReasonDao;
	}
	
	//运单查询
	public Dao<TaskDetailInfo, Integer> getTaskDetailInfoDao()
			throws SQLException {
		if (mTaskDetailInfoDao == null) {
			mTaskDetailInfoDao = getDao(TaskDetailInfo.class);
		}
		return mTaskDetailInfoDao;
	}
	//付款方式查询
	public Dao<PaymentType, Integer> getPaymentTypeDao()
			throws SQLException {
		if (mPaymentDao == null) {
			mPaymentDao = getDao(PaymentType.class);
		}
		return mPaymentDao;
	}
	//运输方式查询
	public Dao<TransType, Integer> getTransTypeDao()
			throws SQLException {
		if (mTransTypeDao == null) {
			mTransTypeDao = getDao(TransType.class);
		}
		return mTransTypeDao;
	}
	//地区信息查询
	public Dao<AreaInfo, Integer> getAreaInfoDao()
			throws SQLException {
		if (mAreaInfoDao== null) {
			mAreaInfoDao = getDao(AreaInfo.class);
		}
		return mAreaInfoDao;
	}
	//网点信息查询
	public Dao<DeptInfo, Integer> getDeptInfo()
			throws SQLException {
		if (mDeptInfoDao == null) {
			mDeptInfoDao = getDao(DeptInfo.class);
		}
		return mDeptInfoDao;
	}
	public Dao<Contraband, Integer> getContraband()
			throws SQLException {
		if (mContraband == null) {
			mContraband = getDao(Contraband.class);
		}
		return mContraband;
	}
	public Dao<Photos, Integer> getPhotos()
			throws SQLException {
		if (mPhoto == null) {
			mPhoto = getDao(Photos.class);
		}
		return mPhoto;
	}
	public Dao<IsMakeOrder, Integer> getIsMakeOrder()
			throws SQLException {
		if (mIsMakeOrder == null) {
			mIsMakeOrder = getDao(IsMakeOrder.class);
		}
		return mIsMakeOrder;
	}
	public Dao<Account, Integer> getAccount()
			throws SQLException {
		if (mAccount == null) {
			mAccount = getDao(Account.class);
		}
		return mAccount;
	}
	public Dao<OffLine, Integer> getOffLine()
			throws SQLException {
		if (mOffline == null) {
			mOffline = getDao(OffLine.class);
		}
		return mOffline;
	}
	public Dao<PlateNum, Integer> getPlateNum()
			throws SQLException {
		if (mPlateNum == null) {
			mPlateNum = getDao(PlateNum.class);
		}
		return mPlateNum;
	}
	/**
	 * Returns the cached DAO for ExceptionType rows, created on first call like the others.
	 */
	public Dao<ExceptionType, Integer> getExceptionType()
			throws SQLException {
		if (mExceptionType == null) {
			mExceptionType = getDao(ExceptionType.class);
		}
		return mExceptionType;
	}
}
