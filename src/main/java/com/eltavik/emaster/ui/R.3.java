package com.eltavik.emaster.ui;

public final class R {
    public static final class layout {
        public static final int about=0x7f040000;
        public static final int activity_loginoutinfo=0x7f040001;
        /**
         * 图片浏览界面
         */
        public static final int activity_photoalbum=0x7f040002;
        /**
         * 图片浏览界面的gridview
         */
        public static final int activity_photoalbum_gridview=0x7f040003;
        /**
         * 二维码扫描界面
         */
        public static final int activity_qr_scan=0x7f040004;
        public static final int activitydialog=0x7f040005;
        /**
         * 新建任务里面受理人信息
         */
        public static final int addprincipal=0x7f040006;
        /**
         * 新建任务里面的地址簿信息
         */
        public static final int addressbook=0x7f040007;
        /**
         * 通讯录界面
         */
        public static final int addresslayout=0x7f040008;
        public static final int album_item_header_bar=0x7f040009;
        public static final int alertdialog_style=0x7f04000a;
        /**
         * 公告界面的list的header
         */
        public static final int ann_headerview=0x7f04000b;
        /**
         * 附件界面的gridview
         */
        public static final int attach_gridview=0x7f04000c;
        /**
         * 考勤签到界面底部GridView上的item
         */
        public static final int attendance_gridview_item=0x7f04000d;
        public static final int auto_text_item=0x7f04000e;
        /**
         * 基础界面
         */
        public static final int baseview=0x7f04000f;
        /**
         * 日程切换的Item
         */
        public static final int brief_calendar_item=0x7f040010;
        /**
         * 日程切换页中的月视图的每一个月份的Item
         */
        public static final int brief_calendar_month_item=0x7f040011;
        public static final int calendar_date_picker_dialog=0x7f040012;
        public static final int calendar_date_picker_done_button=0x7f040013;
        public static final int calendar_date_picker_header_view=0x7f040014;
        public static final int calendar_date_picker_selected_date=0x7f040015;
        public static final int calendar_date_picker_view_animator=0x7f040016;
        public static final int calendar_year_label_text_view=0x7f040017;
        public static final int camerapreview=0x7f040018;
        public static final int chat_activity=0x7f040019;
        public static final int circle_menu_item=0x7f04001a;
        public static final int circle_menu_progress=0x7f04001b;
        /**
         * 客户详情界面的更多item里面RelativeView
         */
        public static final int client_details_more_item=0x7f04001c;
        public static final int client_record=0x7f04001d;
        public static final int clientdata=0x7f04001e;
        public static final int conatcts_search_fragment=0x7f04001f;
        public static final int config_slidingmenu=0x7f040020;
        public static final int controllerplaying=0x7f040021;
        public static final int crm_addresslistitem=0x7f040022;
        /**
         * 客户列表的item布局
         */
        public static final int crm_client_list_item=0x7f040023;
        public static final int crm_fragment_main=0x7f040024;
        public static final int crm_pan_item=0x7f040025;
        public static final int crm_paymentplan_item=0x7f040026;
        public static final int crm_popwindows=0x7f040027;
        public static final int customer_notitfication_layout=0x7f040028;
        public static final int customer_notitfication_layout_one=0x7f040029;
        public static final int daily_calendar_item=0x7f04002a;
        public static final int dialog_choose_task_level=0x7f04002b;
        public static final int dialog_clendar_choose=0x7f04002c;
        public static final int dialog_single_list=0x7f04002d;
        public static final int download_notification_layout=0x7f04002e;
        public static final int downloadlisttitle_item=0x7f04002f;
        public static final int dropdown_lv_head=0x7f040030;
        /**
         * 编辑信息界面的Item
         */
        public static final int edit_item=0x7f040031;
        public static final int editcheck_item=0x7f040032;
        public static final int editimg_item=0x7f040033;
        public static final int edittag_item=0x7f040034;
        public static final int edittext_item=0x7f040035;
        /**
         * 学习首页GridView的Item
         */
        public static final int examination_grid_item=0x7f040036;
        public static final int examination_item=0x7f040037;
        /**
         * 学习平台界面
         */
        public static final int examination_slidingmenu=0x7f040038;
        /**
         * 学习详情界面的课程列表子Item
         */
        public static final int examinationdetail_item=0x7f040039;
        public static final int examinationdetail_item_1=0x7f04003a;
        public static final int examinationdetaile_button_item=0x7f04003b;
        public static final int expression_gridview=0x7f04003c;
        public static final int face_item=0x7f04003d;
        public static final int faceback=0x7f04003e;
        public static final int file=0x7f04003f;
        public static final int file_grid_item=0x7f040040;
        public static final int filter_item=0x7f040041;
        public static final int follow_grid_item=0x7f040042;
        /**
         * 通讯录列表布局
         */
        public static final int frag_address_list=0x7f040043;
        /**
         * 考勤签到页面
         */
        public static final int frag_attendance=0x7f040044;
        /**
         * 考勤签到界面底部ListView上的Item
         */
        public static final int frag_attendance_listview_item=0x7f040045;
        public static final int frag_brief_month=0x7f040046;
        /**
         * 已完成任务
         */
        public static final int frag_complete_task=0x7f040047;
        public static final int frag_comunication=0x7f040048;
        public static final int frag_contacts=0x7f040049;
        /**
         * 托管任务
         */
        public static final int frag_custodian_task=0x7f04004a;
        public static final int frag_daily_date=0x7f04004b;
        public static final int frag_examination=0x7f04004c;
        public static final int frag_message=0x7f04004d;
        /**
         * 我的已经提请过的审批
         */
        public static final int frag_myexamination=0x7f04004e;
        /**
         * 我的还没有提请过的审批
         */
        public static final int frag_myexamination_no=0x7f04004f;
        public static final int frag_myfile=0x7f040050;
        public static final int frag_setting=0x7f040051;
        public static final int frag_task=0x7f040052;
        public static final int frame_layout=0x7f040053;
        public static final int frg_team=0x7f040054;
        public static final int frg_work=0x7f040055;
        public static final int gallery_item=0x7f040056;
        public static final int gifview=0x7f040057;
        public static final int gridview_item_mood=0x7f040058;
        public static final int gridview_item_newwork=0x7f040059;
        public static final int gridview_item_uploadfile=0x7f04005a;
        public static final int gridview_item_uploadfile_final=0x7f04005b;
        public static final int gridview_item_work=0x7f04005c;
        public static final int gridview_item_workplace=0x7f04005d;
        public static final int imageactivity=0x7f04005e;
        public static final int item=0x7f04005f;
        /**
         * 图片浏览界面的ViewPager
         */
        public static final int item_album_pager=0x7f040060;
        /**
         * 图片浏览界面的gridview里面的子界面
         */
        public static final int item_albumfoler=0x7f040061;
        /**
         * 我的企业联系人的Item
         */
        public static final int item_contact=0x7f040062;
        public static final int item_contacts_department=0x7f040063;
        public static final int item_file=0x7f040064;
        public static final int item_launch_examination_list=0x7f040065;
        public static final int item_msg=0x7f040066;
        public static final int item_popwindows=0x7f040067;
        public static final int item_popwindows1=0x7f040068;
        public static final int item_text=0x7f040069;
        public static final int jpush_richpush_actionbar_layout=0x7f04006a;
        /**
         * 添加联系人界面
         */
        public static final int layout_contacts=0x7f04006b;
        public static final int line_horizontal=0x7f04006c;
        public static final int line_vertical=0x7f04006d;
        public static final int list_item_addtask_view=0x7f04006e;
        public static final int list_item_announcement=0x7f04006f;
        public static final int list_item_attach=0x7f040070;
        public static final int list_item_attachment=0x7f040071;
        public static final int list_item_daily_task=0x7f040072;
        public static final int list_item_dailyreport=0x7f040073;
        public static final int list_item_dialog_single=0x7f040074;
        public static final int list_item_downfile=0x7f040075;
        public static final int list_item_explorer_file=0x7f040076;
        public static final int list_item_members=0x7f040077;
        public static final int list_item_myfilelist=0x7f040078;
        public static final int list_item_pull=0x7f040079;
        public static final int list_item_receive_members=0x7f04007a;
        /**
         * 关联联系人Item
         */
        public static final int list_item_relevance=0x7f04007b;
        public static final int list_item_relevance_easy=0x7f04007c;
        /**
         * 通讯录分类标签
         */
        public static final int list_item_separator=0x7f04007d;
        public static final int list_item_setting=0x7f04007e;
        public static final int list_item_signtip=0x7f04007f;
        public static final int list_item_string=0x7f040080;
        public static final int list_item_taskline=0x7f040081;
        public static final int list_item_taskline_first=0x7f040082;
        public static final int list_item_taskline_two=0x7f040083;
        public static final int list_item_todo_task=0x7f040084;
        public static final int list_talktitle_item=0x7f040085;
        public static final int listview_item_subbiglist=0x7f040086;
        public static final int listview_layout=0x7f040087;
        public static final int local_album=0x7f040088;
        /**
         * 本地相册详细信息
         */
        public static final int local_album_detail=0x7f040089;
        public static final int main=0x7f04008a;
        public static final int map_arrow=0x7f04008b;
        public static final int map_head_icon=0x7f04008c;
        /**
         * 聊天界面需要加载表情面板
         */
        public static final int message_expresion=0x7f04008d;
        public static final int message_imageaction=0x7f04008e;
        /**
         * 聊天界面可以加载一个语音布局
         */
        public static final int message_voice=0x7f04008f;
        public static final int messageactivity=0x7f040090;
        public static final int messageitem=0x7f040091;
        public static final int messageitem1=0x7f040092;
        public static final int messagelistitem=0x7f040093;
        public static final int messagetext=0x7f040094;
        public static final int msgview=0x7f040095;
        /**
         * 选择日期的界面
         */
        public static final int mydatelayout=0x7f040096;
        /**
         * 报批列表驳回后是完成报批的界面
         */
        public static final int myexamination_refuse=0x7f040097;
        /**
         * 我的已经提请过的审批，但是没有结束的
         */
        public static final int myexamination_yes=0x7f040098;
        public static final int net_error=0x7f040099;
        public static final int newfiledialog=0x7f04009a;
        public static final int no_data_show=0x7f04009b;
        public static final int null_show_msg=0x7f04009c;
        /**
         * 客户新跟进界面的图片列表页里的流程item
         */
        public static final int order_manage_flow_item=0x7f04009d;
        /**
         * 客户新跟进界面的图片列表页里的item
         */
        public static final int order_manage_item=0x7f04009e;
        /**
         * 客户新跟进界面的图片列表页里的统计表item
         */
        public static final int order_manage_statistics_item=0x7f04009f;
        public static final int photoalbum_gridview_item=0x7f0400a0;
        public static final int photoalbum_item=0x7f0400a1;
        public static final int polyline_activity=0x7f0400a2;
        public static final int pop_window=0x7f0400a3;
        /**
         * 客户详情界面的更多item
         */
        public static final int popup_list_item=0x7f0400a4;
        /**
         * 客户详情界面的更多的PopwindowsView
         * 客户详情界面查询POPwindows里的查询条件的PopWindow
         * 客户列表界面的查询界面的肯会汉都金额的PopWindow
         * CRM主界面里，有关客户模块的popwindows
         */
        public static final int popupwindow=0x7f0400a5;
        public static final int popview=0x7f0400a6;
        public static final int popwindows_up=0x7f0400a7;
        public static final int post_dynamic=0x7f0400a8;
        public static final int progress_dialog=0x7f0400a9;
        public static final int progress_text_dialog=0x7f0400aa;
        public static final int pull_to_load_footer=0x7f0400ab;
        public static final int pull_to_refresh_header=0x7f0400ac;
        public static final int pull_to_refresh_header2=0x7f0400ad;
        public static final int radial_time_header_label=0x7f0400ae;
        public static final int radial_time_picker_dialog=0x7f0400af;
        public static final int radio_btn=0x7f0400b0;
        public static final int row_expression=0x7f0400b1;
        /**
         * 一个筛选框的布局
         */
        public static final int select_layout=0x7f0400b2;
        public static final int selectaddress_item=0x7f0400b3;
        public static final int selecticon=0x7f0400b4;
        public static final int set_push_time=0x7f0400b5;
        public static final int sharefile_item=0x7f0400b6;
        public static final int show_big_pic=0x7f0400b7;
        public static final int show_result=0x7f0400b8;
        /**
         * 显示选择地址的页面
         */
        public static final int showaddressbook=0x7f0400b9;
        public static final int simple_list_item=0x7f0400ba;
        public static final int slidingmenu_list_item=0x7f0400bb;
        public static final int slidingmenumain=0x7f0400bc;
        public static final int ssdk_oks_skyblue_editpage=0x7f0400bd;
        public static final int ssdk_oks_skyblue_editpage_at_layout=0x7f0400be;
        public static final int ssdk_oks_skyblue_editpage_inc_image_layout=0x7f0400bf;
        public static final int ssdk_oks_skyblue_share_actionbar=0x7f0400c0;
        public static final int ssdk_oks_skyblue_share_platform_list=0x7f0400c1;
        public static final int ssdk_oks_skyblue_share_platform_list_item=0x7f0400c2;
        public static final int swipeback_layout=0x7f0400c3;
        public static final int taik_list_item=0x7f0400c4;
        public static final int talkview=0x7f0400c5;
        public static final int task_level_choose=0x7f0400c6;
        public static final int telcall_layout=0x7f0400c7;
        public static final int testxml=0x7f0400c8;
        public static final int text=0x7f0400c9;
        public static final int textitem=0x7f0400ca;
        public static final int toast_bg=0x7f0400cb;
        public static final int toast_dialog=0x7f0400cc;
        public static final int toast_layout=0x7f0400cd;
        public static final int toast_ok=0x7f0400ce;
        public static final int tree_item=0x7f0400cf;
        public static final int tree_select_list_layout=0x7f0400d0;
        public static final int treelistdialog=0x7f0400d1;
        public static final int treeselectlist_item=0x7f0400d2;
        public static final int treeview_list_item=0x7f0400d3;
        /**
         * 提升办公效率界面
         */
        public static final int ui_activity_hint=0x7f0400d4;
        /**
         * 添加名片的界面
         */
        public static final int ui_add_card=0x7f0400d5;
        /**
         * 关于e-master 下面的 用户协议界面
         */
        public static final int ui_agrreement=0x7f0400d6;
        /**
         * 主页公告界面
         */
        public static final int ui_announcement=0x7f0400d7;
        /**
         * 公告详情界面
         */
        public static final int ui_announcement_detail=0x7f0400d8;
        public static final int ui_attestation=0x7f0400d9;
        /**
         * e盟认证
         */
        public static final int ui_attestation_detile=0x7f0400da;
        /**
         * 播放视频的界面
         */
        public static final int ui_baidu_videoviewplaying=0x7f0400db;
        /**
         * 大列表下属我的和协助
         */
        public static final int ui_biglist_details=0x7f0400dc;
        /**
         * 日程汇报界面
         */
        public static final int ui_briefreport=0x7f0400dd;
        /**
         * 日程安排界面，选择时间
         */
        public static final int ui_calendar_range_choose=0x7f0400de;
        public static final int ui_chagetosign=0x7f0400df;
        /**
         * 通过搜索出来的列表
         */
        public static final int ui_client=0x7f0400e0;
        /**
         * 客户详情界面
         */
        public static final int ui_clientdetails=0x7f0400e1;
        /**
         * 客户详情下的列表
         */
        public static final int ui_clientdetails_list_contract_item=0x7f0400e2;
        public static final int ui_clientdetails_list_item=0x7f0400e3;
        /**
         * 新建任务界面里面的通讯录
         */
        public static final int ui_contact_details=0x7f0400e4;
        /**
         * CRM 首页界面
         */
        public static final int ui_crm=0x7f0400e5;
        public static final int ui_crm_count=0x7f0400e6;
        public static final int ui_crm_pan=0x7f0400e7;
        /**
         * 写日报的界面
         */
        public static final int ui_daily_report=0x7f0400e8;
        public static final int ui_edittext=0x7f0400e9;
        /**
         * 添加企业名片界面
         */
        public static final int ui_enterprise_card=0x7f0400ea;
        /**
         * e练 图标
         */
        public static final int ui_examination=0x7f0400eb;
        /**
         * e练 编辑主界面
         */
        public static final int ui_examination_edit=0x7f0400ec;
        public static final int ui_examinationdetails=0x7f0400ed;
        /**
         * 系统文件管理器界面
         */
        public static final int ui_explorer_file=0x7f0400ee;
        /**
         * 主页文件管理的界面
         */
        public static final int ui_filemain=0x7f0400ef;
        public static final int ui_login=0x7f0400f0;
        public static final int ui_main=0x7f0400f1;
        /**
         * e名片 菜单
         */
        public static final int ui_mecard_show=0x7f0400f2;
        public static final int ui_member_choice=0x7f0400f3;
        /**
         * 推送的信息转接
         */
        public static final int ui_messagerecard=0x7f0400f4;
        /**
         * 任务类型选择界面
         */
        public static final int ui_new_task=0x7f0400f5;
        public static final int ui_new_task_out=0x7f0400f6;
        public static final int ui_newaddress=0x7f0400f7;
        public static final int ui_newchance=0x7f0400f8;
        public static final int ui_newclient=0x7f0400f9;
        public static final int ui_newlinkman=0x7f0400fa;
        public static final int ui_newproduct=0x7f0400fb;
        public static final int ui_order_manage_dateils=0x7f0400fc;
        public static final int ui_order_manage_item=0x7f0400fd;
        /**
         * CRM新跟进列表
         */
        public static final int ui_order_manage_layout=0x7f0400fe;
        public static final int ui_order_manage_performance=0x7f0400ff;
        public static final int ui_order_manage_search_item=0x7f040100;
        /**
         * PAN主界面
         */
        public static final int ui_pan_main=0x7f040101;
        public static final int ui_paymentplan=0x7f040102;
        public static final int ui_performance=0x7f040103;
        public static final int ui_personal_task=0x7f040104;
        public static final int ui_phone_contacts=0x7f040105;
        public static final int ui_produce=0x7f040106;
        public static final int ui_produce_item=0x7f040107;
        public static final int ui_produce_manage_search=0x7f040108;
        public static final int ui_produce_manage_search_details=0x7f040109;
        public static final int ui_psd_change=0x7f04010a;
        public static final int ui_relevance=0x7f04010b;
        /**
         * 带筛选框的添加相应人
         */
        public static final int ui_relevance_dialog=0x7f04010c;
        public static final int ui_rerister=0x7f04010d;
        public static final int ui_scan_result=0x7f04010e;
        public static final int ui_splash=0x7f04010f;
        public static final int ui_task_details=0x7f040110;
        /**
         * 任务进度
         */
        public static final int ui_task_progress=0x7f040111;
        public static final int ui_task_trends=0x7f040112;
        public static final int ui_test=0x7f040113;
        public static final int ui_upload_apk=0x7f040114;
        /**
         * 用户个人信息界面
         */
        public static final int ui_user_info=0x7f040115;
        /**
         * 工作圈界面
         */
        public static final int ui_workplace_show=0x7f040116;
        public static final int uiaddproduct=0x7f040117;
        public static final int uiclientdataitem=0x7f040118;
        /**
         * 客户新跟流程实例界面
         */
        public static final int uiordermanage=0x7f040119;
        public static final int uishowgpshint=0x7f04011a;
        public static final int uiwebview=0x7f04011b;
        public static final int umeng_bak_at_list=0x7f04011c;
        public static final int umeng_bak_at_list_item=0x7f04011d;
        public static final int umeng_bak_platform_item_simple=0x7f04011e;
        public static final int umeng_bak_platform_selector_dialog=0x7f04011f;
        public static final int umeng_common_download_notification=0x7f040120;
        public static final int umeng_socialize_at_item=0x7f040121;
        public static final int umeng_socialize_at_overlay=0x7f040122;
        public static final int umeng_socialize_at_view=0x7f040123;
        public static final int umeng_socialize_base_alert_dialog=0x7f040124;
        public static final int umeng_socialize_base_alert_dialog_button=0x7f040125;
        public static final int umeng_socialize_bind_select_dialog=0x7f040126;
        public static final int umeng_socialize_composer_header=0x7f040127;
        public static final int umeng_socialize_failed_load_page=0x7f040128;
        public static final int umeng_socialize_full_alert_dialog=0x7f040129;
        public static final int umeng_socialize_full_alert_dialog_item=0x7f04012a;
        public static final int umeng_socialize_full_curtain=0x7f04012b;
        public static final int umeng_socialize_oauth_dialog=0x7f04012c;
        public static final int umeng_socialize_post_share=0x7f04012d;
        public static final int umeng_socialize_shareboard_item=0x7f04012e;
        public static final int umeng_socialize_simple_spinner_item=0x7f04012f;
        public static final int umeng_socialize_titile_bar=0x7f040130;
        public static final int umeng_update_dialog=0x7f040131;
        /**
         * 个人信息界面右上角
         */
        public static final int userdetail=0x7f040132;
        /**
         * 个人信息里面的item
         */
        public static final int userdetail_item=0x7f040133;
        /**
         * 日程安排的每日时间戳
         */
        public static final int wheel_time=0x7f040134;
        /**
         * 相册详细界面标题栏
         */
        public static final int window_top=0x7f040135;
    }
    public static final class id {
        /**
         * 扫描界面的取景框
         */
        public static final int CaptureRectView=0x7f0b0071;
        /**
         * 带限制的时间输入框中的日
         */
        public static final int DD=0x7f0b060a;
        public static final int FILL=0x7f0b001e;
        /**
         * 带限制的时间输入框中的月
         */
        public static final int MM=0x7f0b0609;
        public static final int STROKE=0x7f0b001f;
        public static final int Signtext1=0x7f0b039c;
        public static final int Signtext2=0x7f0b039d;
        public static final int UiClientDetailslist_back=0x7f0b0385;
        /**
         * 客户详情一级界面的联系人短信按钮
         */
        public static final int UiClientDetailslist_message=0x7f0b0387;
        /**
         * 客户详情界面里的右上角更多信息，点击局View
         */
        public static final int UiClientDetailslist_more=0x7f0b0386;
        /**
         * 客户详情一级界面的联系人打电话按钮
         */
        public static final int UiClientDetailslist_phone=0x7f0b0388;
        /**
         * 客户列表详情界面返回图片按钮
         */
        public static final int UiClientdatalist_back=0x7f0b008f;
        public static final int UiRecordDetailslist_back=0x7f0b008d;
        public static final int View1=0x7f0b0266;
        /**
         * 带限制的时间输入框中的年
         */
        public static final int YY=0x7f0b0608;
        public static final int aboutback=0x7f0b0026;
        public static final int account_icon=0x7f0b045e;
        public static final int account_text=0x7f0b045f;
        /**
         * 自定义进度条的ActionBar的识别ID
         */
        public static final int actionbarLayout=0x7f0b02e7;
        /**
         * 自定义的ActionBar的识别ID
         */
        public static final int actionbarLayoutId=0x7f0b01b3;
        /**
         * 任务详情界面的主界面
         */
        public static final int activity_detailes=0x7f0b031e;
        public static final int add_icon=0x7f0b01fd;
        /**
         * 分配子任务的layout
         */
        public static final int add_subtask_layout=0x7f0b0555;
        /**
         * 发起新任务图标
         */
        public static final int add_task_icon=0x7f0b0556;
        /**
         * 发起新任务文本
         */
        public static final int add_task_text=0x7f0b0557;
        public static final int addressListButton=0x7f0b046d;
        public static final int addressListButtontext1=0x7f0b046e;
        public static final int addressListButtontext2=0x7f0b0470;
        /**
         * 通讯录按钮布局
         */
        public static final int address_buttonlayout=0x7f0b01b8;
        public static final int address_card_add=0x7f0b04b3;
        public static final int address_card_layout=0x7f0b04b2;
        /**
         * 通讯录主布局
         */
        public static final int address_layout=0x7f0b01b9;
        public static final int address_phone_add=0x7f0b04b4;
        public static final int address_phone_add_icon=0x7f0b04b5;
        public static final int addressbook_back=0x7f0b0044;
        public static final int addressbook_title=0x7f0b0045;
        /**
         * 通讯录
         */
        public static final int addresslistroot=0x7f0b01b7;
        public static final int addressviewpage=0x7f0b01bf;
        /**
         * 注册时选择同意协议，并跳转自协阅议界面，
         */
        public static final int agreement=0x7f0b0549;
        /**
         * 图片浏览界面标题栏的返回
         */
        public static final int album_back=0x7f0b0227;
        /**
         * 图片浏览界面标题栏的确定
         */
        public static final int album_finish=0x7f0b022c;
        /**
         * 图片浏览界面的gridview
         */
        public static final int album_gridview=0x7f0b002e;
        public static final int album_item_header_bar=0x7f0b022f;
        /**
         * 图片浏览界面标题栏的文字
         */
        public static final int album_title=0x7f0b0228;
        public static final int album_title_bar=0x7f0b0226;
        public static final int albumviewpager=0x7f0b022e;
        public static final int alert_title=0x7f0b004c;
        public static final int all=0x7f0b0022;
        public static final int all_order_num=0x7f0b027b;
        /**
         * 分组全选
         */
        public static final int alladdresscheck=0x7f0b0191;
        public static final int ampm_hitspace=0x7f0b02ba;
        public static final int ampm_label=0x7f0b02bb;
        public static final int animator=0x7f0b006b;
        public static final int ann_date_text=0x7f0b01c8;
        public static final int ann_detail_content=0x7f0b0323;
        public static final int ann_detail_date=0x7f0b0325;
        public static final int ann_detail_from=0x7f0b0324;
        public static final int ann_detail_title=0x7f0b0321;
        public static final int ann_icon=0x7f0b01c4;
        public static final int ann_listFrameLayout=0x7f0b0320;
        public static final int ann_owner_name=0x7f0b01c7;
        public static final int ann_sign_text=0x7f0b01c5;
        public static final int ann_title=0x7f0b01c6;
        public static final int ann_webview=0x7f0b0322;
        public static final int answerNum=0x7f0b021a;
        public static final int answer_text=0x7f0b0219;
        public static final int arrow_icon=0x7f0b04f9;
        public static final int atDescTextView=0x7f0b02f3;
        public static final int atLayout=0x7f0b02ee;
        public static final int atTextView=0x7f0b02f2;
        public static final int attach_add=0x7f0b01a0;
        /**
         * 删除附件布局里的删除图标
         */
        public static final int attach_delete=0x7f0b01d0;
        /**
         * 删除附件布局里进度条图标
         */
        public static final int attach_download=0x7f0b01cf;
        public static final int attach_download_layout=0x7f0b01cd;
        public static final int attach_icon=0x7f0b019e;
        /**
         * 带进度条的gridview的item的图片
         */
        public static final int attach_img=0x7f0b01c9;
        public static final int attach_img_=0x7f0b01ca;
        public static final int attach_layout=0x7f0b019d;
        public static final int attach_list=0x7f0b01a1;
        public static final int attach_list1=0x7f0b043e;
        public static final int attach_myGrid=0x7f0b005b;
        public static final int attach_name=0x7f0b01cb;
        public static final int attach_num=0x7f0b01cc;
        public static final int attach_round_Bar=0x7f0b01ce;
        public static final int attach_text=0x7f0b019f;
        public static final int attachment=0x7f0b021b;
        public static final int attachmentNum=0x7f0b021c;
        public static final int attendance_gridview_item_text=0x7f0b005c;
        public static final int attestation_detile_img=0x7f0b0331;
        public static final int attestation_detile_name=0x7f0b032f;
        public static final int attestation_detile_number=0x7f0b0330;
        public static final int attestation_img=0x7f0b032d;
        /**
         * 网络认证界面，名字
         */
        public static final int attestation_name=0x7f0b0328;
        public static final int attestation_number=0x7f0b032a;
        public static final int attestation_send=0x7f0b032e;
        public static final int attestation_upload_img=0x7f0b032c;
        public static final int auto_focus=0x7f0b0000;
        public static final int back=0x7f0b0040;
        public static final int backImageView=0x7f0b02f5;
        /**
         * ①返回图标 ②返回文字
         */
        public static final int back_controller=0x7f0b0096;
        public static final int back_controller_text=0x7f0b0097;
        /**
         * 百度视频播放界面
         */
        public static final int baidu_video_view=0x7f0b0334;
        public static final int bar_task_progress_icon=0x7f0b0574;
        public static final int baseview_icon=0x7f0b005d;
        public static final int baseview_text=0x7f0b005e;
        public static final int big_linearlayout=0x7f0b051a;
        public static final int big_list=0x7f0b0519;
        public static final int big_title_layout=0x7f0b0518;
        public static final int biglist_endtime=0x7f0b033b;
        public static final int biglist_name=0x7f0b0338;
        /**
         * 大列表详情编号
         */
        public static final int biglist_number=0x7f0b0337;
        public static final int biglist_search_details_back=0x7f0b0335;
        public static final int biglist_starttime=0x7f0b033a;
        public static final int biglist_state=0x7f0b0339;
        public static final int biglist_sub=0x7f0b033e;
        public static final int biglist_time=0x7f0b033c;
        public static final int bottom=0x7f0b000e;
        public static final int bottom_bar=0x7f0b0458;
        public static final int bottom_mask=0x7f0b0039;
        public static final int brief_back=0x7f0b033f;
        public static final int brief_bottom_bar=0x7f0b034d;
        public static final int brief_calendar_baselayout=0x7f0b005f;
        /**
         * 日程安排的切换时间
         */
        public static final int brief_calendar_icon=0x7f0b0341;
        public static final int brief_calendar_layout=0x7f0b0060;
        public static final int brief_calendar_month_layout=0x7f0b0062;
        public static final int brief_calendar_title=0x7f0b035a;
        public static final int brief_calendar_trans_view=0x7f0b0357;
        public static final int brief_clendar_viewPager=0x7f0b035d;
        public static final int brief_daily_num=0x7f0b0061;
        public static final int brief_date_back=0x7f0b0364;
        public static final int brief_date_choose=0x7f0b0360;
        public static final int brief_date_title=0x7f0b0365;
        public static final int brief_last_day_icon=0x7f0b034f;
    }
}
