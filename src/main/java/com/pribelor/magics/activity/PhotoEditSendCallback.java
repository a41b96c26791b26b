/*
 * Receives the result of sending the edited photo and routes the message either to chat or to the
 * public circle. Failure feedback is shown only while THIS_ACTIVITY_STATE is true.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.UploadCallback;
import com.pribelor.magics.utils.StringUtils2;

class PhotoEditSendCallback implements UploadCallback {
    final PhotoEditActivity activity;

    PhotoEditSendCallback(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override
    public void onFailure() {
        if (this.activity.THIS_ACTIVITY_STATE) {
            this.activity.hideMask();
            this.activity.showShort(this.activity.getString(R.string.send_error_retry_text));
        }
    }

    @Override
    public void onSuccess(String messageId, String sourcePicName, String sourceSoundName) {
        String arText;
        // An empty sourcePicName sends nothing and only hides the mask.
        if (!StringUtils2.isEmpty(sourcePicName)) {
            UserInfoBean user = PribeLorApplication.getUser(PribeLorApplication.getInstance());
            arText = this.activity.arTextView.getText();
            // Chat is used only when the target is chat and the state is "standard" or "chat". A
            // circle target, or a chat target in any other state, goes to the circle.
            if (this.activity.sendTarget == ShareTarget.chat && ("standard".equals(this.activity.functionState) || "chat".equals(this.activity.functionState))) {
                this.activity.sendChatMessage(messageId, sourcePicName, sourceSoundName, user, arText);
            } else {
                this.activity.sendCircleMessage(messageId, sourcePicName, sourceSoundName, user, arText);
            }
            this.activity.showShort(this.activity.getString(R.string.success_text));
            this.activity.hideMask();
            // After a send the mask is hidden and finishAnim runs, closing the editor flow.
            this.activity.finishAnim();
            return;
        }
        this.activity.hideMask();
    }
}
