/*
 * Runs detection on camera frames one at a time. processByteBuffer copies each NV21 frame into
 * latestImage, overwriting any frame still waiting, and starts detection only when none is
 * running. When a task completes, its completion listener counts the frame and takes the next
 * waiting one, so at most one task is in flight and only the newest of the frames that arrive
 * meanwhile is kept. Success and failure callbacks run on the main thread through executor, which
 * stop shuts down. completeExecutor keeps running so the loop can still end by finding isShutdown.
 * Frame state is guarded by the instance monitor.
 */
package com.raldefen.yinghuo.activity.aisports;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.ByteBufferMlImageBuilder;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * 相机帧识别的基类：同一时间只识别一帧，识别期间到达的帧只保留最新的一帧；结果在主线程交给子类并刷新叠加层。
 * stop 之后到达的结果不再处理。
 *
 * @param <T> 识别结果类型
 */
public abstract class VisionProcessorBase<T> {

    private final Context context;
    // 回调结果用，stop 后丢弃
    private final MainThreadExecutor executor = new MainThreadExecutor();
    // 一帧处理完后取下一帧用，不随 stop 关闭
    private final MainThreadExecutor completeExecutor = new MainThreadExecutor();
    private boolean isShutdown;

    // 等待识别的最新一帧
    private ByteBuffer latestImage;
    private int latestWidth;
    private int latestHeight;
    private int latestRotation;
    private GraphicOverlay latestOverlay;
    private boolean isProcessing;
    private int frameCount;

    protected VisionProcessorBase(Context context) {
        // The application context is kept when there is one, otherwise the given context is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 处理一帧 NV21 相机图像
     *
     * @param rotationDegrees 图像需顺时针旋转多少度才摆正
     */
    public synchronized void processByteBuffer(ByteBuffer data, int width, int height, int rotationDegrees,
                                               GraphicOverlay graphicOverlay) {
        if (isShutdown) {
            return;
        }
        // latestImage is set to null whenever a frame is taken for detection, so the next frame
        // gets a new buffer. An existing buffer is reused only when a waiting frame is overwritten
        // and is large enough.
        if (latestImage == null || latestImage.capacity() < data.remaining()) {
            latestImage = ByteBuffer.allocateDirect(data.remaining());
        }
        // 相机会复用帧缓冲，先复制；尚未送检的旧帧被新帧覆盖
        latestImage.clear();
        // The copy is made from a duplicate, so the caller's buffer position is not advanced.
        latestImage.put(data.duplicate());
        // The flip sets the limit to the copied length and rewinds, so detection reads exactly
        // this frame.
        latestImage.flip();
        latestWidth = width;
        latestHeight = height;
        latestRotation = rotationDegrees;
        latestOverlay = graphicOverlay;
        // While a task runs, the frame just waits. The completion listener picks it up later.
        if (!isProcessing) {
            processLatestImage();
        }
    }

    private synchronized void processLatestImage() {
        // When nothing is waiting, the loop ends and isProcessing is cleared, so the next
        // processByteBuffer starts detection directly.
        if (latestImage == null || latestOverlay == null || isShutdown) {
            isProcessing = false;
            return;
        }
        ByteBuffer frame = latestImage;
        // Handing the buffer to this task and clearing the field means a new frame cannot
        // overwrite the bytes being detected.
        latestImage = null;
        GraphicOverlay overlay = latestOverlay;
        int width = latestWidth;
        int height = latestHeight;
        int rotation = latestRotation;
        latestOverlay = null;
        isProcessing = true;

        // Example: a 640x480 frame with rotation 90 tells the overlay that the image is 480x640,
        // the upright size that results are given in.
        boolean quarterTurn = rotation == 90 || rotation == 270;
        overlay.setImageSourceInfo(quarterTurn ? height : width, quarterTurn ? width : height, false);
        final MlImage mlImage;
        Task<T> task;
        if (isMlImageEnabled(context)) {
            mlImage = new ByteBufferMlImageBuilder(frame, width, height, MlImage.IMAGE_FORMAT_NV21)
                    .setRotation(rotation)
                    .build();
            task = detectInImage(mlImage);
        } else {
            mlImage = null;
            task = detectInImage(InputImage.fromByteBuffer(frame, width, height, rotation,
                    InputImage.IMAGE_FORMAT_NV21));
        }
        handleTask(task, overlay, mlImage, true);
    }

    private void handleTask(Task<T> task, final GraphicOverlay graphicOverlay, final MlImage mlImage,
                            final boolean fromStream) {
        task.addOnSuccessListener(executor, new OnSuccessListener<T>() {
            @Override
            public void onSuccess(T results) {
                // Old graphics are cleared, then the subclass adds new ones, then one redraw is
                // posted.
                graphicOverlay.clear();
                VisionProcessorBase.this.onSuccess(results, graphicOverlay);
                graphicOverlay.postInvalidate();
            }
        }).addOnFailureListener(executor, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                graphicOverlay.clear();
                graphicOverlay.postInvalidate();
                VisionProcessorBase.this.onFailure(e);
            }
        }).addOnCompleteListener(completeExecutor, task1 -> {
            if (mlImage != null) {
                mlImage.close();
            }
            if (fromStream) {
                synchronized (VisionProcessorBase.this) {
                    // Counts every completed task, failed ones too. The increment and taking the
                    // next frame happen under one lock.
                    frameCount++;
                    processLatestImage();
                }
            }
        });
    }

    /** 已识别完成的帧数 */
    public synchronized int getFrameCount() {
        return frameCount;
    }

    /** 停止识别，之后到达的结果不再回调 */
    public void stop() {
        // Drops any waiting frame. A task already in flight still completes, but executor discards
        // its success or failure callback.
        synchronized (this) {
            isShutdown = true;
            latestImage = null;
            latestOverlay = null;
        }
        executor.shutdown();
    }

    protected abstract Task<T> detectInImage(InputImage image);

    protected Task<T> detectInImage(MlImage image) {
        // Without an override the MlImage path yields a failed task, which is routed to onFailure.
        return Tasks.forException(
                new UnsupportedOperationException("MlImage is not supported by this processor"));
    }

    protected abstract void onSuccess(@NonNull T results, @NonNull GraphicOverlay graphicOverlay);

    protected abstract void onFailure(@NonNull Exception e);

    /** 是否以 MlImage 送检（否则用 InputImage） */
    protected boolean isMlImageEnabled(Context context) {
        return false;
    }

    /** 在主线程执行；shutdown 之后丢弃任务 */
    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * volatile so that a shutdown called from any thread is seen by the posting thread and by
         * the main thread.
         */
        private volatile boolean shutdown;

        @Override
        public void execute(final Runnable command) {
            if (shutdown) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again at run time, so commands posted before shutdown but not yet
                    // run are also dropped.
                    if (!shutdown) {
                        command.run();
                    }
                }
            });
        }

        void shutdown() {
            shutdown = true;
        }
    }
}
