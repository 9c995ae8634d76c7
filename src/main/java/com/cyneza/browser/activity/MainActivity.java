/*
 * Runs a single-screen browser in which a WebView opens a fixed start page, an address box loads
 * typed addresses, and a bar of five views drives back, forward, menu, reload and home. The
 * WebViewClient links page events to the UI: it shows the address box only on the start page,
 * shows load errors in a text view, and records pages that answer status 200 in the history table
 * from a background thread. It also intercepts links ending in .apk and offers to download them
 * through DownloadService. Typed addresses whose page answers 200 are added to the search history
 * behind the address box's dropdown. Bookmarks and history share one DBHelper, created wherever it
 * is still null and opened before each use.
 */
package com.cyneza.browser.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cyneza.browser.R;
import com.cyneza.browser.bookmark.DBHelper;
import com.cyneza.browser.common.CfgFile;
import com.cyneza.browser.common.HistoryHelper;
import com.cyneza.browser.common.HistoryInfo;
import com.cyneza.browser.common.NetConnection;
import com.cyneza.browser.common.UpdateVersion;
import com.cyneza.browser.common.WebViewUtil;
import com.cyneza.browser.download.Dao;
import com.cyneza.browser.entity.AppInfo;
import com.cyneza.browser.service.DownloadService;
import com.cyneza.browser.util.FileUtil;
import com.cyneza.browser.util.HistoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 程序启动
 */
public class MainActivity extends Activity {

	WebView webView;
	View ll_01, ll_02, ll_03, ll_04, ll_05;
	AutoCompleteTextView searchcontent_autotv;
	Button search_bt;
	ImageButton bookmark_bt;
	LinearLayout layout;
	private ProgressBar iProgressBar;
	TextView tishi_tv;

	/**
	 * Makes the version check in onResume run once per activity instance, on the first resume
	 * only.
	 */
	boolean updateFlag = true;
	/**
	 * Start page, loaded on create and by the home view; onPageStarted compares each URL with it
	 * exactly to decide whether the search bar shows.
	 */
	final private String main_url = "http://wap.portal.example/m123.html";

	/**
	 * Trimmed text of the last submitted address; onPageFinished adds it to search history if the
	 * page answered 200, then resets it to empty.
	 */
	private String inputcontent = "";

	HistoryHelper helper = HistoryHelper
			.getHelper(CfgFile.FILE_NAME_HISTORY_SEARCH);
	DBHelper dbHelper;

	LinearLayout search_ll;

	/**
	 * Set by gotoSearch and cleared by onPageFinished or onReceivedError, so only the first page
	 * to finish after a search can record the typed text.
	 */
	private boolean flag = false;

	/**
	 * Replaced on a background thread in onCreate with Dao's finished entries; being static, it
	 * outlives this activity instance.
	 */
	public static List<AppInfo> downloadedList = new ArrayList<AppInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; the title-bar progress it enables
		// is what onProgressChanged drives through setProgress.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main);
		init();
		// Must follow init, which assigns webView and the other views that gotoWebView and the
		// clients use.
		gotoWebView(main_url);

		// Assigned here so gotoSearch can hide the keyboard; it is not set until after the first
		// page load has started.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 初始化已下载的列表数据
		new Thread() {
			@Override
			public void run() {
				// The Dao read runs off the main thread, so downloadedList keeps its old contents
				// until the thread finishes.
				Dao dao = new Dao(MainActivity.this);
				downloadedList = dao.getFinished();
			}
		}.start();

		initAutoCompleteText();
		setAdapter();

		new Thread() {
			public void run() {
				// Removes a leftover APK at a fixed path on a background thread, if one exists.
				File file = new File("/sdcard/CynezaDownloads/miidibrowser.apk");
				if (file.exists()) {
					file.delete();
				}
			}
		}.start();

		// 删除过期数据
		new Thread() {
			public void run() {
				if (dbHelper == null) {
					dbHelper = new DBHelper(MainActivity.this);
				}
				// Opens the shared helper and purges expired rows off the main thread.
				dbHelper.open();
				dbHelper.deleteOutDate();
			}
		}.start();
	}

	/**
	 * Writes a default list of nine address prefixes, serialised by HistoryUtil.toXML, to the
	 * search-history file only when that file is absent, so existing history is kept.
	 */
	private void initAutoCompleteText() {

		File file = new File(CfgFile.FILE_PATH_ROOT_SDCARD
				+ CfgFile.FILE_NAME_HISTORY_SEARCH);
		if (!file.exists()) {
			String[] contents = { "wap.", "www.", "www..com",
					"www.baidu.com", "www.google.com", "wap.qq.com",
					"www.sina.com", "wap.sohu.com", "http://" };
			HistoryInfo h = new HistoryInfo();
			// Copied into an ArrayList because Arrays.asList returns a fixed-size view.
			List<String> list = new ArrayList<String>(Arrays.asList(contents));
			h.setHistoryItem(list);
			String history = HistoryUtil.toXML(h);
			FileUtil.writeFile(history, CfgFile.FILE_NAME_HISTORY_SEARCH,
					"UTF-8");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (updateFlag) {
			updateFlag = false;
			UpdateVersion iUpdateVersion = new UpdateVersion(this);
			// UpdateTask is an inner class of UpdateVersion, so it is created through that
			// instance; the activity itself goes in as the task's second argument.
			iUpdateVersion.new UpdateTask().execute(
					"http://wap.portal.example/duo123/duo123Ver.xml", this);
		}
	}

	/**
	 * 填充自动完成文本的下拉框
	 */
	void setAdapter() {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, helper.GetItems());
		searchcontent_autotv.setThreshold(0);
		searchcontent_autotv.setAdapter(adapter);
	}

	/**
	 * Loads the typed address and hides the keyboard; blank input loads nothing but still hides
	 * the keyboard.
	 */
	private void gotoSearch() {
		inputcontent = searchcontent_autotv.getText().toString().trim();

		if (!inputcontent.equals("")) {

			String searchcontent = null;

			if (!inputcontent.contains("http://")
					&& !inputcontent.contains("https://")) {
				searchcontent = "http://" + inputcontent;
			} else {
				searchcontent = inputcontent;
			}

			// Set before loadUrl so the page-finished callback knows this load came from a typed
			// address.
			flag = true;
			webView.loadUrl(searchcontent);
		}

		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(
					searchcontent_autotv.getWindowToken(), 0);
		}
	}

	/**
	 * Binds views and attaches the shared clickListener to the search button, the bookmark button
	 * and the five bar views; the keyboard's search action also calls gotoSearch.
	 */
	void init() {
		search_ll = (LinearLayout) this.findViewById(R.id.search_ll);
		searchcontent_autotv = (AutoCompleteTextView) findViewById(R.id.searchcontent_id);
		search_bt = (Button) findViewById(R.id.search_bt);
		search_bt.setOnClickListener(clickListener);

		bookmark_bt = (ImageButton) findViewById(R.id.bookmark_id);
		bookmark_bt.setOnClickListener(clickListener);

		layout = (LinearLayout) findViewById(R.id.ll00);

		webView = (WebView) findViewById(R.id.webview_id);
		iProgressBar = (ProgressBar) findViewById(R.id.progressBar_id);
		iProgressBar.setMax(100);
		tishi_tv = (TextView) findViewById(R.id.tv_id);

		ll_01 = findViewById(R.id.ll01);
		ll_02 = findViewById(R.id.ll02);
		ll_03 = findViewById(R.id.ll03);
		ll_04 = findViewById(R.id.ll04);
		ll_05 = findViewById(R.id.ll05);

		ll_01.setOnClickListener(clickListener);
		ll_02.setOnClickListener(clickListener);
		ll_03.setOnClickListener(clickListener);
		ll_04.setOnClickListener(clickListener);
		ll_05.setOnClickListener(clickListener);

		searchcontent_autotv
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							gotoSearch();

						}
						// Returning false leaves the editor action to the default handling as
						// well.
						return false;
					}
				});
	}

	OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {

			// Every click hides the error text and shows the WebView first, so any bar action
			// leaves the error screen.
			tishi_tv.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);

			switch (v.getId()) {

			case R.id.bookmark_id:
				Intent intent = new Intent(MainActivity.this,
						BookMarkActivity.class);

				// Request code 1; the chosen URL comes back through onActivityResult.
				startActivityForResult(intent, 1);

				break;

			case R.id.search_bt:
				gotoSearch();
				break;
			case R.id.ll01:

				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;

			case R.id.ll02:
				if (webView.canGoForward()) {
					webView.goForward();
				}

				break;

			case R.id.ll03:
				openOptionsMenu();
				break;

			case R.id.ll04:
				// Reloads only when the current URL differs from the empty string.
				if (webView != null && !"".equals(webView.getUrl())) {
					webView.reload();
				}

				break;

			case R.id.ll05:
				gotoWebView(main_url);
				break;
			}
		}
	};

	/**
	 * Applies the settings and both clients again on each call, then loads httpurl; used at
	 * start-up and by the home view.
	 */
	private void gotoWebView(String httpurl) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setPluginsEnabled(true);

		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		webView.loadUrl(httpurl);
	}

	/**
	 * Back goes back in WebView history when possible, hiding the error text and consuming the
	 * key; on the first page it opens the exit dialog. All other cases return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (webView.canGoBack()) {
				if (tishi_tv.getVisibility() == View.VISIBLE) {
					tishi_tv.setVisibility(View.GONE);
				}
				webView.goBack();
				return true;
			} else {
				showDialog(DLG_ID01);
			}
		}
		return false;
	}

	private WebViewClient webViewClient = new WebViewClient() {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			MainActivity.this.setTitle("页面加载中...");

			// The search bar shows only while the start page itself is loading or shown.
			if (url.equals(main_url)) {
				search_ll.setVisibility(View.VISIBLE);
			} else {
				search_ll.setVisibility(View.GONE);
			}

			if (iProgressBar != null)
				iProgressBar.setVisibility(View.VISIBLE);
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

		}

		public void onPageFinished(WebView view, final String url) {

			if (iProgressBar != null) {
				iProgressBar.setVisibility(View.INVISIBLE);
			}

			// An error shown by onReceivedError keeps the WebView hidden even after the failed
			// page reports finished.
			if (tishi_tv.getVisibility() == View.VISIBLE) {
				webView.setVisibility(View.INVISIBLE);
			} else {
				webView.setVisibility(View.VISIBLE);
			}

			// Clears the address box after every page, typed or followed.
			searchcontent_autotv.setText("");

			if (!inputcontent.equals("") && flag) {
				new Thread() {
					@Override
					public void run() {
						// The status request runs on this worker thread; the result is posted back
						// so helper and the adapter are only touched on the UI thread.
						final boolean found = WebViewUtil.getRespStatus(url) == 200;
						searchcontent_autotv.post(new Runnable() {

							@Override
							public void run() {

								if (found) {
									helper.addItem(inputcontent);
									setAdapter();
								}

								inputcontent = "";
							}
						});
					}
				}.start();

				// Cleared at once, so pages that finish later, such as redirects, do not check the
				// same text again.
				flag = false;
			}

			// The page's url and title are read here, on the main thread, as the page finishes.
			final String pageUrl = webView.getUrl();
			final String pageTitle = webView.getTitle();
			new Thread() {
				@Override
				public void run() {

					// Skips the start page and records only pages whose URL answers 200, updating
					// the row isExist reports or else adding a new one.
					if (!main_url.equals(pageUrl)
							&& WebViewUtil.getRespStatus(url) == 200) {
						if (dbHelper == null) {
							dbHelper = new DBHelper(MainActivity.this);
						}

						dbHelper.open();
						Long id = dbHelper.isExist(pageUrl, "history");
						// An id above 0 marks an existing history row for this URL.
						if (id > 0) {
							dbHelper.update(id, pageTitle, pageUrl, "history");
						} else {
							dbHelper.add(pageTitle, pageUrl, "history");
						}

					}
				}
			}.start();

		}

		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Clearing flag keeps a failed search out of the search history.
			flag = false;

			webView.setVisibility(View.INVISIBLE);
			tishi_tv.setVisibility(View.VISIBLE);
			tishi_tv.setTextColor(Color.RED);

			// 404 or -2 (WebViewClient.ERROR_HOST_LOOKUP) gets the first message; any other code
			// gets the general connection message.
			if (errorCode == 404 || errorCode == -2) {
				tishi_tv.setText("您访问的网址不存在 ，或网络连接失败，请检查网络！");

			} else {
				tishi_tv.setText("网络连接失败，请检查网络！");
			}
			if (iProgressBar != null)
				iProgressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Returns true for every URL, so the WebView never navigates on its own: .apk links
			// open the download dialog, or a toast when storage is not mounted, and anything else
			// is loaded explicitly.
			if (url.endsWith(".apk")) {

				if (!getSDcardState()) {
					Toast.makeText(MainActivity.this, "SD卡不存在或只读，请检查SD卡！",
							Toast.LENGTH_SHORT).show();
				} else {

					View dialog_view = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.prompt, null);
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.setContentView(dialog_view);
					dialog.show();
					// Suggested name is the text after the last slash, for example "a/b/app.apk"
					// gives "app.apk".
					final String urlStr = url.substring(url.lastIndexOf("/") + 1);
					final EditText apkName_ev = (EditText) dialog_view
							.findViewById(R.id.name_id);
					TextView path_tv = (TextView) dialog_view
							.findViewById(R.id.path_id);
					// This local shadows the activity field and refers to the prompt text inside
					// the dialog.
					final TextView tishi_tv = (TextView) dialog_view
							.findViewById(R.id.tishi_id);

					path_tv.setText("/ sdcard / CynezaDownloads /");
					apkName_ev.setText(urlStr);

					Button ok_bt = (Button) dialog_view.findViewById(R.id.ok_id);
					Button cancel_bt = (Button) dialog_view
							.findViewById(R.id.cancel_id);

					ok_bt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// A blank name shows a prompt and restores the suggested name, and the
							// dialog stays open.
							if (apkName_ev.getText().toString().trim()
									.equals("")) {
								tishi_tv.setText("文件名称不能为空！");
								apkName_ev.setText(urlStr);
							} else {

								String name = apkName_ev.getText().toString()
										.trim();

								// Adds ".apk" unless the last four characters already match it,
								// ignoring case: "ab" becomes "ab.apk", "game" becomes "game.apk",
								// and "Game.APK" is kept.
								if (name.length() < 4) {
									name += ".apk";
								} else {
									if (!".apk".equalsIgnoreCase(name
											.substring(name.length() - 4,
													name.length()))) {
										name += ".apk";
									}
								}

								// The dialog closes before the network check, so when offline only
								// the toast appears and nothing is queued.
								dialog.cancel();

								if (!NetConnection.checkNet(MainActivity.this)) {
									Toast.makeText(MainActivity.this,
											" 当前网络已断开，请检查网络！",
											Toast.LENGTH_SHORT).show();
								} else {

									Toast.makeText(
											MainActivity.this,
											" 已成功添加到下载列表，\n请点击  菜单  进入  下载管理页面  查看！",
											Toast.LENGTH_SHORT).show();

									// The service receives this activity through a static field,
									// set before the service starts.
									DownloadService.activity = MainActivity.this;

									Intent intent = new Intent(
											MainActivity.this,
											DownloadService.class);

									// The service receives the link and the final name under the
									// keys "downloadurl" and "filename".
									intent.putExtra("downloadurl", url);
									intent.putExtra("filename", name);

									startService(intent);
								}

							}

						}
					});

					cancel_bt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();

						}
					});

				}

			} else {
				webView.loadUrl(url);
			}

			return true;
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Window progress runs from 0 to 10000, so the 0–100 value is scaled by 100; 45
			// becomes 4500.
			MainActivity.this.setProgress(newProgress * 100);
			if (newProgress >= 100 && iProgressBar != null) {
				iProgressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(title);
		}

	};

	static final int DLG_ID01 = 11;
	static final int DLG_ID02 = 12;
	InputMethodManager imm;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;

		switch (id) {
		case DLG_ID01:
			builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle("提示").setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {

							stopService(new Intent(MainActivity.this,
									DownloadService.class));
							finish();
							System.exit(0);
						}
					}).setNegativeButton("取消", null).create();
			break;

		}

		return dialog;
	}

	/**
	 * True only for the MEDIA_MOUNTED state, so storage that is read-only or absent gives false.
	 */
	public boolean getSDcardState() {
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.main_menu, menu);
		return true;
	}

	// 窗口菜单选中项，进行对应的逻辑处理
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false reports the menu item as not handled.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.main_menu_histroy_bookmark:
			Intent intent = new Intent(MainActivity.this,
					BookMarkActivity.class);
			startActivityForResult(intent, 1);
			break;
		// A URL already bookmarked asks before overwriting the entry; otherwise a new entry is
		// added. Both paths close the helper after writing.
		case R.id.main_menu_addbookmark:
			if (dbHelper == null) {
				dbHelper = new DBHelper(this);
			}

			dbHelper.open();
			final Long id = dbHelper.isExist(webView.getUrl(), "bookmark");
			if (id > 0) {
				AlertDialog ad = new AlertDialog.Builder(this).setTitle("书签已存在")
						.setMessage("确定覆盖书签吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Overwrites the row whose id was found before the dialog opened,
								// with the title and URL the WebView shows at the moment of
								// confirming.
								boolean result = dbHelper.update(id,
										webView.getTitle(), webView.getUrl(),
										"bookmark");
								dbHelper.close();
								if (result) {
									Toast.makeText(MainActivity.this, "书签覆盖成功！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MainActivity.this, "书签覆盖失败！",
											Toast.LENGTH_SHORT).show();
								}

							}
						}).setNegativeButton("取消", null).create();
				ad.show();
			} else {

				Long lo = dbHelper.add(webView.getTitle(), webView.getUrl(),
						"bookmark");
				dbHelper.close();
				// A returned id above 0 counts as a successful insert.
				if (lo > 0) {
					Toast.makeText(this, "书签添加成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "书签添加失败！", Toast.LENGTH_SHORT).show();
				}
			}

			break;

		case R.id.main_menu_refresh:
			if (webView != null && !"".equals(webView.getUrl())) {
				webView.reload();
			}
			break;

		case R.id.main_menu_download:
			Intent intent1 = new Intent(this, DownloadActivity.class);
			startActivity(intent1);
			break;

		case R.id.main_menu_out:
			showDialog(DLG_ID01);
			break;
		default:
			handled = false;
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any request code is accepted; on RESULT_OK the "url" extra is loaded into the WebView.
		if (resultCode == RESULT_OK) {
			String url = data.getStringExtra("url");

			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the shared helper when the activity is destroyed.
		dbHelper.close();
	}
}
