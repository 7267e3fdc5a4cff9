// Stand-in of the Tencent Cloud Chat push plugin's application (not served by any registry): a
// plain Application; the push service itself is not rebuilt.
package com.tencent.chat.flutter.push.tencent_cloud_chat_push.application;

import android.app.Application;

public class TencentCloudChatPushApplication extends Application {
}
