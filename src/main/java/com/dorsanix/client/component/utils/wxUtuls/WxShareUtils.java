/*
 * Shares web links, text and images to WeChat through the OpenSDK, and to WeCom through an
 * ACTION_SEND intent aimed at its package. Each WeChat call first gets an API object registered
 * with the app id, or stops after a toast when WeChat is absent. Pictures are loaded by loadBitmap
 * on a worker thread, and the message is built and sent in its main-thread callback. Web and text
 * shares to WeCom carry only text.
 */
package com.dorsanix.client.component.utils.wxUtuls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.bumptech.glide.Glide;
import com.dorsanix.client.component.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wework.api.WWAPIFactory;

/**
 * Shares to WeChat (scene 0 chat, 1 moments) through the OpenSDK, and to WeCom through its share screen.
 * Images are what Glide loads: an http(s) URL, a file path or a "data:image/...;base64," string.
 */
public class WxShareUtils {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static void shareWeb(Context context, String url, String title, String description, String thumbImage, int scene) {
        IWXAPI api = wxApi(context);
        if (api == null) return;
        // With no thumbnail string, the callback runs at once on the calling thread.
        loadBitmap(context, thumbImage, bmp -> {
            WXWebpageObject web = new WXWebpageObject();
            web.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(web);
            msg.title = title;
            msg.description = description;
            // If the picture fails to load, the link is shared without a thumbnail; the thumbnail
            // is scaled to exactly 150 by 150, so a non-square picture is stretched.
            if (bmp != null) msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 150, 150, true));
            send(api, "webpage", msg, scene);
        });
    }

    public static void shareText(Context context, String title, String description, int scene) {
        IWXAPI api = wxApi(context);
        if (api == null) return;
        // The text object carries the description, which is the text WeChat shares.
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(description));
        msg.title = title;
        msg.description = description;
        send(api, "text", msg, scene);
    }

    public static void shareImage(Context context, String image, int scene) {
        IWXAPI api = wxApi(context);
        if (api == null) return;
        loadBitmap(context, image, bmp -> {
            // An image share with no loaded picture ends here without a message.
            if (bmp == null) return;
            WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 150, 150, true));
            send(api, "img", msg, scene);
        });
    }

    public static void QyWxshareWeb(Context context, String url, String title, String description, String thumbImage) {
        // The body is the title, description and url on three lines.
        qyWxSend(context, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url));
    }

    public static void QyWxShareText(Context context, String title, String description) {
        qyWxSend(context, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + description));
    }

    public static void QyWxShareImage(Context context, String image) {
        loadBitmap(context, image, bmp -> {
            // WeCom reads the picture through a content Uri of the media store.
            String uri = bmp == null ? null : MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "share", null);
            // uri is null either when no picture loaded or when the media store insert failed;
            // both cases end with one toast.
            if (uri == null) {
                ToastUtils.showCustomToast("图片分享失败");
                return;
            }
            qyWxSend(context, new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse(uri)));
        });
    }

    /** null (after telling the user) when WeChat is not installed. */
    private static IWXAPI wxApi(Context context) {
        // The third argument asks the SDK to check WeChat's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showCustomToast("您的设备未安装微信客户端");
            return null;
        }
        api.registerApp(WX_APP_ID);
        return api;
    }

    private static void send(IWXAPI api, String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the current millis, for example "text" plus the
        // time, which keeps requests apart.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // Scene 1 goes to moments; every other value goes to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private static void qyWxSend(Context context, Intent intent) {
        // setPackage lets only WeCom handle the intent; NEW_TASK is needed when context is not an
        // activity.
        intent.setPackage(WWAPIFactory.WECOM_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showCustomToast("您的设备未安装企业微信客户端");
        }
    }

    /** Loads the picture off the main thread and hands it (null when none loads) to then on the main thread. */
    private static void loadBitmap(Context context, String image, Consumer<Bitmap> then) {
        if (TextUtils.isEmpty(image)) {
            then.accept(null);
            return;
        }
        // The worker thread keeps only the application context, not an activity.
        Context app = context.getApplicationContext();
        new Thread(() -> {
            Bitmap bmp = null;
            try {
                // submit().get() blocks this worker thread until Glide has the bitmap; Glide does
                // not allow this call on the main thread.
                bmp = Glide.with(app).asBitmap().load(image).submit().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap result = bmp;
            // Posting to the main looper means every callback that touches UI or the SDK runs on
            // the main thread.
            new Handler(Looper.getMainLooper()).post(() -> then.accept(result));
        }).start();
    }
}
