package com.talretra.everydayenglish.ad;

import com.talretra.everydayenglish.activity.BaseActivity;
import com.talretra.everydayenglish.ads.PayDialog;

/**
 * 关闭广告: the drawer's pay-to-remove-ads dialog, which is ads.PayDialog under the name the drawer
 * opens.
 */
public class CloseAdDialog extends PayDialog {

    public CloseAdDialog(BaseActivity activity) {
        // All behaviour comes from PayDialog; only the name differs.
        super(activity);
    }
}
