/*
 * Runs a file-manager screen with three panels: the user's own folder tree, the files shared with
 * them, and the download and upload lists. Worker threads fetch listings from HTTP endpoints whose
 * JSON holds a Flag and a Content payload. Results reach the main thread through the handler:
 * codes -1 to -4 and 4 report failures, 1 and 2 rebind the own and shared lists, and 3 appends a
 * newly created folder. Before a folder is opened, the visible list is copied under a parent id,
 * so the back row can later restore it without a new request. Transfer lists and their adapters
 * sit in static FileMap fields, so they outlast this activity; group 0 holds running transfers and
 * group 1 finished ones, which are also saved to a local FinalDb store.
 */
package com.eltavik.emaster.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.eltavik.emaster.MyInterface.FileInterfaceCallBack;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.adapter.DownloadfileApadter;
import com.eltavik.emaster.adapter.MyFilelistAdadter;
import com.eltavik.emaster.adapter.ShareFileAdapter;
import com.eltavik.emaster.addressbook.entity.Node;
import com.eltavik.emaster.addressbook.entity.NodeResource;
import com.eltavik.emaster.addressbook.widget.TreeListView;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.file.Downloader;
import com.eltavik.emaster.file.FileMap;
import com.eltavik.emaster.file.FileUtils;
import com.eltavik.emaster.model.MyFile;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.AttendanceJson;
import com.eltavik.emaster.util.FileService;
import com.eltavik.emaster.util.FiletreeJson;
import com.eltavik.emaster.util.GetFileType;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.JsonUtil;
import com.eltavik.emaster.util.ProgressDialogUtil;
import com.eltavik.emaster.widget.SelectPopWin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiFilemain extends BaseUi implements View.OnClickListener, ShareFileAdapter.click {
    /**
     * Local FinalDb store named "file". Finished transfers are saved here with filetag 'down' or
     * 'up'. These rows are read back into group 1 of the transfer lists, but only when those lists
     * are first built.
     */
    FinalDb database;
    /**
     * Row of filelist that was last long-pressed. The popup actions read it when an item is
     * picked, so they act on whatever row sits at this position at that moment.
     */
    int clickIndex;
    private Map<String, Downloader> downloaders = new HashMap<>();
    private Map<String, TextView> ProgressBars = new HashMap<>();
    TextView newfile, back, title;
    ExpandableListView uploadlistview;
    TextView downloadedtext, uploadedtext, uploadnowtext, downloadnowtext;
    TextView downloadTextView;
    TextView uploadTextView;
    LinearLayout download, upload, downloadtitle, uploadtitle;
    /**
     * Labels for the long-press popup. Each label's position is the index handled by the switch in
     * getPopWin, and icons must keep the same order. The last label has no case in that switch.
     */
    String[] name = {"下载", "移动", "编辑", "删除", "分享", "取消"};
    int[] icons = {R.string.file_down, R.string.file_move,
            R.string.file_edit, R.string.file_del, R.string.file_shape,
            R.string.crm_cancel};
    Dialog dia;
    /**
     * Maps a picked file's bare name to its full local path. The upload reply only names the file,
     * and this map turns that name back into the path.
     */
    Map<String, String> filepathmap = new HashMap<>();
    ListView myfilelist;
    LinearLayout myfilelayout;
    ListView myfilesharelist;
    LinearLayout sharelayout;
    LinearLayout loadlayout;
    MyFilelistAdadter filead;
    ShareFileAdapter sharefilead;
    /**
     * Rows shown by filead. Most code changes this list in place and then notifies the adapter,
     * while handler code 1 builds a new adapter around it.
     */
    List<MyFile> filelist = new ArrayList<>();
    /**
     * Id of the own-files folder now open: "" before any folder is entered, and "root" after
     * backing out to the top. New folders and uploads are created in it, and getdata prepends a
     * back row whenever it is not empty.
     */
    String clickShareFoder = "";
    List<MyFile> sharefilelist = new ArrayList<>();
    List<MyFile> tempsharefilelist = new ArrayList<>();
    /**
     * Id of the last row tapped in the own-files list. An upload that completes takes this value
     * as its parent id.
     */
    String filenowid = "";
    String sharefilenowid = "";
    HttpClientUtil conn;
    List<NodeResource> filetreelist = new ArrayList<>();
    /**
     * Maps a parent id to a copy of the list that was on screen when a folder under that parent
     * was opened; the key "root" holds the top level. The back row looks its snapshot up here, and
     * a successful move appends the moved item to the target folder's snapshot.
     */
    Map<String, List<MyFile>> filemap = new HashMap<>();
    /**
     * Each shared item parsed so far, keyed by its id. A later fetch overwrites any entry that has
     * the same id.
     */
    Map<String, MyFile> shareFileMap = new HashMap<>();
    /**
     * Maps an opened shared folder id to the list that was on screen just before that folder was
     * opened. The back row in the shared list restores from here.
     */
    Map<String, List<MyFile>> tempshareFileMap = new HashMap<>();
    /**
     * Download list in two groups: index 0 holds transfers still running and index 1 finished
     * ones. The object comes from FileMap, so later instances of this screen share it.
     */
    List<List<MyFile>> downloadfilelist = new ArrayList<>();
    /**
     * Upload list with the same two-group layout as downloadfilelist.
     */
    List<List<MyFile>> uploadfilelist = new ArrayList<>();
    DownloadfileApadter downadAdadtered, upadAdadtered;
    ExpandableListView downloadlistview;
    ShareFileAdapter.click myclick;
    protected String dateTime;
    TextView uptext;
    UiFilemain uifilemain;
    LinearLayout myFileBottomBar, bottomBar;
    /**
     * Value of the "file" extra. A value of 11 opens the screen on the shared panel; any other
     * value loads the own-files panel.
     */
    int intentFlag = 0;
    LayoutInflater inflater;
    TextView gash;
    /**
     * Title drop-down for switching panels, built by getpopwindows.
     */
    PopupWindow popWindow;
    /**
     * Long-press action popup, built by getPopWin.
     */
    SelectPopWin mPopWin;
    /**
     * Picker mode, taken from the "isCheck" extra. It shows the done button and puts the own-files
     * adapter into check mode; the done button then returns the checked paths.
     */
    boolean isCkeck;
    /**
     * Created as a field, so it is bound to the main thread's looper and its messages are handled
     * there. The runOnUiThread blocks in getdata and getsharedata also call handleMessage
     * directly. Each message first hides the load bar.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadBar();
            switch (msg.what) {
                // Network failure while loading a list. The empty-state view with a retry is shown
                // along with the toast.
                case -1:
                    error();
                    toast("网络错误");
                    ProgressDialogUtil.getInstance().dismissProgressDialog();
                    break;
                // Reply that is malformed or has a false Flag. It is handled like a network
                // failure apart from the message text.
                case -2:
                    error();
                    toast("数据异常");
                    ProgressDialogUtil.getInstance().dismissProgressDialog();
                    break;
                // Folder creation failed. Unlike the two codes above, no empty-state view is
                // shown, so the list on screen stays as it is.
                case -3:
                    toast("新建文件夹失败");
                    ProgressDialogUtil.getInstance().dismissProgressDialog();
                    break;
                // The move dialog could not get the folder tree. Only a toast is shown, and this
                // code does not touch the progress dialog.
                case -4:
                    toast("数据异常");
                    break;
                // A new adapter is built on each reload of the own list, and the check-mode flag
                // is applied to it again.
                case 1:
                    filead = new MyFilelistAdadter(UiFilemain.this, filelist);
                    filead.setCheck(isCkeck);
                    myfilelist.setAdapter(filead);
                    ProgressDialogUtil.getInstance().dismissProgressDialog();
                    break;
                case 2:
                    // The shared adapter is created once; after that it is only handed the
                    // refreshed list.
                    if (sharefilead == null) {
                        sharefilead = new ShareFileAdapter(UiFilemain.this, sharefilelist, myclick);
                        myfilesharelist.setAdapter(sharefilead);
                    } else {
                        sharefilead.setlist(sharefilelist);
                    }
                    ProgressDialogUtil.getInstance().dismissProgressDialog();
                    break;
                // msg.obj is the folder MyFile parsed from the create reply. It is appended to the
                // end of the visible list.
                case 3:
                    filelist.add((MyFile) msg.obj);
                    filead.setlist(filelist);
                    toast("新建成功");
                    ProgressDialogUtil.getInstance().dismissProgressDialog();
                    break;
                case 4:
                    toast("重命名失败");
                    break;
            }
        }
    };


    /**
     * Builds the views and popups, then picks the starting panel from the "file" extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_filemain);
        // Read before init, because initview uses isCkeck to show or hide the done button.
        isCkeck = getIntent().getBooleanExtra("isCheck", false);
        init();
        // Builds the title drop-down; the title click in onClick relies on popWindow already being
        // set.
        getpopwindows();
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        myFileBottomBar = (LinearLayout) findViewById(R.id.my_file_layout);
        myFileBottomBar.setVisibility(View.VISIBLE);
        intentFlag = getIntent().getIntExtra("file", 0);

        // Code 11 opens straight on the shared panel with both bottom bars hidden, and loads the
        // shared root only when that list is empty. Any other code fetches the own-files top
        // level.
        if (intentFlag == 11) {
            showlayout(sharelayout, myfilelayout, loadlayout);
            title.setText("共享文件");
            title.append(getResources().getString(R.string.bottom_icon));
            title.setTypeface(gettypeface());
            bottomBar.setVisibility(View.GONE);
            myFileBottomBar.setVisibility(View.GONE);
            if (sharefilelist.size() < 1) {
                getsharedata(C.api.sharefile, 2, true);
            }
        } else {
            getdata(C.api.filelist, 1, "");
        }

    }

    void init() {

        // initview binds the views and list listeners. getPopWin builds the action popup that the
        // long-press listener shows.
        initview();
        getPopWin();
        downloadTextView = (TextView) findViewById(R.id.download_text);
        uploadTextView = (TextView) findViewById(R.id.upload_text);

    }

    /**
     * Binds the views, loads or reuses the transfer lists and attaches the list listeners. It also
     * starts FileService with a "start" extra.
     */
    void initview() {
        database = FinalDb.create(this, "file", true);
        Intent start = new Intent(this, FileService.class);
        start.putExtra("start", "start");
        startService(start);

        back = (TextView) findViewById(R.id.uifile_back);
        back.setText(R.string.back);
        back.setTypeface(gettypeface());
        title = (TextView) findViewById(R.id.uifile_title);
        uptext = ((TextView) findViewById(R.id.uifile_up));
        newfile = (TextView) findViewById(R.id.uifile_newfile);
        myfilelist = (ListView) findViewById(R.id.myfilelist);
        myfilelayout = (LinearLayout) findViewById(R.id.myfilelayout);
        myfilesharelist = (ListView) findViewById(R.id.sharefilelist);
        sharelayout = (LinearLayout) findViewById(R.id.sharefilelayout);
        loadlayout = (LinearLayout) findViewById(R.id.downfilelayout);
        downloadtitle = (LinearLayout) findViewById(R.id.downloadtitle);
        download = (LinearLayout) findViewById(R.id.download);
        uploadtitle = (LinearLayout) findViewById(R.id.uploadtitle);
        upload = (LinearLayout) findViewById(R.id.upload);
        gash = (TextView) this.findViewById(R.id.filecheck_done);
        if (isCkeck) {
            gash.setVisibility(View.VISIBLE);
        } else {
            gash.setVisibility(View.GONE);
        }
        title.append(getResources().getString(R.string.bottom_icon));
        title.setTypeface(gettypeface());
        gash.setOnClickListener(this);
        title.setOnClickListener(this);
        gash.setTypeface(AppUtil.gettypeface(this));
        downloadlistview = (ExpandableListView) findViewById(R.id.downloadlistview);
        uploadlistview = (ExpandableListView) findViewById(R.id.uploadlistview);
        // The lists are taken from FileMap by reference. On first use they are empty, so two
        // groups are created and group 1 is filled from the stored finished transfers.
        downloadfilelist = FileMap.downloadfilelist;
        if (downloadfilelist.size() == 0) {
            downloadfilelist.add(new ArrayList<MyFile>());
            downloadfilelist.add(new ArrayList<MyFile>());
            // Only rows tagged 'down' go into the download list; the upload list below reads rows
            // tagged 'up'.
            for (MyFile mm : database.findAllByWhere(MyFile.class, "filetag='down'")) {
                downloadfilelist.get(1).add(mm);
            }
        }
        uploadfilelist = FileMap.uploadfilelist;
        if (uploadfilelist.size() == 0) {
            uploadfilelist.add(new ArrayList<MyFile>());
            uploadfilelist.add(new ArrayList<MyFile>());
            for (MyFile mm : database.findAllByWhere(MyFile.class, "filetag='up'")) {
                uploadfilelist.get(1).add(mm);
            }
        }
        // An adapter left in FileMap by onPause is reused, which keeps its rows and progress
        // views. Otherwise a new adapter wraps the upload list.
        if (FileMap.upAdadtered != null)
            upadAdadtered = FileMap.upAdadtered;
        else
            upadAdadtered = new DownloadfileApadter(this, uploadfilelist);
        // Marks this adapter as the upload one; the download adapter gets no such call here.
        upadAdadtered.setisdown(false);
        uploadlistview.setAdapter(upadAdadtered);
        if (FileMap.downadAdadtered != null)
            downadAdadtered = FileMap.downadAdadtered;
        else
            downadAdadtered = new DownloadfileApadter(this, downloadfilelist);
        downloadlistview.setAdapter(downadAdadtered);
        // Tapping a finished download opens it in a viewer. Taps in the running group are consumed
        // and do nothing.
        downloadlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView view, View v, int groupPosition, int childPosition,
                                        long id) {
                // group 0 holds downloads still in progress
                if (groupPosition == 0) {
                    return true;
                }
                // Finished downloads are looked for under C.api.downfilepath with their plain
                // name, so the path is rebuilt from the row's name. Example: a row named
                // report.pdf opens downfilepath + "report.pdf".
                String path = C.api.downfilepath + UiFilemain.this.downloadfilelist.get(groupPosition).get(childPosition)
                        .getName();
                File file = new File(path);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // The MIME type is worked out from the file, and the intent carries it so the
                // system can offer a matching viewer.
                String type = GetFileType.getMIMEType(file);
                intent.setDataAndType(Uri.fromFile(file), type);
                startActivity(intent);
                return false;
            }
        });
        downloadtitle.setOnClickListener(this);
        uploadtitle.setOnClickListener(this);
        uptext.setOnClickListener(this);
        newfile.setOnClickListener(this);


        back.setOnClickListener(this);
        uifilemain = this;

        // Taps act only on folders. The back row restores a snapshot; any other folder is
        // snapshotted first, then its children are fetched.
        myfilelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MyFile file = filelist.get(position);
                // Rows whose id equals R.id.more are ignored by this listener.
                if (id != R.id.more) {
                    filenowid = file.getId();
                    String tempkey = file.getParentId();
                    Logger.v("当前文件Id：%s\n所属目录Id：%s", filenowid, tempkey);
                    // Status "0" marks a folder; a tap on a plain file does nothing here.
                    if (filelist.get(position).getStatus().equals("0")) {
                        filenowid = filelist.get(position).getId();
                        log(filelist.get(0).getParentId() + "**" + filelist.get(0).getName());
                        log(clickShareFoder);
                        // For the back row, its parent id is the key the earlier list was saved
                        // under. With no snapshot, the top level is fetched again and the open
                        // folder resets to "". Example: opening folder A from the top stores the
                        // top list under "root". The back row inside A carries parent "root", so
                        // tapping it restores that list and sets the open folder to "root".
                        if (filelist.get(position).getName().equals("返回上一级")) {
                            List<MyFile> tempList = filemap.get(tempkey);
                            if (tempList == null) {
                                getdata(C.api.filelist, 1, "");
                                clickShareFoder = "";
                            } else {
                                filelist.clear();
                                filelist.addAll(tempList);
                                filead.notifyDataSetChanged();
                                clickShareFoder = tempkey;
                            }
                        } else {
                            // Opening a folder: the current rows are copied under the folder's
                            // parent id before the children are requested. That parent id is
                            // passed on so the new back row can find the copy.
                            clickShareFoder = filenowid;
                            log(clickShareFoder + "------");
                            List<MyFile> temp = new ArrayList<>();
                            temp.addAll(filelist);
                            filemap.put(tempkey, temp);
                            Log.e("Position-1", C.api.filechirdlist + filelist.get(position).getId() + "<>" + filelist.get(position).getName());
                            getdata(C.api.filechirdlist + filenowid, 1, tempkey);
                        }
                    }
                }
            }
        });
        myfilelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the pressed row for the popup actions. Returning true consumes the long
                // press, so no tap is delivered for it as well.
                clickIndex = position;
                mPopWin.showAtLocation((View) findViewById(R.id.filemain_root), Gravity.BOTTOM, 0, 0);
                return true;
            }
        });
        // Shared folders are navigated like the own list but through tempshareFileMap. Shared
        // files are offered for download, with an overwrite warning when a file of that name is
        // already in the download directory.
        myfilesharelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (sharefilelist.get(position).getStatus().equals("0")) {
                    sharefilenowid = sharefilelist.get(position).getId();
                    log(sharefilelist.get(0).getParentId() + "**" + sharefilelist.get(0).getName());
                    log(clickShareFoder);
                    if (sharefilelist.get(position).getName().equals("返回上一级")) {
                        // A list that holds only the back row is an empty folder, so the key is
                        // the open folder id; otherwise the second row's parent id names the open
                        // folder. Example: opening X from the top saves the top list under X. The
                        // rows inside X have parent X, so the back row restores that list.
                        if (sharefilelist.size() == 1) {
                            sharefilelist.clear();
                            sharefilelist.addAll(tempshareFileMap.get(clickShareFoder));
                        } else {
                            String tempkey = sharefilelist.get(1).getParentId();
                            sharefilelist.clear();
                            sharefilelist.addAll(tempshareFileMap.get(tempkey));
                        }
                        // Code 2 points the shared adapter at the restored rows.
                        handler.sendEmptyMessage(2);
                    } else {
                        // The current rows are saved under the id of the folder being opened,
                        // which is the key the back row looks up later.
                        clickShareFoder = sharefilelist.get(position).getId();
                        log(clickShareFoder + "------");
                        List<MyFile> temp = new ArrayList<>();
                        temp.addAll(sharefilelist);
                        tempshareFileMap.put(sharefilelist.get(position).getId(), temp);
                        getsharedata(C.api.sharefilechirdlist + sharefilelist.get(position).getId(), 2, false);
                    }
                } else {
                    // Both branches end in the same download call; only the prompt differs.
                    if (AppUtil.hasFile(C.dirDownload, sharefilelist.get(position).getName())) {
                        new AlertDialog.Builder(UiFilemain.this).setTitle("提示！").setMessage("已存在同名文件，是否覆盖下载？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        download(sharefilelist.get(position).getId(), sharefilelist.get(position).getName());
                                    }
                                }).setNegativeButton("取消", null).show();
                    } else
                        new AlertDialog.Builder(UiFilemain.this).setTitle("提示")
                                .setMessage("确定要下载“" + sharefilelist.get(position).getName() + "”?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        download(sharefilelist.get(position).getId(), sharefilelist.get(position).getName());
                                    }
                                }).setNegativeButton("取消", null).show();
                }
            }
        });
    }

    /**
     * Builds the long-press popup from the name and icons arrays. The picked index selects an
     * action, which is applied to the filelist row at clickIndex.
     */
    void getPopWin() {
        List<Object> tempPopList = new ArrayList<>();
        for (int i = 0; i < name.length; i++)
            tempPopList.add(new StringModel(name[i], name[i]));
        mPopWin = new SelectPopWin(this, tempPopList, findViewById(R.id.filemain_root), false, null);
        mPopWin.isCheck(false);
        mPopWin.setNoTitle();
        mPopWin.setIcons(icons);
        mPopWin.setItemClickLister(new SelectPopWin.onItemClickInterface() {

            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        // Folders cannot be downloaded. For a file, an existing local file with
                        // the same name triggers a prompt before the download overwrites it.
                        if ("0".equals(filelist.get(clickIndex).getStatus())) {
                            toast("不能下载文件夹");
                        } else {
                            if (!AppUtil.hasFile(C.dirDownload, filelist.get(clickIndex).getName()))
                                download(filelist.get(clickIndex).getId(), filelist.get(clickIndex).getName());
                            else
                                new AlertDialog.Builder(UiFilemain.this).setTitle("提示！").setMessage("已存在同名文件，是否覆盖下载？")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                download(filelist.get(clickIndex).getId(), filelist.get(clickIndex).getName());
                                            }
                                        }).setNegativeButton("取消", null).show();
                        }
                        break;

                    case 1:
                        // Move: the folder tree is fetched off the main thread. A failure is sent
                        // to the handler as code -4, which also hides the load bar.
                        showLoadBar();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                conn = new HttpClientUtil(C.api.treefile);
                                String result = conn.get();
                                if (result == null) {
                                    handler.sendEmptyMessage(-4);
                                    return;
                                }

                                // The tree is built with the pressed item's id passed in. A null
                                // result is treated as bad data.
                                filetreelist = FiletreeJson.filetreejson(result, filelist.get(clickIndex).getId());
                                if (filetreelist == null) {
                                    handler.sendEmptyMessage(-4);
                                    return;
                                }
                                // The dialog is built on the main thread, and the load bar is
                                // hidden only after the dialog is shown.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        TreeListView v = new TreeListView(UiFilemain.this, filetreelist, true, true);
                                        v.setfoldercheck(true);
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(UiFilemain.this);
                                        dialog.setView(v);
                                        // The listener gets clickIndex now, so it keeps the row
                                        // that was pressed when the dialog opened even if another
                                        // row is long-pressed later.
                                        dialog.setPositiveButton("确定", new MoveFileClickListener(v, clickIndex));
                                        dialog.show();
                                        hideLoadBar();
                                    }
                                });

                            }
                        }).start();

                        break;
                    case 2:
                        // Rename reuses the new-folder dialog layout, with a new header text and
                        // the current name filled in.
                        dia = new Dialog(UiFilemain.this, R.style.dialog_nowindowFrame);
                        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View dialog = getLayoutInflater().inflate(R.layout.newfiledialog, null);
                        TextView cancel = (TextView) dialog.findViewById(R.id.finish);
                        TextView dialogtitle = (TextView) dialog.findViewById(R.id.dialogtitle);
                        dialogtitle.setText("重命名");
                        TextView ok = (TextView) dialog.findViewById(R.id.filenameok);
                        // This EditText named name hides the name label array for the rest of the
                        // switch block.
                        final EditText name = (EditText) dialog.findViewById(R.id.newfilename);
                        name.setText(filelist.get(clickIndex).getName());
                        name.setTextColor(getResources().getColor(R.color.text_color));
                        filelist.get(clickIndex).tomap();
                        cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dia.cancel();
                            }
                        });
                        ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The dialog closes before the request is sent; the load bar stays
                                // up until the callback runs.
                                dia.cancel();
                                showLoadBar();
                                filelist.get(clickIndex).reName(name.getText().toString(), handler,
                                        new FileInterfaceCallBack() {
                                            @Override
                                            public void reNameCallBack(Boolean Flag, String result) {
                                                super.reNameCallBack(Flag, result);
                                                hideLoadBar();
                                                if (!Flag) {
                                                    toast("重命名失败");
                                                } else {
                                                    // On success only the adapter is redrawn, so the row
                                                    // shows whatever name its MyFile holds once reName
                                                    // has finished.
                                                    filead.notifyDataSetChanged();
                                                    toast("重命名成功");
                                                }
                                            }
                                        });
                            }
                        });

                        dia.setContentView(dialog);
                        dia.show();
                        break;
                    case 3:
                        // Delete asks for confirmation using the item's name. On success the row
                        // at clickIndex is removed locally; on failure the reply text is shown.
                        new AlertDialog.Builder(UiFilemain.this).setTitle("提示")
                                .setMessage("确定要删除“" + filelist.get(clickIndex).getName() + "”?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoadBar();
                                        filelist.get(clickIndex).del(handler, new FileInterfaceCallBack() {
                                            @Override
                                            public void delCallBack(Boolean Flag, String result) {
                                                super.delCallBack(Flag, result);
                                                hideLoadBar();
                                                if (Flag) {
                                                    // The row is removed by position, so this relies on
                                                    // filelist not having been reordered between the
                                                    // press and the reply.
                                                    filelist.remove(clickIndex);
                                                    filead.setlist(filelist);
                                                    filead.notifyDataSetChanged();
                                                    toast("删除成功");
                                                } else {
                                                    toast(result);
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton("取消", null).show();
                        break;
                    case 4:
                        // Share opens uiaddresstest in multi-select mode, passing the item's
                        // status as type, its id and its member value.
                        Intent in = new Intent();
                        in.putExtra("ischeck", true);
                        in.putExtra("issingle", false);
                        in.putExtra("type", filelist.get(clickIndex).getStatus());
                        in.putExtra("id", filelist.get(clickIndex).getId());
                        in.putExtra("member", filelist.get(clickIndex).getMember());
                        in.setClass(UiFilemain.this, uiaddresstest.class);
                        startActivity(in);

                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.uifile_back:
                finish();
                // Applied right after finish so the screen closes with the slide-out animation.
                this.overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
                break;
            case R.id.uifile_title:
                // The title toggles the panel drop-down, anchored under the title's parent view.
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                } else {
                    popWindow.showAsDropDown((View) title.getParent());
                }
                break;
            case R.id.filecheck_done:
                // Picker mode ends here: the checked paths are returned to the caller with
                // RESULT_OK.
                Intent in = new Intent();
                in.putStringArrayListExtra("check", filead.getCheckPath());
                setResult(RESULT_OK, in);
                finish();
                break;
            case R.id.uifile_up:
                showChooser();
                break;
            case R.id.uifile_newfile:
                // New folder: a dialog collects the name, then a worker posts it to C.api.editfile
                // with status "0" under the open folder.
                dia = new Dialog(this, R.style.dialog_nowindowFrame);
                View dialog = getLayoutInflater().inflate(R.layout.newfiledialog, null);
                TextView cancel = (TextView) dialog.findViewById(R.id.finish);
                TextView ok = (TextView) dialog.findViewById(R.id.filenameok);
                final EditText name = (EditText) dialog.findViewById(R.id.newfilename);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dia.cancel();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only a completely empty name is refused; a name made of spaces is sent
                        // as typed.
                        if (name.getText().toString().equals(""))
                            toast("请输入文件名");
                        else {
                            dia.cancel();
                            ProgressDialogUtil.getInstance().showProgressDialog(UiFilemain.this.getContext());

                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    conn = new HttpClientUtil(C.api.editfile);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    // The MyFile is built only to produce the form map: an empty
                                    // id, the typed name, the current user, the open folder as
                                    // parent, and status "0" for a folder.
                                    String content = conn
                                            .post(new MyFile("", name.getText().toString(), User.userid, clickShareFoder, "", "0", "", "").tomap());

                                    // A null reply, a false Flag and a parse error all end as code
                                    // -3.
                                    if (content == null) {
                                        handler.sendEmptyMessage(-3);
                                        return;
                                    }

                                    try {
                                        JSONObject json = new JSONObject(content);
                                        if (!json.getBoolean("Flag")) {
                                            handler.sendEmptyMessage(-3);
                                            return;
                                        }
                                        JSONObject jsonarray = json.getJSONObject("Content");
                                        MyFile file = new MyFile(jsonarray.getString("Id"),
                                                jsonarray.getString("Name"), jsonarray.getString("Member"),
                                                jsonarray.getString("ParentId"),
                                                AttendanceJson.mytime(jsonarray.getString("DateTime")),
                                                jsonarray.getString("Status"), jsonarray.getString("Size"),
                                                jsonarray.getString("ImageThumbnail"));
                                        // A missing parent arrives as the text "null". It is
                                        // stored as "root" so it matches the top-level key.
                                        if (file.getParentId().equals("null"))
                                            file.setParentId("root");
                                        // the list changes on the main thread, together with its adapter
                                        handler.obtainMessage(3, file).sendToTarget();
                                    } catch (JSONException e) {
                                        handler.sendEmptyMessage(-3);

                                    }
                                }
                            }).start();

                        }
                    }
                });
                dia.setContentView(dialog);
                dia.show();
                break;
            // Shows the download list and colours its label blue_2, then hides the upload list and
            // sets its label to the dialog colour.
            case R.id.downloadtitle:
                download.setVisibility(View.VISIBLE);
                downloadTextView.setTextColor(getResources().getColor(R.color.blue_2));
                upload.setVisibility(View.GONE);
                uploadTextView.setTextColor(getResources().getColor(R.color.dialog));
                break;
            // The reverse of the download tab: shows the upload list and colours its label, then
            // hides the download list.
            case R.id.uploadtitle:
                upload.setVisibility(View.VISIBLE);
                uploadTextView.setTextColor(getResources().getColor(R.color.blue_2));
                download.setVisibility(View.GONE);
                downloadTextView.setTextColor(getResources().getColor(R.color.dialog));
                break;

        }

    }

    /**
     * Shows one of three panels: 0 for own files with the file bar, 1 for shared files, 2 for the
     * transfer lists with the main bottom bar. The own and shared panels fetch only when their
     * list is empty, so switching back keeps the folder that was open.
     */
    public void setfragment(int index) {
        switch (index) {
            case 0:
                bottomBar.setVisibility(View.GONE);
                myFileBottomBar.setVisibility(View.VISIBLE);
                showlayout(myfilelayout, sharelayout, loadlayout);
                if (filelist.size() < 1) {
                    getdata(C.api.filelist, 1, "");
                }
                break;
            case 1:
                bottomBar.setVisibility(View.GONE);
                myFileBottomBar.setVisibility(View.GONE);
                showlayout(sharelayout, myfilelayout, loadlayout);
                if (sharefilelist.size() < 1) {
                    getsharedata(C.api.sharefile, 2, true);
                }
                break;
            case 2:
                bottomBar.setVisibility(View.VISIBLE);
                myFileBottomBar.setVisibility(View.GONE);
                showlayout(loadlayout, sharelayout, myfilelayout);
                break;
        }
    }

    /**
     * Shows the first layout and hides the other two.
     */
    void showlayout(LinearLayout lin1, LinearLayout lin2, LinearLayout lin3) {
        lin1.setVisibility(View.VISIBLE);
        lin2.setVisibility(View.GONE);
        lin3.setVisibility(View.GONE);
    }

    /**
     * Fetches a folder listing from url on a worker thread and copies it into filelist (code 1) or
     * sharefilelist (code 2). parentId becomes the parent of the back row, so a tap on that row
     * finds the snapshot stored under it.
     */
    void getdata(final String url, final int code, final String parentId) {
        showLoadBar();
        // The handler closes this dialog: codes -1, -2, -3, 1, 2 and 3 dismiss it.
        ProgressDialogUtil.getInstance().showProgressDialog(UiFilemain.this);
        // Filled on the worker and handed to the main thread only after parsing ends, so the
        // visible list is never left half-filled.
        final List<MyFile> list = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                conn = new HttpClientUtil(url);
                String content = conn.get();
                // No reply at all is reported as code -1, a network error.
                if (content == null) {
                    handler.sendEmptyMessage(-1);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(content);
                    if (!json.getBoolean("Flag")) {
                        // A false Flag is reported as a data error through the handler, which
                        // closes the progress dialog and load bar on the main thread.
                        handler.sendEmptyMessage(-2);
                    } else {
                        JSONArray jsonarray = json.getJSONArray("Content");
                        boolean root = false;

                        for (int i = 0; i < jsonarray.length(); i++) {
                            // Company goes into the member slot and Type into the status slot; the
                            // parent is filled in below, and Path is set separately.
                            MyFile file = new MyFile(jsonarray.getJSONObject(i).getString("Id"),
                                    jsonarray.getJSONObject(i).getString("Name"),
                                    jsonarray.getJSONObject(i).getString("Company"), "",
                                    AttendanceJson.mytime(jsonarray.getJSONObject(i).getString("CreateDateTime")),
                                    jsonarray.getJSONObject(i).getString("Type"),
                                    jsonarray.getJSONObject(i).getString("Size"),
                                    jsonarray.getJSONObject(i).getString("ImageThumbnail"));
                            file.setPath(jsonarray.getJSONObject(i).getString("Path"));
                            // An empty or "null" parent marks a top-level item, stored with parent
                            // "root".
                            if (jsonarray.getJSONObject(i).getString("Parent").equals("")
                                    || jsonarray.getJSONObject(i).getString("Parent").equals("null")) {
                                file.setParentId("root");
                                root = true;
                            } else {
                                file.setParentId(jsonarray.getJSONObject(i).getString("Parent"));
                            }
                            list.add(file);
                        }
                        // When any item is top level, the parsed list object itself, not a copy,
                        // is cached as the root snapshot.
                        if (root) {
                            filemap.put("root", list);
                        }
                        // inside a sub folder, the first entry leads back to the parent
                        if (!clickShareFoder.equals(""))
                            list.add(0, new MyFile(clickShareFoder, "返回上一级", "", parentId, "", "0", "", ""));
                        // The swap and the adapter update run together on the main thread.
                        // handleMessage is called directly rather than queued, so the adapter sees
                        // the new rows at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (code) {
                                    case 1:
                                        filelist.clear();
                                        filelist.addAll(list);
                                        break;
                                    case 2:
                                        sharefilelist.clear();
                                        sharefilelist.addAll(list);
                                        break;
                                }
                                handler.handleMessage(handler.obtainMessage(code));
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed reply, or a missing key in any item, drops the whole listing and
                    // reports code -2.
                    e.printStackTrace();
                    handler.sendEmptyMessage(-2);
                    return;
                }
            }
        }).start();
    }

    /**
     * Fetches a shared listing; isRoot forces each item's parent to "root". The rows are parsed, a
     * back row is added for subfolders, and the result is copied to the main-thread list.
     */
    void getsharedata(final String url, final int code, final boolean isRoot) {
        showLoadBar();
        ProgressDialogUtil.getInstance().showProgressDialog(UiFilemain.this.getContext());
        final List<MyFile> list = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                conn = new HttpClientUtil(url);
                String content = conn.get();
                // JsonUtil.checkJson classifies the reply. Only result 2001, sent on as code -1,
                // and 2003, which is parsed here, are acted on.
                JsonUtil.checkJson(content, new JsonUtil.checkedJsonInterface() {

                    @Override
                    public void checkedJson(int resultCode, String content) {
                        switch (resultCode) {
                            case 2001:
                                handler.sendEmptyMessage(-1);
                                System.out.println("jsonutil回调");
                                return;
                            case 2003:
                                try {
                                    JSONObject json = new JSONObject(content);
                                    if (json.getBoolean("Flag")) {
                                        JSONArray jsonarray = json.getJSONArray("Content");
                                        for (int i = 0; i < jsonarray.length(); i++) {
                                            MyFile file = new MyFile(jsonarray.getJSONObject(i).getString("Id"),
                                                    jsonarray.getJSONObject(i).getString("Name"),
                                                    jsonarray.getJSONObject(i).getString("Member"), "",
                                                    AttendanceJson.mytime(jsonarray.getJSONObject(i).getString("DateTime")),
                                                    jsonarray.getJSONObject(i).getString("Status"),
                                                    jsonarray.getJSONObject(i).getString("Size"),
                                                    jsonarray.getJSONObject(i).getString("ImageThumbnail"));
                                            // Choosing the parent outside the root fetch: a real
                                            // ParentId wins, then a real Folder value, otherwise
                                            // "root". Example: ParentId "null" with Folder "F1"
                                            // gives parent F1, while the same item fetched with
                                            // isRoot gives "root".
                                            if (!jsonarray.getJSONObject(i).getString("ParentId").equals("")
                                                    && !jsonarray.getJSONObject(i).getString("ParentId").equals("null") && !isRoot) {
                                                file.setParentId(jsonarray.getJSONObject(i).getString("ParentId"));
                                            } else if (!jsonarray.getJSONObject(i).getString("Folder").equals("")
                                                    && !jsonarray.getJSONObject(i).getString("Folder").equals("null") && !isRoot) {
                                                file.setParentId(jsonarray.getJSONObject(i).getString("Folder"));
                                            } else {
                                                file.setParentId("root");
                                            }
                                            // Each parsed item is also indexed by its id in
                                            // shareFileMap.
                                            shareFileMap.put(file.getId(), file);
                                            list.add(file);
                                        }
                                    }
                                    try {
                                        // A first row whose parent is not "root" means a
                                        // subfolder, so a back row carrying that parent is
                                        // prepended.
                                        if (!list.get(0).getParentId().equals("root")) {
                                            list.add(0, new MyFile("", "返回上一级", "", list.get(0).getParentId(), "", "0", "", ""));
                                            log(list.get(0).getParentId() + "**" + list.get(0).getName());
                                        }
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                            list.add(0, new MyFile("", "返回上一级", "", sharefilelist.get(0).getParentId(), "", "0", "", ""));
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });
                                        }
                                    }
                                    // Code 1 replaces the filelist reference with the new list,
                                    // while code 2 refills sharefilelist in place. The handler
                                    // then rebinds the matching adapter.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            switch (code) {
                                                case 1:
                                                    filelist = list;
                                                    break;
                                                case 2:
                                                    sharefilelist.clear();
                                                    sharefilelist.addAll(list);
                                                    break;
                                            }
                                            handler.handleMessage(handler.obtainMessage(code));
                                        }
                                    });
                                } catch (JSONException e) {
                                    handler.sendEmptyMessage(-2);
                                    e.printStackTrace();
                                    return;
                                }
                                break;
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Handles two kinds of result: a folder name returned under request code 1, and a file picked
     * for upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 1 returns a folder name in the "name" extra. A name that is null or only
        // spaces is ignored; otherwise a folder is created under the open folder, as in the
        // new-folder dialog.
        if (requestCode == 1) {
            if (data.getStringExtra("name") == null || data.getStringExtra("name").replace(" ", "").equals(""))
                return;
            ProgressDialogUtil.getInstance().showProgressDialog(getContext());
            new Thread(new Runnable() {

                @Override
                public void run() {

                    conn = new HttpClientUtil(C.api.editfile);
                    HashMap<String, String> map = new HashMap<String, String>();
                    System.out.println(filenowid + "/*/*/*/*/*");
                    String content = conn.post(
                            new MyFile("", data.getStringExtra("name"), User.userid, clickShareFoder, "", "0", "", "").tomap());

                    if (content == null) {
                        handler.sendEmptyMessage(-3);
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(content);
                        // Only a true Flag posts code 3; a false Flag ends the worker without
                        // sending any message.
                        if (json.getBoolean("Flag")) {
                            JSONObject jsonarray = json.getJSONObject("Content");
                            // The parent id is kept exactly as returned, without the "null" to
                            // "root" mapping that the dialog path applies.
                            MyFile file = new MyFile(jsonarray.getString("Id"), jsonarray.getString("Name"),
                                    jsonarray.getString("Member"), jsonarray.getString("ParentId"),
                                    AttendanceJson.mytime(jsonarray.getString("DateTime")), jsonarray.getString("Status"),
                                    jsonarray.getString("Size"), jsonarray.getString("ImageThumbnail"));
                            handler.obtainMessage(3, file).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(-3);
                        return;
                    }
                }
            }).start();
        }
        // Any RESULT_OK with data is treated as a picked upload file, whatever the request code;
        // showChooser uses request code 2. Exceptions inside this block are caught and dropped.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // FileUtils turns the content URI into a file path. Files larger than
                    // 9,480,000 bytes are refused before anything is queued.
                    String path = FileUtils.getPath(this, uri);
                    File tempfile = new File(path);
                    if (tempfile.length() > 9480000) {
                        toast("请选择小于10M的文件");
                        return;
                    }
                    toast("已添加到上传列表");
                    // The row gets the current time in milliseconds as its id and the last path
                    // segment as its name. Example: /sdcard/docs/a.pdf becomes a.pdf, with the
                    // full path in the fourth constructor slot.
                    MyFile file = new MyFile(System.currentTimeMillis() + "", path.split("/")[path.split("/").length - 1],
                            "", path, "0", "0", "", "");
                    // setup looks the path up again by the name the server returns.
                    filepathmap.put(path.split("/")[path.split("/").length - 1], path);
                    uploadfilelist.get(0).add(file);
                    upadAdadtered.setlist(uploadfilelist);
                    // The upload goes into the folder being shown ("root" is the top level, sent
                    // as ""). The running task is kept in FileMap.map under the bare file name,
                    // so two uploads with the same name replace one another.
                    uploadFile(path, C.api.uploadfile + (clickShareFoder.equals("root") ? "" : clickShareFoder));
                } catch (Exception e) {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Opens the system chooser for any openable file, with request code 2. If no app can handle
     * it, only a toast is shown.
     */
    private void showChooser() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "选择文件"), 2);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the transfer to FileService and keeps the returned object in FileMap.map under the
     * bare file name; setup removes that entry when the upload ends.
     */
    void uploadFile(String path, String url) {
        if (C.DBG)
            System.out.println(url);
        FileMap.map.put(path.split("/")[path.split("/").length - 1],
                FileService.addupload(path, url, this));
    }

    /**
     * Progress callback for uploads, which may be called off the main thread. Completion is
     * handled when value is 100 and the reply text is not empty, failure when value is -100.
     */
    public void setup(final int value, final String path, final TextView t, final String re) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (t != null) {
                    t.setText(value + "%");
                    upadAdadtered.notifyDataSetChanged();
                }
            }

        });
        // Completion and failure are handled in a single main-thread block. A value of 100 with an
        // empty reply only updates the percentage.
        if ((value == 100 && !re.equals("")) || value == -100)
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (value == -100) {
                        toast("上传出错");
                        // Each running row with the same file name is removed. The index steps
                        // back after each removal so the next row is not skipped.
                        for (int i = 0; i < uploadfilelist.get(0).size(); i++) {
                            if (uploadfilelist.get(0).get(i).getName()
                                    .equals(path.split("/")[path.split("/").length - 1])) {
                                uploadfilelist.get(0).remove(i);
                                i--;

                            }
                        }
                        upadAdadtered.notifyDataSetChanged();
                        FileMap.map.remove(path.split("/")[path.split("/").length - 1]);
                    } else {

                        try {
                            JSONObject json = new JSONObject(re);
                            if (json.getBoolean("Flag")) {
                                JSONObject jsonarray = json.getJSONObject("Content");

                                // The local path is looked up by the server's Name, and the lookup
                                // gives null if that name differs from the local one. The new file
                                // joins the visible list under filenowid, is tagged "up", saved,
                                // and added to the finished group.
                                MyFile file = new MyFile(jsonarray.getString("Id"), jsonarray.getString("Name"),
                                        jsonarray.getString("Member"),
                                        filepathmap.get(jsonarray.getString("Name")),
                                        AttendanceJson.mytime(jsonarray.getString("DateTime")),
                                        jsonarray.getString("Status"),
                                        jsonarray.getString("Size"),
                                        jsonarray.getString("ImageThumbnail"));
                                file.setParentId(filenowid);
                                filelist.add(file);
                                file.setFiletag("up");
                                database.save(file);
                                uploadfilelist.get(1).add(file);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        filead.notifyDataSetChanged();
                        toast("上传完成刷新列表");
                        // The running rows for this name are removed whether or not the reply's
                        // Flag was true.
                        for (int i = 0; i < uploadfilelist.get(0).size(); i++) {
                            if (uploadfilelist.get(0).get(i).getName()
                                    .equals(path.split("/")[path.split("/").length - 1])) {
                                uploadfilelist.get(0).remove(i);
                                i--;

                            }
                        }
                        upadAdadtered.notifyDataSetChanged();
                        // Releases the transfer entry kept under the file name.
                        FileMap.map.remove(path.split("/")[path.split("/").length - 1]);
                    }
                }
            });
    }

    /**
     * Asks the server for the download path and size, queues the item in group 0, then starts the
     * transfer. A null reply closes the progress dialog and reports a network error.
     */
    void download(final String id, final String name) {
        ProgressDialogUtil.getInstance().showProgressDialog(UiFilemain.this.getContext());
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The reply carries the server Path, the Size in bytes and an ImageThumbnail. The
                // row is built with status "1" rather than the folder value "0".
                conn = new HttpClientUtil(C.api.doenloadfile + id);
                String result = conn.get();
                if (result == null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ProgressDialogUtil.getInstance().dismissProgressDialog();
                            toast("网络错误");
                        }
                    });
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    String path = json.getString("Path");
                    final MyFile file = new MyFile(id, name, "", "", "", "1", "",
                            json.getString("ImageThumbnail"));
                    // The row joins the running group on the main thread. The transfer itself is
                    // registered from this worker in FileMap.map under the file name, which
                    // setdown removes when the download ends.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            downloadfilelist.get(0).add(file);
                            downadAdadtered.setlist(downloadfilelist);
                            toast("添加到下载列表");
                            ProgressDialogUtil.getInstance().dismissProgressDialog();
                        }
                    });

                    FileMap.map.put(name, FileService.adddownload(path, name, json.getLong("Size"), UiFilemain.this));
                } catch (JSONException e) {
                    // A JSON error is only printed; no row is added and no transfer is registered.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Download progress, run on the main thread. A value of -100 removes the running rows with
     * this name. A value of 100 or more tags each matching running row "down", saves it, moves it
     * to the finished group and drops the FileMap.map entry. When a progress view t is given, the
     * percentage is also shown and the value toasted.
     */
    public void setdown(final int value, final String name, final TextView t, final String re) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (value == -100) {
                    toast("下载出错");
                    // The index steps back after each removal so adjacent matches are not skipped;
                    // the toast repeats once for each row removed.
                    for (int i = 0; i < downloadfilelist.get(0).size(); i++)
                        if (downloadfilelist.get(0).get(i).getName().equals(name)) {
                            downloadfilelist.get(0).remove(i);
                            i--;
                            toast("下载出错，移除下载");
                        }
                    return;
                }
                if (t != null) {
                    t.setText(value + "%");
                    downadAdadtered.notifyDataSetChanged();
                    if (value >= 100) {
                        toast(value + "");
                        toast("下载完成刷新列表");

                        // Example: with running rows [a.pdf, b.doc], name a.pdf and value 100,
                        // a.pdf is tagged, saved, appended to the finished group and removed. The
                        // index then returns to 0, and b.doc does not match.
                        for (int i = 0; i < downloadfilelist.get(0).size(); i++) {
                            if (downloadfilelist.get(0).get(i).getName().equals(name)) {

                                downloadfilelist.get(0).get(i).setFiletag("down");
                                // A failed save is only printed and the row still moves to the
                                // finished group. It shows now but is not restored from the store
                                // when the lists are rebuilt.
                                try {
                                    database.save(downloadfilelist.get(0).get(i));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                downloadfilelist.get(1).add(downloadfilelist.get(0).get(i));
                                downloadfilelist.get(0).remove(i);
                                i--;
                            }
                        }
                        downadAdadtered.notifyDataSetChanged();
                        FileMap.map.remove(name);
                    }
                } else {
                    downadAdadtered.notifyDataSetChanged();
                    if (value >= 100) {
                        toast("下载完成刷新列表");
                        for (int i = 0; i < downloadfilelist.get(0).size(); i++) {
                            if (downloadfilelist.get(0).get(i).getName().equals(name)) {
                                downloadfilelist.get(0).get(i).setFiletag("down");
                                try {
                                    database.save(downloadfilelist.get(0).get(i));
                                } catch (Exception e) {
                                }
                                downloadfilelist.get(1).add(downloadfilelist.get(0).get(i));
                                downloadfilelist.get(0).remove(i);
                                i--;
                            }
                        }
                        downadAdadtered.notifyDataSetChanged();
                        FileMap.map.remove(name);
                    }
                }
            }

        });
    }

    /**
     * Publishes the lists and adapters to FileMap so the next instance of this screen reuses them,
     * progress state included.
     */
    @Override
    public void onPause() {
        FileMap.upAdadtered = upadAdadtered;
        FileMap.uploadfilelist = uploadfilelist;
        FileMap.downloadfilelist = downloadfilelist;
        FileMap.downadAdadtered = downadAdadtered;
        super.onPause();
    }

    /**
     * Click hook for the share adapter. Its body is empty, so a call to it does nothing in this
     * screen.
     */
    @Override
    public void myonclick() {
    }

    /**
     * Builds the title drop-down with three rows: own files, shared files and the download list.
     * Each row sets the header text, calls setfragment with 0, 1 or 2, and closes the window.
     */
    void getpopwindows() {
        View v = getLayoutInflater().inflate(R.layout.popwindows_up, null);
        LinearLayout newexaination = (LinearLayout) v.findViewById(R.id.poplinear1);
        LinearLayout myaskfor = (LinearLayout) v.findViewById(R.id.poplinear2);
        LinearLayout myexaination = (LinearLayout) v.findViewById(R.id.poplinear3);
        TextView poptext1 = (TextView) v.findViewById(R.id.poptext1);
        TextView poptext2 = (TextView) v.findViewById(R.id.poptext2);
        TextView poptext3 = (TextView) v.findViewById(R.id.poptext3);
        poptext1.setText("我的文件");
        poptext2.setText("共享文件");
        poptext3.setText("下载列表");
        TextView img1 = (TextView) v.findViewById(R.id.popimg1);
        TextView img2 = (TextView) v.findViewById(R.id.popimg2);
        TextView img3 = (TextView) v.findViewById(R.id.popimg3);
        img1.setText(R.string.file_edit);
        img2.setText(R.string.file_shape);
        img3.setText(R.string.file_down);
        img1.setTypeface(AppUtil.gettypeface(this));
        img2.setTypeface(AppUtil.gettypeface(this));
        img3.setTypeface(AppUtil.gettypeface(this));
        // Slides the content in from one pixel above, over one second.
        TranslateAnimation t = new TranslateAnimation(0, 0, -1, 0);
        t.setDuration(1000);
        v.setAnimation(t);
        newexaination.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                title.setText("我的文件  ");
                title.append(getResources().getString(R.string.bottom_icon));
                setfragment(0);
                popWindow.dismiss();
            }
        });
        myaskfor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                title.setText("共享文件  ");
                title.append(getResources().getString(R.string.bottom_icon));
                setfragment(1);
                popWindow.dismiss();
            }
        });
        myexaination.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                title.setText("下载列表 ");
                title.append(getResources().getString(R.string.bottom_icon));
                setfragment(2);
                popWindow.dismiss();
            }
        });
        // Full width and content height. It is focusable and touchable outside, with a background
        // drawable, so a tap outside closes it and a title click can toggle it.
        popWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new PaintDrawable());
    }

    /**
     * Shows the empty-state view inside filemain_layout with a retry. The retry fetches the own
     * top level again, even when the failure came from the shared list, and hides the view.
     */
    void error() {
        shownomsgview(0, 0, R.id.filemain_layout, R.id.nomsglayout, R.string.crm_Opportunity, "木有加载粗来，点击重新加载", true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getdata(C.api.filelist, 1, "");
                        hidenomsgview();
                    }
                });
    }

    /**
     * Confirms a move picked in the folder tree. The first selected node is the target, where ""
     * means the top level.
     */
    class MoveFileClickListener implements DialogInterface.OnClickListener {
        private TreeListView treeListView;
        /**
         * Copy of the pressed row, taken when the dialog opened; inside this class it hides the
         * activity's clickIndex.
         */
        private int clickIndex;

        public MoveFileClickListener(TreeListView treeListView, int clickIndex) {
            this.treeListView = treeListView;
            this.clickIndex = clickIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With nothing selected the dialog closes and no request is sent.
            List<Node> relist = treeListView.get();
            if (relist == null || relist.size() == 0) return;
            String currentFolderId = filelist.get(clickIndex).getParentId();
            // The tree reports the top level as "", while list rows use "root", so the id is
            // mapped before the comparison. Example: moving a row whose parent is "root" to node
            // "" gives the same-folder toast.
            String ToFolderId, temp = relist.get(0).getCurId();
            if (temp.equals("")) ToFolderId = "root";
            else ToFolderId = temp;
            Logger.v("当前文件目录：%s\n要移动到的文件目录：%s", currentFolderId, ToFolderId);
            if (currentFolderId.equals(ToFolderId)) toast("文件已经在该目录");
            else {
                showLoadBar();
                final MyFile fl = filelist.get(clickIndex);
                // The server call takes "" for the top level, so "root" is mapped back.
                fl.reMove(ToFolderId.equals("root") ? "" : ToFolderId,
                        handler,
                        new FileInterfaceCallBack() {
                            @Override
                            public void removeCallBack(Boolean Flag, String result) {
                                super.removeCallBack(Flag, result);
                                hideLoadBar();
                                // The row is read again by the stored index once the reply
                                // arrives.
                                MyFile fl = filelist.get(clickIndex);
                                if (Flag) {
                                    // If a snapshot for the target folder is cached, the item is
                                    // appended to it with its parent updated, so the item shows
                                    // when that snapshot is restored. The item then leaves the
                                    // visible list.
                                    List<MyFile> fls = filemap.get(s1);
                                    if (fls != null) {
                                        fls.add(fl);
                                        fl.setParentId(s1);
                                    }
                                    filelist.remove(clickIndex);
                                    filead.setlist(filelist);
                                    toast("移动成功");
                                } else {
                                    toast("移动失败");
                                }
                            }

                            // target folder id, handed in below
                            String s1;

                            // An anonymous class takes no constructor arguments, so this method
                            // sets s1 and returns the same callback. That lets the target id be
                            // passed in at the point where the callback is created.
                            public FileInterfaceCallBack ItemToBack(String s) {
                                s1 = s;
                                return this;
                            }
                        }.ItemToBack(ToFolderId));
            }
        }
    }
}
