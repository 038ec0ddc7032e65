/*
 * Routes a ShareEntity to WeChat, QQ/Qzone or Weibo through their SDKs. share() is the entry
 * point. For WX and WB with an imageUrl, it first downloads the image bytes in a background task
 * behind a loading dialog, then passes them on as thumbnail data. QQ receives the URL itself.
 * Platform handlers are built lazily from the stored context, which getInstance replaces on every
 * call; the QQ and Weibo paths cast that context to Activity. In each channel, the entity's fields
 * pick the message kind in a fixed order: text first, then a local image path, then a webpage.
 */
package com.talretra.everydayenglish.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.LoadingDialog;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalvoro.net.HttpAsyncExecutor;
import com.dalvoro.net.HttpNetworkException;
import com.dalvoro.util.UtilBitmap;
import com.dalvoro.util.UtilEnvironment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance holds the current context, the optional callback, the loading dialog and the
 * SDK handlers once they are first needed.
 */
public class ShareHelper {
    private static ShareHelper instance;
    /**
     * Replaced on each getInstance call; shareToQq and initWeiboShareHandler cast it to Activity,
     * so an Application context would fail there.
     */
    private Context context;  //Activity Context

    //callback
    private ShareCallback callback;
    //Dialog for loading image
    private LoadingDialog loadingDialog;

    /**
     * Selects the dispatch branch in share(); each constant also carries a numeric id and a text
     * label.
     */
    public enum ShareChannel {
        WX(0, "weixin"),
        QQ(1, "qq"),
        WB(2, "weibo");
        int id;
        String label;
        ShareChannel(int id, String label) {
            this.id=id;
            this.label=label;
        }
    };

    /**
     * Finer destination than ShareChannel: QQ and QZONE are reported through the callback, while
     * WX and WX_MOMENTS are stored in shareTarget after a WeChat send.
     */
    public enum ShareTarget {
        WX(10),
        WX_MOMENTS(20),
        WB(30),
        QQ(40),
        QZONE(50);
        int code;
        ShareTarget(int code) {
            this.code=code;
        }
    }

    /**
     * onShared is called only from the QQ listener.
     */
    public interface ShareCallback {
        /**
         * Receives QZONE when the entity's mode is 1, QQ for any other mode.
         */
        void onShared(ShareTarget shareTarget);
    }


    /**
     * Records the last WeChat destination, derived from the entity mode after sendReq; WX until
     * the first WeChat share.
     */
    private ShareTarget shareTarget = ShareTarget.WX;
    /**
     * Stays true for the life of the instance, so WbSdk.install runs at most once however often
     * the context is replaced.
     */
    private boolean weiboInitialized = false;
    //Weibo Share
    private WbShareHandler weiboShareHandler;
    //WeChat Open API handler
    private IWXAPI wxApi;
    //QQ share
    private Tencent tencent;



    private ShareHelper(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * The first call constructs the instance. Later calls keep it and only swap the context, so
     * wxApi and tencent, once built, are not rebuilt for a new context.
     */
    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                instance = new ShareHelper(context);
            }
        }
        else {
            //Reset the Context if it is from another instance of Context
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * Called by shareToWeixin only while wxApi is null, so creation and registration happen once
     * per instance.
     */
    private void initWxApi() {
        //Create wxApi instance
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        //Register the program to WeChat
        wxApi.registerApp("YOUR_WX_APP_ID");
    }



    /**
     * Called by shareToQq only while tencent is null.
     */
    private void initTencent() {
        //For QQ Share, register QQ
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",context);
    }




    /**
     * Share by QQ
     * @param shareEntity
     */
    private void shareToQq(final ShareEntity shareEntity) {
        if (tencent==null) {
            initTencent();
        }
        // If creation still left tencent null, the share is dropped without any toast or callback.
        if (tencent==null) {
            return;  //for safety
        }
        //Check if QQ or TIM is installed
        boolean qqInstalled = tencent.isQQInstalled(context) || isTimInstalled();
        if (!qqInstalled) {
            Toast.makeText(context, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle params = new Bundle();

        //Share callback
        IUiListener listener = new IUiListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete(Object o) {
                if (callback!=null) {
                    callback.onShared(shareEntity.mode==1? ShareTarget.QZONE:ShareTarget.QQ);
                }
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(context, uiError.errorMessage, Toast.LENGTH_SHORT).show();
            }
        };

        // Both paths start with the remote imageUrl. The Qzone branch with a local image
        // overwrites this list with the local path.
        ArrayList<String> list =new ArrayList<>();
        list.add(shareEntity.imageUrl);
        params.putStringArrayList("imageUrl", list);
        params.putString("targetUrl", shareEntity.url);
        params.putString("title", shareEntity.title);
        params.putString("summary", shareEntity.translation);
        params.putString("appName", context.getResources().getString(R.string.app_name));
        // The app name is concatenated directly with the app id string.
        params.putString("site", context.getResources().getString(R.string.app_name) + "YOUR_QQ_APP_ID");
        // Mode 0 goes to a QQ chat and every other mode goes to Qzone. For a chat, req_type 5,
        // cflag 2 and imageLocalUrl are added only when a local image path exists; otherwise the
        // defaults apply with the remote URL.
        if (shareEntity.mode==0) {
            if (shareEntity.imagePath!=null) {
                params.putString("imageLocalUrl", shareEntity.imagePath);
                params.putInt("req_type", 5);
                params.putInt("cflag", 2);
            }
            tencent.shareToQQ((Activity) context, params, listener);
        }
        else {
            //Qzone
            if (shareEntity.imagePath!=null) {
                // With a local image, Qzone uses publishToQzone with req_type 3 and an extMap of
                // two empty entries. Without one, shareToQzone sends the remote URL list.
                ArrayList<String> list2 =new ArrayList<>();
                list2.add(shareEntity.imagePath);
                params.putStringArrayList("imageUrl", list2);
                params.putInt("req_type", 3);
                Bundle autoOpen = new Bundle();
                autoOpen.putString("hulian_extra_scene", "");
                autoOpen.putString("hulian_call_back","");
                params.putBundle("extMap", autoOpen);
                tencent.publishToQzone((Activity) context, params, listener);
            }
            else {
                tencent.shareToQzone((Activity) context, params, listener);
            }
        }


    }

    /**
     * Linear scan of every installed package for an exact name match; returns false when none
     * match, including an empty list.
     */
    private boolean isTimInstalled() {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo:pinfo) {
            if (packageInfo.packageName.equals("com.tencent.tim")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Do share : Target to different platform according to ShareChannel
     * @param shareChannel
     * @param shareEntity
     */
    public void share(final ShareChannel shareChannel, ShareEntity shareEntity) {
        // WX and WB with a non-null imageUrl return early and continue asynchronously. Otherwise
        // they share at once with null data. QQ always goes direct because its SDK takes the image
        // URL as a string.
        switch (shareChannel) {
            case WX:
            case WB:
                //Download bitmap from url at first, then Share
                if (shareEntity.imageUrl!=null) {
                    //For WX or WB, the image data must be downloaded from the url
                    downloadThenShare(shareEntity, shareChannel);
                    return;
                }
                if (shareChannel== ShareChannel.WX) {
                    shareToWeixin(shareEntity, null);
                }
                else {
                    shareToWeibo(shareEntity, null);
                }

                return;
            case QQ:
                shareToQq(shareEntity);
                return;
        }
    }

    /**
     * The dialog is shown before the task starts and is dismissed in dispatchResult. The field is
     * overwritten on each call, so dispatchResult dismisses whichever dialog was created last.
     */
    private void downloadThenShare(final ShareEntity shareEntity, final ShareChannel shareChannel) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        HttpAsyncExecutor.RequestTask<ShareEntity, Integer, byte[]> downloadTask = new HttpAsyncExecutor.RequestTask<ShareEntity, Integer, byte[]>() {
            // Ignores params and reads the captured entity's imageUrl. The whole body is buffered
            // in memory 1 KB at a time, with 20 second connect and read timeouts. Any exception
            // returns null, so the share still happens without thumbnail data.
            private byte[] doDownload(ShareEntity... params) {
                HttpURLConnection connection = null;
                ByteArrayOutputStream output = null;
                BufferedInputStream input = null;
                try {
                    URL url = new URL(shareEntity.imageUrl);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDefaultUseCaches(false);
                    connection.setUseCaches(false);
                    connection.setReadTimeout(20 * 1000);
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(20 * 1000);
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Connection", "keep-alive");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=utf-8");
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    // Only HTTP 200 counts as success; a redirect or any other 2xx code takes the
                    // error branch.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 先读到内存
                        input = new BufferedInputStream(connection.getInputStream());
                        output = new ByteArrayOutputStream();
                        while ((length = input.read(buffer)) != -1) {
                            output.write(buffer, 0, length);
                        }
                        // 然后全部转换为字节数组
                        return output.toByteArray();
                    } else {
                        input = new BufferedInputStream(connection.getErrorStream());
                        output = new ByteArrayOutputStream();
                        while ((length = input.read(buffer)) != -1) {
                            output.write(buffer, 0, length);
                        }
                        // The message includes the status code and the error body, but the catch
                        // below turns it into a null result, so nothing reaches the caller.
                        throw new HttpNetworkException("Request failed, response code = "
                                + connection.getResponseCode() + " " + output);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // Streams are closed quietly, so a close failure cannot replace the return
                    // value.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected byte[] doInBackground(ShareEntity... params) {
                return doDownload(params);
            }

            @Override
            protected void onPostExecute(byte[] datas) {
                // Reached with null after any download failure; both share methods then leave
                // thumbData unset.
                dispatchResult(datas);
            }

            // Downloaded bytes are used only in the webpage branch of each share method; an entity
            // with text or imagePath ignores them.
            private void dispatchResult(byte[] datas) {
                //Dispatch the downloaded data to weixin or weibo
                loadingDialog.dismiss();
                switch (shareChannel) {
                    case WB:
                        shareToWeibo(shareEntity, datas);
                        break;
                    case WX:
                        shareToWeixin(shareEntity, datas);
                        break;
                }
            }
        };

        HttpAsyncExecutor.getInstance().execute(context, downloadTask);
    }

    /**
     * Each call checks that the client is installed, installs the SDK once, builds a fresh
     * handler, and then picks the message kind. For example, an entity with both text and
     * imagePath becomes a TextObject, and its image is not sent.
     */
    private void shareToWeibo(ShareEntity shareEntity, byte[] datas) {

        if (!WbSdk.isWbInstall(context)) {
            Toast.makeText(context,"您还未安装微博客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        //Install the weibo sdk only once
        if (!weiboInitialized) {
            initWeiboSdk();
            weiboInitialized = true;
        }

        //Initialize the share handler processing share and return
        //Each share will initialize the share handler
        initWeiboShareHandler();

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        if (shareEntity.text!=null) {
            TextObject mediaObject = new TextObject();
            mediaObject.text = shareEntity.text;
            mediaObject.title = shareEntity.title;
            mediaObject.actionUrl = shareEntity.url;
            weiboMessage.mediaObject = mediaObject;
        }
        else if (shareEntity.imagePath!=null) {
            ImageObject mediaObject = new ImageObject();
            // Decodes the whole file at full size; unlike the WeChat path, the result is not
            // checked for null.
            Bitmap bitmap = BitmapFactory.decodeFile(shareEntity.imagePath);
            mediaObject.setImageObject(bitmap);
            weiboMessage.mediaObject = mediaObject;
        }
        else {
            WebpageObject mediaObject = new WebpageObject();
            // A new GUID per share gives each webpage object its own identifier.
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = shareEntity.title;
            mediaObject.description = shareEntity.translation;
            mediaObject.actionUrl = shareEntity.url;
            mediaObject.defaultText = "Webpage 默认文案";
            // The raw downloaded bytes are used as they are, with no resizing or re-encoding.
            if (datas!=null) {
                mediaObject.thumbData = datas;
            }
            weiboMessage.mediaObject = mediaObject;
        }


        weiboShareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Install the weibo sdk with the app's auth info
     */
    private void initWeiboSdk() {
        // Registers the app key, the redirect URL and the scope "all" with the SDK.
        WbSdk.install(context,
                new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all"));
    }


    /**
     * Initialize the weibo share handler
     * Input context must be Activity context
     */
    private void initWeiboShareHandler() {
        // Rebuilt on every share, so it is always bound to the current Activity context.
        weiboShareHandler = new WbShareHandler((Activity) context);
        weiboShareHandler.setProgressColor(R.color.colorAccent);
        weiboShareHandler.registerApp();
    }

    /**
     * Compress bitmap as PNG and convert to byte array
     * @param bitmap
     * @param recycled  Whether or not recycle bitmap
     * @return
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycled) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        if (recycled) {
            bitmap.recycle();
        }
        byte[] datas = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Share by WeChat : WX or WX_MOMENTS according to the share mode
     */
    private void shareToWeixin(ShareEntity shareEntity, byte[] datas) {

        // Unlike the QQ path, there is no null check after initialisation; wxApi is used directly.
        if (wxApi==null) {
            initWxApi();
        }

        //Check WeChat app is installed
        boolean isWxAppInstalled = wxApi.isWXAppInstalled();
        if (!isWxAppInstalled) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        WXMediaMessage msg = null;
        SendMessageToWX.Req req = null;

        // Same precedence as Weibo: text, then imagePath, then webpage. For text, the string is
        // both the payload and the message description.
        if (shareEntity.text!=null) {

            WXTextObject textObject = new WXTextObject();

            textObject.text = shareEntity.text;

            msg = new WXMediaMessage();

            msg.mediaObject = textObject;

            msg.description = shareEntity.text;

            req = new SendMessageToWX.Req();

            req.transaction = buildTransactionId("text");

            req.message = msg;
        }
        else if (shareEntity.imagePath!=null) {

            // A file that cannot be decoded shows a toast and aborts before any request is built.
            Bitmap bmp = BitmapFactory.decodeFile(shareEntity.imagePath);
            if (bmp == null) {
                Toast.makeText(context, "分享图片读取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            WXImageObject imgObj = new WXImageObject(bmp);

            msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The thumbnail is scaled to 96x96 with filtering before the source is recycled.
            // bitmapToPngBytes is called with true, so it recycles the thumbnail as well.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 96,96, true);
            bmp.recycle();
            msg.thumbData = bitmapToPngBytes(thumbBmp, true);

            req = new SendMessageToWX.Req();

            req.transaction = buildTransactionId("img");

            req.message = msg;
        }
        else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareEntity.url;


            // Title and description come from title and translation. thumbData is set only when
            // downloaded bytes exist.
            msg = new WXMediaMessage(webpage);

            msg.title = shareEntity.title;
            msg.description = shareEntity.translation;

            if (datas!=null) {
                msg.thumbData = datas;
            }

            req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = buildTransactionId("webpage");
        }



        // The mode is passed straight through as the WeChat scene, where 0 is a chat session and 1
        // is the timeline; shareToQq uses the same 0 versus non-zero split.
        req.scene = shareEntity.mode;
        //发送到微信

        wxApi.sendReq(req);

        // Any mode other than 0 is recorded as WX_MOMENTS. The callback is not invoked on this
        // path.
        shareTarget = shareEntity.mode==0? ShareTarget.WX: ShareTarget.WX_MOMENTS;

    }


    /**
     * Build a transaction id from the type and the current time
     * @param type  "text", "img", "webpage"
     * @return
     */
    private String buildTransactionId(String type) {
        // Prefix plus the current milliseconds; for example, "img" at 1234 ms gives "img1234". A
        // null type yields the milliseconds alone.
        return type==null? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
    }


    /**
     * Draws the view at its measured size, passing three factors of 1.0, then writes it as a JPEG
     * at quality 90 to a temp file named "share…tmp" in external storage. Returns the absolute
     * path, suitable for ShareEntity.imagePath, or null on any exception or if the file is
     * missing.
     */
    public static String saveViewAsImage(View view) {
        try {
            Bitmap bitmap = UtilBitmap.drawViewToBitmap(view,
                    view.getMeasuredWidth(),
                    view.getMeasuredHeight(),
                    1.0f,
                    1.0f,
                    1.0f);
            File temp = File.createTempFile("share", ".tmp", UtilEnvironment.getExternalStorageDirectory());
            if (!temp.exists()) {
                return null;
            }
            // try-with-resources closes the stream even if compress throws, and the outer catch
            // then returns null.
            try (FileOutputStream out = new FileOutputStream(temp)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return temp.getAbsolutePath();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
