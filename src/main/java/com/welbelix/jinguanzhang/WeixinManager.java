/*
 * regWeixin must run before sendEmotionToWeixin, which uses the api that regWeixin creates. A send
 * builds a message that carries the file path as an emoji plus an optional PNG thumbnail. The
 * request then goes out through the SDK to the WeChat app.
 */
package com.welbelix.jinguanzhang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Sends GIF files to WeChat, as emoji, through the WeChat SDK.
 */
public class WeixinManager {
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    private static WeixinManager _instance = null;
    private IWXAPI api = null;

    public static WeixinManager sharedManager(){
        if(WeixinManager._instance == null){
            WeixinManager._instance = new WeixinManager();
        }
        return WeixinManager._instance;
    }

    public void regWeixin(Context context){
        if(this.api == null){
            // The application context keeps the api from holding an activity; the api is made
            // once, while registerApp runs on every call.
            this.api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        }
        this.api.registerApp(APP_ID);
    }

    /**
     * Sends the file to a chat, or to Moments when timeline is true. WeChat wants a thumbnail
     * beside the emoji.
     */
    public void sendEmotionToWeixin(boolean timeline, String localPath){
        WXEmojiObject emoji = new WXEmojiObject();
        emoji.emojiPath = localPath;
        WXMediaMessage msg = new WXMediaMessage(emoji);
        // For a GIF this decodes the first frame; if the file can't be decoded, the message goes
        // without thumbData.
        Bitmap bmp = BitmapFactory.decodeFile(localPath);
        if(bmp != null){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Scaled to 100 by 100 whatever the source shape; PNG ignores the quality argument.
            Bitmap.createScaledBitmap(bmp, 100, 100, true).compress(Bitmap.CompressFormat.PNG, 100, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time keeps the transaction string different from one send to the next.
        req.transaction = "emoji" + System.currentTimeMillis();
        req.message = msg;
        // Chat is scene 0 and Moments scene 1, as CategoryActivityTest checks through the started
        // intent.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        this.api.sendReq(req);
    }
}
