/*
 * Downloads one or more files one after another with the FileDownloader library, and passes the
 * library's callbacks on to one app-level DownloadListener along with per-batch counters. Each
 * download entry point first clears or rebuilds the batch state. It then makes a fresh library
 * listener, plain or backed by notifications according to useNotification. Each file becomes a
 * task tagged with its 1-based position, and a sequential FileDownloadQueueSet with automatic
 * retries is started. Callbacks drop events from tasks whose listener is not the current
 * fileListener, so starting a new batch silences the old one. init must run with the Application
 * before any download, and release pauses the batch and drops listeners and notifications.
 */
package com.raldefen.yinghuo.utils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.StuMainFragment;
import com.raldefen.yinghuo.bean.ActionDownLoadBean;
import com.raldefen.yinghuo.info.AppConstants.ApiUrls;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Batch state lives in instance fields shared by every entry point and callback, so starting a
 * batch overwrites the previous one and only one batch is tracked at a time.
 */
public class DownloadUtils {
    /**
     * Library listener for the current batch; callbacks compare task.getListener() with this
     * reference to ignore older batches, and pause hands it to the library to pick the tasks to
     * stop.
     */
    private FileDownloadListener fileListener;
    //是否启用状态栏通知
    private boolean useNotification;
    //自动重试次数
    private final int autoRetryTimes = 3;

    /**
     * Created lazily by getInstance; the constructor is public, so other instances with their own
     * state can also exist.
     */
    private static DownloadUtils instance;

    /**
     * True unless the latest batch queued more than one task; download and downloadToPath always
     * leave it true.
     */
    private boolean singleFile = true;
    /**
     * Set to the number of tasks actually queued, which can be lower than the input size because
     * entries with an empty file name are skipped.
     */
    private int totalCount = 0; // 下载的总个数
    /**
     * Incremented in the completed callbacks and reported with progress, completion and error
     * events; reset to 0 whenever a batch starts.
     */
    private int completedCount = 0; // 已经下载完的个数

    //状态栏通知帮助类，启用通知时按需创建
    private FileDownloadNotificationHelper<DownloadUtils.DownloadNotificationItem> notificationHelper;

    /**
     * The entry points call this directly when given a null url or list, so setListener must come
     * before them.
     */
    private DownloadListener listener;

    /**
     * Inner class pairing the file name used for saving with its URL; instances are kept in items.
     */
    public class DownloadItem {
        public String fileName = ""; // 保存文件时的文件名
        public String url = ""; // 下载地址

        public DownloadItem(String fileName, String url) {
            this.fileName = fileName;
            this.url = url;
        }
    }

    //所有下载的文件
    private List<DownloadItem> items = new ArrayList<>();
    //文件下载目录
    private String saveDir = Environment.getExternalStorageDirectory().getPath() + "/Download/";

    /**
     * Given to each notification item when the library asks for one, so changes affect
     * notifications created afterwards; the setters ignore null.
     */
    private String title = "星河";
    private String statusText = "状态:";

    public DownloadUtils() {
    }

    /**
     * pause runs before fileListener is cleared, because it uses that reference to find the
     * batch's tasks.
     */
    public void release() {
        pause();
        items.clear();

        if (listener != null) {
            listener = null;
        }

        if (fileListener != null) {
            fileListener = null;
        }

        if (notificationHelper != null) {
            notificationHelper.clear();
            NotificationManager mNotifyMgr = (NotificationManager) FileDownloadHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only the download
            // ones.
            mNotifyMgr.cancelAll();
            notificationHelper = null;
        }
    }

    public String getFileName(String url) {
        String fileName = "";
        if (url != null) {
            int lastIndex = url.lastIndexOf("/");
            if (lastIndex > -1) {
                fileName = url.substring(lastIndex + 1);
            }
        }

        return fileName;
    }

    public boolean isSingleFile() {
        return singleFile;
    }

    public static DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    /**
     * Must be called with the Application before FileDownloader.getImpl is used. It sets 15-second
     * connect and read timeouts and connects directly, without any proxy.
     */
    public void init(Application application) {
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                        .proxy(Proxy.NO_PROXY) // set proxy
                ));
    }

    //暂停
    public void pause() {
        // Pauses the tasks bound to the current batch's listener.
        FileDownloader.getImpl().pause(fileListener);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setStatusText(String statusText) {
        if (statusText != null) {
            this.statusText = statusText;
        }
    }

    /**
     * The directory is joined to the file name with plain concatenation, so it needs a trailing
     * separator, e.g. "/x/" + "a.mp4".
     */
    public void setSaveDir(String dir) {
        if (dir != null) {
            this.saveDir = dir;
        }
    }

    /**
     * useNotification is read only when a batch starts, so changing it mid-batch affects only the
     * next batch.
     */
    private FileDownloadListener createListener() {
        if (useNotification) {
            return createNotificationListener();
        } else {
            return createDefaultListener();
        }
    }

    /**
     * Callbacks not forwarded here (pending, blockComplete, retry, warn) are left empty.
     */
    private FileDownloadListener createDefaultListener() {
        return new FileDownloadListener() {
            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) { // 等待中
            }

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                // Events from tasks built for an earlier batch carry an older listener and are
                // dropped.
                if (task.getListener() != fileListener) return;

                if (listener != null) {
                    listener.onDownLoadStarted(isContinue, soFarBytes, totalBytes);
                }
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (task.getListener() != fileListener) return;

                if (listener != null) {
                    listener.onDownLoadProgress(soFarBytes, totalBytes, completedCount, totalCount);
                }
            }

            @Override
            public void blockComplete(BaseDownloadTask task) {
            }

            @Override
            public void completed(BaseDownloadTask task) { // 完成事件
                if (task.getListener() != fileListener) return;

                // Counted before the listener call, so the first completion reports completedCount
                // 1.
                completedCount ++;

                // Tags run 1..totalCount in queue order, so this is true only for the last queued
                // task. For example, with three tasks tagged 1, 2, 3 it becomes true when tag 3
                // completes. It compares the tag, not completedCount.
                boolean isCompletedAll = (int)task.getTag() == totalCount;

                if (listener != null) {
                    // The size passed is the task's total byte count as an int.
                    listener.onDownLoadCompleted(task.getFilename(), completedCount, totalCount, isCompletedAll, task.getSmallFileTotalBytes());
                }
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) { // 已经暂停
                if (task.getListener() != fileListener) return;

                if (listener != null) {
                    listener.onDownLoadPaused();
                }
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) { // 错误触发
                if (task.getListener() != fileListener) return;

                if (listener != null) {
                    // Passes only the exception message; the notification variant passes toString,
                    // which also includes the class name.
                    listener.onDownLoadError(e.getMessage(), completedCount, totalCount);
                }
            }

            @Override
            public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {// 失败后重试
            }

            @Override
            public void warn(BaseDownloadTask task) { // 相同url和path下的任务正在被执行
            }
        };
    }

    /**
     * The helper is created once and reused by later batches until release clears it.
     */
    private FileDownloadNotificationListener createNotificationListener() {
        if (notificationHelper == null) {
            notificationHelper = new FileDownloadNotificationHelper<>();
        }

        return new FileDownloadNotificationListener(notificationHelper) {
            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                // Each super call comes before the stale check, so the notification helper still
                // updates notifications for tasks from older batches.
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                if (task.getListener() != fileListener) return;
                if (listener != null) {
                    listener.onDownLoadStarted(isContinue, soFarBytes, totalBytes);
                }
            }

            @Override
            public BaseNotificationItem create(BaseDownloadTask task) {
                // One notification item per task, keyed by the task id, using the title and status
                // text current at that moment.
                return new DownloadUtils.DownloadNotificationItem(task.getId(), title, statusText);
            }

            @Override
            public void destroyNotification(BaseDownloadTask task) {
                super.destroyNotification(task);
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                if (task.getListener() != fileListener) return;

                if (listener != null) {
                    listener.onDownLoadProgress(soFarBytes, totalBytes, completedCount, totalCount);
                }
            }

            @Override
            public void completed(BaseDownloadTask task) {
                // Same counting and last-tag rule as the plain listener.
                super.completed(task);
                if (task.getListener() != fileListener) return;
                completedCount ++;
                boolean isCompletedAll = (int)task.getTag() == totalCount;

                if (listener != null) {
                    listener.onDownLoadCompleted(task.getFilename(), completedCount, totalCount, isCompletedAll, task.getSmallFileTotalBytes());
                }
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                if (task.getListener() != fileListener) return;
                if (listener != null) {
                    listener.onDownLoadPaused();
                }
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                if (task.getListener() != fileListener) return;
                if (listener != null) {
                    // toString includes the exception class name as well as the message.
                    listener.onDownLoadError(e.toString(), completedCount, totalCount);
                }
            }
        };
    }

    /**
     * Notification for a single download task; the builder made in the constructor is reused and
     * updated by each show call.
     */
    public static class DownloadNotificationItem extends BaseNotificationItem {
        public PendingIntent pendingIntent;
        public NotificationCompat.Builder builder;

        private DownloadNotificationItem(int id, String title, String desc) {
            super(id, title, desc);
            Intent intent = new Intent(FileDownloadHelper.getAppContext(), StuMainFragment.class);

            // The request code is 0 for every item, and FLAG_IMMUTABLE is set.
            pendingIntent = PendingIntent.getActivity(FileDownloadHelper.getAppContext()
                    , 0, intent, PendingIntent.FLAG_IMMUTABLE);

            // Android O and later need the "download" channel to exist before posting to it;
            // creating it again with the same id does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) FileDownloadHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
            }
            builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(), "download");

            // Ongoing, so the user cannot swipe it away; minimum priority keeps it unobtrusive.
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentTitle(getTitle())
                    .setContentText(desc)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon);
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            // Starts from the status text given at creation and appends a word for the status;
            // connected and blockComplete leave it unchanged.
            String desc = getDesc();
            switch (status) {
                case FileDownloadStatus.pending:
                    desc += " 等待";
                    break;
                case FileDownloadStatus.started:
                    desc += " 开始";
                    break;
                case FileDownloadStatus.connected:
                    break;
                case FileDownloadStatus.progress:
                    desc += " 下载中";
                    break;
                case FileDownloadStatus.blockComplete:
                    break;
                case FileDownloadStatus.retry:
                    desc += " 重试";
                    break;
                case FileDownloadStatus.completed:
                    desc += " 完毕";
                    break;
                case FileDownloadStatus.paused:
                    desc += " 暂停";
                    break;
                case FileDownloadStatus.error:
                    desc += " 错误";
                    break;
                case FileDownloadStatus.warn:
                    desc += " 警告";
                    break;
            }

            builder.setContentTitle(getTitle())
                    .setContentText(desc);
            // The ticker is set only when the status changes, so progress ticks do not set it
            // again.
            if (statusChanged) {
                builder.setTicker(desc);
            }
            // The bar is indeterminate when isShowProgress is false; total and so-far values come
            // from the base item.
            builder.setProgress(getTotal(), getSofar(), !isShowProgress);
            // Posting under the task id replaces this task's earlier notification instead of
            // adding a new one.
            getManager().notify(getId(), builder.build());
        }
    }

    //按顺序下载items中记录的所有文件
    public void startQueue() {
        // Queues the entries already in items. Unlike the other entry points, it does not force a
        // re-download. With an empty list nothing starts and the counters are left unchanged.
        if (items.size() > 0) {
            fileListener = createListener();

            FileDownloadQueueSet queueSet = new FileDownloadQueueSet(fileListener);
            List<BaseDownloadTask> tasks = new ArrayList<>();

            int i = 0;
            for (DownloadItem item : items) {
                if (StringUtils.isNotEmpty(item.fileName)) {
                    // ++i runs only for entries that are added, so tags stay contiguous from 1 to
                    // totalCount even when names are skipped.
                    tasks.add(FileDownloader.getImpl().create(item.url).setPath(saveDir + item.fileName).addHeader("Referer", ApiUrls.appBaseUrl).setTag(++i));
                }
            }

            // Reset first, then cleared below only when more than one task is queued.
            singleFile = true;

            totalCount = tasks.size();
            completedCount = 0;

            // With zero tasks nothing starts and no callback fires.
            if (totalCount > 0) {
                if (totalCount > 1) {
                    singleFile = false;
                }

                // 设置自动重试次数
                queueSet.setAutoRetryTimes(autoRetryTimes);
                // 设置是按顺序执行下载的
                queueSet.downloadSequentially(tasks);
                // 启动下载
                queueSet.start();
            }
        }
    }

    public void setUseNotification(boolean useNotification) {
        this.useNotification = useNotification;
    }

    public void setTitle(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    /**
     * Downloads a single URL into saveDir under the name taken from the URL, forcing a fresh
     * download.
     */
    public void download(String url) {
        items.clear();

        // Nothing is queued, and the error is reported with zero counts.
        if (url == null) {
            listener.onDownLoadError("无下载文件！", 0, 0);
            return;
        }

        fileListener = createListener();

        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(fileListener);
        List<BaseDownloadTask> tasks = new ArrayList<>();

        String fileName = getFileName(url);
        // An empty derived name leaves tasks empty, so totalCount becomes 0 and nothing starts.
        if (StringUtils.isNotEmpty(fileName)) {
            items.add(new DownloadItem(fileName, url));
            tasks.add(FileDownloader.getImpl()
                    .create(url)
                    .setPath(saveDir + fileName)
                    .addHeader("Referer", ApiUrls.appBaseUrl)
                    .setTag(1)
                    .setForceReDownload(true));
        }

        singleFile = true;

        totalCount = tasks.size();
        completedCount = 0;

        if (totalCount > 0) {
            // 设置自动重试次数
            queueSet.setAutoRetryTimes(autoRetryTimes);
            // 设置是按顺序执行下载的
            queueSet.downloadSequentially(tasks);
            // A single tag-1 task completes with isCompletedAll true, since totalCount is 1.
            queueSet.start();
        }
    }

    /**
     * Saves to saveFileFullName, a full path, instead of saveDir; the name taken from the URL only
     * decides whether to proceed and what is stored in items.
     */
    public void downloadToPath(String url, String saveFileFullName) {
        items.clear();
        completedCount = 0;
        // Counters are reset before the null check, so the error path leaves them at zero.
        totalCount = 0;

        if (url == null) {
            listener.onDownLoadError("无下载文件！", 0, 0);
            return;
        }

        fileListener = createListener();

        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(fileListener);
        BaseDownloadTask task = null;

        String fileName = getFileName(url);
        if (StringUtils.isNotEmpty(fileName)) {
            items.add(new DownloadItem(fileName, url));
            task = FileDownloader.getImpl()
                    .create(url)
                    .setPath(saveFileFullName)
                    .addHeader("Referer", ApiUrls.appBaseUrl)
                    .setTag(1)
                    .setForceReDownload(true);
            // Set by hand because this path builds one task without a list.
            totalCount = 1;
        }

        singleFile = true;

        if (totalCount > 0) {
            // 设置自动重试次数
            queueSet.setAutoRetryTimes(autoRetryTimes);
            // 设置是按顺序执行下载的
            queueSet.downloadSequentially(task);
            queueSet.start();
        }
    }

    //按顺序逐一下载列表中的所有文件
    public void downloadList(List<String> urlList) {
        // Downloads every URL in the list, in order, into saveDir.
        this.items.clear();

        if (urlList == null) {
            listener.onDownLoadError("无下载文件！", 0, 0);
            return;
        }

        fileListener = createListener();

        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(fileListener);
        List<BaseDownloadTask> tasks = new ArrayList<>();

        // For example, ["h/a.mp4", "h/", "h/b.mp4"] queues a.mp4 with tag 1 and b.mp4 with tag 2.
        // The middle entry is skipped, totalCount is 2 and singleFile becomes false.
        int i = 0;
        for (String url : urlList) {
            String fileName = getFileName(url);
            if (StringUtils.isNotEmpty(fileName)) {
                this.items.add(new DownloadItem(fileName, url));
                tasks.add(FileDownloader.getImpl()
                        .create(url)
                        .setPath(saveDir + fileName)
                        .addHeader("Referer", ApiUrls.appBaseUrl)
                        .setTag(++i)
                        .setForceReDownload(true));
            }
        }

        singleFile = true;

        totalCount = tasks.size();
        completedCount = 0;
        if (totalCount > 0) {
            if (totalCount > 1) {
                singleFile = false;
            }
            // 设置自动重试次数
            queueSet.setAutoRetryTimes(autoRetryTimes);
            // 设置是按顺序执行下载的
            queueSet.downloadSequentially(tasks);
            queueSet.start();
        }
    }

    //按顺序逐一下载列表中所有对象对应的文件
    public void downloadBeans(List<ActionDownLoadBean> beanList) {
        // The bean fields are used directly, so items stays empty after this clear and a later
        // startQueue has nothing to queue.
        this.items.clear();

        if (beanList == null) {
            listener.onDownLoadError("无下载文件！", 0, 0);
            return;
        }

        fileListener = createListener();

        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(fileListener);
        List<BaseDownloadTask> tasks = new ArrayList<>();

        int i = 0;
        for (ActionDownLoadBean bean : beanList) {
            // Only the bean's FileName is checked; FileUrl is passed to the library unchanged.
            if (StringUtils.isNotEmpty(bean.FileName)) {
                tasks.add(FileDownloader.getImpl()
                        .create(bean.FileUrl)
                        .setPath(saveDir + bean.FileName)
                        .addHeader("Referer", ApiUrls.appBaseUrl)
                        .setTag(++i)
                        .setForceReDownload(true));
            }
        }

        singleFile = true;

        totalCount = tasks.size();
        completedCount = 0;
        if (totalCount > 0) {
            if (totalCount > 1) {
                singleFile = false;
            }
            // 设置自动重试次数
            queueSet.setAutoRetryTimes(autoRetryTimes);
            // 设置是按顺序执行下载的
            queueSet.downloadSequentially(tasks);
            queueSet.start();
        }
    }

    //下载监听器
    public interface DownloadListener {
        /**
         * isContinue and the byte counts come from the library's connected event for the current
         * task.
         */
        void onDownLoadStarted(boolean isContinue, int soFarBytes, int totalBytes);

        /**
         * The byte counts belong to the file being downloaded, and completedCount counts the files
         * finished before it.
         */
        void onDownLoadProgress(int soFarBytes, int totalBytes, int completedCount, int totalCount);

        /**
         * isCompletedAll is true when the last queued task completes, and totalBytes is that
         * file's size.
         */
        void onDownLoadCompleted(String filename, int completedCount, int totalCount, boolean isCompletedAll, int totalBytes);

        void onDownLoadPaused();

        /**
         * Also called by the entry points with counts 0 and 0 when given a null url or list.
         */
        void onDownLoadError(String message, int completedCount, int totalCount);
    }

    //计算下载进度
    public static int calcPercent(int soFarBytes, int totalBytes) {
        // Equal values return 100 directly, which also maps 0 of 0 to 100. Otherwise the float
        // ratio is truncated, e.g. 512 of 2048 gives 25 and 2047 of 2048 gives 99.
        if (soFarBytes == totalBytes) {
            return 100;
        } else {
            return (int)((float)soFarBytes / totalBytes * 100);
        }
    }
}
