/*
 * Stand-in for the Renren share component (com.renn.sharecomponent.RennShareComponent): the
 * listener type of a share to Renren.
 */
package com.renn.sharecomponent;

import android.os.Bundle;

public class RennShareComponent {
    public interface SendMessageListener {
        void onSendMessageSuccess(String action, Bundle result);

        void onSendMessageFailed(String action, ShareMessageError error);

        void onSendMessageCanceled(String action);
    }
}
