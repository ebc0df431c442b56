/*
 * Builds the SDK's tip popups on top of an activity. createTipDialog returns a Dialog that has not
 * been shown yet. The other methods inflate a layout, fill the title, message and button texts,
 * and place the root either through ViewManager or straight on the activity's decor view at full
 * size. Handlers that report to the caller do so before removing the root from its parent, and the
 * ViewManager-placed variants then also tell ViewManager to detach it. When a show method gets no
 * activity, the tip is skipped and the confirm listener is called at once with a null view, so
 * listeners must accept null.
 */
package com.kwai.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;

public class TipDialog {

    /**
     * Returns null when no activity has been recorded as last. Otherwise the Dialog is built but
     * not shown, so the caller must call show(). Tapping outside does nothing, and the OK listener
     * receives the dialog and has to dismiss it itself, because the handler here does not.
     */
    public static Dialog createTipDialog(String desc, final String desc1, final String usage, final OnConfirmBtnClickListener listener) {
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, ResourceManager.findStyleId(activity, "kwai_dialog"));
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // A zero color is fully transparent, so the window's default background is not drawn
            // behind the layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.setContentView(ResourceManager.findLayoutByName(activity, "dialog_kwai"));

        TextView tvOk = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog);
                }
            }
        });
        // desc goes to the title view, desc1 to the message and usage to the OK button label.
        tvOk.setText(usage);

        TextView tvDesc1 = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        tvDesc1.setText(desc);

        TextView tvDesc2 = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        tvDesc2.setText(desc1);
        return dialog;
    }

    /**
     * Shows a one-button tip placed through ViewManager. Both the OK button and a tap on the root
     * itself count as confirmation: each runs the listener and closes the tip.
     */
    public static void showSimpleTip(Activity activity, String desc, String desc1, String usage, View.OnClickListener listener) {
        if (activity == null) {
            if (listener != null) {
                // With no activity to show on, the tip is skipped and treated as confirmed, with a
                // null view passed.
                listener.onClick(null);
            }
            return;
        }

        Flog.d("tip", String.format("activity %s", activity));

        // When the caller passes the main activity, the tip moves to the last activity recorded by
        // the lifecycle manager, as long as that one is not finishing. For example, if the main
        // activity is passed while another activity is last and still running, the tip lands on
        // the other one.
        if (GlobalData.getMainActivity() != null && GlobalData.getMainActivity().equals(activity)) {
            activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            // getLastActivity may return null; the main activity is kept then.
            if (activity == null || activity.isFinishing()) {
                activity = GlobalData.getMainActivity();
            } else {
                Flog.d("tip", String.format("activity replace %s", activity));
            }
        }
        Flog.d("tip", "showSimpleTip");
        final View root = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "dialog_kwai_simple_tip"), null);
        TextView tvDesc1 = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        tvDesc1.setText(desc);

        TextView tvDesc2 = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        tvDesc2.setText(desc1);

        ViewManager.getInstance().attachActivity(activity, root);

        TextView btOK = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        btOK.setText(usage);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the root is removed, so it still sees the tip attached.
                if (listener != null)
                    listener.onClick(v);
                ViewParent viewParent = root.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(root);
                }
                // Removal from the parent comes first. ViewManager is then told to drop the root,
                // with a null activity.
                ViewManager.getInstance().detachedActivity(null, root);
                Flog.d("tip", "confirm");
            }
        });

        // Taps on the root and on any child that does not handle clicks itself land here, so
        // tapping the backdrop or the text acts like OK, though it is logged as a cancel.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                ViewParent viewParent = root.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(root);
                }
                ViewManager.getInstance().detachedActivity(null, root);
                Flog.d("tip", "cancel");
            }
        });
    }

    /**
     * Shows the one-button tip straight on the decor view, with neither the main-activity swap nor
     * ViewManager. OK and a root tap both call the listener before removing the tip, while
     * close_btn removes it without calling anything.
     */
    public static void showSimpleTipWithoutIcon(Activity activity, String desc, String desc1, String usage, final View.OnClickListener listener) {
        if (activity == null) {
            if (listener != null) {
                listener.onClick(null);
            }
            return;
        }
        final View root = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "dialog_kwai_simple_tip_withouticon"), null);
        TextView tvDesc1 = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        tvDesc1.setText(desc);

        TextView tvDesc2 = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        tvDesc2.setText(desc1);

        // Closing skips the listener, so this path gives the caller no callback.
        root.findViewById(ResourceManager.findIdByName(activity, "close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup vg = (ViewGroup) root.getParent();
                if (vg != null) {
                    vg.removeView(root);
                }
            }
        });

        TextView btOK = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        btOK.setText(usage);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                ViewGroup vg = (ViewGroup) root.getParent();
                if (vg != null) {
                    vg.removeView(root);
                }
            }
        });
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Added as a full-size child of the decor view, so it covers the activity's whole window.
        decorView.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A backdrop tap counts as confirmation, the same as OK.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                ViewGroup vg = (ViewGroup) root.getParent();
                if (vg != null) {
                    vg.removeView(root);
                }
            }
        });
    }

    /**
     * Two-button tip placed through ViewManager, with the same main-activity swap as
     * showSimpleTip. OK runs the listener and closes the tip, while cancel only closes it. Unlike
     * the other variants, the root gets no click listener of its own.
     */
    public static void showTip(Activity activity, String desc, String desc1, String usage, String desc2, final View.OnClickListener listener) {
        if (activity == null) {
            if (listener != null) {
                listener.onClick(null);
            }
            return;
        }

        Flog.d("tip", String.format("activity %s", activity));

        // Same swap as in showSimpleTip: a last activity that is not finishing replaces the main
        // activity.
        if (GlobalData.getMainActivity() != null && GlobalData.getMainActivity().equals(activity)) {
            activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (activity == null || activity.isFinishing()) {
                activity = GlobalData.getMainActivity();
            } else {
                Flog.d("tip", String.format("activity replace %s", activity));
            }
        }
        Flog.d("tip", "showTip one");
        final View root = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "dialog_kwai_tip"), null);
        ViewManager.getInstance().attachActivity(activity, root);
        TextView tvDesc1 = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        tvDesc1.setText(desc);

        TextView tvDesc2 = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        tvDesc2.setText(desc1);

        TextView btOK = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        btOK.setText(usage);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                ViewParent viewParent = root.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(root);
                }
                ViewManager.getInstance().detachedActivity(null, root);
            }
        });

        TextView btCancel = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_cancel"));
        // desc2 labels the cancel button.
        btCancel.setText(desc2);
        // Cancel removes the tip and tells ViewManager, but reports nothing to the caller.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewParent viewParent = root.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(root);
                }
                ViewManager.getInstance().detachedActivity(null, root);
            }
        });
    }

    /**
     * Two-button tip added straight to the decor view, with separate confirm and cancel callbacks.
     * With no activity, only listener is called, with a null view, and cancelListener never runs
     * on that path.
     */
    public static void showTipWithoutIcon(Activity activity, String desc, String desc1, String usage, String desc2, final View.OnClickListener listener, final View.OnClickListener cancelListener) {
        if (activity == null) {
            if (listener != null) {
                listener.onClick(null);
            }
            return;
        }
        // Unlike the ViewManager variants, this one keeps the passed activity even when it is the
        // main activity.
        final View root = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "activity_kwai_tip_noicon"), null);
        //防止点击时被事件穿透
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView tvDesc1 = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        tvDesc1.setText(desc);

        TextView tvDesc2 = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        tvDesc2.setText(desc1);

        // The close button removes the tip without calling either listener.
        root.findViewById(ResourceManager.findIdByName(activity, "close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup vg = (ViewGroup) root.getParent();
                if (vg != null) {
                    vg.removeView(root);
                }
            }
        });

        TextView btOK = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        btOK.setText(usage);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);

                ViewGroup vg = (ViewGroup) root.getParent();
                if (vg != null) {
                    vg.removeView(root);
                }
            }
        });

        TextView btCancel = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_cancel"));
        btCancel.setText(desc2);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only cancel reaches cancelListener; OK goes to listener.
                if (cancelListener != null)
                    cancelListener.onClick(v);
                ViewGroup vg = (ViewGroup) root.getParent();
                if (vg != null) {
                    vg.removeView(root);
                }
            }
        });
    }


    /**
     * Two-button tip placed through ViewManager, with close, confirm and cancel paths; a tap on
     * the backdrop is handled like cancel.
     */
    public static void showTip(Activity activity, String desc, String title, String usage, String desc2, final View.OnClickListener listener, final View.OnClickListener cancelListener) {
        if (activity == null) {
            // As in the other variants, a missing activity counts as confirmation, not cancel.
            if (listener != null)
                listener.onClick(null);
            return;
        }

        Flog.d("tip", String.format("activity %s", activity));
        if (GlobalData.getMainActivity() != null && GlobalData.getMainActivity().equals(activity)) {
            activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (activity == null || activity.isFinishing()) {
                activity = GlobalData.getMainActivity();
            } else {
                Flog.d("tip", String.format("activity replace %s", activity));
            }
        }
        Flog.d("tip", "showTip two");
        final View root = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "activity_kwai_tip"), null);
        //防止点击时被事件穿透
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ViewManager.getInstance().attachActivity(activity, root);
        TextView tvDesc1 = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        tvDesc1.setText(desc);

        TextView tvDesc2 = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        // The title parameter fills the message view, and desc fills the title view.
        tvDesc2.setText(title);

        root.findViewById(ResourceManager.findIdByName(activity, "close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the tip and detaches it from ViewManager without calling either
                // listener.
                ViewParent viewparent = root.getParent();
                if (viewparent != null && viewparent instanceof ViewGroup) {
                    ((ViewGroup) viewparent).removeView(root);
                }
                ViewManager.getInstance().detachedActivity(null, root);
                Flog.d("tip", "close");
            }
        });

        TextView btOK = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        btOK.setText(usage);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);

                ViewParent viewParent = root.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(root);
                }
                ViewManager.getInstance().detachedActivity(null, root);
                Flog.d("tip", "confirm");
            }
        });

        TextView btCancel = (TextView) root.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_cancel"));
        btCancel.setText(desc2);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClick(v);

                ViewParent viewParent = root.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(root);
                }
                ViewManager.getInstance().detachedActivity(null, root);
                Flog.d("tip", "cancel");
            }
        });
        // Replaces the empty handler set above, so a backdrop tap calls cancelListener and closes
        // the tip, logged as cancel like the button.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClick(v);

                ViewParent viewParent = root.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(root);
                }
                ViewManager.getInstance().detachedActivity(null, root);
                Flog.d("tip", "cancel");
            }
        });
    }

    /**
     * Callback for createTipDialog's OK button. It receives the dialog so the handler can dismiss
     * it.
     */
    public interface OnConfirmBtnClickListener {
        public void onClick(Dialog dialog);
    }
}
