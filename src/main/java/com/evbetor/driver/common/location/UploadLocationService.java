/*
 * Keeps one TCP socket open to Url.LBS_URL on port 7011 and writes string messages to it. onCreate
 * creates a five-thread pool and queues a connect task. A failed connect sleeps for a growing
 * delay and then calls reconnectSocket, which releases the socket and queues a new connect.
 * sendMessage writes on a pool thread only while connected, and a write failure on the current
 * socket starts a reconnect. All state is static and shared, and the class lock orders release
 * against connect completion.
 */
package com.evbetor.driver.common.location;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evbetor.baselib.util.LogUtil;
import com.evbetor.driver.mvp.model.entity.Url;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UploadLocationService extends Service {
    /**
     * Hands bound clients this instance, although sending itself is done through static methods.
     */
    private final IBinder mBinder = new UploadBinder();
    /**
     * Replaced at the start of each connect attempt and set to null by release.
     */
    private static Socket socket;
    private static ExecutorService threadPool;
    private static String TAG = UploadLocationService.class.getSimpleName();
    /**
     * Set only when a finished connect is still the current socket, and cleared by release.
     */
    private static boolean isConnect = false;
    private static String address = Url.LBS_URL;
    private static int port = 7011;
    private static int timeout = 3000;
    /**
     * The back-off delay is connectNum × connectFrequency × 1000 ms; for example, the third
     * failure in a row sleeps 3000 ms. connectNum resets to 0 on success.
     */
    private static final int connectFrequency = 1;
    private static int connectNum = 0;

    public class UploadBinder extends Binder {
        public UploadLocationService getService() {
            return UploadLocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        threadPool = Executors.newFixedThreadPool(5);//创建5条线程的线程池
        initSocket();//初始化Socket
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static void initSocket() {
        // Once onDestroy has shut the pool, execute would throw RejectedExecutionException, so no
        // connect is queued.
        if (threadPool.isShutdown()) {
            return;
        }
        threadPool.execute(() -> {
            try {
                // Each task works on the socket it read once: another task's release() may null the
                // shared field meanwhile.
                Socket current = new Socket();
                // The socket is published before connecting so that release can close it
                // mid-connect, which makes connect throw.
                socket = current;
                SocketAddress socketAddress = new InetSocketAddress(address, port);
                current.connect(socketAddress, timeout);
                synchronized (UploadLocationService.class) {
                    // If the pool has shut down, or release or a newer attempt has replaced the
                    // field, this connection is stale and gets closed.
                    if (threadPool.isShutdown() || socket != current) {
                        try {
                            current.close();
                        } catch (IOException ignored) {
                        }
                        return;
                    }
                    isConnect = true;
                }
                connectNum = 0;
                LogUtil.INSTANCE.e(TAG, "socket连接成功");
            } catch (IOException e) {
                connectNum++;
                int tempTime = connectNum * connectFrequency * 1000;
                LogUtil.INSTANCE.e(TAG, "当前重连次数:" + connectNum + "---当前重连时间:" + tempTime);
                try {
                    // The back-off sleep holds one of the five pool threads.
                    Thread.sleep(tempTime);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Queues the next attempt, so retries continue until one succeeds or the pool
                // shuts down.
                reconnectSocket();
                if (e instanceof SocketTimeoutException) {
                    LogUtil.INSTANCE.e(TAG, "连接超时，正在重连");
                } else if (e instanceof NoRouteToHostException) {
                    LogUtil.INSTANCE.e(TAG, "该地址不存在，请检查");
                } else if (e instanceof ConnectException) {
                    LogUtil.INSTANCE.e(TAG, "连接异常或被拒绝，请检查");
                }
            }
        });
    }

    private static void sendHeartbeatBag() {

    }

    //重连
    private static void reconnectSocket() {
        release();
        initSocket();
    }

    //释放资源
    private static synchronized void release() {
        isConnect = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e1) {
            }
            socket = null;
        }
    }

    /**
     * Returns null between release and the next connect attempt.
     */
    public static Socket getSocket() {
        return socket;
    }

    public static void sendMessage(final String message) {
        // While disconnected or shut down, messages are dropped without notice.
        if (!isConnect) {
            return;
        }
        if (threadPool.isShutdown()) {
            return;
        }
        threadPool.execute(() -> {
            // Reads the field once so that a concurrent release cannot set it to null between the
            // check and the write.
            Socket current = socket;
            try {
                if (current != null) {
                    OutputStream os = current.getOutputStream();
                    // getBytes encodes with the platform default charset.
                    os.write(message.getBytes());
                    os.flush();
                    LogUtil.INSTANCE.e(TAG, "发送成功---\n地址:" + address + "---端口:" + port + "\n" + message);
                }
            } catch (IOException e) {
                synchronized (UploadLocationService.class) {
                    // Only a failure on the still-current socket reconnects, so several failed
                    // sends on one socket start a single reconnect.
                    if (current == socket) {
                        reconnectSocket();
                    }
                }
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Holding the class lock means a connect that finishes concurrently sees the pool as shut
        // down and closes its socket.
        synchronized (UploadLocationService.class) {
            release();
            threadPool.shutdown();
        }
        try {
            // Waits up to 3 seconds for queued tasks, including any in a back-off sleep, then
            // interrupts them.
            if (!threadPool.awaitTermination(3000, TimeUnit.MILLISECONDS)) {
                threadPool.shutdownNow();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            threadPool.shutdownNow();
        }
        super.onDestroy();
    }
}
