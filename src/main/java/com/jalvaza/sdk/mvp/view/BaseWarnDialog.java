/*
 * Shows a confirm dialog with a message, a confirm button and a cancel button. The texts come from
 * its arguments Bundle, and any text left out falls back to a string resource. The no-argument
 * newInstance gives all three defaults, which form the delete-saved-account prompt. Each button
 * closes the dialog first and then calls the listener. Back and outside taps reach the listener's
 * onCancel through onCancel.
 */
package com.jalvaza.sdk.mvp.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvaza.sdk.utils.ResourceUtils;

/**
 * 确认弹框：提示内容、取消和确定按钮。
 * 不传参数时为删除已保存账号的确认。
 */
public class BaseWarnDialog extends DialogFragment {

    /**
     * Argument keys shared by newInstance and getText. Changing one side alone makes that text
     * fall back to its default.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_CONFIRM = "confirmText";
    private static final String KEY_CANCEL = "cancelText";

    /**
     * The listener is a plain field, not an argument, so it must be set with setListener after
     * creation and is null until then.
     */
    private WarnDialogListener listener;

    /**
     * 删除已保存账号的确认，文字取默认值
     */
    public static BaseWarnDialog newInstance() {
        // No arguments are set, so getText receives a null Bundle and every text uses its default.
        return new BaseWarnDialog();
    }

    /**
     * @param texts {提示内容, 确定按钮文字}，取消按钮文字取默认值
     */
    public static BaseWarnDialog newInstance(String[] texts) {
        // The array needs at least two entries, or indexing throws. Cancel is passed as null so it
        // takes its default.
        return newInstance(texts[0], texts[1], null);
    }

    public static BaseWarnDialog newInstance(String content, String confirmText, String cancelText) {
        BaseWarnDialog dialog = new BaseWarnDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, content);
        bundle.putString(KEY_CONFIRM, confirmText);
        bundle.putString(KEY_CANCEL, cancelText);
        // Null values are stored too, and getString returns null for them, which getText treats as
        // not given.
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(WarnDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutResource(getActivity(), "jalvaza_lewan_sdk_dialog_warn"), container, false);
        TextView contentView = (TextView) view.findViewById(ResourceUtils.getIdResource(getActivity(), "tv_warn_content"));
        TextView confirmView = (TextView) view.findViewById(ResourceUtils.getIdResource(getActivity(), "tv_warn_confirm"));
        TextView cancelView = (TextView) view.findViewById(ResourceUtils.getIdResource(getActivity(), "tv_warn_cancel"));

        Bundle bundle = getArguments();
        // The third argument is the name of the string resource used when the Bundle has no text
        // for that key.
        contentView.setText(getText(bundle, KEY_CONTENT, "warn_delete_account_content"));
        confirmView.setText(getText(bundle, KEY_CONFIRM, "Ensure"));
        cancelView.setText(getText(bundle, KEY_CANCEL, "jalvaza_lewan_pay_cancel"));

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the dialog is closed even if the listener
                // opens another dialog or throws.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not cancel the dialog, so onCancel below does not run again here
                // and the listener hears onCancel only once.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return view;
    }

    /**
     * 参数里没有的文字取默认字符串
     */
    private String getText(Bundle bundle, String key, String defaultStringName) {
        // A null Bundle and a missing or null key both fall through to the default resource.
        String text = bundle == null ? null : bundle.getString(key);
        if (text == null) {
            text = getString(ResourceUtils.getStringResource(getActivity(), defaultStringName));
        }
        return text;
    }

    /**
     * Window 背景透明，宽度取 dp_270
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // getDimension returns pixels for the dp_270 dimen, and the cast drops the fraction.
            // The height wraps the content.
            int width = (int) getResources().getDimension(ResourceUtils.getResourceId(getActivity(), "dimen", "dp_270"));
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Back 键或点击外部关闭时也算取消
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only when the dialog is cancelled by Back or an outside tap, and not when a button
        // dismisses it.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    public interface WarnDialogListener {
        void onConfirm();

        void onCancel();
    }
}
