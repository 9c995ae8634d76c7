package com.cyneza.browser;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040004;
        public static final int blue=0x7f040003;
        public static final int green=0x7f040006;
        public static final int grey=0x7f040000;
        public static final int pink=0x7f040008;
        public static final int qianhuang=0x7f040007;
        public static final int qianlan=0x7f040005;
        public static final int red=0x7f040002;
        public static final int skyblue=0x7f040009;
        public static final int smallTitle=0x7f04000b;
        public static final int transparent=0x7f04000a;
        public static final int white=0x7f040001;
    }
    public static final class drawable {
        public static final int abc=0x7f020000;
        public static final int backres=0x7f020001;
        public static final int bookmark=0x7f020002;
        public static final int bookmark_pg=0x7f020003;
        public static final int checkbox=0x7f020004;
        public static final int checkbox_checked=0x7f020005;
        public static final int checkbox_normal=0x7f020006;
        public static final int download_group_bg=0x7f020007;
        public static final int download_loading=0x7f020008;
        public static final int download_loading_press=0x7f020009;
        public static final int historytitle=0x7f02000a;
        public static final int home_btn_bg_n=0x7f02000b;
        public static final int home_btn_bg_s=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int icon_home=0x7f02000f;
        public static final int menu=0x7f020010;
        public static final int menu_download=0x7f020011;
        public static final int menu_exit=0x7f020012;
        public static final int menu_fav=0x7f020013;
        public static final int menu_fav_add=0x7f020014;
        public static final int menu_refresh=0x7f020015;
        public static final int move_left=0x7f020016;
        public static final int move_right=0x7f020017;
        public static final int no_bookmark=0x7f020018;
        public static final int no_history=0x7f020019;
        public static final int normal=0x7f020026;
        public static final int press=0x7f020027;
        public static final int press_bg=0x7f02001a;
        public static final int press_dialog_bt_bg=0x7f02001b;
        public static final int press_progress_bg=0x7f02001c;
        public static final int push=0x7f02001d;
        public static final int qqqq=0x7f02001e;
        public static final int quit=0x7f02001f;
        public static final int refresh=0x7f020020;
        public static final int stat_download_complete=0x7f020021;
        public static final int tabctrl_blueline=0x7f020022;
        public static final int tabctrl_button_focused=0x7f020023;
        public static final int up=0x7f020024;
        public static final int www=0x7f020025;
    }
    public static final class id {
        public static final int action_bt=0x7f060010;
        public static final int action_path=0x7f060017;
        public static final int action_url=0x7f060011;
        public static final int appName=0x7f06000d;
        public static final int appSize=0x7f06000f;
        public static final int back=0x7f060008;
        public static final int bookmarkListView_id=0x7f060003;
        public static final int bookmark_bt=0x7f060001;
        public static final int bookmark_id=0x7f06001d;
        public static final int bookmark_title=0x7f06000a;
        public static final int bookmark_url=0x7f06000b;
        public static final int cancel_id=0x7f060037;
        public static final int checkBox1=0x7f06003a;
        public static final int checkbox=0x7f060018;
        public static final int date_tv=0x7f06000e;
        public static final int deleteall=0x7f060007;
        public static final int down_iv=0x7f06002f;
        public static final int down_rate=0x7f060031;
        public static final int down_tv=0x7f060030;
        public static final int download_expandablelist_id=0x7f06000c;
        public static final int downloaded_tv=0x7f060014;
        public static final int group_title=0x7f06001a;
        public static final int head_id=0x7f060000;
        public static final int history_bt=0x7f060002;
        public static final int history_expandablelist_id=0x7f060005;
        public static final int id1=0x7f060026;
        public static final int im1=0x7f060019;
        public static final int iv2=0x7f06001b;
        public static final int linearlayout=0x7f060009;
        public static final int ll00=0x7f060020;
        public static final int ll01=0x7f060024;
        public static final int ll02=0x7f060025;
        public static final int ll03=0x7f060027;
        public static final int ll04=0x7f060028;
        public static final int ll05=0x7f060029;
        public static final int main_menu_addbookmark=0x7f06002b;
        public static final int main_menu_download=0x7f06002d;
        public static final int main_menu_histroy_bookmark=0x7f06002a;
        public static final int main_menu_out=0x7f06002e;
        public static final int main_menu_refresh=0x7f06002c;
        public static final int name_id=0x7f060033;
        public static final int no_bookmark=0x7f060004;
        public static final int no_bt=0x7f06003c;
        public static final int no_history=0x7f060006;
        public static final int ok_id=0x7f060036;
        public static final int operate_ll=0x7f060016;
        public static final int path_id=0x7f060034;
        public static final int pb=0x7f060032;
        public static final int pb_id=0x7f060013;
        public static final int pb_ll=0x7f060012;
        public static final int percent_tv=0x7f060015;
        public static final int progressBar_id=0x7f060022;
        public static final int remark=0x7f060039;
        public static final int search_bt=0x7f06001f;
        public static final int search_ll=0x7f06001c;
        public static final int searchcontent_id=0x7f06001e;
        public static final int tishi_id=0x7f060035;
        public static final int tv_id=0x7f060023;
        public static final int uploadTime=0x7f060038;
        public static final int webview_id=0x7f060021;
        public static final int yes_bt=0x7f06003b;
    }
    public static final class layout {
        public static final int bookmark=0x7f030000;
        public static final int bookmark_item=0x7f030001;
        public static final int download=0x7f030002;
        public static final int downloaded_item=0x7f030003;
        public static final int downloading_item=0x7f030004;
        public static final int history_child_item=0x7f030005;
        public static final int history_group_item=0x7f030006;
        public static final int main=0x7f030007;
        public static final int main_menu=0x7f030008;
        public static final int notification=0x7f030009;
        public static final int prompt=0x7f03000a;
        public static final int updatedialog=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
