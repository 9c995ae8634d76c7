/*
 * Shows saved bookmarks and browsing history in two tabs and hands a chosen URL back to the
 * activity that started it. onCreate opens a DBHelper connection, binds the views and loads both
 * lists from the database. After that, the tab clicks, item clicks and context-menu choices all
 * read the shared tag field to know which list is active. Choosing an entry puts its URL into the
 * launching intent under the key "url", sets RESULT_OK and finishes. Deletes go to the database
 * first and then to the in-memory lists and adapters, and the connection is closed in onDestroy.
 */
package com.cyneza.browser.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneza.browser.R;
import com.cyneza.browser.adapter.BookMarkAdapter;
import com.cyneza.browser.adapter.HistoryAdapter;
import com.cyneza.browser.bookmark.DBHelper;
import com.cyneza.browser.entity.BookMark;

import java.util.ArrayList;
import java.util.List;

public class BookMarkActivity extends Activity {
    Button bookmark_bt, history_bt; // 书签和历史按钮
    TextView clearALL_tv, back_tv; // 清除所有
    LinearLayout no_bookmark_ll, no_history_ll;
    ListView bookmark_listview;
    List<BookMark> bookmarkList;
    BookMarkAdapter bookMarkAdapter;
    ExpandableListView history_listview;
    /**
     * Holds five history groups in a fixed order (today, yesterday, week, month, earlier), so a
     * group position from the expandable list indexes straight into it; it stays empty when there
     * is no history at all.
     */
    List<List<BookMark>> historyList;
    HistoryAdapter historyAdapter;
    private DBHelper mDbHelper;

    /**
     * Set once by prepareHistoryData; the visibility checks use getHistoryCount instead, which
     * sums the lists as they are after deletes.
     */
    private int historyCount = 0; // 历史记录的总数

    /**
     * Id of the active tab button, starting on the bookmark tab. Tab clicks compare against it so
     * a click on the already active tab does nothing, and delete-all and onContextItemSelected use
     * it to pick the table and the menu-info type.
     */
    int tag = R.id.bookmark_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bookmark);
        // 建立数据库的连接
        mDbHelper = new DBHelper(this);
        // The connection must be open before initListView, because both prepare methods query it.
        mDbHelper.open();
        // Views are bound before the lists are loaded, since the prepare methods set their
        // visibility.
        findViews();
        initListView();
    }

    /**
     * One listener serves both tab buttons, the clear-all text and the back text, dispatching on
     * the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bookmark_bt:
                    if (tag != R.id.bookmark_bt) {
                        tag = R.id.bookmark_bt;
                        no_history_ll.setVisibility(View.GONE);
                        history_listview.setVisibility(View.GONE);

                        // An empty bookmark list shows the placeholder layout instead of the list.
                        if (bookmarkList.size() > 0) {
                            no_bookmark_ll.setVisibility(View.GONE);
                            bookmark_listview.setVisibility(View.VISIBLE);
                        } else {
                            no_bookmark_ll.setVisibility(View.VISIBLE);
                        }
                        bookmark_bt.setTextColor(getResources().getColor(R.color.white));
                        history_bt.setTextColor(getResources().getColor(R.color.skyblue));
                        // 设置背景
                        bookmark_bt.setBackgroundResource(R.drawable.tabctrl_button_focused);
                        history_bt.setBackgroundColor(getResources().getColor(android.R.color.white));
                    }

                    break;

                case R.id.history_bt:
                    if (tag != R.id.history_bt) {
                        tag = R.id.history_bt;
                        no_bookmark_ll.setVisibility(View.GONE);
                        bookmark_listview.setVisibility(View.GONE);
                        // The count is the sum over all groups, so for example groups sized 0, 2,
                        // 0, 0, 1 give 3 and show the list.
                        if (getHistoryCount() > 0) {
                            no_history_ll.setVisibility(View.GONE);
                            history_listview.setVisibility(View.VISIBLE);
                        } else { // 历史记录为空
                            no_history_ll.setVisibility(View.VISIBLE);
                            history_listview.setVisibility(View.GONE);
                        }
                        history_bt.setBackgroundResource(R.drawable.tabctrl_button_focused);
                        bookmark_bt.setBackgroundColor(getResources().getColor(android.R.color.white));
                        history_bt.setTextColor(getResources().getColor(R.color.white));
                        bookmark_bt.setTextColor(getResources().getColor(R.color.skyblue));
                    }
                    break;

                // Clear-all builds its confirmation text from the active tab and leaves the switch
                // without showing a dialog when that tab's list is already empty.
                case R.id.deleteall: // 清空所有
                    String title, content;
                    if (tag == R.id.bookmark_bt) {
                        title = "删除";
                        content = "确定删除所有书签？";
                        if (bookmarkList.size() == 0) {
                            break;
                        }
                    } else {
                        title = "删除";
                        content = "是否删除所有历史记录？";
                        if (getHistoryCount() == 0) {
                            break;
                        }
                    }

                    // The positive button reads tag again when it is pressed, choosing the table
                    // and list to clear at that moment.
                    new AlertDialog.Builder(BookMarkActivity.this)
                            .setTitle(title)
                            .setMessage(content)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            String tableName;
                                            if (tag == R.id.bookmark_bt) {
                                                // 删除所有书签
                                                tableName = "bookmark";
                                                // Removing a list from itself empties it in place,
                                                // so the object the adapter was built with becomes
                                                // empty before notifyDataSetChanged.
                                                bookmarkList.removeAll(bookmarkList);
                                                bookMarkAdapter.notifyDataSetChanged();
                                                if (bookmarkList.size() == 0) {
                                                    no_bookmark_ll
                                                            .setVisibility(View.VISIBLE);
                                                }
                                            } else { // 删除所有历史
                                                tableName = "history";
                                                // The whole group list is emptied, not just its
                                                // entries, so getHistoryCount returns 0 afterwards.
                                                historyList.removeAll(historyList);
                                                historyAdapter.notifyDataSetChanged();
                                                if (historyList.size() == 0) {
                                                    no_history_ll
                                                            .setVisibility(View.VISIBLE);
                                                }
                                            }
                                            // The matching table is cleared after the in-memory
                                            // list, using the name picked above.
                                            mDbHelper.deleteall(tableName);

                                        }
                                    }).setNegativeButton("取消", null)
                            .create().show();

                    break;

                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Looks up the views and
     * attaches the shared click listener to the tab buttons, the clear-all text and the back text.
     */
    void findViews() {
        no_bookmark_ll = (LinearLayout) findViewById(R.id.no_bookmark);
        no_history_ll = (LinearLayout) findViewById(R.id.no_history);

        bookmark_bt = (Button) findViewById(R.id.bookmark_bt);
        history_bt = (Button) findViewById(R.id.history_bt);
        bookmark_bt.setOnClickListener(onClickListener);
        history_bt.setOnClickListener(onClickListener);
        clearALL_tv = (TextView) findViewById(R.id.deleteall);
        back_tv = (TextView) findViewById(R.id.back);
        clearALL_tv.setOnClickListener(onClickListener);
        back_tv.setOnClickListener(onClickListener);
        bookmark_listview = (ListView) findViewById(R.id.bookmarkListView_id);
        history_listview = (ExpandableListView) findViewById(R.id.history_expandablelist_id);
    }

    /**
     * Loads every bookmark. When there are none it shows only the bookmark placeholder and
     * attaches no adapter or listeners. Otherwise it sets up the adapter, a two-item context menu
     * and a click handler that returns the URL.
     */
    private void prepareBookmarkData() {
        bookmarkList = mDbHelper.getAllBookMark();
        if (bookmarkList.size() == 0) {
            no_bookmark_ll.setVisibility(View.VISIBLE);
            bookmark_listview.setVisibility(View.GONE);
            no_history_ll.setVisibility(View.GONE);
            history_listview.setVisibility(View.GONE);
        } else {
            // 加载书签适配器
            bookMarkAdapter = new BookMarkAdapter(bookmarkList,
                    R.layout.bookmark_item, this);
            bookmark_listview.setAdapter(bookMarkAdapter);
            bookmark_listview
                    .setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu conMenu, View view,
                                                        ContextMenu.ContextMenuInfo info) {
                            // Menu item ids 0 (open) and 1 (delete) are the cases handled in
                            // onContextItemSelected.
                            conMenu.add(0, 0, 0, "打开");
                            conMenu.add(0, 1, 0, "删除");
                        }
                    });
            bookmark_listview
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            BookMark bookMark = (BookMark) parent.getAdapter().getItem(
                                    position);
                            String url = bookMark.getUrl();
                            // The result reuses the launching intent, so the caller gets back its
                            // own extras plus "url".
                            Intent result = getIntent();
                            result.putExtra("url", url);
                            // 设置回传数据
                            setResult(RESULT_OK, result);
                            // 销毁当前的activity
                            finish();
                        }
                    });
        }
    }

    /**
     * Runs five date-range queries and adds up their sizes; when the total is zero it returns
     * before filling historyList or attaching an adapter.
     */
    private void prepareHistoryData() {
        historyList = new ArrayList<List<BookMark>>();
        List<BookMark> todayList = mDbHelper.getTodayHistorys();
        List<BookMark> yesterdayList = mDbHelper.getYesterdayHistorys();
        List<BookMark> weekList = mDbHelper.getWeekHistorys();
        List<BookMark> monthList = mDbHelper.getMonthHistory();
        List<BookMark> earlierList = mDbHelper.getEarlierHistory();
        historyCount = todayList.size() + yesterdayList.size() + weekList.size()
                + monthList.size() + earlierList.size();
        // 当历史记录不为空时
        if (historyCount == 0) {
            return;
        }
        // The add order fixes the group positions that the child click and context-menu lookups
        // rely on.
        historyList.add(todayList);
        historyList.add(yesterdayList);
        historyList.add(weekList);
        historyList.add(monthList);
        historyList.add(earlierList);

        // 适配器
        historyAdapter = new HistoryAdapter(historyList, this);
        history_listview.setAdapter(historyAdapter);
        history_listview
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // The child is read from historyList by group and child position, matching
                        // the order built above.
                        BookMark bookMark = historyList.get(groupPosition)
                                .get(childPosition); // 取得子对象
                        String url = bookMark.getUrl();
                        Intent result = getIntent();
                        result.putExtra("url", url);
                        // 设置回传数据
                        setResult(RESULT_OK, result);
                        // 销毁当前的activity
                        finish();
                        // Returning true marks the child click as handled.
                        return true;
                    }
                });
        history_listview
                .setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        ExpandableListView.ExpandableListContextMenuInfo adapterContextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
                        int type = ExpandableListView
                                .getPackedPositionType(adapterContextMenuInfo.packedPosition);
                        // Only child rows get the open/delete menu; a long press on a group header
                        // produces no items.
                        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                            // 建立上下文菜单
                            menu.add(0, 0, 0, "打开");
                            menu.add(0, 1, 0, "删除");
                        }
                    }
                });
    }

    /**
     * Bookmarks load first; history loads second and may return early without touching the
     * bookmark views.
     */
    private void initListView() {
        prepareBookmarkData();
        prepareHistoryData();
    }

    /**
     * 选择处理
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The two tabs deliver different menu-info types (expandable versus plain list), so the
        // cast is chosen by tag.
        if (tag == R.id.history_bt) {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
                    .getMenuInfo();
            // The packed position holds both the row type and the indexes; group and child are
            // unpacked only after the type is confirmed to be a child.
            int type = ExpandableListView.getPackedPositionType(info.packedPosition);
            if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                // group 和 children
                int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
                BookMark bookMark = historyList.get(groupPos).get(childPos);
                switch (item.getItemId()) {
                    case 0:

                        String url = bookMark.getUrl();
                        Intent result = getIntent();
                        result.putExtra("url", url);
                        // 设置回传数据
                        setResult(RESULT_OK, result);
                        // 销毁当前的activity
                        finish();
                        break;

                    case 1:

                        // The row is removed from its group and the adapter refreshed only when
                        // the database delete reports success; either way a toast reports the
                        // outcome.
                        if (mDbHelper.delete(bookMark.getId(), "history")) {
                            historyList.get(groupPos).remove(childPos);
                            historyAdapter.notifyDataSetChanged();
                            Toast.makeText(BookMarkActivity.this, "删除成功！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BookMarkActivity.this, "删除失败！",
                                    Toast.LENGTH_SHORT).show();
                        }

                        // A recount after the delete swaps the list for the empty-history
                        // placeholder once the last entry is gone.
                        if (getHistoryCount() == 0) {
                            no_history_ll.setVisibility(View.VISIBLE);
                            history_listview.setVisibility(View.GONE);
                            no_bookmark_ll.setVisibility(View.GONE);
                            bookmark_listview.setVisibility(View.GONE);
                        }
                        break;
                }
                return true;
            }
        } else if (tag == R.id.bookmark_bt) {
            // For the plain list, position identifies the pressed row in the adapter.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int selectedPosition = info.position;
            BookMark bookMark = (BookMark) bookmark_listview.getAdapter().getItem(
                    selectedPosition);
            switch (item.getItemId()) {
                case 0:
                    String url = bookMark.getUrl();
                    Intent result = getIntent();
                    result.putExtra("url", url);
                    // 设置回传数据
                    setResult(RESULT_OK, result);
                    // 销毁当前的activity
                    finish();
                    break;
                case 1:
                    // On a successful database delete, the entries in bookmarkList whose id equals
                    // the deleted bookmark's id are removed before the adapter is told to refresh.
                    if (mDbHelper.delete(bookMark.getId(), "bookmark")) {
                        for (int i = 0; i < bookmarkList.size(); i++) {
                            if (bookMark.getId() == bookmarkList.get(i).getId()) {
                                bookmarkList.remove(i);
                            }
                        }
                        bookMarkAdapter.notifyDataSetChanged();
                        Toast.makeText(BookMarkActivity.this, "书签删除成功！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BookMarkActivity.this, "书签删除失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                    // When the last bookmark is deleted, the bookmark placeholder is shown and all
                    // other views are hidden.
                    if (bookmarkList.size() == 0) {
                        no_bookmark_ll.setVisibility(View.VISIBLE);
                        bookmark_listview.setVisibility(View.GONE);
                        no_history_ll.setVisibility(View.GONE);
                        history_listview.setVisibility(View.GONE);
                    }
                    break;
            }
            return true;
        }
        // Reached when the history tab's menu info is not a child row; returning false leaves the
        // selection unhandled here.
        return false;
    }

    /**
     * Sums the sizes of all groups, so for example 3, 0, 2, 0, 1 gives 6; it returns 0 when
     * historyList holds no groups.
     */
    private int getHistoryCount() {
        int tempCount = 0;
        for (List<BookMark> list : historyList) {
            tempCount += list.size();
        }
        return tempCount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate, after which mDbHelper must not be queried.
        mDbHelper.close(); // 关闭数据库
    }
}
