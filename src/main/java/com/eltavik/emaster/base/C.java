/*
 * Holds the app's shared constants and mutable global state: intent and result codes, notification
 * and chat type strings, local storage folders, user session values and the server endpoint URLs
 * in the nested api class. Every api URL is a string built by joining the host, the session key
 * and sometimes the user id. Field initializers run once when the class loads, while key and
 * userId are still empty, and api.refush rebuilds the URLs from a given key and the current
 * userId, so userId must be set before refush runs. The nested task and http classes hold integer
 * request and method codes, and clearPhptolist finishes every screen registered in phptolist.
 */
package com.eltavik.emaster.base;

import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.Crm_Product_Model;
import com.eltavik.emaster.util.ImageChace;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so each value is one shared copy for the whole process, and a write from
 * any screen is seen by every other reader.
 */
public final class C {

    /**
     * The value equals the field name, so code can compare a result string against it with equals.
     */
    public static final String HTTP_ERROR="HTTP_ERROR";
    //----------------code-------------------
    public static final int CLIENT_RESULT_CODE=5;
    //----------------用户的key--------
    public static String key ="";
    /**
     * api.refush reads this field when it rebuilds taskCompleted, custodianTask, attendance,
     * getAnnouncement and uploadfile. It must hold the current user's id before refush runs: with
     * userId "7", attendance ends in "/attendance/7?date=".
     */
    public static String userId ="";
    /**
     * Separate from userId; nothing in this file reads or writes it.
     */
    public static String otheruserId="";
    /**
     * Each of these four paths is computed once at class load from ImageChace.getSDPath() plus a
     * fixed subfolder ending in "/", so a file name can be appended directly. api.refush
     * recomputes api.downfilepath but none of these.
     */
    public static String dircache = ImageChace.getSDPath() + "/workhub/chace/";
    public static String voicecache = ImageChace.getSDPath() + "/workhub/voice/";
    public static String dirDownload=ImageChace.getSDPath()+"/workhub/download/";
    public static String dirFace=ImageChace.getSDPath()+"/workhub/.face/";

    /**
     * Mutable at runtime and true by default.
     */
    public static boolean DBG=true;
    /**
     * Same segment as the folder used in the paths above, though those paths spell it out
     * themselves rather than reading this field.
     */
    public static String dir = "/workhub/";

    /**
     * The seven chat codes Code1 to Code7 are distinct but not final. They are therefore not
     * compile-time constants, and a switch on a String cannot use them as case labels, though
     * equals comparisons work.
     */
    public static String CHAT_PRIVATE="Code1";
    public static String CHAT_TASK="Code2";
    public static String CHAT_WF="Code3";
    public static String CHAT_SUMMARY="Code4";
    public static String CHAT_Company="Code5";
    public static String CHAT_WFRT="Code6";
    public static String CHAT_SYSTEM="Code7";

    /**
     * Unlike the CHAT codes, these are final with literal values, so they are compile-time
     * constants usable as switch case labels. Each value in the group is distinct.
     */
    public static final String NOTIFICAT_CHAT_SINGLE="ChatSingle";//单聊
    public static final String NOTIFICAT_CHAT_TASK="ChatTask";//聊天——任务
    public static final String NOTIFICAT_CHAT_WF="ChatWF";//聊天——审批
    public static final String NOTIFICAT_CHAT_WFRT="ChatWFRT";//聊天——工作流
    public static final String NOTIFICAT_CHAT_SUMMARY="ChatSummary";//聊天——工作汇报
    public static final String NOTIFICAT_CHAT_COMPANY="ChatCompany";//聊天——企业动态
    public static final String NOTIFICAT_CHAT_SYSTEM="ChatSystem";//聊天——系统消息

    public static final String NOTIFICAT_NOTICE="Notice";//公告
    public static final String NOTIFICAT_TASK="Task";//任务
    public static final String NOTIFICAT_TASKPOOL="TaskPool";//任务池
    public static final String NOTIFICAT_WF="WF";//审批

    /**
     * Each CRM notification value matches a module segment used in the api URLs below, e.g.
     * "Customer" in getclientdetail and "CrmOrder" in getOrderList.
     */
    public static final String NOTIFICAT_CRM_Customer="Customer";
    public static final String NOTIFICAT_CRM_Contract="Contract";
    public static final String NOTIFICAT_CRM_Contact="Contact";
    public static final String NOTIFICAT_CRM_Chance="Chance";
    public static final String NOTIFICAT_CRM_Market="Market";
    public static final String NOTIFICAT_CRM_Rival="Rival";
    public static final String NOTIFICAT_CRM_Product="Product";
    public static final String NOTIFICAT_CRM_CrmOrder="CrmOrder";



    /**
     * Distinct from every other NOTIFICAT value.
     */
    public static final String NOTIFICAT_OTHER="Other";


    public static final String NOTIFICAT_PRODUCTION ="Production";//生产

    /**
     * Marker strings whose values are their own names, except FLAG_NEWORDER_TO_ORDER, which drops
     * the FLAG_ prefix. They are non-final, so any code can reassign them.
     */
    public static String CRM_NO_SELECT="CRM_NO_SELECT";
    public static String CRM_CHECK_DATA_OK="CRM_CHECK_DATA_OK";
    public static String FLAG_NEWORDER_TO_ORDER="NEWORDER_TO_ORDER";
    /**
     * Has no initializer, so it is null until something assigns it. Code comparing against it must
     * call equals on the other value, or an empty flag check would throw NullPointerException.
     */
    public static String FLAG_NEWORDER_TO_ADD;
    public static String FLAG_EDIT_PRODUCT ="FLAG_EDIT_PRODUCT";//编辑产品标识

    /**
     * These switches are plain static fields and are not saved anywhere, so they return to the
     * defaults shown whenever the process restarts.
     */
    public static boolean msgListShow=false; //消息列表开启状态
    public static boolean pushShow=true;  //推送开关开启状态
    public static boolean FACE=true;  //人脸识别标记
    public static boolean SET_FACE=true;  //是否用人脸签到开关

    public static boolean isOpenGps=true;//是否打开了GPS  默认打开
    public static boolean uiMessageShow=false;//消息窗口是否打开了  默认没有打开

    /**
     * Shared single slot, null until assigned. A second assignment replaces the first product, so
     * only one product can be held at a time.
     */
    public static Crm_Product_Model tempProduct ;//全局属性 temp 记录 产品实例

    /**
     * Plain flag with no locking, so readers and writers must agree on who sets it back to false.
     */
    public static boolean PLAY = false;//是否正在播放语音

    /**
     * Type ids for the CRM modules; 7 and 8 are unused in this group. The same numbers appear as
     * type= in the CustomTag URLs, e.g. chancetag uses type=3 like FIELD_CHANCE and contracttag
     * uses type=4 like FIELD_CONTRACT. getField ends in "type=", so one of these values can be
     * appended directly.
     */
    public static String FIELD_PRODUCT="10";    // 产品/服务
    public static String FIELD_ORDER="9";      //订单
    public static String FIELD_CLIENT="1"; //客户
    public static String FIELD_ADDRESS="2";  //联系人
    public static String FIELD_CHANCE="3";  // 销售机会
    public static String FIELD_ACTIVITY="5";// 市场活动
    public static String FIELD_RIVALS="6";// 竞争对手
    public static String FIELD_CONTRACT="4";// 合同

    /**
     * Six consecutive codes, 2015 to 2020. They do not overlap the JSON codes 2001 to 2003 or the
     * task codes 1000 to 1054, so they can share one onActivityResult or handler switch with them.
     */
    public static final int CODE_NEWORDER_TO_ORDER=2015;
    public static final int CODE_ADD_PRODUCT=2016;
    public static final int CODE_DEL_PRODUCT=2017;
    public static final int CODE_ADD_ADDRESS_FROM_ADDRESSBOOK=2018;
    public static final int CODE_ADD_ADDRESS_FROM_CARD=2019;
    public static final int CODE_RE_PRODUCT=2020;

    /**
     * Like tempProduct, a single shared slot that is null until set and is replaced on the next
     * assignment.
     */
    public static ClientRecord tempCr ;//临时记录的客户

    /**
     * clearPhptolist calls finish on every entry but leaves the entries in the list, so a screen
     * added here stays referenced until something removes it.
     */
    public static List<BaseUi>  phptolist =new ArrayList<BaseUi>();//由 clearPhptolist 统一关闭的界面
    /**
     * An ArrayList, so the same id can be added twice unless the caller checks contains first.
     */
    public static List<String> selectList=new ArrayList<String>();//记录被选中的id

    /**
     * Three consecutive result codes for a request: transport failure, unparseable reply and
     * success.
     */
    public static final int JSON_HTTP_ERROR = 2001;
    public static final int JSON_ERROR = 2002;
    public static final int JSON_OK = 2003;
    /**
     * 20003 and 20004 differ from JSON_OK (2003) by one digit, so the two groups must not be
     * confused in a shared switch.
     */
    public static final int CALL = 20003;
    public static final int MESSAGE = 20004;

    /**
     * Public and non-final, so any code can change the package name it reports.
     */
    public static String MY_PKG_NAME = "com.eltavik.emaster.ui";

    /**
     * Endpoint URL strings. Fields with an initializer get it at class load with key and userId
     * still "", and fields without one stay null until refush assigns them. URLs ending in "?",
     * "=", or "/" expect the caller to append a query value, id, or path.
     */
    public static final class api {

        /**
         * These fields, together with getShareUrl and getSearchBigListDetails below, have no
         * initializer and read null until refush runs, so any request built from them before then
         * gets a null string.
         */
        public static String cancleRelevanceSearch;
        public static String relevanceSearch;
        public static String produceSearchBigList;
        public static String produceConfirm;
        public static String produceList;
        public static String sousuo;
        public static String tranlateTask;
        public static String editUserInfo;
        public static String getCustomSetting;
        public static String getRangeDateData;
        public static String getRangeDateCRMData;
        public static String changePsd;
        public static String crossCheck;
        public static String  relevance;
        /**
         * Built while key is still "", so the key segment is empty and the path reads
         * "/api//Customer/MoveOutHighSea/" until refush replaces it.
         */
        public static String  MoveOutHighSea= "https://www.workhub.example/api/"+key+"/Customer/MoveOutHighSea/";//客户  移出公海
        public static String  setPush= "https://www.workhub.example/api/" +key+"/Member/SetJpush/android";//设置推送
        public static String getTrack = "https://www.workhub.example/api/" +key+"/Location/?";
        public static String getCompanyDetail = "https://www.workhub.example/api/" +key+"/Company/";
        public static String getShareUrl;
        public static String getzhongxin="https://www.workhub.example/api/"+key+"/Attendance/GetMemberAddress/";//获取中心
        public static String getSearchBigListDetails;
        //工作任务-----------------
        public static String taskDetails = "https://www.workhub.example/api/" + key + "/task/";   // 任务详情
        /**
         * Holds only a path with no host until refush prefixes baseUrl to it.
         */
        public static String todos = "/10/api/" + key + "/todo?startDate=";   // 任务
        public static String attachment = "https://www.workhub.example/api/" + key + "/attachment/";   //附件
        public static String executor = "https://www.workhub.example/api/" + key + "/executor/";
        public static String custodian = "https://www.workhub.example/api/" + key + "/coordinates/";
        public static String newTask = "https://www.workhub.example/api/" + key + "/task/";

        public static String subTaskList = "https://www.workhub.example/api/" + key + "/task/Items/";
        /**
         * No key segment, so this address does not depend on login and is the same before and
         * after refush.
         */
        public static String uploadAttachment = "https://www.workhub.example/attachment/Upload";
        public static String uploadAttach = "https://www.workhub.example/api/" + key + "/attachment/?file=";
        public static String taskProgress = "https://www.workhub.example/api/" + key + "/task/Progress/";
        /**
         * Has no host part either here or in refush.
         */
        public static String taskTrends = "/10/api/" + key + "/TaskHistory/?id=";
        /**
         * Built with userId "" at load, giving "/TaskSummarize/?". taskCompleted and custodianTask
         * are identical strings, and refush rebuilds both from the current userId.
         */
        public static String taskCompleted = "https://www.workhub.example/api/" + key + "/TaskSummarize/" + userId + "?";
        public static String custodianTask = "https://www.workhub.example/api/" + key + "/TaskSummarize/" + userId + "?";


        //工作总结
        public static String getSummary = "https://www.workhub.example/api/" + key + "/summary/";
        public static String workSummary = "https://www.workhub.example/api/" + key + "/Summary/Summary/";
        public static String getMonth = "https://www.workhub.example/api/" + key + "/Summary/GetMouth/";
        public static String getReportChange = "https://www.workhub.example/api/" + key + "/task/ReportChange/";

        public static String getAllMembers = "https://www.workhub.example/api/" + key + "/addressbook";
        public static String memberInfo = "https://www.workhub.example/api/"+key+"/TaskSummarize/";
        public static String getWorkplace = "https://www.workhub.example/api/"+key+"/Landscape/";
        /**
         * Uses neither key nor baseUrl, and refush assigns the same literal again.
         */
        public static String getWorkplaceUrl = "http://video.sample.example/test/GetVideoUrl/5466a50e0b77ea0c9898faad?shareid=";
        public static String attendance = "https://www.workhub.example/api/"+key+"/attendance/"+userId+"?date=";//考勤


        public static String attendanceState = "https://www.workhub.example/api/"+key+"/Attendance/check/android";//签到时 是否可以check
        public static String toCheckIn = "https://www.workhub.example/api/"+key+"/Attendance/";//签到
        public static String otherattendance = "https://www.workhub.example/api/"+key+"/attendance/";
        /**
         * Needs no key, so it is usable before login has produced one.
         */
        public static String toLogin = "https://www.workhub.example/api/android/login/v2";
        public static String uploadFace = "https://www.workhub.example/api/"+key+"/Member/UpLoadHead/Android";
        /**
         * Package-private, so only classes in the base package can read it; nothing in this file
         * does.
         */
        static int status = -1;
        /**
         * The refush version inserts "status=-1&" before "page=", so in both versions the caller
         * appends only the page number.
         */
        public static String getAnnouncement = "https://www.workhub.example/api/" + key + "/Announcement/List/" + userId + "?page=";
        public static String getAnnDetail = "https://www.workhub.example/api/" + key + "/Announcement/"; //公告详情
        /**
         * Needs no key. refush rebuilds it with a capital V in Version.
         */
        public static String getVersion = "https://www.workhub.example/api/Android/version/1";
        /**
         * refush rebuilds this without the key segment, directly under baseUrl plus "/download/".
         */
        public static String downLoadAPK = "https://www.workhub.example/api/" + key + "/download/teamwork.apk";
        /**
         * Same string as attachment; the two fields are kept separately and refush sets both.
         */
        public static String deleteAttach = "https://www.workhub.example/api/" + key + "/attachment/";


        //工作流程---------------------------------------

        public static String myaskfor = "https://www.workhub.example/api/" + key + "/Wf/MyApplyList/android?";//我申请
        public static String myexamination = "https://www.workhub.example/api/" + key + "/Wf/ApproveList/android?";//待我审批
        public static String myexaminationedit = "https://www.workhub.example/api/" + key + "/WorkflowForm/List/";//审批编辑
        public static String getboss = "https://www.workhub.example/api/" + key + "/Wf/ApprovalMember/";//上级
        public static String detail = "https://www.workhub.example/api/" + key + "/Wf/Detail?";//流程 详情

        public static String userdetail = "https://www.workhub.example/api/" + key + "/Member/";//用户详情
        public static String sendedit = "https://www.workhub.example/api/" + key + "/Wf/";//发送 编辑
        /**
         * No key, so the same address serves before and after refush.
         */
        public static String  sendfile = "https://www.workhub.example/Attachment/Upload";//发送文件

        //网盘------------------------
        public static String filelist = "https://www.workhub.example/api/" + key + "/Netdisk";//文件夹
        /**
         * Carries a fixed query parameter that refush repeats unchanged.
         */
        public static String sharefilelist = "https://www.workhub.example/api/" + key + "/Netdisk/Share/all?_=1439450249176";//分享文件
        public static String filechirdlist = "https://www.workhub.example/api/" + key + "/Netdisk/";

        public static String sharefilechirdlist = "https://www.workhub.example/api/" + key + "/Netdisk/Share/";
        public static String editfile = "https://www.workhub.example/api/" + key + "/folders";
        /**
         * Built from key and userId and ends in "folder=", so the caller appends the folder id.
         */
        public static String uploadfile = "https://www.workhub.example/api/" + key + "/files/" + userId + "?folder=";//上传文件
        /**
         * deletfile and reNameFile hold the same string.
         */
        public static String deletfile = "https://www.workhub.example/api/" + key + "/folders/";//删除
        public static String reNameFile = "https://www.workhub.example/api/" + key + "/folders/";//重命名
        public static String deletdownloadfile = "https://www.workhub.example/file/httpdownload/";
        public static String sharefile = "https://www.workhub.example/api/" + key + "/fileshare";//分享

        /**
         * Fixed trailing "/list/1" with no caller-supplied part.
         */
        public static String treefile = "https://www.workhub.example/api/" + key + "/folders/list/1";
        public static String movefile = "https://www.workhub.example/api/" + key + "/Netdisk/move/";//移动

        public static String doenloadfile="https://www.workhub.example//api/"+key+"/Files/";//下载
        /**
         * Same value as C.dirDownload, but this one is recomputed in refush.
         */
        public static String downfilepath = ImageChace.getSDPath() + "/workhub/download/";
        public static String sendexamination = "https://www.workhub.example/api/" + key + "/Wf/ApprovalHandle/";
        public static String sendfeedback = "https://www.workhub.example/api/" + key + "/FeedBack/";//意见反馈--------------


        /**
         * Across the CRM groups, fields whose names start with "re" end in "?id=" and take a
         * record id, "new" fields end in "/" for create calls, and list fields end in "?" for
         * query parameters.
         */
        public static String getclientlist = "https://www.workhub.example/api/" + key + "/Customer?";//crm 客户列表-----------
        /**
         * The query value is percent-encoded text, and refush writes the same encoded text.
         */
        public static String getclientlistscreen = "https://www.workhub.example/api/" + key + "/CustomTag?name=%E5%AE%A2%E6%88%B7%E7%8A%B6%E6%80%81&type=1";//crm 客户列表（筛选）
        public static String getclientdetail = "https://www.workhub.example/api/" + key + "/Customer/";//crm 客户详情
        public static String getclientRecord = "https://www.workhub.example/api/" + key + "/TrackRecord?";//客户跟踪记录
        public static String gettag = "https://www.workhub.example/api/" + key + "/CustomTag?";
        public static String newclient = "https://www.workhub.example/api/" + key + "/Customer/";//新建客户

        /**
         * Track record actions. reply and sendreply hold the same string.
         */
        public static String top = "https://www.workhub.example/api/" + key + "/TrackRecord/SetTop/";//置顶
        public static String reply = "https://www.workhub.example/api/" + key + "/TrackRecord/AddReply/";//客户跟踪记录回复
        public static String replylist = "https://www.workhub.example/api/" + key + "/TrackRecord/";//客户跟踪记录回复列表
        public static String sendreply = "https://www.workhub.example/api/" + key + "/TrackRecord/AddReply/";//客户跟踪记录发送回复
        public static String Recordtag = "https://www.workhub.example/api/" + key + "/CustomTag?name=销售动作&type=8";//客户跟踪记录发送-tag
        /**
         * Client and getclientdetail hold the same string, as do Record and replylist.
         */
        public static String Client = "https://www.workhub.example/api/" + key + "/Customer/";//客户
        public static String Record = "https://www.workhub.example/api/" + key + "/TrackRecord/";//客户跟踪记录
        public static String reclient = "https://www.workhub.example/api/" + key + "/Customer?id=";//客户
        public static String reclientzhuangtai = "https://www.workhub.example/api/"+key+"/Customer/SetState/";//客户状态

        /**
         * crmaddreslist and getclientaddress hold the same string, as do newaddress and
         * getaddress.
         */
        public static String crmaddreslist = "https://www.workhub.example/api/"+key+"/Contact?";//通讯录
        public static String newaddress = "https://www.workhub.example/api/"+key+"/Contact/";//通讯录
        public static String addresstag = "https://www.workhub.example/api/"+key+"/CustomTag?type=2&kw=";//通讯录类型
        public static String getaddress = "https://www.workhub.example/api/"+key+"/Contact/";//通讯录详情
        public static String getreaddress = "https://www.workhub.example/api/"+key+"/Contact/?id=";//通讯录详情



        public static String getclientaddress = "https://www.workhub.example/api/"+key+"/Contact?";//通讯录
        /**
         * getclientchance and crmchancelist are identical strings.
         */
        public static String getclientchance = "https://www.workhub.example/api/"+key+"/Chance?";//销售机会-----------
        public static String crmchancelist = "https://www.workhub.example/api/"+key+"/Chance?";//销售机会-----------
        public static String crmSalesstage = "https://www.workhub.example/api/"+key+"/SaleStage/";//销售阶段
        public static String chancetag = "https://www.workhub.example/api/"+key+"/CustomTag?type=3&kw=";//销售机会类型标签
        public static String newchance = "https://www.workhub.example/api/"+key+"/Chance/";//销售机会新建销售机会
        public static String rechance = "https://www.workhub.example/api/"+key+"/Chance?id=";//销售机会详情


        /**
         * Contains "//" before api both here and in refush.
         */
        public static String getattendancetitle = "https://www.workhub.example//api/"+key+"/Wf/";

        public static String Contract = "https://www.workhub.example/api/"+key+"/Contract?";//合同-----------
        public static String contracttag = "https://www.workhub.example/api/"+key+"/CustomTag?type=4&kw=";
        public static String newcontract = "https://www.workhub.example/api/"+key+"/Contract/";//新建合同

        public static String recontract = "https://www.workhub.example/api/"+key+"/Contract?id=";//合同详情
        /**
         * Payment plan and payment record each follow the list ("?"), create ("/") and
         * single-record ("?id=") pattern.
         */
        public static String paymentplan = "https://www.workhub.example/api/"+key+"/PayPlan?";
        public static String newpaymentplan = "https://www.workhub.example/api/"+key+"/PayPlan/";
        public static String repaymentplan = "https://www.workhub.example/api/"+key+"/PayPlan?id=";

        public static String paymentrecord = "https://www.workhub.example/api/"+key+"/PayRecord?";//付款记录
        public static String newpaymentrecord = "https://www.workhub.example/api/"+key+"/PayRecord/";//付款记录
        public static String repaymentrecord = "https://www.workhub.example/api/"+key+"/PayRecord?id=";//付款记录
        /**
         * reclientzhuangtai, reconzt and remarketsatte all end in "/SetState/" on their own
         * module, so the caller appends the record id.
         */
        public static String reconzt = "https://www.workhub.example/api/"+key+"/Contract/SetState/";//合同状态


        public static String newmarket = "https://www.workhub.example/api/"+key+"/Market/";


        /**
         * remarket, market and newmarket follow the same three-way pattern as the CRM groups
         * above.
         */
        public static String remarket = "https://www.workhub.example/api/"+key+"/Market?id=";
        public static String market = "https://www.workhub.example/api/"+key+"/Market?";
        public static String remarketsatte = "https://www.workhub.example/api/"+key+"/Market/SetState/";


        public static String rival = "https://www.workhub.example/api/"+key+"/Rival?";//竞争对手
        public static String newrival = "https://www.workhub.example/api/"+key+"/Rival/";//竞争对手
        public static String rivaltag = "https://www.workhub.example/api/"+key+"/CustomTag?type=6&kw=";
        public static String activirytag = "https://www.workhub.example/api/"+key+"/CustomTag?type=5&kw=";
        public static String rerival = "https://www.workhub.example/api/"+key+"/Rival?id=";
        /**
         * Ends in "/SetPower/" for the caller to add the rival id.
         */
        public static String rejingzhengli = "https://www.workhub.example/api/"+key+"/Rival/SetPower/";//等级

        /**
         * funnel and getloudou are identical strings.
         */
        public static String mothdate = "https://www.workhub.example/api/"+key+"/Dashboard/";
        public static String funnel = "https://www.workhub.example/api/"+key+"/Dashboard/Funnel?";
        public static String pan = "https://www.workhub.example/api/"+key+"/Dashboard/TotalDataCount/";//获取客户总数销售机会总数等数据

      /**
       * Does not use key, and refush keeps the same fixed segment.
       */
      public static String chancetime = "https://www.workhub.example/api/YOUR_API_KEY/Dict?type=1";


       /**
        * Same path as getTrack without the trailing query separator.
        */
       public static String signin = "https://www.workhub.example/api/"+key+"/Location";


        /**
         * The two department URLs differ only in type=0 and type=1.
         */
        public static String getDepartment = "https://www.workhub.example/api/"+key+"/department?type=0";//获取部门
        public static String getDepartmentMembers = "https://www.workhub.example/api/"+key+"/department?type=1";//获取部门成员

        public static String getloudou = "https://www.workhub.example/api/"+key+"/Dashboard/Funnel?";

        /**
         * crmupload and crmUploadImg are identical.
         */
        public static String crmupload = "https://www.workhub.example/api/"+key+"/Contract/Upload/";


        public static String relevancyChance = "https://www.workhub.example/api/"+key+"/Contact/SetChance/";
        /**
         * Differs from uploadfile only by letter case; Java treats them as two separate fields.
         */
        public static String uploadFile ="https://www.workhub.example/api/"+key+"/Netdisk/Upload/v2?folder=";//上传文件
        /**
         * Host only, with no scheme. Being final, it is never changed by refush.
         */
        public static final String webSocketUrl="www.workhub.example";

        /**
         * base ends with "/" and baseUrl does not, so base + "api/" and baseUrl + "/api/" give the
         * same prefix. Both are compile-time constants, so every initializer can use them whatever
         * its position.
         */
        public static final String base="https://www.workhub.example/";
         public static final String baseUrl="https://www.workhub.example";

        //下面的接口  不需要key
        public static String sendCode = "https://www.workhub.example/api/ios/Register/SendCode?";
        public static String register = "https://www.workhub.example/api/ios/Register";
        /**
         * upLoadImg and sendCA evaluate to the same string.
         */
        public static String upLoadImg = baseUrl + "/api/";
        public static String sendCA= base+ "api/";
        public static String getMessage=baseUrl + "/api/"+key+"/Messages/";

        public static String crmUploadImg = baseUrl + "/api/"+key+"/Contract/Upload/";

        /**
         * getField and getCrmTag end with "type=", so a type number such as a FIELD_ value is
         * appended.
         */
        public static String getField= baseUrl+"/api/"+key+"/CustomField?type=";//查询模块字段信息
        public static String getProductList=baseUrl+"/api/"+key+"/Product?";//产品列表
        public static String getCrmTag=baseUrl + "/api/"+key+"/CustomTag?kw=&type=";//crm 查询单个tag的 接口
        public static String addProduct=baseUrl + "/api/"+key+"/Product/";//新建产品

        public static String getOrderList=baseUrl + "/api/"+key+"/CrmOrder?";//订单列表
        public static String reOrder=baseUrl + "/api/"+key+"/CrmOrder?id=";
        public static String createOrder=baseUrl + "/api/"+key+"/CrmOrder/";//新建订单

        /**
         * Stops right after the key segment, so the caller supplies the module path for the
         * attention call.
         */
        public static String setAttention=baseUrl + "/api/"+key+"/";

        /**
         * Each SetOwner URL ends in "/" for the record id of its own module.
         */
        public static String setCustomerOwner=baseUrl + "/api/"+key+"/Customer/SetOwner/";//客户负责人

        public static String setChanceOwner=baseUrl + "/api/"+key+"/Chance/SetOwner/";//销售机会负责人

        public static String setcontractOwner=baseUrl + "/api/"+key+"/Contract/SetOwner/";//合同负责人

        public static String setMarketOwner=baseUrl + "/api/"+key+"/Market/SetOwner/";//市场负责人

        public static String setOrderOwner=baseUrl + "/api/"+key+"/CrmOrder/SetOwner/";//订单负责人

        /**
         * Face enrolment and face check-in both end in "/android" and take no appended path.
         */
        public static String setFace=baseUrl + "/api/"+key+"/Member/FacialLearning/android";//设置人脸

        public static String FaceAttendance=baseUrl + "/api/"+key+"/Attendance/Face/android";//人脸签到

        /**
         * Confirm, Reject and GetDetail end in "/" for a document id, while GetList ends in "?"
         * for query parameters.
         */
        public static String Order_Manage_List=baseUrl + "/api/"+key+"/WorkflowRuntime/GetList?";//单据列表

        public static String Order_Manage_Deatils=baseUrl + "/api/"+key+"/WorkflowRuntime/GetDetail/";//单据详情

        public static String Order_Manage_Confirm=baseUrl + "/api/"+key+"/WorkflowRuntime/Confirm/";//确认

        public static String Order_Manage_Reject=baseUrl + "/api/"+key+"/WorkflowRuntime/Reject/";

        public static String getOrder_Manage_PreformanceList=baseUrl + "/api/"+key+"/ProductionStatistic?";//生产订单看板列表

        // 用新的key重建所有接口地址
        public static void refush(String key) {
            // The first assignments also give values to the fields that had no initializer, so
            // after the first call none of them is null.
            getCompanyDetail = baseUrl + "/api/" + key + "/Company/";
            crossCheck = baseUrl + "/api/" + key + "/Customer/Search/";
            relevance = baseUrl + "/api/" + key + "/Wf/RelationWf/";
            MoveOutHighSea = baseUrl + "/api/" + key + "/Customer/MoveOutHighSea/";
            sousuo = baseUrl + "/api/" + key + "/Workflow/Search/";
            tranlateTask = baseUrl + "/api/" + key + "/Task/Transfer/";
            relevanceSearch = baseUrl + "/api/" + key + "/wf/relSearch/";
            cancleRelevanceSearch = baseUrl + "/api/" + key + "/Wf/DelRelation/";
            getSearchBigListDetails = baseUrl + "/api/" + key + "/ProductionObject/GetStatistic/";
            produceSearchBigList = baseUrl + "/api/" + key + "/ProductionObject/GetList?";
            getShareUrl = baseUrl + "/api/" + key + "/Member/Share/android";
            getOrder_Manage_PreformanceList = baseUrl + "/api/" + key + "/ProductionStatistic?";
            Order_Manage_Reject = baseUrl + "/api/" + key + "/WorkflowRuntime/Reject/";
            Order_Manage_Confirm = baseUrl + "/api/" + key + "/WorkflowRuntime/Confirm/";
            Order_Manage_Deatils = baseUrl + "/api/" + key + "/WorkflowRuntime/GetDetail/";
            Order_Manage_List = baseUrl + "/api/" + key + "/WorkflowRuntime/GetList?";
            FaceAttendance = baseUrl + "/api/" + key + "/Attendance/Face/android";
            setFace = baseUrl + "/api/" + key + "/Member/FacialLearning/android";
            getRangeDateData = baseUrl + "/api/" + key + "/Share/";
            getRangeDateCRMData = baseUrl + "/api/" + key + "/dashboard/GetCrmBriefing/";
            setOrderOwner = baseUrl + "/api/" + key + "/CrmOrder/SetOwner/";
            setMarketOwner = baseUrl + "/api/" + key + "/Market/SetOwner/";
            setcontractOwner = baseUrl + "/api/" + key + "/Contract/SetOwner/";
            setChanceOwner = baseUrl + "/api/" + key + "/Chance/SetOwner/";
            setCustomerOwner = baseUrl + "/api/" + key + "/Customer/SetOwner/";
            setAttention = baseUrl + "/api/" + key + "/";
            createOrder = baseUrl + "/api/" + key + "/CrmOrder/";
            reOrder = baseUrl + "/api/" + key + "/CrmOrder?id=";
            getOrderList = baseUrl + "/api/" + key + "/CrmOrder?";
            addProduct = baseUrl + "/api/" + key + "/Product/";
            getCrmTag = baseUrl + "/api/" + key + "/CustomTag?kw=&type=";
            getProductList = baseUrl + "/api/" + key + "/Product?";
            getField = baseUrl + "/api/" + key + "/CustomField?type=";
            setPush = baseUrl + "/api/" + key + "/Member/SetJpush/android";
            getzhongxin = baseUrl + "/api/" + key + "/Attendance/GetMemberAddress/";
            getTrack = baseUrl + "/api/" + key + "/Location?";
            sharefilechirdlist = baseUrl + "/api/" + key + "/Netdisk/Share/";
            reNameFile = baseUrl + "/api/" + key + "/folders/";
            uploadFile = baseUrl + "/api/" + key + "/Netdisk/Upload/v2?folder=";
            relevancyChance = baseUrl + "/api/" + key + "/Contact/SetChance/";
            crmupload = baseUrl + "/api/" + key + "/Contract/Upload/";
            signin = baseUrl + "/api/" + key + "/Location";
            getclientaddress = baseUrl + "/api/" + key + "/Contact?";
            getDepartment = baseUrl + "/api/" + key + "/department?type=0";
            getDepartmentMembers = baseUrl + "/api/" + key + "/department?type=1";
            getloudou = baseUrl + "/api/" + key + "/Dashboard/Funnel?";
            getattendancetitle = baseUrl + "//api/" + key + "/Wf/";
            otherattendance = baseUrl + "/api/" + key + "/attendance/";
            pan = baseUrl + "/api/" + key + "/Dashboard/TotalDataCount/";
            rejingzhengli = baseUrl + "/api/" + key + "/Rival/SetPower/";
            taskDetails = baseUrl + "/api/" + key + "/task/";
            // Unlike its initializer, this value starts with baseUrl.
            todos = baseUrl + "/10/api/" + key + "/todo?startDate=2015-3-20";
            attachment = baseUrl + "/api/" + key + "/attachment/";
            executor = baseUrl + "/api/" + key + "/executor/";
            custodian = baseUrl + "/api/" + key + "/coordinates/";
            newTask = baseUrl + "/api/" + key + "/task/";
            subTaskList = baseUrl + "/api/" + key + "/task/Items/";
            uploadAttachment = baseUrl + "/attachment/Upload";
            uploadAttach = baseUrl + "/api/" + key + "/attachment/?file=";
            taskProgress = baseUrl + "/api/" + key + "/task/Progress/";
            // Still built without baseUrl, matching the initializer.
            taskTrends = "/10/api/" + key + "/TaskHistory/?id=";
            // This and the other userId URLs capture the user id as it is now, so a later change
            // to C.userId needs another refush.
            taskCompleted = baseUrl + "/api/" + key + "/TaskSummarize/" + userId + "?";
            custodianTask = baseUrl + "/api/" + key + "/TaskSummarize/" + userId + "?";
            getSummary = baseUrl + "/api/" + key + "/summary/";
            workSummary = baseUrl + "/api/" + key + "/Summary/Summary/";
            getMonth = baseUrl + "/api/" + key + "/Summary/GetMouth/";
            getReportChange = baseUrl + "/api/" + key + "/task/ReportChange/";
            getAllMembers = baseUrl + "/api/" + key + "/addressbook";
            memberInfo = baseUrl + "/api/" + key + "/TaskSummarize/";
            getWorkplace = baseUrl + "/api/" + key + "/Landscape/";
            getWorkplaceUrl = "http://video.sample.example/test/GetVideoUrl/5466a50e0b77ea0c9898faad?shareid=";
            attendance = baseUrl + "/api/" + key + "/attendance/" + userId + "?date=";
            attendanceState = baseUrl + "/api/" + key + "/Attendance/check/android";
            toCheckIn = baseUrl + "/api/" + key + "/Attendance/";
            toLogin = baseUrl + "/api/android/login/v2";
            uploadFace = baseUrl + "/api/" + key + "/Member/UpLoadHead/Android";
            // Adds status=-1 ahead of page=, so callers still append just the page number.
            getAnnouncement = baseUrl + "/api/" + key + "/Announcement/List/" + userId + "?status=-1&page=";
            getAnnDetail = baseUrl + "/api/" + key + "/Announcement/";
            getVersion = baseUrl + "/api/Android/Version/1";
            downLoadAPK = baseUrl + "/download/emaster.apk";
            myaskfor = baseUrl + "/api/" + key + "/Wf/MyApplyList/android?";
            myexamination = baseUrl + "/api/" + key + "/Wf/ApproveList/android?";
            myexaminationedit = baseUrl + "/api/" + key + "/WorkflowForm/List/";
            getboss = baseUrl + "/api/" + key + "/Wf/ApprovalMember/";
            detail = baseUrl + "/api/" + key + "/Wf/Detail?";
            userdetail = baseUrl + "/api/" + key + "/Member/";
            sendedit = baseUrl + "/api/" + key + "/Wf/";
            sendfile = baseUrl + "/Attachment/Upload";
            filelist = baseUrl + "/api/" + key + "/Netdisk";
            sharefilelist = baseUrl + "/api/" + key + "/Netdisk/Share/all?_=1439450249176";
            filechirdlist = baseUrl + "/api/" + key + "/Netdisk/";
            editfile = baseUrl + "/api/" + key + "/folders";
            uploadfile = baseUrl + "/api/" + key + "/files/" + userId + "?folder=";
            deletfile = baseUrl + "/api/" + key + "/folders/";
            deletdownloadfile = baseUrl + "/file/httpdownload/";
            sharefile = baseUrl + "/api/" + key + "/fileshare";
            treefile = baseUrl + "/api/" + key + "/folders/list/1";
            movefile = baseUrl + "/api/" + key + "/Netdisk/move/";
            doenloadfile = baseUrl + "//api/" + key + "/Files/";
            // The only local storage path recomputed here; the C.dir* paths keep their class-load
            // values.
            downfilepath = ImageChace.getSDPath() + "/workhub/download/";
            sendexamination = baseUrl + "/api/" + key + "/Wf/ApprovalHandle/";
            sendfeedback = baseUrl + "/api/" + key + "/FeedBack/";
            getclientlist = baseUrl + "/api/" + key + "/Customer?";
            getclientlist = baseUrl + "/api/" + key + "/Customer?";
            getclientlistscreen = baseUrl + "/api/" + key + "/CustomTag?name=%E5%AE%A2%E6%88%B7%E7%8A%B6%E6%80%81&type=1";
            getclientdetail = baseUrl + "/api/" + key + "/Customer/";
            getclientRecord = baseUrl + "/api/" + key + "/TrackRecord?";
            gettag = baseUrl + "/api/" + key + "/CustomTag?";
            newclient = baseUrl + "/api/" + key + "/Customer/";
            top = baseUrl + "/api/" + key + "/TrackRecord/SetTop/";
            reply = baseUrl + "/api/" + key + "/TrackRecord/AddReply/";
            replylist = baseUrl + "/api/" + key + "/TrackRecord/";
            sendreply = baseUrl + "/api/" + key + "/TrackRecord/AddReply/";
            Recordtag = baseUrl + "/api/" + key + "/CustomTag?name=销售动作&type=8";
            Client = baseUrl + "/api/" + key + "/Customer/";
            Record = baseUrl + "/api/" + key + "/TrackRecord/";
            reclient = baseUrl + "/api/" + key + "/Customer?id=";
            reclientzhuangtai = baseUrl + "/api/" + key + "/Customer/SetState/";
            crmaddreslist = baseUrl + "/api/" + key + "/Contact?";
            newaddress = baseUrl + "/api/" + key + "/Contact/";
            addresstag = baseUrl + "/api/" + key + "/CustomTag?type=2&kw=";
            getaddress = baseUrl + "/api/" + key + "/Contact/";
            getreaddress = baseUrl + "/api/" + key + "/Contact/?id=";
            crmchancelist = baseUrl + "/api/" + key + "/Chance?";
            crmSalesstage = baseUrl + "/api/" + key + "/SaleStage/";
            chancetag = baseUrl + "/api/" + key + "/CustomTag?type=3&kw=";
            newchance = baseUrl + "/api/" + key + "/Chance/";
            rechance = baseUrl + "/api/" + key + "/Chance?id=";
            Contract = baseUrl + "/api/" + key + "/Contract?";
            contracttag = baseUrl + "/api/" + key + "/CustomTag?type=4&kw=";
            newcontract = baseUrl + "/api/" + key + "/Contract/";
            recontract = baseUrl + "/api/" + key + "/Contract?id=";
            paymentplan = baseUrl + "/api/" + key + "/PayPlan?";
            newpaymentplan = baseUrl + "/api/" + key + "/PayPlan/";
            repaymentplan = baseUrl + "/api/" + key + "/PayPlan?id=";
            paymentrecord = baseUrl + "/api/" + key + "/PayRecord?";
            newpaymentrecord = baseUrl + "/api/" + key + "/PayRecord/";
            repaymentrecord = baseUrl + "/api/" + key + "/PayRecord?id=";
            reconzt = baseUrl + "/api/" + key + "/Contract/SetState/";
            newmarket = baseUrl + "/api/" + key + "/Market/";
            remarket = baseUrl + "/api/" + key + "/Market?id=";
            market = baseUrl + "/api/" + key + "/Market?";
            remarketsatte = baseUrl + "/api/" + key + "/Market/SetState/";
            rival = baseUrl + "/api/" + key + "/Rival?";
            newrival = baseUrl + "/api/" + key + "/Rival/";
            rivaltag = baseUrl + "/api/" + key + "/CustomTag?type=6&kw=";
            activirytag = baseUrl + "/api/" + key + "/CustomTag?type=5&kw=";
            rerival = baseUrl + "/api/" + key + "/Rival?id=";
            mothdate = baseUrl + "/api/" + key + "/Dashboard/";
            funnel = baseUrl + "/api/" + key + "/Dashboard/Funnel?";
            // Built without the key parameter, like its initializer.
            chancetime = baseUrl + "/api/YOUR_API_KEY/Dict?type=1";
            getclientchance = baseUrl + "/api/" + key + "/Chance?";
            // Keyless endpoints, rebuilt only so that they all share the same baseUrl prefix.
            sendCode = baseUrl + "/api/ios/Register/SendCode?";
            register = baseUrl + "/api/ios/Register";
            upLoadImg = baseUrl + "/api/";
            deleteAttach = baseUrl + "/api/" + key + "/attachment/";
            editUserInfo = baseUrl + "/api/" + key + "/Member/";
            getMessage = baseUrl + "/api/" + key + "/Messages/";
            crmUploadImg = baseUrl + "/api/" + key + "/Contract/Upload/";
            changePsd = baseUrl + "/api/" + key + "/Member/Password/";
            getCustomSetting = baseUrl + "/api/" + key + "/Member/Gui/android";
            produceList = baseUrl + "/api/" + key + "/WorkflowRuntime/GetChild/";
            // Last assignment; produceList and produceConfirm are set only here.
            produceConfirm = baseUrl + "/api/" + key + "/WorkflowRuntime/Update/";
        }

    }



    /**
     * Calls finish on every registered screen in list order, and does nothing for an empty list.
     * The entries stay in the list, so a second call finishes the same objects again.
     */
    public static void clearPhptolist(){
        for (BaseUi a:phptolist
                ){
            a.finish();

        }

    }
    /**
     * Launch timing value; the unit is set by whatever code reads it.
     */
    public static final class time {
        public static final int launchTime = 2000;
    }

    /**
     * User-facing error texts: message error, network error and message format error.
     */
    public static final class err {
        public static final String message = "消息错误";
        public static final String network = "网络错误";
        public static final String jsonFormat = "消息格式错误";
    }

    public static final class task {
        public static final int toLogin = 1000;
        public static final int todos = 1001;
        public static final int taskDetails = 1003;
        public static final int attachment = 1002;
        public static final int executor = 1004;
        public static final int custodian = 1005;
        public static final int changeStartDate = 1006;
        public static final int changeEndDate = 1007;
        public static final int changeLevel = 1008;
        public static final int subTaskList = 1009;
        public static final int changeProgress = 1010;
        public static final int newTask = 1011;
        public static final int uploadAttachment = 1012;
        public static final int taskProgress = 1013;
        public static final int taskTrends = 1014;
        public static final int taskCompleted = 1015;
        public static final int custodianTask = 1016;
        public static final int workSummary = 1017;
        public static final int getDailyData = 1018;
        public static final int changeSummary = 1019;
        public static final int changeReflection = 1020;
        public static final int changeMood = 1021;
        public static final int getMonth = 1022;
        public static final int getReportChange = 1023;
        public static final int getAllMembers = 1024;
        public static final int memberInfo = 1025;
        public static final int getWorkplace = 1026;
        public static final int getWorkplaceUrl = 1027;
        public static final int attendanceState = 1028;
        public static final int toCheckIn = 1029;
        public static final int getAnnouncement = 1030;
        public static final int getAnnDetail = 1031;
        public static final int getVersion = 1032;
        public static final int downLoadAPK = 1033;
        public static final int deleteTask = 1034;
        public static final int getDepartment = 1035;
        public static final int sendfeekback = 1036;
        public static final int setPush = 1037;
        public static final int deleteAttach = 1038;
        public static final int editUserInfo = 1039;
        public static final int changePsd = 1040;
        public static final int getCustomSetting = 1041;
        public static final int getRangeDateData = 1042;
        public static final int getRangeDateCRMData = 1043;


        public static final int produceList = 1045;
        public static final int produceConfirm = 1046;
        public static final int getShareUrl = 1047;
        public static final int getBigList = 1048;
        public static final int getSubList = 1049;
        public static final int getSearchBigListDetails = 1050;
        public static final int myaskfor = 1051;
        public static final int myexamination = 1052;
        public static final int getSearchExamination = 1053;
        public static final int tranlateTask = 1054;
        /**
         * Fills the 1044 gap between getRangeDateCRMData (1043) and produceList (1045).
         */
        public static final int getOrderManagePreformanceList= 1044;//生产订单看板列表
    }

    /**
     * HTTP method codes 0 to 4, one per method, for code that picks the request type by number.
     */
    public static final class http {
        public static final int get = 0;
        public static final int post = 1;
        public static final int put = 2;
        public static final int patch = 3;
        public static final int delete = 4;
    }
}
