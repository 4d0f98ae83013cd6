/*
 * Opens the screen that matches a link type code, passing the link value as the id or URL that
 * screen expects. The codes are 5 for a live channel, 4 for a series detail, 3 for a movie detail,
 * 2 for an image, 1 for a web page and 7 for a subject page. Any other code does nothing. The
 * array overload reads only element 0 of both arrays, and the single-value overload applies the
 * same mapping without the array checks. Neither overload adds FLAG_ACTIVITY_NEW_TASK, so the
 * context passed in is expected to be an Activity.
 */
package com.melsadex.join.homed.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsadex.join.homed.mobile.ImageScaleActivity;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;

public class LinkTypeUtils {
    /**
     * Returns early when linkTypes is empty or the first URL is null or empty. linkUrls has to
     * hold at least one element whenever linkTypes does, or the read of linkUrls[0] throws.
     */
    public static void AdIntent(Context context , int [] linkTypes ,String[] linkUrls){
        if(linkTypes.length < 1) return;
        if(TextUtils.isEmpty(linkUrls[0])){
            return;
        }
        if(linkTypes[0] == 5){//直播
            Intent it = new Intent(context, VideoView_TV.class);
            it.putExtra("channelid" , linkUrls[0]);
            it.putExtra("type" , 1);
            it.putExtra("finish" , false);
            context.startActivity(it);
        }else if(linkTypes[0] == 4){//电视剧详情页
            Intent intent = new Intent(context, VideoView_Movie.class);
            intent.putExtra("series_id" , linkUrls[0]);
            intent.putExtra("type" , 98);
            // The series and movie branches send the same fixed extras, type 98 and a long
            // action_param of 10, and differ only in the id keys.
            intent.putExtra("action_param" , 10L);
            intent.putExtra("finish" , false);
            context.startActivity(intent);
        }else if(linkTypes[0] == 3){//电影详情页
            Intent intent = new Intent(context, VideoView_Movie.class);
            intent.putExtra("vodid" , linkUrls[0]);
            // For a movie, the same id is sent under both "vodid" and "series_id".
            intent.putExtra("series_id" , linkUrls[0]);
            intent.putExtra("type" , 98);
            intent.putExtra("action_param" , 10L);
            intent.putExtra("finish" , false);
            context.startActivity(intent);
        } else if(linkTypes[0] == 2){//图片
            Intent it = new Intent(context, ImageScaleActivity.class);
            it.putExtra("url" , linkUrls[0]);
            context.startActivity(it);
        }else if(linkTypes[0] == 1){//网页
            if(TextUtils.isEmpty(linkUrls[0])) return;
            Intent it = new Intent(context, AdWebViewActivity.class);
            it.putExtra("ad_url" , linkUrls[0]);
            context.startActivity(it);
        } else if (linkTypes[0] == 7) {//专题
            Intent it = new Intent(context, SubjectInfoActivity.class);
            it.putExtra("id" , linkUrls[0]);
            context.startActivity(it);
        }
    }

    /**
     * Only the web-page branch checks for an empty link; the other types start their activity with
     * whatever link_url holds, null included.
     */
    public static void AdIntent(Context context , int linkType ,String link_url){
        if(linkType == 5){//直播
            Intent it = new Intent(context, VideoView_TV.class);
            it.putExtra("channelid" , link_url);
            it.putExtra("type" , 1);
            it.putExtra("finish" , false);
            context.startActivity(it);
        }else if(linkType == 4){//电视剧详情页
            Intent intent = new Intent(context, VideoView_Movie.class);
            intent.putExtra("series_id" , link_url);
            intent.putExtra("type" , 98);
            intent.putExtra("action_param" , 10L);
            intent.putExtra("finish" , false);
            context.startActivity(intent);
        }else if(linkType == 3){//电影详情页
            Intent intent = new Intent(context, VideoView_Movie.class);
            intent.putExtra("vodid" , link_url);
            intent.putExtra("series_id" , link_url);
            intent.putExtra("type" , 98);
            intent.putExtra("action_param" , 10L);
            intent.putExtra("finish" , false);
            context.startActivity(intent);
        } else if(linkType == 2){//图片
            Intent it = new Intent(context, ImageScaleActivity.class);
            it.putExtra("url" , link_url);
            context.startActivity(it);
        }else if(linkType == 1){//网页
            if(TextUtils.isEmpty(link_url)) return;
            Intent it = new Intent(context, AdWebViewActivity.class);
            it.putExtra("ad_url" , link_url);
            context.startActivity(it);
        } else if (linkType == 7){//专题
            Intent it = new Intent(context, SubjectInfoActivity.class);
            it.putExtra("id" , link_url);
            context.startActivity(it);
        }
    }
}
