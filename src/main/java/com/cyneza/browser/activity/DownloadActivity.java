/*
 * Shows downloads in an expandable list with two groups: downloads in progress, taken from the
 * bound download service, and finished ones, from the static list on MainActivity. onCreate starts
 * the binding. When the service connects, the activity registers itself on the service and builds
 * the adapter, so progress can reach the rows through updateDownloadUI. Tapping a finished row
 * asks for confirmation, then deletes its list entry, its file and its database record. Cancelling
 * a download stops its downloader, drops the entry, its notification and its partial file.
 */
package com.cyneza.browser.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneza.browser.R;
import com.cyneza.browser.adapter.DownloadAdapter;
import com.cyneza.browser.download.Dao;
import com.cyneza.browser.entity.AppInfo;
import com.cyneza.browser.service.DownloadService;
import com.cyneza.browser.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends Activity{
	private ArrayList<AppInfo> downloadingApkList=new ArrayList<AppInfo>();  //正在下载列表
	private DownloadAdapter adapter;   //下载适配器
	private ExpandableListView download_listview;  
	private DownloadService downloadService;  //下载服务
	
	/**
	 * 绑定下载服务
	 */
	private ServiceConnection connection=new ServiceConnection() {
		
		public void onServiceDisconnected(ComponentName name) {
			downloadService=null;
		}
		
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to DownloadService.LocalBinder to get the service object, and the
			// activity stores itself on the service.
			downloadService= ((DownloadService.LocalBinder) service).getService();
			downloadService.downloadActivity=DownloadActivity.this;
			// Only the reference is assigned, so the activity and the service share one list
			// object, and removals made in removeApk change the service's list too.
			downloadingApkList=downloadService.downloadingApkList;
			
			//显示列表
			showDownloadList();
		}
	};
	
	/**
	 * 页面创建时调用（只会在第一次创建页面时调用）
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		download_listview=(ExpandableListView) this.findViewById(R.id.download_expandablelist_id);
		
		//绑定下载服务
		bindService(new Intent(this, DownloadService.class), connection, BIND_AUTO_CREATE);
	}

	/**
	 * 销毁时调用
	 */
	protected void onDestroy() {
		super.onDestroy();
		//服务可能尚未连接
		if(downloadService!=null){
			// Clears the service's reference to this activity once the activity is destroyed.
			downloadService.downloadActivity=null;
		}
		unbindService(connection);   //解绑服务
	}

	/**
	 * 获取下载服务
	 * 
	 * @return 下载服务
	 */
	public DownloadService getDownloadService() {
		return downloadService;
	}
	
	/**
	 * 获取下载列表的适配器
	 * 
	 * @return 适配器
	 */
	public DownloadAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 添加适配器
	 */
	private void showDownloadList(){
		// Group 0 holds downloads in progress and group 1 holds finished downloads. onChildClick
		// depends on this order when it treats groupPosition 1 as the finished list.
		final List<List<AppInfo>> list=new ArrayList<List<AppInfo>>();
		list.add(downloadingApkList);
		list.add(MainActivity.downloadedList);
		adapter=new DownloadAdapter(DownloadActivity.this, list);
		download_listview.setAdapter(adapter);
		for(int i=0;i<adapter.getGroupCount();i++){
			//默认全部展开
			download_listview.expandGroup(i);
		}
		
		 // 设置点击监听
		download_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				final AppInfo appInfo=list.get(groupPosition).get(childPosition);
				if(groupPosition==1){   //已完成列表
					AlertDialog alertDialog=new AlertDialog.Builder(DownloadActivity.this)
							.setMessage("确定删除吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									// The entry is removed from the shared static list before
									// notifyDataSetChanged, so the row disappears. The file and
									// the database record are then removed by the same archive
									// path.
									MainActivity.downloadedList.remove(appInfo);
									adapter.notifyDataSetChanged();
									FileUtil.deleteFile(appInfo.getArchiveFilePath());  //删除文件
									new Dao(DownloadActivity.this).deleteFinished(appInfo.getArchiveFilePath());
									Toast.makeText(DownloadActivity.this, appInfo.getAppName()+"已成功删除！", Toast.LENGTH_SHORT).show();
								}
							})
							.setNegativeButton("取消", null)
		                    .create();
					alertDialog.show();
					// Returning true marks the click as handled. Clicks in group 0 return false
					// and are left to the list's default handling.
					return true;
				}		
				return false;
			}
		});
	}
	
	/**
	 * 更新下载界面
	 * 
	 * @param url  下载地址
	 * @param percent  百分比
	 * @param progress  进度
	 * @param size  apk大小
	 */
	public void updateDownloadUI(String url, String percent, int progress, int size){
		// The adapter exists only after the service has connected and showDownloadList has run, so
		// this method needs the connection first.
		adapter.updateDownloadUI(url, percent,progress, size);
	}
	
	/**
	 * 取消下载
	 * 
	 * @param view  列表某一项的视图
	 */
	public void canelDownloading(View view){
		// The row layout that contains the button also holds TextViews for the download's url and
		// file path, which are read from it here.
		LinearLayout layout=(LinearLayout)view.getParent();
		String url=((TextView)layout.findViewById(R.id.action_url)).getText().toString();
		String path=((TextView)layout.findViewById(R.id.action_path)).getText().toString();
		AppInfo appInfo;
		// Needs a connected service. A url with no downloader in the map is skipped, but the entry
		// is still removed.
		if(downloadService.downloaders.containsKey(url)){
			downloadService.downloaders.get(url).pause();
		}
		// A bare AppInfo with only a url and a path is enough, because removeApk matches on these
		// two fields.
		appInfo=new AppInfo();
		appInfo.setUrl(url);
		appInfo.setArchiveFilePath(path);
		removeApk(appInfo);
		adapter.notifyDataSetChanged();
		Toast.makeText(DownloadActivity.this, "已取消下载！", Toast.LENGTH_SHORT).show();
		// The notification is cancelled by the id url.hashCode().
		downloadService.getNotificationManager().cancel(url.hashCode());  //取消下载通知
		if(downloadService.noticeMap.containsKey(url)){
			downloadService.noticeMap.remove(url);
		}
		FileUtil.deleteFile(path);//删除文件
	}
	
	/**
	 * 移除正在下载列表中的某一项
	 * 
	 * @param appInfo  资源对象
	 */
	public void removeApk(AppInfo appInfo){
		// Removes only the first entry whose url and path both match. The loop breaks straight
		// after remove(i), so the shifted indexes are never read.
		for(int i=0;i<downloadingApkList.size();i++){    //当在正在下载列表中找到该项时，则删除
			AppInfo _appInfo=downloadingApkList.get(i);
			if(appInfo.getUrl().equals(_appInfo.getUrl())&&appInfo.getArchiveFilePath().equals(_appInfo.getArchiveFilePath())){
				downloadingApkList.remove(i);
				break;
			}
		}
	}
	
		
}
