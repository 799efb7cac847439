/* Stand-in for the LoadingDialog library, which no registry here serves; the app uses only its type. */
package com.sh.loadingdialog;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
