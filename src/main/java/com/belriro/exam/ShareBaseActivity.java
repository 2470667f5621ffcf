package com.belriro.exam;

import android.app.Activity;
import android.content.Intent;

/**
 * A screen with something to share: the fields are filled by the screen, doShare opens the
 * system share sheet.
 */
public class ShareBaseActivity extends BaseActivity {

    protected String shareTitle;
    protected String shareResume;
    protected String sharePicUrl;
    protected String shareUrl;

    public void doShare(Activity act) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareResume + "\n" + shareUrl);
        act.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
