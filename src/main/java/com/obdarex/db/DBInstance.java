/*
 * Stores and reads the app's local tables through one shared ORMLite helper: task details, cancel
 * reasons, payment and transport types, areas, departments, contraband, photos, plate numbers,
 * accounts, offline records and exception types. Every operation gets its DAO from a private
 * getter that first calls registerDb. registerDb increases a reference counter and reopens the
 * helper if it was released. Operations that end with closeDb in a finally block lower that
 * counter and release the helper once it reaches zero or below. An SQLException is printed and
 * turned into a false, zero or null result instead of being thrown, so callers must check the
 * returned value.
 */
package com.obdarex.db;

import android.content.Context;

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
import com.obdarex.util.LogUtil;
import com.obdarex.util.StringUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBInstance {
    private static final String TAG = "DBInstance";
    /**
     * Created on the first getInstance call and shared after that, so a Context passed to any
     * later call is ignored.
     */
    private static DBInstance INSTANCE;
    /**
     * Holding the application context keeps the long-lived singleton from pinning an Activity.
     */
    private Context mContext;
    private static final int OffLine=0;
    /**
     * Becomes null when closeDb releases the helper, and registerDb or the direct checks in the
     * create methods reacquire it.
     */
    private DBHelper mDBHelper;
    /**
     * Counts registerDb calls that closeDb has not yet matched; the helper is released only when
     * this count falls to zero or below.
     */
    private int mReference = 0;

    /**
     * Locking on the class object means two threads racing on the first call cannot build two
     * instances.
     */
    public static DBInstance getInstance(Context context) {
        synchronized (DBInstance.class) {
            if (INSTANCE == null) {
                INSTANCE = new DBInstance(context);
            }
            return INSTANCE;
        }
    }

    private DBInstance(Context context) {
        mContext = context.getApplicationContext();
        // OpenHelperManager keeps its own count of getHelper calls, and releaseHelper closes the
        // shared helper when that count returns to zero, so each acquisition here must be paired
        // with one release.
        mDBHelper = OpenHelperManager.getHelper(mContext, DBHelper.class);
    }

    /**
     * Each DAO getter in this group registers one reference before it returns. The caller balances
     * that with a closeDb call; without one, the counter stays raised and the helper remains open.
     */
    private Dao getTaskDetailInfoDao() throws SQLException {
        registerDb();
        return mDBHelper.getTaskDetailInfoDao();
    }

    private Dao getAreaInfoDao() throws SQLException {
        registerDb();
        return mDBHelper.getAreaInfoDao();
    }

    private Dao getAccountDao() throws SQLException {
        registerDb();
        return mDBHelper.getAccount();
    }

    private Dao getOffLineDao() throws SQLException {
        registerDb();
        return mDBHelper.getOffLine();
    }

    private Dao getCancelReasonDao() throws SQLException {
        registerDb();
        return mDBHelper.getCancelReasonDao();
    }

    private Dao getPaymentTypeDao() throws SQLException {
        registerDb();
        return mDBHelper.getPaymentTypeDao();
    }

    private Dao getTransTypeDao() throws SQLException {
        registerDb();
        return mDBHelper.getTransTypeDao();
    }

    private Dao getDeptInfo() throws SQLException {
        registerDb();
        return mDBHelper.getDeptInfo();
    }

    private Dao getContraband() throws SQLException {
        registerDb();
        return mDBHelper.getContraband();
    }

    private Dao getPhotos() throws SQLException {
        registerDb();
        return mDBHelper.getPhotos();
    }

    private Dao getIsMakeOrder() throws SQLException {
        registerDb();
        return mDBHelper.getIsMakeOrder();
    }

    private Dao getPlateNum() throws SQLException {
        registerDb();
        return mDBHelper.getPlateNum();
    }

    private Dao getExceptionType() throws SQLException {
        registerDb();
        return mDBHelper.getExceptionType();
    }

    /**
     * The counter goes up on every call, even when the helper already exists. The null check only
     * reopens a helper that an earlier closeDb released, so a DAO fetched after a release still
     * gets a live connection.
     */
    private synchronized void registerDb() {
        mReference++;
        if (mDBHelper == null) {
            mDBHelper = OpenHelperManager.getHelper(mContext, DBHelper.class);
        }
        LogUtil.d(TAG, "registerDb, reference:" + mReference);
    }

    private synchronized void closeDb() {
        // The pre-decrement happens before the comparison. With two open registrations, one close
        // leaves 1 and keeps the helper, and the second close reaches 0 and releases it.
        if (--mReference <= 0) {
            if (mDBHelper != null) {
                // The field is cleared right after release so the next registerDb knows to acquire
                // a new helper instead of using the closed one.
                OpenHelperManager.releaseHelper();
                mDBHelper = null;
            }
        }
        LogUtil.d(TAG, "closeDb, reference:" + mReference);
    }

    /**
     * createOrUpdate inserts or updates the row by its id. The result is true whenever no
     * SQLException occurs, and the finally block balances the getter's registration on both paths.
     */
    public synchronized boolean createOrUpdateTaskDetailInfo(TaskDetailInfo task) {
        boolean result = false;
        try {
            Dao dao = getTaskDetailInfoDao();
            dao.createOrUpdate(task);
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }

        return result;

    }

    /**
     * A null list returns false without opening the database. There is no transaction, so a
     * failure partway through keeps the rows already written and still returns false.
     */
    public synchronized boolean createTaskDetailInfos(ArrayList<TaskDetailInfo> al) {
        boolean result = false;

        if (al != null) {
            try {
                Dao dao = getTaskDetailInfoDao();
                for (TaskDetailInfo info : al) {
                    dao.createOrUpdate(info);
                }
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                closeDb();
            }
        }

        return result;
    }

    public boolean createCancelReason(CancelReason cr) {
        boolean result = false;
        try {
            Dao dao = getCancelReasonDao();
            dao.createOrUpdate(cr);
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }

        return result;
    }

    /**
     * Adds up the lines-changed count reported for each createOrUpdate. An exception stops the
     * loop and returns the partial sum, and a null list throws NullPointerException after closeDb
     * has run.
     */
    public int createCancelReasons(List<CancelReason> list) {
        int count = 0;
        try {
            Dao dao = getCancelReasonDao();
            for (CancelReason cr : list) {
                count += dao.createOrUpdate(cr).getNumLinesChanged();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return count;
    }

    /**
     * tasktype must not be null, because it is compared with equals. "6" selects this car's task
     * types 1 and 2 and "5" selects types 3 and 4. Both require an applydate within today and a
     * taskState outside the four listed values. A SQLException gives null.
     */
    public ArrayList<TaskDetailInfo> getAllTaskInfos(String carnum, String tasktype) {
        ArrayList<TaskDetailInfo> al = null;
        try {
            Dao dao = getTaskDetailInfoDao();
            QueryBuilder<TaskDetailInfo, Integer> qb = dao.queryBuilder();
            Where<TaskDetailInfo, Integer> where = qb.where();
            // Digits and colons are literal text in these patterns, so the first format produces
            // today's date followed by 00:00:00 and the second the same date with 23:59:59.
            // Together they make string bounds that cover the whole current day.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
            // In ORMLite, each inner where call pushes a clause, and and(...) pulls them back and
            // joins them, so the car, type, date and state tests must all hold.
            if (tasktype.equals("6")) {
                where.and(
                        where.eq("carnum", carnum),
                        where.or(where.eq("tasktype", "1"),
                                where.eq("tasktype", "2")),
                        where.between("applydate", simpleDateFormat.format(new Date()), simpleDateFormat1.format(new Date())),
                        where.notIn("taskState", "异常", "已签收", "已完成", "任务取消")
                );
                // Rows are sorted by tasktype first, so type 1 tasks come before type 2, and then
                // by the later orderBy columns.
                qb.orderBy("tasktype", true);
                if (tasktype.equals("1")) {
                    qb.orderBy("bookstarttime", true);
                } else {
                    // sendtime breaks ties between tasks that share a bookstarttime.
                    qb.orderBy("bookstarttime", true).orderBy("sendtime", true);
                }
            } else if (tasktype.equals("5")) {
                where.and(
                        where.eq("carnum", carnum),
                        where.or(where.eq("tasktype", "3"),
                                where.eq("tasktype", "4")),
                        where.between("applydate", simpleDateFormat.format(new Date()), simpleDateFormat1.format(new Date())),
                        where.notIn("taskState", "异常", "已签收", "已完成", "任务取消")
                );
                // Return tasks are ordered only by the stored orderby column, ascending.
                qb.orderBy("orderby", true);
            }

            al = (ArrayList<TaskDetailInfo>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            closeDb();
        }
        return al;
    }

    public ArrayList<CancelReason> getAllCancelReasons() {
        ArrayList<CancelReason> al = null;

        try {
            Dao dao = getCancelReasonDao();
            al = (ArrayList<CancelReason>) dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            closeDb();
        }
        return al;
    }

    /**
     * Returns only the reasons whose taskType column equals type; null is returned on
     * SQLException.
     */
    public ArrayList<CancelReason> getOneTypeCancelReasons(String type) {
        ArrayList<CancelReason> al = null;
        try {
            Dao dao = getCancelReasonDao();
            QueryBuilder<CancelReason, Integer> qb = dao.queryBuilder();
            qb.where().eq("taskType", type);
            al = (ArrayList<CancelReason>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            closeDb();
        }
        return al;
    }

    /**
     * Deletes by id and reports true only if a row was removed, so an id that is not stored
     * returns false.
     */
    public synchronized boolean deleteTask(TaskDetailInfo taskInfo) {
        boolean result = false;

        try {
            Dao dao = getTaskDetailInfoDao();
            DeleteBuilder<TaskDetailInfo, Integer> db = dao.deleteBuilder();

            db.where().eq("id", taskInfo.getId());
            int count = db.delete();
            if (count > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            closeDb();
        }

        return result;
    }


    /**
     * Returns false without deleting when the order status is null or empty. That early return
     * still passes through finally, so closeDb balances the getter.
     */
    public synchronized boolean deleteCompleteTask(TaskDetailInfo taskInfo) {
        boolean result = false;

        try {
            Dao dao = getTaskDetailInfoDao();
            DeleteBuilder<TaskDetailInfo, Integer> db = dao.deleteBuilder();

            if (StringUtil.isNullOrEmpty(taskInfo.getOrderStatus())) {
                return result;
            }
            // needUpdate must be 0, so a task still flagged for upload survives. For example, a
            // row with needUpdate 1 deletes 0 rows and the method returns false.
            db.where().eq("id", taskInfo.getId()).and().
                    eq("needUpdate", 0);
            int count = db.delete();
            if (count > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            closeDb();
        }

        return result;
    }

    /**
     * Uses a plain create rather than createOrUpdate, and adds up the rows each insert reports. An
     * insert that throws stops the loop and returns the partial count.
     */
    public int createPaymentType(List<PaymentType> list) {
        int count = 0;

        try {
            Dao dao = getPaymentTypeDao();
            for (PaymentType pt : list) {
                count += dao.create(pt);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return count;
    }

    public ArrayList<PaymentType> getAllPaymentType() {
        ArrayList<PaymentType> al = null;
        try {
            Dao dao = getPaymentTypeDao();
            al = (ArrayList<PaymentType>) dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return al;
    }

    /**
     * Same insert-and-sum pattern as the payment types: a failed insert ends the loop with the
     * count reached so far.
     */
    public int createTransType(List<TransType> list) {
        int count = 0;

        try {
            Dao dao = getTransTypeDao();
            for (TransType ptt : list) {
                count += dao.create(ptt);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return count;
    }

    public ArrayList<TransType> getAllTransType() {
        ArrayList<TransType> al = null;
        try {
            Dao dao = getTransTypeDao();
            al = (ArrayList<TransType>) dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return al;
    }

    /**
     * Writes each task with createOrUpdate, so existing ids are overwritten. A null list throws
     * NullPointerException after the finally block has closed the reference.
     */
    public void updateTaskList(ArrayList<TaskDetailInfo> list, String taskTypes, String carNo) {

        try {
            Dao dao = getTaskDetailInfoDao();

            for (TaskDetailInfo task : list) {
                dao.createOrUpdate(task);
            }


        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
    }


    public ArrayList<AreaInfo> getAllAreaInfo() {
        ArrayList<AreaInfo> al = null;
        try {
            Dao dao = getAreaInfoDao();
            al = (ArrayList<AreaInfo>) dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return al;
    }


    /**
     * Areas form a tree through parentId, and provinces are the roots, stored with parentId 0.
     */
    public ArrayList<AreaInfo> getAllProvinceAreaInfo() {
        ArrayList<AreaInfo> al = null;
        try {
            Dao dao = getAreaInfoDao();
            QueryBuilder<AreaInfo, Integer> qb = dao.queryBuilder();
            qb.where().eq("parentId", 0);
            al = (ArrayList<AreaInfo>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return al;
    }

    /**
     * Returns the direct children of one area, for example the cities whose parentId is a
     * province's id.
     */
    public ArrayList<AreaInfo> getAreaInfoByParentId(int parentId) {
        ArrayList<AreaInfo> al = null;
        try {
            Dao dao = getAreaInfoDao();
            QueryBuilder<AreaInfo, Integer> qb = dao.queryBuilder();
            qb.where().eq("parentId", parentId);
            al = (ArrayList<AreaInfo>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return al;
    }

    /**
     * createIfNotExists skips any item whose id is already stored, so downloading the same list
     * again adds only the new areas.
     */
    public int createAreaInfo(ArrayList<AreaInfo> list) {
        int count = 0;
        // A failed download hands null, and there is nothing to store.
        if (list == null) {
            return count;
        }
        try {
            Dao dao = getAreaInfoDao();
            for (AreaInfo cr : list) {
                dao.createIfNotExists(cr);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return count;
    }

    //违禁品数据库
    public int createContraband(ArrayList<Contraband> list) {
        // ClearTable_Contraband is called on the helper directly, without going through
        // registerDb, so a helper released by closeDb is reacquired here first.
        int count = 0;
        try {
            if (mDBHelper == null) {
                mDBHelper = OpenHelperManager.getHelper(mContext, DBHelper.class);
            }
            // Clearing before inserting makes the table hold exactly the new list; if an insert
            // fails, only the items before it remain.
            mDBHelper.ClearTable_Contraband();
            Dao dao = getContraband();
            for (Contraband cr : list) {
                dao.create(cr);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Inserts only when no row has the same platenum. It also returns true when the plate was
     * already stored, and false only on SQLException.
     */
    public boolean createPlateNum(PlateNum pn) {
        boolean result = true;
        try {
            Dao dao = getPlateNum();

            QueryBuilder<PlateNum, Integer> qb = dao.queryBuilder();
            qb.where().eq("platenum", pn.getPlatenum());
            ArrayList<PlateNum> alPN = (ArrayList<PlateNum>) qb.query();
            if (alPN == null || alPN.size() == 0) {
                dao.create(pn);
            }
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sorting by loginDate descending and limiting to 5 gives the five plates used most recently.
     */
    public ArrayList<PlateNum> getFivePlateNum() {
        ArrayList<PlateNum> list = null;
        try {
            Dao dao = getPlateNum();
            QueryBuilder<PlateNum, Integer> qb = dao.queryBuilder();
            qb.orderBy("loginDate", false);
            qb.limit(5L);
            list = (ArrayList<PlateNum>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null or empty key returns all rows. Otherwise LIKE with % on both sides matches the key
     * anywhere in the name, and any % or _ inside the key also act as wildcards.
     */
    public ArrayList<Contraband> getContraband(String sKey) {
        ArrayList<Contraband> al = null;
        try {
            Dao dao = getContraband();
            QueryBuilder<Contraband, Integer> qb = dao.queryBuilder();
            if (!StringUtil.isNullOrEmpty(sKey)) {
                qb.where().like("contraband", "%" + sKey + "%");
            }
            al = (ArrayList<Contraband>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return al;
    }

    // 获得违禁品数量
    public int getContrabandCount() {
        int count = 0;
        try {
            Dao dao = getContraband();
            // countOf returns a long, which is narrowed to int here.
            count = (int) dao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return count;
    }

    /**
     * Upserts the photo by id and returns true when no SQLException occurs.
     */
    public Boolean creatPhotos(Photos p) {
        boolean result = false;
        try {
            Dao dao = getPhotos();
            dao.createOrUpdate(p);
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return result;
    }

    public ArrayList<Photos> getPhotoLists() {
        ArrayList<Photos> result = null;
        try {
            Dao dao = getPhotos();
            QueryBuilder<Photos, Integer> qb = dao.queryBuilder();
            // The isupload column is compared with the string "false", so only rows stored with
            // that exact text are returned as photos waiting for upload.
            qb.where().eq("isupload", "false");
            result = (ArrayList<Photos>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    //判断是否存储成功
    public boolean createIsMakeOrder(IsMakeOrder ismake) {
        boolean isTrue = false;
        Dao dao;
        try {
            // create reports the inserted row count, so true means at least one row was written.
            dao = getIsMakeOrder();
            int count = dao.create(ismake);
            if (count > 0) {
                isTrue = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isTrue;
    }

    /**
     * Returns null both when no row has this ID and on SQLException; otherwise it returns the
     * stored isorder value. The return inside try still runs finally.
     */
    public String getIsMakeOrder(String ID) {
        String isTrue = null;
        try {
            Dao dao = getIsMakeOrder();
            QueryBuilder<IsMakeOrder, Integer> qb = dao.queryBuilder();
            qb.where().eq("ID", ID);
            IsMakeOrder isMakeOrder = qb.queryForFirst();
            if (isMakeOrder == null) {
                return null;
            } else {
                isTrue = isMakeOrder.getIsorder();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return isTrue;
    }

    public int createDeptInfo(List<DeptInfo> list) {
        int count = 0;
        // Reacquires a released helper directly before getDeptInfo, which also registers a
        // reference.
        if (mDBHelper == null) {
            mDBHelper = OpenHelperManager.getHelper(mContext, DBHelper.class);
        }

        try {
            // Each department is upserted by id, so rows that are downloaded again replace the
            // stored ones.
            Dao dao = getDeptInfo();
            for (DeptInfo dr : list) {
                dao.createOrUpdate(dr);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }

        return count;
    }


    /**
     * Empty values skip their filter. A city equal to the province, or the "全部" placeholder, is
     * treated as no city filter; the same applies to an area equal to the city. The filters that
     * apply are joined with and.
     */
    public ArrayList<DeptInfo> getDeptInfo(String province, String city, String area) {
        ArrayList<DeptInfo> list = null;
        try {
            Dao dao = getDeptInfo();
            QueryBuilder<DeptInfo, Integer> qb = dao.queryBuilder();
            // raw("1=1") gives the where a first clause, so each filter below can be added with
            // and() whether or not an earlier one applied. With province "P", city "P" and an
            // empty area, only provname is filtered.
            Where<DeptInfo, Integer> where = qb.where().raw("1=1");
            if (province != null && !province.equals("")) {
                where.and().eq("provname", province);
            }
            if (city != null && !city.equals("") && !city.equals(province) && !city.equals("全部")) {
                where.and().eq("cityname", city);
            }
            if (area != null && !area.equals("") && !area.equals(city) && !area.equals("全部")) {
                where.and().eq("localname", area);
            }
            list = (ArrayList<DeptInfo>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public int getDeptInfocount() {
        int count = 0;
        try {
            Dao dao = getDeptInfo();
            // Loads every department row and uses the list size as the count.
            List<DeptInfo> list = dao.queryForAll();
            count = list.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public Account getAccountInfo() {
        Account account = null;
        try {
            Dao dao = getAccountDao();
            QueryBuilder<Account, Integer> qb = dao.queryBuilder();
            // Descending loginDate makes queryForFirst return the account that logged in most
            // recently, or null if the table is empty.
            qb.orderBy("loginDate", false);
            account = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return account;
    }

    //获取所以的账号信息
    public ArrayList<Account> getAllAccountInfo() {
        ArrayList<Account> list = null;
        try {
            Dao dao = getAccountDao();
            QueryBuilder<Account, Integer> qb = dao.queryBuilder();
            // Grouping by jobNum keeps one row per job number, and the result is then limited to
            // five, ordered by loginDate descending.
            qb.groupBy("jobNum");
            qb.orderBy("loginDate", false);
            qb.limit(5L);
            list = (ArrayList<Account>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getAccountPassword(String uId) {
        try {
            Dao dao = getAccountDao();
            QueryBuilder<Account, Integer> qb = dao.queryBuilder();
            // A null or empty uId drops the filter, so the first row of the whole table is used.
            // No match or an SQLException returns null.
            if (uId != null && !uId.equals("")) {
                qb.where().eq("jobNum", uId);
            }
            Account account = qb.queryForFirst();
            if (account != null) {
                return account.getPassword();
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAccountmLoginStatus(String uId) {
        try {
            Dao dao = getAccountDao();
            QueryBuilder<Account, Integer> qb = dao.queryBuilder();
            // As with the password lookup, an empty uId falls back to the table's first row.
            if (uId != null && !uId.equals("")) {
                qb.where().eq("jobNum", uId);
            }
            Account account = qb.queryForFirst();
            if (account != null) {
                return account.getmLoginStatus();
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //修改登录状态
    public boolean updateLoginStatus(Account mAccount) {
        boolean isTrue = false;
        try {
            Dao dao = getAccountDao();
            UpdateBuilder<Account, Integer> ub = dao.updateBuilder();
            if (mAccount.getJobNum() != null && !mAccount.getJobNum().equals("")) {
                // Sets mLoginStatus to 2 on every row with this job number; the result is true
                // when at least one row changed.
                ub.updateColumnValue("mLoginStatus", 2);
            }
            ub.where().eq("jobNum", mAccount.getJobNum());
            int count = ub.update();
            if (count > 0) {
                isTrue = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isTrue;
    }

    //删除Account
    public boolean deleteAccountinfo(Account mAccount) {
        boolean isTrue = false;
        try {
            Dao dao = getAccountDao();
            // Deletes the row matching the entity's id, and reports true only if a row was
            // removed.
            int count = dao.delete(mAccount);
            if (count > 0) {
                isTrue = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isTrue;
    }

    /**
     * 创建Account
     */
    public boolean createAccountInfo(Account account) {
        boolean result = false;
        try {
            Dao dao = getAccountDao();
            // Inserts or updates by id, so saving an account again refreshes its stored fields.
            dao.createOrUpdate(account);
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    //创建离线状态
    public boolean createOffLine(OffLine offLine) {
        boolean result = false;
        try {
            Dao dao = getOffLineDao();
            // A plain insert; true means create did not throw.
            dao.create(offLine);

            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    //根据ID修改状态
    public boolean updateOffLine(OffLine offLine) {
        boolean isTrue = false;
        try {
            Dao dao = getOffLineDao();
            UpdateBuilder<OffLine, Integer> ub = dao.updateBuilder();

            // Only the state column changes, on the row whose id matches, and the result is true
            // when a row was updated.
            ub.updateColumnValue("state", offLine.getState());

            ub.where().eq("id", offLine.getId());
            int count = ub.update();
            if (count > 0) {
                isTrue = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isTrue;
    }

    //查询离线0的状态
    public ArrayList<OffLine> getOffLine() {
        ArrayList<OffLine> al = null;
        try {
            Dao dao = getOffLineDao();
            QueryBuilder<OffLine, Integer> qb = dao.queryBuilder();
            Where<OffLine, Integer> where = qb.where();
            // The day bounds are first formatted with fixed 00:00:00 and 23:59:59 times, then
            // parsed back, so between receives Date values instead of strings.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
            SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
            where.and(
                    where.eq("state", "0"),
                    where.between("mDate", simpleDateFormat.parse(simpleDateFormat2.format(new Date())), simpleDateFormat1.parse(simpleDateFormat3.format(new Date())))
            );

            // Offline records with state "0" from today are returned oldest first; a
            // ParseException or SQLException returns null.
            qb.orderBy("mDate", true);
            al = (ArrayList<OffLine>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return al;
    }

    public boolean createExceptionType(ArrayList<ExceptionType> exal){
        boolean result = false;
        // A null list returns false without opening the database. Otherwise each type is upserted,
        // and a failure partway through keeps the rows already written.
        if(exal!=null){
            try {
                Dao dao = getExceptionType();
                for (ExceptionType exceptionType:exal){
                    dao.createOrUpdate(exceptionType);
                }
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                closeDb();
            }
        }

        return result;
    }

    /**
     * Returns the exception types whose taskType column equals the argument, or null on
     * SQLException.
     */
    public ArrayList<ExceptionType> getExceptionTypeByTaskType(String taskType){
        ArrayList<ExceptionType> list = null;
        try {
            Dao dao = getExceptionType();
            QueryBuilder<ExceptionType, Integer> qb = dao.queryBuilder();
            qb.where().eq("taskType", taskType);
            list = (ArrayList<ExceptionType>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same lookup as by task type, but keyed on the exceType column.
     */
    public ArrayList<ExceptionType> getExceptionTypeByExceType(String exceType){
        ArrayList<ExceptionType> list = null;
        try {
            Dao dao = getExceptionType();
            QueryBuilder<ExceptionType, Integer> qb = dao.queryBuilder();
            qb.where().eq("exceType", exceType);
            list = (ArrayList<ExceptionType>) qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
