// Stand-in of the Tencent Cloud Chat push plugin's activity (not served by any registry): a plain
// FlutterActivity; the push service itself is not rebuilt.
package com.tencent.chat.flutter.push.tencent_cloud_chat_push.activity;

import io.flutter.embedding.android.FlutterActivity;

public class TencentCloudChatPushActivity extends FlutterActivity {
}
