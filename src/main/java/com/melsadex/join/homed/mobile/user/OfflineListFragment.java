/*
 * Lists the manager's download tasks on two tabs: finished tasks (status 2) and every other task.
 * Tasks can be paused, resumed, opened or deleted. One handler runs two self-reposting loops:
 * message 0 rebuilds the list through getData, and message 1 refreshes the storage line. The tab
 * views' selected flags are the tab state that getData and the adapter read. currentModel switches
 * between normal rows and an edit mode with checkboxes, where selectedMap and selectedCount track
 * the ticks that the delete button acts on.
 */
package com.melsadex.join.homed.mobile.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.melsadex.join.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.FormetSizeHelper;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Local;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.widget.IconLinearLayout;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineListFragment extends BaseToolBarFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "OfflineListFragment";

    /**
     * Left null when external storage is not mounted during initData; getAvailaleSize then skips
     * the storage line.
     */
    private File sdFile;
    ListView mListView;
    MyAdapter mAdapter;

    private View popView;
    private TextView textview_select;
    private TextView storage_info,noDataTextView;
    private TextView textview_delete;
    private TextView textview_downloading;
    private TextView textview_downloaded;

    private View noDataView;

    /**
     * Rebuilt by every getData call and holds only the tasks of the selected tab; it stays null
     * until the first getData builds it, and the selection and delete code iterate it assuming
     * that has happened.
     */
    List<DownloadTask> taskList;
    /**
     * Keys are "" + contentId and values are tick states; getData resets every listed task to
     * false, so a list rebuild drops all ticks.
     */
    private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();

    /**
     * Number of true entries in selectedMap, adjusted one by one in onItemClick and set wholesale
     * by enterAllSelected and enterNoSelected; popListener compares it with taskList.size() to
     * pick the bulk delete.
     */
    private int selectedCount = 0;
    private int currentModel = 1;//1:list model 2:selected model

    DownloadTaskManager DTManager;

    /**
     * Message 0 reloads the task list and message 1 refreshes the storage text; both are started
     * in onResume and cleared in onPause.
     */
    public Handler mHandler;

    /**
     * When every row is ticked, the whole taskList goes to deleteTasks in one call; otherwise each
     * ticked task is deleted separately, e.g. 2 of 3 ticked gives two deleteTask calls. Leaving
     * edit mode afterwards posts message 0, which reloads the list without the deleted tasks.
     */
    View.OnClickListener popListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (selectedCount == taskList.size()) {
                cancelAll();
            } else {
                for (DownloadTask task : taskList) {
                    if (selectedMap.get("" + task.contentId)) {
                        cancel(task);
                    }
                }
            }
            showCancelEditModel();
        }
    };


    @Override
    protected int getLayout() {
        return R.layout.frag_offlinelist;
    }

    @Override
    protected void initData() {
        super.initData();
        // The manager is a shared singleton, so this screen sees the same tasks the download code
        // updates.
        DTManager = DownloadTaskManager.getInstance();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 判断SD卡是否存在
        {
            sdFile = Environment.getExternalStorageDirectory();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        mListView = (ListView) rootView.findViewById(R.id.offline_listview);
        noDataView = rootView.findViewById(R.id.view_nodata);
        noDataTextView = (TextView)rootView.findViewById(R.id.offline_nodata);
        textview_downloaded = (TextView) rootView.findViewById(R.id.downloaded_textview);
        // The downloading tab starts selected, so the first getData lists unfinished tasks;
        // colours follow the selected flag.
        textview_downloaded.setSelected(false);
        textview_downloaded.setTextColor(ContextCompat.getColor(getContext(),R.color.home_typelist_icon_textcolor));
        textview_downloading = (TextView) rootView.findViewById(R.id.downloading_textview);
        textview_downloading.setSelected(true);
        textview_downloading.setTextColor(ContextCompat.getColor(getContext(),Config.currentThemeColorId));

        popView = rootView.findViewById(R.id.popView);
        storage_info = (TextView) rootView.findViewById(R.id.storage);
        textview_select = (TextView) rootView.findViewById(R.id.allSelect);
        textview_select.setSelected(false);
        textview_delete = (TextView) rootView.findViewById(R.id.delete);

        setTitleText("我的下载");
        setTitleRightText("编辑");

        // The adapter starts empty and is filled by getData through setItem.
        mListView.setAdapter(mAdapter = new MyAdapter(getActivity(), new ArrayList<DownloadTask>()));
        mListView.setOnItemClickListener(this);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only the downloading tab in list mode reposts itself, so switching to the
                // finished tab or entering edit mode ends the loop after one reload.
                if (msg.what == 0) {
                    getData();
                    if (textview_downloading.isSelected() && currentModel == 1) {//正在下载且非编辑状态时每秒刷新
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else if (msg.what == 1) {
                    // Reposts every 10 seconds without condition; only onPause stops this loop.
                    getAvailaleSize();
                    mHandler.sendEmptyMessageDelayed(1, 10000);
                }
                super.handleMessage(msg);
            }
        };

    }

    @Override
    protected void initToolEvent() {
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is reset before the activity handles back, so checkboxes and the
                // delete bar do not persist.
                if (currentModel == 2) {
                    showCancelEditModel();
                }
                getActivity().onBackPressed();
            }
        });

        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentModel == 1) {
                    showEditModel();
                } else {
                    showCancelEditModel();
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        textview_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!textview_select.isSelected()) {//未选中.全部选中
                    enterAllSelected();
                } else {
                    enterNoSelected();
                }
            }
        });
        
        // The delete bar button shares popListener, which acts on the current ticks.
        textview_delete.setOnClickListener(popListener);
        
        textview_downloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textview_downloaded.setSelected(true);
                textview_downloading.setSelected(false);
                textview_downloaded.setTextColor(ContextCompat.getColor(getContext(),Config.currentThemeColorId));
                textview_downloading.setTextColor(ContextCompat.getColor(getContext(),R.color.home_typelist_icon_textcolor));
                // Pending 0 messages are removed before posting a new one. Each handled 0 can
                // repost itself, so a leftover delayed message would start a second loop and
                // reload twice a second.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
                // Ticks belong to the previous tab's list, so edit mode is left after a tab
                // switch.
                if (currentModel == 2) {
                    showCancelEditModel();
                }
            }
        });
        
        textview_downloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textview_downloading.setSelected(true);
                textview_downloaded.setSelected(false);
                textview_downloading.setTextColor(ContextCompat.getColor(getContext(),Config.currentThemeColorId));
                textview_downloaded.setTextColor(ContextCompat.getColor(getContext(),R.color.home_typelist_icon_textcolor));
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
                if (currentModel == 2) {
                    showCancelEditModel();
                }

            }
        });
    }

    @Override
    public void onPause() {
        // Stops both loops while paused; onResume restarts exactly one of each because nothing is
        // left queued.
        mHandler.removeCallbacksAndMessages(null);
        // Records an UpdateDownload entry stamped with the current UTC time through the shared
        // dbHelper.
        dbHelper.getInstance(getActivity()).insertUpdate(dbHelper.UpdateType.UpdateDownload, "null", "null", "" + TimeHelper.getUTCtime(), 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Immediate messages fill the list and storage line at once; each then schedules its own
        // follow-ups.
        mHandler.sendEmptyMessage(0);
        mHandler.sendEmptyMessage(1);
        super.onResume();
    }

    /**
     * Hides the edit button and the list; the message text depends on which tab is selected.
     */
    private void showNoData(){
        noDataView.setVisibility(View.VISIBLE);
        mTitleRight.setVisibility(View.GONE);
        if (textview_downloading.isSelected()) {
            noDataTextView.setText(R.string.offline_nodata_downloading_message);
        }else {
            noDataTextView.setText(R.string.offline_nodata_downloaded__message);
        }
        mListView.setVisibility(View.GONE);
        mTitleRight.setClickable(false);
    }

    /**
     * The edit button is shown on every call, but the early return skips the rest once the list is
     * already visible.
     */
    private void showListView() {
        mTitleRight.setVisibility(View.VISIBLE);
        if (mListView.getVisibility() == View.VISIBLE) {
            return;
        }
        noDataView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mTitleRight.setClickable(true);
    }
    
    /**
     * Any open swipe row is closed first because swipe is disabled in edit mode. Message 0 is then
     * removed, so the per-second getData cannot reset the ticks while the user selects.
     */
    private void showEditModel() {
        List<Integer> openList = mAdapter.getOpenItems();
        // The code treats an open-items entry of -1 as no row being open.
        if (openList != null && openList.size() > 0 && openList.get(0) != -1) {
            mAdapter.closeItem(openList.get(0), true);
        }
        currentModel = 2;
        mTitleRight.setText("取消");

        mHandler.removeMessages(0);
        popView.setVisibility(View.VISIBLE);
        storage_info.setVisibility(View.GONE);

        mAdapter.notifyDataSetChanged();
        enterNoSelected();
    }

    /**
     * Restores list mode and posts an immediate 0, which refreshes the rows and restarts the
     * per-second loop if the downloading tab is selected.
     */
    private void showCancelEditModel() {
        List<Integer> openList = mAdapter.getOpenItems();
        if (openList != null && openList.size() > 0 && openList.get(0) != -1) {
            mAdapter.closeItem(openList.get(0), true);
        }
        currentModel = 1;
        mTitleRight.setText("编辑");

        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
        popView.setVisibility(View.GONE);
        storage_info.setVisibility(View.VISIBLE);

        mAdapter.notifyDataSetChanged();
    }



    /**
     * Ticks every listed task and sets the count to taskList.size(), so the delete button takes
     * the bulk path, e.g. 4 rows give "删除(4)".
     */
    public void enterAllSelected() {
        textview_select.setText("取消全选");
        textview_select.setSelected(true);
        selectedCount = taskList.size();
        for (DownloadTask task : taskList) {
            selectedMap.put("" + task.contentId, true);
        }
        textview_delete.setText("删除("+selectedCount+")");
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Clears every tick and the count; the delete label drops its number.
     */
    public void enterNoSelected() {
        textview_select.setText("全选");
        textview_select.setSelected(false);
        selectedCount = 0;
        for (DownloadTask task : taskList) {
            selectedMap.put("" + task.contentId, false);
        }
        textview_delete.setText("删除");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Status 2 counts as finished and any other status as downloading. Both counts go into the tab
     * labels, but only the selected tab's tasks enter taskList. Example: 5 tasks with 2 finished
     * give "已完成(2)" and "正在下载(3)", and the downloading tab lists 3 rows.
     */
    private void getData(){
        if(DTManager == null || DTManager.getAllTasks()==null) {
            LogUtils.d(TAG,"DTManager is null");
            return;
        }
        // A fresh list each time; setItem copies its contents into the adapter.
        taskList = new ArrayList<DownloadTask>();
        selectedMap.clear();
        int finishCount = 0;
        int downloadCount = 0;
        for (DownloadTask task : DTManager.getAllTasks()) {
            if (task.status == 2) {
                finishCount++;
                if (textview_downloaded.isSelected()) {
                    taskList.add(task);
                    selectedMap.put("" + task.contentId, false);
                }
            }else {
                downloadCount++;
                if (textview_downloading.isSelected()) {
                    taskList.add(task);
                    selectedMap.put("" + task.contentId, false);
                }
            }
        }
        if (finishCount != 0) {
            textview_downloaded.setText("已完成("+finishCount+")");
        } else {
            textview_downloaded.setText("已完成");
        }
        if (downloadCount != 0) {
            textview_downloading.setText("正在下载("+downloadCount+")");
        } else {
            textview_downloading.setText("正在下载");
        }
        if (taskList.size() <= 0) {
            showNoData();
        }else{
            showListView();
            mAdapter.setItem(taskList);
        }
    }

    /**
     * Free space is available blocks times block size, e.g. 1,000,000 × 4096 = 4,096,000,000
     * bytes. Used space is the sum of fileSize over finished tasks only, taken across all tasks
     * regardless of tab.
     */
    private void getAvailaleSize() {
        if(DTManager == null || DTManager.getAllTasks()==null) {
            LogUtils.d(TAG,"DTManager is null");
            return;
        }
        if(sdFile==null){
            return;
        }
        StatFs stat = new StatFs(sdFile.getPath()); //取得sdcard文件路径
        long blockSize = stat.getBlockSize();//取得SDCard文件每一块的大小
        long availableBlocks = stat.getAvailableBlocks();//获取可供程序使用的Block数量
        System.out.println("blockSize:" + blockSize + "  availableBlocks:" + availableBlocks);
        double availableStorage = availableBlocks * blockSize;
        long usedStroage = 0l;
        for (DownloadTask task : DTManager.getAllTasks()) {
            if (task.status == 2) {
                usedStroage += task.fileSize;
            }
        }
        String text = "占用空间"+ FormetSizeHelper.FormetFileSizeofDouble(usedStroage)+",可用空间"+FormetSizeHelper.FormetFileSizeofDouble(availableStorage);
        storage_info.setText(text);
    }
    
    private void cancelAll(){
        DTManager.deleteTasks(taskList);
    }

    private void cancel(DownloadTask task){
        DTManager.deleteTask(task);
    }
    
    
    
    
    /**
     * Maps task status to an icon index: 1→0, 3→1, 0→2, anything else→3. The speed text stays
     * visible only for status 1. A poster click pauses status 1, resumes status 3, or restarts
     * status -1 through LocalDownloadManager.
     */
    private void loadDataForItem(final DownloadTask task, MyAdapter.MyView myView){
  
        if (task.status == 1) {
            myView.status.setStatus(0);
        } else if (task.status == 3) {
            myView.status.setStatus(1);
            myView.speed.setVisibility(View.GONE);
        } else if (task.status == 0) {
            myView.status.setStatus(2);
            myView.speed.setVisibility(View.GONE);
        } else {
            myView.status.setStatus(3);
            myView.speed.setVisibility(View.GONE);
        }
        // Progress is applied for every status; the bar itself is hidden on the finished tab by
        // getView.
        myView.progressBar.setProgress(task.progress);
        
        myView.poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentModel == 2) {
                    // 编辑状态下不响应
                } else {
                    if (task.status == 1) {
                        System.out.println("setOnClickListener,status=STATUS_DOWNLOADING");
                        DTManager.pauseTask(task);
                        // Forces an immediate reload so the icon shows the new state without
                        // waiting for the next tick.
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessage(0);
                    } else if (task.status == 3) {
                        System.out.println("setOnClickListener,status=STATUS_PAUSED");
                        DTManager.resumeTask(task);
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessage(0);
                    } else if (task.status == -1) {
                        System.out.println("setOnClickListener,status=STATUS_ERROR");
                        // Unlike pause and resume, this path posts no refresh and waits for the
                        // next loop tick.
                        LocalDownloadManager.getInstance().resumeDownload(task);
                    }
                }
            }
        });

        // The display name and poster come from contentJson, parsed as VideoDetail for type 2 and
        // EventDetail for type 4; other types set neither here.
        if (task.type==2) {//视频
            Gson gson = new Gson();
            VideoDetail mVideo = gson.fromJson(task.contentJson,VideoDetail.class);
            myView.name.setText(mVideo.getVideo_name());
            if (mVideo.getPoster_list().getPostUrl() != null) {
                SharedImageFetcher.getSharedFetcher(myView.poster.getContext())
                        .loadImage(mVideo.getPoster_list().getPostUrl(), myView.poster);
            }
        } else if (task.type == 4) {
            Gson gson = new Gson();
            EventDetail mEvent = gson.fromJson(task.contentJson, EventDetail.class);
            // An event index shorter than 8 characters shows the name alone, e.g. a 7-character
            // index; longer ones append getShowEvent_idx after a space.
            if (mEvent.getEvent_idx().length()<8) {
                myView.name.setText(mEvent.getEvent_name());
            }else{
                myView.name.setText(mEvent.getEvent_name()+" "+mEvent.getShowEvent_idx());
            }
            if (mEvent.getPoster_list().getPostUrl() != null) {
                SharedImageFetcher.getSharedFetcher(myView.poster.getContext())
                        .loadImage(mEvent.getPoster_list().getPostUrl(), myView.poster);
            }
        }

    }

    /**
     * In edit mode a click flips the row's tick and moves the count by one. Otherwise, when a
     * swipe row is open, the click only closes it. With no row open, a finished task opens
     * VideoView_Local with its file path, JSON, type and id. Nothing happens if the open-items
     * list is null or empty.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {

        // Positions match because the adapter holds the same tasks in the same order as taskList.
        DownloadTask item = taskList.get(position);
        if (currentModel == 2) {//选择状态
            boolean value = selectedMap.get(""+item.contentId);
            if (value) {
                selectedCount--;
            } else {
                selectedCount++;
            }
            selectedMap.put(""+item.contentId, !value);
            mAdapter.notifyDataSetChanged();
            textview_delete.setText("删除("+selectedCount+")");
        } else {
            List<Integer> openList = mAdapter.getOpenItems();
            if (openList != null && openList.size() > 0) {
                int openItem = openList.get(0);
                if (openItem != -1) {//关闭打开的view
                    mAdapter.closeItem(openItem, true);
                } else {
                    if (item.status == 2) {//跳转到本地播放器
                        Intent intent = new Intent(getActivity(),VideoView_Local.class);
                        intent.putExtra("filePath", item.file);
                        intent.putExtra("content", item.contentJson);
                        intent.putExtra("type", item.type);
                        intent.putExtra("video_id",""+item.contentId);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Array adapter with swipe-to-delete rows; it reads the fragment's tab flags, currentModel and
     * selectedMap while binding.
     */
    public class MyAdapter extends ArraySwipeAdapter<DownloadTask> {

        public MyAdapter(Context context, List<DownloadTask> objects) {
            super(context, 0, objects);
        }


        /**
         * Replaces all rows in one pass and redraws once.
         */
        public void setItem(List<DownloadTask> objects) {
            clear();
            addAll(objects);
            notifyDataSetChanged();
        }

        /**
         * Binds a row through a holder stored in the view's tag. Download speed is the growth of
         * downloadedSize between binds of the same task object. With one refresh per second,
         * 1,200,000 then 1,500,000 bytes shows 300,000 bytes per second; a newly bound task shows
         * 0.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean convertViewIsNull = convertView == null ? true : false;
            MyView myView;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_offline, parent, false);
                myView = new MyView();
                myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                myView.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
                myView.poster =(ImageView) convertView.findViewById(R.id.poster);
                myView.name = (TextView) convertView.findViewById(R.id.name);
                myView.status = (IconLinearLayout) convertView.findViewById(R.id.icon_linearlayout);
                myView.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                myView.size = (TextView) convertView.findViewById(R.id.size);
                myView.speed = (TextView) convertView.findViewById(R.id.speed);

                convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }
            // Reset on every bind because a recycled row may still carry the highlight of a ticked
            // row.
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            
            DownloadTask data = getItem(position);
            // The delete animation hides the swipe layout, so a recycled view must be made visible
            // again.
            myView.swipeLayout.setVisibility(View.VISIBLE);
            boolean sameTask = myView.data == data;
            myView.data = data;
            myView.position = position;
            // When a different task lands in this holder, lastSize equals currentSize, so the
            // speed reads 0 instead of a difference between two tasks.
            myView.lastSize = sameTask ? myView.currentSize : data.downloadedSize;
            myView.currentSize = data.downloadedSize;
            
            if (currentModel == 2) {
                myView.checkBox.setVisibility(View.VISIBLE);
                // disable swipe
                myView.swipeLayout.setSwipeEnabled(false);
                // The lookup relies on getData having put an entry for every listed contentId.
                boolean value = selectedMap.get(""+data.contentId);
                if (value) {
                    myView.checkBox.setImageResource(R.drawable.btn_checkbox_02_chected);
                    myView.checkBox.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected));

                    convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightpick));
                } else {
                    myView.checkBox.setImageResource(R.drawable.btn_checkbox_02_unchect);
                    myView.checkBox.setColorFilter(ContextCompat.getColor(getContext(), R.color.unselected));

                }
            } else {
                myView.checkBox.setVisibility(View.GONE);
                myView.swipeLayout.setSwipeEnabled(true);

            }
            
            if (textview_downloaded.isSelected()) {//已完成
                myView.status.setVisibility(View.GONE);
                myView.progressBar.setVisibility(View.GONE);
                myView.speed.setVisibility(View.GONE);
                myView.size.setText(FormetSizeHelper.FormetFileSize(data.fileSize));
                myView.poster.setClickable(false);
            }else{//正在下载
                myView.status.setVisibility(View.VISIBLE);
                myView.progressBar.setVisibility(View.VISIBLE);
                myView.speed.setVisibility(View.VISIBLE);
                myView.size.setText(FormetSizeHelper.FormetFileSize(data.downloadedSize)+"/"+FormetSizeHelper.FormetFileSize(data.fileSize));
                myView.poster.setClickable(true);
                // A negative difference leaves the previous speed text in place.
                if (myView.currentSize-myView.lastSize>=0) {
                    myView.speed.setText(FormetSizeHelper.FormetFileSize(myView.currentSize-myView.lastSize)+"/s");
                }
            }
            
            // Runs after the visibility setup so its hiding of the speed text for non-downloading
            // statuses takes effect.
            loadDataForItem(data, myView);

            // New views are registered with the swipe item manager and recycled ones rebound, so
            // the open or closed state follows the position, not the view.
            if (convertViewIsNull)
                mItemManger.initialize(convertView, position);
            else
                mItemManger.updateConvertView(convertView, position);

            return convertView;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        /**
         * Row holder that also handles the delete button revealed by swiping.
         */
        class MyView implements View.OnClickListener {

            SwipeLayout swipeLayout;
            ImageView checkBox;
            ImageView poster;
            TextView name;
            TextView size,speed;
            IconLinearLayout status;
            ProgressBar progressBar;

            DownloadTask data;
            int position;
            long lastSize=0l;
            long currentSize=0l;

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.listview_sure_delete) {
                    // After the open row closes, a 50 ms size animation runs on the swipe layout;
                    // the row is removed only when it ends.
                    final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, -1, 0);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hidden before its size is restored so the recycled row does not
                            // reappear; getView makes it visible again when it is reused.
                            swipeLayout.setVisibility(View.GONE);
                            anim.resumeSize();
                            mAdapter.remove(data);
                            // The row leaves the adapter at once, the task is then deleted from
                            // the manager, and an immediate reload brings the tab counts up to
                            // date.
                            cancel(data);
                            mHandler.removeMessages(0);
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                    anim.setDuration(50);
                    closeItem(position,false);
                    swipeLayout.startAnimation(anim);

                }

            }

        }

    }


}
