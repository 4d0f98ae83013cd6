/*
 * Downloads a PDF from the URL passed in and shows it with a page counter. launchIntent stores the
 * URL and title, and initView reads them and starts a FileDownloader task. The task's tag is a
 * ViewHolder that holds a weak reference to this activity and to the round progress bar. The
 * download listener forwards progress, pause, warning and error events to that ViewHolder, and on
 * completion or error calls showContent if the activity is still reachable. showContent hides the
 * progress bar and either loads the saved file into PDFView or shows a failure tip, and onDestroy
 * pauses the task through the id kept from start.
 */
package com.melsadex.join.homed.mobile.ebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.widget.RoundProgressBarWidthNumber;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class EBookPdfActivity extends BaseToolBarActivity implements OnPageChangeListener {
    private final String TAG = EBookPdfActivity.class.getSimpleName();
    private static final String PARAM_URL = "extra_url";
    private static final String PARAM_TITLE = "extra_title";
    @BindView(R.id.pdfView)
    PDFView pdfView;
    @BindView(R.id.progressBar_2)
    RoundProgressBarWidthNumber progressBar2;
    @BindView(R.id.tv_page)
    TextView tvPage;
    /**
     * Holds the id returned by start; it stays 0 until then and is used only to pause the task in
     * onDestroy.
     */
    private int downloadId = 0;

    public static void launchIntent(Context context, String ur, String title) {
        Intent intent = new Intent(context, EBookPdfActivity.class);
        intent.putExtra(PARAM_URL, ur);
        intent.putExtra(PARAM_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.ebook_activity_pdf;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        url = getIntent().getStringExtra(PARAM_URL);
        title = getIntent().getStringExtra(PARAM_TITLE);
        setTitleText(title);
        // The path names a tmpdir1 folder under the downloader's default save root, and the true
        // flag in setPath treats it as a directory, so the saved file is named inside it.
        String downloadPath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "tmpdir1"
                + File.separator;
        downloadId = FileDownloader.getImpl().create(url)
                .setPath(downloadPath, true)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(new ViewHolder(new WeakReference<>(this), progressBar2, 2))
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        Log.i(TAG, "soFarBytes:  " + soFarBytes + "  totalBytes:" + totalBytes);
                        final ViewHolder tag = (ViewHolder) task.getTag();
                        tag.updateProgress(soFarBytes, totalBytes, task.getSpeed());
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        e.printStackTrace();
                        final ViewHolder tag = (ViewHolder) task.getTag();
                        tag.updateError(e, task.getSpeed());
                        // showContent(null) is the failure path; the two checks skip it once the
                        // activity has been collected.
                        if (tag.getWeakReferenceContext() != null && tag.getWeakReferenceContext().get() != null) {
                            tag.getWeakReferenceContext().get().showContent(null);
                        }
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        final ViewHolder tag = (ViewHolder) task.getTag();
                        tag.updatePaused(task.getSpeed());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        Log.i(TAG, task.getTargetFilePath());
                        Log.i(TAG, task.getPath());
                        final ViewHolder tag = (ViewHolder) task.getTag();
                        tag.updateCompleted(task);
                        if (tag.getWeakReferenceContext() != null && tag.getWeakReferenceContext().get() != null) {
                            // Passing the task gives showContent the saved file's path.
                            tag.getWeakReferenceContext().get().showContent(task);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                        final ViewHolder tag = (ViewHolder) task.getTag();
                        tag.updateWarn();
                    }
                }).start();
    }

    private String url, title;

    @Override
    public void onPageChanged(int page, int pageCount) {
        // For page 3 of 10 the counter reads 3/10.
        tvPage.setText(page + "/" + pageCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing by the saved id stops the download when the screen closes.
        FileDownloader.getImpl().pause(downloadId);
    }

    public void showContent(BaseDownloadTask task) {
        // Hidden on both paths, since loading is over either way.
        progressBar2.setVisibility(View.GONE);
        // A null task, as sent by the error callback, or an empty target path shows a tip asking
        // the user to check the network.
        if (task != null && !TextUtils.isEmpty(task.getTargetFilePath())) {
            // Opens on page 0 with swiping enabled and routes page changes to onPageChanged.
            pdfView.fromFile(new File(task.getTargetFilePath()))
                    .defaultPage(0)
                    .enableSwipe(true)
                    .onPageChange(this)
                    .load();
        } else {
            showTip("加载失败，请检查网络设置");
        }
    }

    /**
     * Bridges download callbacks to the progress bar; its toast method only logs, and stays quiet
     * once the activity is gone.
     */
    private class ViewHolder {
        private ProgressBar pb;
        private int position;

        private WeakReference<EBookPdfActivity> weakReferenceContext;

        public ViewHolder(WeakReference<EBookPdfActivity> ctx, final ProgressBar pb, int position) {
            this.weakReferenceContext = ctx;
            this.pb = pb;
            // A maximum of 100 makes each progress value a percentage.
            this.pb.setMax(100);
            this.position = position;
        }

        public WeakReference<EBookPdfActivity> getWeakReferenceContext() {
            return weakReferenceContext;
        }

        public void updateProgress(int sofar, int total, int speed) {
            // A total of -1 switches the bar to indeterminate mode instead of computing a
            // percentage.
            if (total == -1) {
                pb.setIndeterminate(true);
            } else {
                // The product is taken in long so large files cannot overflow int: 30,000,000
                // bytes times 100 exceeds the int range, while 512 of 2048 bytes gives 25; a total
                // of 0 gives 0.
                pb.setProgress(total == 0 ? 0 : (int) ((long) sofar * 100 / total));
            }
        }

        public void updatePaused(int speed) {
            // With position 2 this logs paused 2.
            toast(String.format("paused %d", position));
            // Each non-progress update turns indeterminate mode back off.
            pb.setIndeterminate(false);
        }

        public void updateWarn() {
            toast(String.format("warn %d", position));
            pb.setIndeterminate(false);
        }

        public void updateError(Throwable ex, int speed) {
            toast(String.format("error %d %s", position, ex));
            pb.setIndeterminate(false);
            ex.printStackTrace();
        }

        public void updateCompleted(BaseDownloadTask task) {
            toast(String.format("completed %d %s", position, task.getTargetFilePath()));
            pb.setIndeterminate(false);
            pb.setMax(100);
            // Computes the final percentage the same way from the small-file counters, again
            // guarding a zero total.
            pb.setProgress(task.getSmallFileTotalBytes() == 0 ? 0 : (int) ((long) task.getSmallFileSoFarBytes() * 100 /
                    task.getSmallFileTotalBytes()));
        }

        // only logs the message while the activity is still alive
        private void toast(final String msg) {
            if (weakReferenceContext == null || weakReferenceContext.get() == null) {
                return;
            }
            Log.i("EBookPdfActivity", "" + msg);
        }
    }
}
