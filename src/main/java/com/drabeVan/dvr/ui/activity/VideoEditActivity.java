/*
 * Cuts a chosen time range out of one video and re-encodes it to a new file in the app's video
 * folder, named by swapping FILE or EVENT for SHARE. A background task probes the input for its
 * duration and track formats, then enables the timeline and start button; the timeline reports the
 * chosen start and end through a and b. Pressing start builds a fresh MediaComposer with fixed
 * H.264/AAC targets and the selected range. Its listener forwards progress, finish, stop and error
 * messages to eventHandler, which drives the loading and delete-source dialogs. The stopped and
 * encodingDone flags are shared by the lifecycle methods, the listener and the handler. Answering
 * the delete-source dialog calls disconnectCamera, and the confirm choice also deletes the source
 * and its NMEA file and posts a PlaybackSourceEvent.
 */
package com.drabeVan.dvr.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.drabeVan.dvr.BaseActivity;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.app.DvrApp;
import com.drabeVan.dvr.events.PlaybackSourceEvent;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.ui.device.UdpService;
import com.drabeVan.dvr.ui.widget.ConfirmDialog;
import com.drabeVan.dvr.utils.FileUtils;
import com.drabeVan.dvr.utils.LogUtils;
import com.drabeVan.dvr.utils.NetworkHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.m4m.MediaComposer;
import org.m4m.android.a_2;
import org.m4m.android.af;
import org.m4m.android.c;
import org.m4m.controls.TimelineItem;
import org.m4m.domain.bd;
import org.m4m.domain.bs;
import org.m4m.f;
import org.m4m.j;
import org.m4m.l;
import org.m4m.m;

public class VideoEditActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, ConfirmDialog.ConfirmDialogListener, TimelineItem.a {

    protected a_2 mediaSource;
    protected l inputFile;
    /**
     * Set in initData from the input name by buildSharePath; the composer writes here, and the
     * file is deleted if the run was stopped.
     */
    protected String outputPath = null;
    protected j mediaReader = null;
    /**
     * Filled by loadFileInfo; durationSec is the same length truncated to whole seconds, so
     * 59,999,999 us gives 59.
     */
    protected long durationUs = 0;
    protected long durationSec = 0;
    /**
     * Selected cut range in microseconds, written by the timeline callbacks a and b and applied to
     * the first source file in prepareComposer.
     */
    private long startUs = 0;
    private long endUs = 12;
    /**
     * Source audio format read in loadFileInfo; prepareComposer copies two of its values into the
     * target audio format, so that method needs a successful load first.
     */
    protected org.m4m.a_2 audioFormat = null;
    protected m videoFormat = null;

    TimelineItem timeline;
    protected Button startButton;
    protected ProgressBar progressBar;
    ConfirmDialog loadingDialog, deleteSourceDialog;

    protected final String videoMime = "video/avc";
    protected int targetWidth = 1280;
    protected int targetHeight = 720;
    protected int videoBitrate = 5000;
    protected final int frameRate = 30;
    protected final int iFrameInterval = 1;
    protected final String audioMime = "audio/mp4a-latm";
    protected final int audioSampleRate = 44100;
    protected final int audioChannels = 2;
    protected final int audioBitrate = 98304;
    protected int sourceWidth = 640;
    protected int sourceHeight = 480;

    protected MediaComposer composer;
    protected WifiManager wifiManager;

    /**
     * Set in onStop and onDestroy after stopping the composer, so a later done callback deletes
     * the partial output instead of reporting success; onResume clears it.
     */
    private boolean stopped = false;
    protected boolean fileLoaded = false;
    protected boolean encodingDone = false;
    /**
     * Set once either delete-source answer is given; after that, a media-stopped message no longer
     * reopens the dialog.
     */
    private boolean sourceDialogAnswered = false;
    private String sourceFrom;

    /**
     * Message codes for eventHandler; the composer listener, the delayed stop and the timeline,
     * which is given the handler, all post through it.
     */
    private final int msgStop = 1;
    private final int msgProgress = 2;
    private final int msgError = 3;
    private final int msgFinished = 4;
    private final int msgMediaStopped = 5;
    private final int msgRedo = 6;

    /**
     * Passed to each MediaComposer built in prepareComposer. Every callback only posts a message
     * to eventHandler, so dialog work happens in handleMessage and not inside the callback.
     */
    public f composerListener = new f() {
        public void a(float progress) {
            Message message = eventHandler.obtainMessage();
            // Converts the fraction to a whole percent, dropping the fraction: 0.375 gives 37.
            // Exactly 1.0 gives 100 % 100 = 0.
            message.arg2 = (int) (progress * 100) % 100;

            message.what = msgProgress;
            eventHandler.sendMessage(message);
        }
        public void a() {
            eventHandler.sendEmptyMessage(msgRedo);
        }

        public void b() {
            // If onStop or onDestroy has stopped the composer, the output is unfinished, so it is
            // deleted and no finish message is sent.
            if (!stopped) {
                encodingDone = true;
                eventHandler.sendEmptyMessage(msgFinished);
            } else {
                deleteOutputFile();
            }
            LogUtils.d("this is ---done");
        }

        public void c() {
            LogUtils.d("this is ---onMediaPause");
        }

        public void d() {
            eventHandler.sendEmptyMessage(msgMediaStopped);
            LogUtils.d("this is ---onMediaStop");
        }

        public void a(Exception exception) {
            Message message = eventHandler.obtainMessage();
            message.obj = exception.getMessage();
            message.what = msgError;
            eventHandler.sendMessage(message);
            LogUtils.d("this is ---onError");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_video_edit);

    }

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void initData() {
        // The application context is used for the WifiManager, and the field is reused by
        // onResume, onClick and disconnectCamera for DVR connection checks.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Expects the intent extras inPath and from; notifyEditFinished later calls equals on the
        // from value, so it must not be null.
        String filePath = getIntent().getStringExtra("inPath");
        sourceFrom = getIntent().getStringExtra("from");
        outputPath = buildSharePath(filePath);
        inputFile = new l(filePath);

        LogUtils.d(filePath + "----" + inputFile.a() + "---" + outputPath);
        // Probing runs off the main thread; LoadFileTask.onPostExecute then enables or rejects the
        // editor.
        new LoadFileTask(inputFile.a()).execute();
        loadingDialog = new ConfirmDialog(this, null, getResources().getString(R.string.dvr_catch_loading), ConfirmDialog.TYPE_LOADING, null);
        loadingDialog.setMessage(getString(R.string.dvr_cut_video_doing, "0%"));
        loadingDialog.setCancelable(false);

        // Button type 1 with this activity as listener, so its two buttons land in onConfirm and
        // onCancel.
        deleteSourceDialog = new ConfirmDialog(this, null, getResources().getString(R.string.dvr_cut_video_delet_source), 1, this);
        deleteSourceDialog.setCancelable(false);
        deleteSourceDialog.setButtonTexts(getString(R.string.dvr_cut_video_sava_n), getString(R.string.dvr_cut_video_sava_y));

    }

    @Override
    protected void initView() {

        initTitle(true, getString(R.string.dvr_cut_video_title));
        startButton = (Button) findViewById(R.id.buttonStart);
        startButton.setOnClickListener(this);
        timeline = (TimelineItem) findViewById(R.id.timelineItem);
        timeline.setEventsListener(this);
        timeline.a();
        timeline.setmHandler(eventHandler);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Remote inputs, whose path contains http:, need the DVR Wi-Fi. Without it a notice is
        // shown and the flag reset below is skipped.
        if (this.inputFile.a().contains("http:")) {
            if (!WifiUtils.isDvrConnected(wifiManager, this)) {
                NetworkHelper.showNotConnected(this);
                return;
            }
        }

        // Clearing both flags lets a cut started after returning to the screen report progress and
        // completion normally.
        encodingDone = false;
        stopped = false;
        timeline.d(1);

    }

    private void deleteOutputFile() {
        FileUtils.deleteFile(this.outputPath);
    }

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper and may touch dialogs and views.
     */
    public Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case msgStop:
                        if (composer != null) {
                            composer.stop();
                        }
                        break;
                    case msgProgress:
                        int progress = msg.arg2;

                        if (!encodingDone) {

                            // near the end: treat as done and stop the composer after a delay
                            if (progress == 96) {
                                encodingDone = true;
                                // Removing any earlier stop first leaves only one pending stop,
                                // due 5000 ms later; the finished and media-stopped cases cancel
                                // it if the composer ends by itself.
                                eventHandler.removeMessages(msgStop);
                                eventHandler.sendEmptyMessageDelayed(msgStop, 5000);
                            }

                            loadingDialog.setMessage(getString(R.string.dvr_cut_video_doing, progress + "%"));
                        }
                        break;
                    case msgError:
                        // Clears encodingDone so a later stop message does not open the
                        // delete-source dialog for a failed run.
                        encodingDone = false;
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        String desc = (String) msg.obj;
                        showMessageDialog(getString(R.string.dvr_cut_video_fail) + "\n" + desc, null);
                        break;
                    case msgFinished:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Opens the dialog only after a successful run and only once; the pending
                        // forced stop is cancelled because the composer has already finished.
                        if (encodingDone && deleteSourceDialog != null && !deleteSourceDialog.isShowing()) {
                            eventHandler.removeMessages(msgStop);
                            deleteSourceDialog.show();
                        }
                        break;
                    case msgMediaStopped:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Also reached when the composer is stopped by the delayed stop after 96%,
                        // which is why encodingDone may already be true here.
                        if (encodingDone && deleteSourceDialog != null && !deleteSourceDialog.isShowing()) {
                            eventHandler.removeMessages(msgStop);
                            if (!sourceDialogAnswered)
                                deleteSourceDialog.show();
                        }
                        break;
                    case msgRedo:
                        loadingDialog.setMessage(getString(R.string.dvr_cut_video_redo));
                        loadingDialog.show();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Marks the run as stopped, so a done callback that arrives afterwards deletes the output.
        if (composer != null) {
            composer.stop();
            stopped = true;
        }
        super.onDestroy();


    }

    @Override
    protected void onStop() {
        super.onStop();
        if (composer != null) {
            composer.stop();
            stopped = true;
        }
        if (deleteSourceDialog != null && deleteSourceDialog.isShowing()) {
            deleteSourceDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Called again on the timeline, as in initView and after a successful load.
        if (timeline != null)
            timeline.a();
    }

    /**
     * The file path is passed through the constructor, and execute is called with no arguments, so
     * params stays empty and probeFile ignores it.
     */
    class LoadFileTask extends AsyncTask<String, Integer, Boolean> {
        private String filePath;

        public LoadFileTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return probeFile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onFileLoaded(result);
        }

        protected Boolean probeFile(String... params) {
            return loadFileInfo();
        }

        protected void onFileLoaded(Boolean result) {
            super.onPostExecute(result);

            // Sets up the timeline again, now giving it the path and the opened mediaReader. The
            // start button stays disabled if the computed end is 0.
            if (result) {
                timeline = (TimelineItem) findViewById(R.id.timelineItem);
                timeline.setEventsListener(VideoEditActivity.this);
                timeline.a();
                timeline.setmHandler(eventHandler);
                timeline.setMediaFileNamehttp(filePath, mediaReader);

                startButton.setEnabled(true);
                timeline.setEnabled(true);
                if (endUs == 0)
                    startButton.setEnabled(false);
                else
                    startButton.setEnabled(true);

            } else {
                startButton.setEnabled(false);
                // When the file cannot be read, the start button is disabled and the dialog's
                // button closes the activity.
                showMessageDialog(getString(R.string.video_read_fail), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                });

            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread. It opens the input, derives durations and a default end
     * point, and reads the track formats; any exception clears fileLoaded and returns false.
     */
    protected boolean loadFileInfo() {
        try {
            mediaReader = new j(new a_2(getApplicationContext()));
            mediaReader.a(inputFile);
            durationUs = mediaReader.f();
            durationSec = TimeUnit.SECONDS.convert(durationUs, TimeUnit.MICROSECONDS);
            if (durationSec > TimelineItem.f) {
                // Long arithmetic evaluated left to right with integer division. The other branch
                // defaults the end to half the clip: 60,000,000 us gives 30,000,000.
                endUs = durationUs / 2 * TimelineItem.f / durationSec / 100;
            } else {

                endUs = durationUs / 2;
            }
            LogUtils.d(endUs + "------this is getFileInfo" + durationSec);

            audioFormat = (org.m4m.a_2) mediaReader.e();

            // The video format is read only when an audio format was found. Success requires a
            // non-null videoFormat, which also records the source size.
            if (audioFormat != null) {
                videoFormat = (m) mediaReader.d();
            }
            if (videoFormat != null) {

                sourceWidth = videoFormat.b().width();
                sourceHeight = videoFormat.b().height();

                fileLoaded = true;
                return true;
            }
            LogUtils.d("--" + videoFormat.a() + "----this is format----" + audioFormat.a());
            return false;
        } catch (Exception e) {
            fileLoaded = false;
            return false;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        attachSurface(holder);
    }

    /**
     * Does nothing until loadFileInfo has set videoFormat. It hands the holder's surface to
     * mediaReader and then calls it with 100L and a one-byte buffer; any failure is ignored.
     */
    protected void attachSurface(SurfaceHolder holder) {
        if (videoFormat != null) {
            try {
                bd surface = a_2.a.a(holder.getSurface());
                mediaReader.a(surface);
                ByteBuffer buffer = ByteBuffer.allocate(1);
                mediaReader.a(100L, buffer);
            } catch (Exception e) {

            }
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Any previous composer is stopped and dropped, so each cut uses a fresh instance with the
     * current range.
     */
    protected void prepareComposer() throws IOException {
        if (this.composer != null) {
            composer.stop();
            composer = null;
        }

        mediaSource = new a_2(getApplicationContext());
        composer = new MediaComposer(mediaSource, this.composerListener);

        composer.stop();
        composer.addSourceFile(this.inputFile);
        composer.setTargetFile(this.outputPath);

        af videoFormat = new af(videoMime, targetWidth, targetHeight);
        videoFormat.a(videoBitrate);
        videoFormat.b(frameRate);
        videoFormat.c(iFrameInterval);

        composer.setTargetVideoFormat(videoFormat);

        // this.audioFormat is the source format field, shadowed here by the local target format,
        // so two of the source's values carry into the output.
        c audioFormat = new c(
                audioMime,
                this.audioFormat.b(),
                this.audioFormat.c());
        audioFormat.c(audioBitrate);
        audioFormat.e(audioChannels);
        composer.setTargetAudioFormat(audioFormat);


        org.m4m.i file = composer.getSourceFiles().get(0);
        // Only the first source file is trimmed, to startUs through endUs as currently set by the
        // timeline.
        file.a(new bs(startUs, endUs));
    }

    public void startCutting() {

        {
            try {

                timeline.b();
                timeline.a();
                prepareComposer();
                // Progress and completion arrive later through composerListener. On failure, the
                // start button is disabled and the dialog's listener does nothing.
                composer.start();
            } catch (Exception e) {
                startButton.setEnabled(false);
                showMessageDialog(e.getMessage() != null ? e.getMessage() : e.toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

            }
        }
    }

    @Override
    public void a(long startUs) {
        this.startUs = startUs;
        if (endUs == 0)
            startButton.setEnabled(false);
        else
            startButton.setEnabled(true);
        LogUtils.d("-onStartItem------" + this.startUs);
    }

    @Override
    public void b(long endUs) {
        this.endUs = endUs;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonStart) {
            // Same DVR Wi-Fi check as onResume, so remote files are never cut without the camera
            // link.
            if (this.inputFile.a().contains("http:")) {
                if (!WifiUtils.isDvrConnected(wifiManager, this)) {
                    NetworkHelper.showNotConnected(this);
                    return;
                }
            }
            startCutting();
        }

    }


    /**
     * Confirm choice of the delete-source dialog. It disconnects and then calls finishEdit(true),
     * which deletes the source and closes the screen.
     */
    @Override
    public void onConfirm() {
        sourceDialogAnswered = true;
        if (deleteSourceDialog != null && deleteSourceDialog.isShowing()) {
            deleteSourceDialog.dismiss();
        }
        if (sourceDialogAnswered)
            disconnectCamera();


        finishEdit(true);
    }

    /**
     * Other choice of the dialog. It disconnects the same way but keeps the source, so the
     * activity stays open.
     */
    @Override
    public void onCancel() {
        sourceDialogAnswered = true;
        if (sourceDialogAnswered)
            disconnectCamera();
        if (deleteSourceDialog != null && deleteSourceDialog.isShowing()) {
            deleteSourceDialog.dismiss();
        }
        finishEdit(false);
    }

    /**
     * Acts only while the DVR Wi-Fi is connected. In playback mode, read from the stored c_model
     * value with m_preview as the default, it first asks the camera to exit playback. The Wi-Fi
     * call and the stop of UdpService run in onAfter, the callback's final step, not in onResponse
     * or onError.
     */
    public void disconnectCamera() {
        if (WifiUtils.isDvrConnected(wifiManager, this)) {
            String currentMode = PrefsStore.getString(this, "c_model", "m_preview");
            if (currentMode.equals("m_playback")) {
                DvrApi.getInstance().exitPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        WifiUtils.connectDvrWifi(wifiManager, VideoEditActivity.this, false);
                        stopService(new Intent(VideoEditActivity.this, UdpService.class));
                    }
                });
            } else {

                WifiUtils.connectDvrWifi(wifiManager, this, false);
                stopService(new Intent(this, UdpService.class));
            }


        }
    }

    /**
     * FILE0001.MP4 becomes SHARE0001.MP4 under AppConfig.VIDEO_DIR. Every occurrence is replaced,
     * and a name containing neither word is kept unchanged.
     */
    private String buildSharePath(String inPath) {
        String fileName = FileUtils.getFileName(inPath);
        String shareName;
        if (fileName.contains("FILE"))
            shareName = fileName.replace("FILE", "SHARE");
        else
            shareName = fileName.replace("EVENT", "SHARE");

        return AppConfig.VIDEO_DIR + File.separator + shareName;

    }

    /**
     * With deleteSource true, it removes the input and its NMEA sibling in the thumbnails folder,
     * for example FILE0001.MP4 to FILE0001.NMEA, then posts the event and finishes. With false, it
     * only sets the flag.
     */
    private void finishEdit(boolean deleteSource) {
        DvrApp.getInstance();
        FileBrowser shareFile = new FileBrowser();
        shareFile.setFilePath(outputPath);
        sourceDialogAnswered = true;
        if (deleteSource) {
            FileUtils.deleteFile(inputFile.a());
            String fileName = FileUtils.getFileName(inputFile.a());
            FileUtils.deleteFile(Constant.VIDEO_THUMBNAILS_DIR + File.separator + fileName.replace(".MP4", ".NMEA"));
            notifyEditFinished();
        }

        if (deleteSource)
            finish();
    }

    /**
     * Any from value other than local_from is reported as http_from.
     */
    public void notifyEditFinished() {
        PlaybackSourceEvent event = new PlaybackSourceEvent();
        if (sourceFrom.equals("local_from")) {
            event.source = "local_from";
        } else
            event.source = "http_from";
        EventBus.getDefault().post(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
