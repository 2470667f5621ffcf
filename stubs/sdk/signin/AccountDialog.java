/*
 * Part of the sign-in SDK stand-ins (Weibo, QQ, WeChat), which are not rebuilt: authorizing asks
 * for the third-party account name in a small dialog instead of the provider's app.
 */
package signin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class AccountDialog {

    public interface Callback {
        void onAccount(String name);

        void onCancel();
    }

    public static void ask(Context ctx, String provider, final Callback callback) {
        final EditText name = new EditText(ctx);
        name.setHint("账号名");
        new AlertDialog.Builder(ctx)
                .setTitle(provider + "授权登录")
                .setView(name)
                .setCancelable(false)
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAccount(name.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
