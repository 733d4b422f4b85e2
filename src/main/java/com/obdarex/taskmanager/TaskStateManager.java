/*
 * Holds a received-task list and a sent-task list as static fields, read and changed by
 * synchronized methods of one singleton. setTaskList replaces a whole list from a batch keyed by
 * type "6" or "5", and setUpdateTaskList copies status fields onto entries with the same task
 * code. hasTaskRunning reads these lists to decide whether another task is active, and
 * hasZhidanTask reads them to pick which arrived type-"1" tasks to close out.
 */
package com.obdarex.taskmanager;

import android.app.Activity;
import android.util.Log;

import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;

import java.util.ArrayList;
import java.util.List;

public class TaskStateManager extends Activity {

	private static TaskStateManager INSTANCE;

	private static ArrayList<TaskDetailInfo> lmReceiveTask = new ArrayList<TaskDetailInfo>();// 接单任务列表
	private static ArrayList<TaskDetailInfo> lmSendTask = new ArrayList<TaskDetailInfo>();
	// 派单任务列表

	public static TaskStateManager getInstance() {
		synchronized (TaskStateManager.class) {
			if (INSTANCE == null) {
				INSTANCE = new TaskStateManager();
			}
			return INSTANCE;
		}
	}

	private TaskStateManager() {

	}

	/**
	 * 志丹是否有到达未完成任务, 并修改为完成
	 * @param task
	 * @return
	 */
	public synchronized ArrayList<TaskDetailInfo> hasZhidanTask(TaskDetailInfo task) {
		
		  // Collects received type-"1" tasks in the "已到达" state, other than the given one, for
		  // which the database reports a made order. Each one gets "已完成" in both status fields and
		  // moves from lmReceiveTask into the result.
		  ArrayList<TaskDetailInfo> info = new   ArrayList<TaskDetailInfo>();
		  for (int k = 0; k < lmReceiveTask.size(); k++) {
			 if (lmReceiveTask.get(k).getTasktype().equals("1")
					&& "已到达".equals(lmReceiveTask.get(k).getTaskState())
					&& !lmReceiveTask.get(k).getTaskCode()
							.equals(task.getTaskCode())) {
				

				String issubmit =  DBInstance
						.getInstance(null)
						.getIsMakeOrder(
								lmReceiveTask.get(k).getId()+"");
				if (issubmit!=null) {
					lmReceiveTask.get(k).setOrderStatus("已完成");
					lmReceiveTask.get(k).setTaskState("已完成");
					info.add(lmReceiveTask.get(k));
					 // Removing at k shifts the later items down, so k-- makes the loop revisit
					 // the same index and skip none.
					 lmReceiveTask.remove(k);
					 k--;
				}
				

			}
			
		}
		  // An empty result comes back as null, so callers must check for null rather than for
		  // size.
		  if(info.size()<=0){
			  info = null ;
		  }
		return info;
	}

	/**
	 * 判断是否有任务在执行中
	 * 
	 * @return true/false
	 */
	public synchronized boolean hasTaskRunning(TaskDetailInfo task) {
		
		boolean run = false;
		
		// A task in "待回复" is never reported as blocked.
		if ("待回复".equals(task.getTaskState())) {
			
			return false;
		}

		// Example: checking task B of type "1" while received task A is "已开始" gives true. If A has
		// B's own code it is skipped. Types "3" and "4" look at sent tasks instead, and any other
		// type gives false.
		if (task.getTasktype().equals("1") || task.getTasktype().equals("2")) {

			for (int i = 0; i < lmReceiveTask.size(); i++) {

				// 任务状态为已到达/已开始,且任务编码不同
				if ("已开始".equals(lmReceiveTask.get(i).getTaskState())
						|| "已到达".equals(lmReceiveTask.get(i).getTaskState())) {
					if (!lmReceiveTask.get(i).getTaskCode()
							.equals(task.getTaskCode())) {
						run = true;
						break;
					}
				}
			}
		} else if (task.getTasktype().equals("3")
				|| task.getTasktype().equals("4")) {

			for (int i = 0; i < lmSendTask.size(); i++) {
				if ("待到达".equals(lmSendTask.get(i).getTaskState())
						|| "待签收".equals(lmSendTask.get(i).getTaskState())) {
					if (!lmSendTask.get(i).getTaskCode()
							.equals(task.getTaskCode())) {
						run = true;
						break;
					}
				}
			}
		}

		return run;
	}

	/**
	 * 更新任务列表
	 * 
	 * @param list
	 *            任务列表
	 * @param Type
	 *            任务类型 6接单， 5派单
	 */
	public synchronized void setTaskList(List<TaskDetailInfo> list, String Type) {

		Log.v("=======", "更新任务列表开始");

		// A null or empty batch leaves both lists untouched rather than clearing them. A type
		// other than "6" or "5" also changes nothing.
		if (list == null || list.size() <= 0) {
			return;
		}

		if (Type.equals("6")) {
			lmReceiveTask.clear();

			for (TaskDetailInfo task : list) {

				Log.v("=======", "更新任务列表" + task.getTaskCode());
				lmReceiveTask.add(task);
			
			}
		} else if (Type.equals("5")) {
			lmSendTask.clear();

			for (TaskDetailInfo task : list) {

				Log.v("=======", "更新任务列表" + task.getTaskCode());
				lmSendTask.add(task);
			}
		}
	}

	/**
	 * 升级任务列表
	 * 
	 * @param task
	 *            任务
	 */
	public synchronized void setUpdateTaskList(TaskDetailInfo task) {
		Log.v("=======", "升级任务列表开始。。。。。");

		// Every entry with a matching code gets the three fields, and a code missing from the list
		// is ignored, not added. Types other than "1" and "2" update the sent list.
		if (task.getTasktype().equals("1") || task.getTasktype().equals("2")) {

			for (int i = 0; i < lmReceiveTask.size(); i++) {
				if (lmReceiveTask.get(i).getTaskCode()
						.equals(task.getTaskCode())) {

					Log.v("=======", "开始任务列表...." + task.getTaskCode());

					lmReceiveTask.get(i).setOrderStatus(task.getOrderStatus());
					lmReceiveTask.get(i).setTempState(task.getTempState());
					lmReceiveTask.get(i).setTaskState(task.getTaskState());

				}
			}
		} else {

			for (int i = 0; i < lmSendTask.size(); i++) {
				if (lmSendTask.get(i).getTaskCode().equals(task.getTaskCode())) {
					Log.v("=======",

					"开始任务列表...." + task.getTaskCode());
					lmSendTask.get(i).setOrderStatus(task.getOrderStatus());
					lmSendTask.get(i).setTempState(task.getTempState());
					lmSendTask.get(i).setTaskState(task.getTaskState());
				}
			}

		}

	}
}
