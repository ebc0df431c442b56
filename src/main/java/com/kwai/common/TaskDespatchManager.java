/*
 * Fans SDK lifecycle events out to registered Task subclasses. Tasks sit in a copy-on-write list;
 * each static on-method walks that list on a worker thread (foreground and background use the UI
 * thread), catches and logs each task's throwable and carries on with the next task. Loading the
 * class in the main process hooks app foreground changes and permission results, so foreground
 * events reach tasks without any caller. Foregrounding after more than 20 minutes also schedules a
 * delayed dispatch 20 seconds later.
 */
package com.kwai.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.kwai.allin.annotation.Check;
import com.kwai.allin.annotation.ForCheck;
import com.kwai.allin.annotation.NeedCheck;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.concurrent.CopyOnWriteArrayList;

@NeedCheck
public class TaskDespatchManager {


    private static final String TAG = "TaskDespatchManager";
    /**
     * 1000 × 60 × 20 = 1,200,000 ms, that is 20 minutes between delayed foreground dispatches.
     */
    private static final int INTERVAL = 1000 * 60 * 20;
    /**
     * Starts at 0, so the first foreground event after class load always passes the interval
     * check.
     */
    private static long sLastTime;

    /**
     * No duplicate check here or in registerTask, so a task added twice gets every callback twice.
     */
    public static void addTask(Task task) {
        tasks.add(task);
    }


    private static CopyOnWriteArrayList<Task> tasks = new CopyOnWriteArrayList<>();

    public static CopyOnWriteArrayList<Task> getTasks() {
        return tasks;
    }

    /**
     * Builds a new receiver on each call; calling this twice registers two receivers for the same
     * connectivity action.
     */
    public static void registerNetworkStateReceiver(Context context) {
        NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkStateReceiver, intentFilter);
    }


    static {
            // Runs once when the class is loaded and reads GlobalData.getContext() at that moment,
            // so whether the listeners are registered depends on the process in which the class is
            // first touched.
            if (AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
                AppForegroundStatusManager.getInstance().registerForegroundChangeListener(new AppForegroundStatusManager.AppForegroundChangeListener() {
                    @Override
                    public void onForegroundChanged(boolean foreground, int count, long elapsedRealtime, Activity activity) {
                        if (foreground) {
                            long now = System.currentTimeMillis();
                            // sLastTime is updated on every foreground event, not only when the
                            // delayed dispatch fires, so the gap is measured from the previous
                            // foreground event: foregrounds at 0, 10 and 25 minutes fire only at
                            // 0, because each later gap is under 20 minutes.
                            if (now - sLastTime > INTERVAL) {
                                TaskDespatchManager.onForegroundDelay20SecondMainProcess();
                            }
                            sLastTime = now;
                            // onForeground is dispatched on every foreground change, independent
                            // of the interval check above.
                            TaskDespatchManager.onForeground();
                        } else {
                            TaskDespatchManager.onBackground();
                        }
                    }
                });

                // Forwards permission results into the task list, where each task's
                // onRequestPermissionsResult runs on a worker thread.
                GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
                    @Override
                    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                        TaskDespatchManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                    }
                });

            }


    }



    public static void registerTask(Task task) {
        tasks.add(task);
    }

    /**
     * Returns early outside the main process, so in other processes onAppStartMainProcess is never
     * called.
     */
    public static void onAppStart() {
        if (!AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Iterating a CopyOnWriteArrayList walks a snapshot, so a task registered during
                // this loop is first called on the next dispatch.
                for (Task task : tasks) {
                    try {
                        task.onAppStartMainProcess();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }


    public static void onPrivacyAgree() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onPrivacyAgree();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    public static void onLogoff() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onLogout();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }


    public static void onConfigSync() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onConfigSync();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }



    public static void onNetworkConnect() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onNetworkConnectMaiProcess();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Dispatches only when NetworkUtil reports a network and the given context is the main
     * process; otherwise the broadcast is dropped.
     */
    public static void onReceive(Context context, Intent intent) {
        if (NetworkUtil.hasNetwork(context)) {
            if (AllInSdkUtil.isMainProcess(context)) {
                onNetworkConnect();
            }
        }

    }


    /**
     * Every hook has an empty body, so a subclass overrides only the events it needs and ignores
     * the rest.
     */
    public abstract static class Task {
        public void onAppStartMainProcess() {

        }

        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                               int[] grantResults) {

        }

        public void onLoginSuccess() {

        }

        public void onForeground() {
        }

        public void onBackground() {
        }

        public void onLogout() {
        }

        public void onForegroundDelay20SecondMainProcess() {
        }

        public void onInitSuccess() {

        }

        public void onNetworkConnectMaiProcess() {

        }

        public void onConfigSync() {

        }
        public void onPrivacyAgree() {

        }
    }

    @ForCheck(current = "init_success", expect = "init_success", function = "init", model = "初始化")
    public static void onInitSuccess() {
        // The check record is written on the calling thread before any task runs, since the
        // dispatch below is handed to a worker thread.
        Check.write("{\"expect\":[\"init_success\"],\"current\":\"init_success\",\"_method\":\"onInitSuccess\",\"function\":\"init\",\"model\":\"初始化\"}");
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onInitSuccess();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    public static void onLoginSuccess() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onLoginSuccess();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }


    public static void onForeground() {
        // Foreground and background are the only dispatches run through executeUI, so these two
        // task hooks run on the UI thread rather than a worker thread.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onForeground();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    public static void onBackground() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onBackground();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Foreground hooks run at once, but this one waits 20,000 ms, so foreground work and this
     * delayed work never happen at the same moment.
     */
    public static void onForegroundDelay20SecondMainProcess() {
        final Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onForegroundDelay20SecondMainProcess();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        };
        // The main-looper Handler provides the 20-second timer, then ThreadUtil.execute moves the
        // task loop off the main thread so slow tasks do not block it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.execute(dispatch);
            }
        }, 20 * 1000);
    }
}
