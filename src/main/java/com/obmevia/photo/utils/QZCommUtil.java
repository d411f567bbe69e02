/*
 * Turns server reply records into display data: parseFuJian sorts the attachment paths of a list
 * of replies into one video or a list of pictures plus the joined reply text, generateImageInfos
 * converts up to nine image fields of one record into entries with full and thumbnail URLs, and
 * generateAward formats an integer amount as a yuan string. Every method is static and keeps no
 * state.
 */
package com.obmevia.photo.utils;

import android.text.TextUtils;

import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.YSBean;
import com.obmevia.photo.widget.ninegridImage.ImageInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QZCommUtil {

    /**
     * 解析回复的附件
     *
     * 附件存放在attachment_file中
     *
     * type:pic 或 video
     */
    public static Map<String, Object> parseFuJian(List<RecXSBean> recXSBeanList){
        Map<String, Object> map = new HashMap<>();
        ArrayList<String> pic = new ArrayList<>();
        StringBuffer txt = new StringBuffer();
        // "type" starts as "pic" and becomes "video" once any path contains ".mp4"; later .mp4
        // entries overwrite "video", so the last wins. Example: ["a.mp4", "b.jpg"] gives type
        // video, video a.mp4, pic [b.jpg]; pictures are still collected alongside a video.
        map.put("type", "pic");
        for (RecXSBean recXSBean : recXSBeanList){
            if (recXSBean.attachment_file != null){
                // Matching is by substring anywhere in the path, and .mp4 is tested first, so a
                // path containing both ".mp4" and ".jpg" counts as video.
                if (recXSBean.attachment_file.contains(".mp4")) {
                    map.put("video", recXSBean.attachment_file);
                    map.put("type", "video");
                } else if (recXSBean.attachment_file.contains(".jpg") ||
                        recXSBean.attachment_file.contains(".png") ||
                        recXSBean.attachment_file.contains(".gif")) {
                    pic.add(recXSBean.attachment_file);
                }
            }
            String temp = recXSBean.txt;
            // Text pieces containing the word for "attachment" (附件) are left out; the rest are
            // joined with no separator, in list order.
            if (temp != null && !temp.contains("附件")){
                txt.append(temp);
            }
        }
        map.put("txt", txt.toString());
        map.put("pic", pic);
        return map;
    }

    /**
     * Fields pic1_ys to pic9_ys are handled in order and empty ones are skipped, so later images
     * move up; all nine empty gives an empty list.
     */
    public static List<ImageInfo> generateImageInfos(YSBean ysBean){
        ArrayList<ImageInfo> infos = new ArrayList<>();
        if (!TextUtils.isEmpty(ysBean.pic1_ys)){
            ImageInfo info = new ImageInfo();
            String[] strings = ysBean.pic1_ys.split("\\^%\\^");
            // A value must split into exactly two parts around the literal "^%^": the first
            // becomes the big image and the second the thumbnail, both under the same base URL.
            // Example "a.jpg^%^a_s.jpg" gives big …a.jpg and thumbnail …a_s.jpg. Any other shape
            // still adds an ImageInfo, with no URLs set.
            if (strings.length == 2){
                info.setThumbnailUrl("http://oss.photoapp.example/pics/" + strings[1]);
                info.setBigImageUrl("http://oss.photoapp.example/pics/" + strings[0]);
            }
            infos.add(info);
        }
        if (!TextUtils.isEmpty(ysBean.pic2_ys)){
            ImageInfo info = new ImageInfo();
            String[] strings = ysBean.pic2_ys.split("\\^%\\^");
            if (strings.length == 2){
                info.setThumbnailUrl("http://oss.photoapp.example/pics/" + strings[1]);
                info.setBigImageUrl("http://oss.photoapp.example/pics/" + strings[0]);
            }
            infos.add(info);
        }
        if (!TextUtils.isEmpty(ysBean.pic3_ys)){
            ImageInfo info = new ImageInfo();
            String[] strings = ysBean.pic3_ys.split("\\^%\\^");
            if (strings.length == 2){
                info.setThumbnailUrl("http://oss.photoapp.example/pics/" + strings[1]);
                info.setBigImageUrl("http://oss.photoapp.example/pics/" + strings[0]);
            }
            infos.add(info);
        }
        if (!TextUtils.isEmpty(ysBean.pic4_ys)){
            ImageInfo info = new ImageInfo();
            String[] strings = ysBean.pic4_ys.split("\\^%\\^");
            if (strings.length == 2){
                info.setThumbnailUrl("http://oss.photoapp.example/pics/" + strings[1]);
                info.setBigImageUrl("http://oss.photoapp.example/pics/" + strings[0]);
            }
            infos.add(info);
        }
        if (!TextUtils.isEmpty(ysBean.pic5_ys)){
            ImageInfo info = new ImageInfo();
            String[] strings = ysBean.pic5_ys.split("\\^%\\^");
            if (strings.length == 2){
                info.setThumbnailUrl("http://oss.photoapp.example/pics/" + strings[1]);
                info.setBigImageUrl("http://oss.photoapp.example/pics/" + strings[0]);
            }
            infos.add(info);
        }
        if (!TextUtils.isEmpty(ysBean.pic6_ys)){
            ImageInfo info = new ImageInfo();
            String[] strings = ysBean.pic6_ys.split("\\^%\\^");
            if (strings.length == 2){
                info.setThumbnailUrl("http://oss.photoapp.example/pics/" + strings[1]);
                info.setBigImageUrl("http://oss.photoapp.example/pics/" + strings[0]);
            }
            infos.add(info);
        }
        if (!TextUtils.isEmpty(ysBean.pic7_ys)){
            ImageInfo info = new ImageInfo();
            String[] strings = ysBean.pic7_ys.split("\\^%\\^");
            if (strings.length == 2){
                info.setThumbnailUrl("http://oss.photoapp.example/pics/" + strings[1]);
                info.setBigImageUrl("http://oss.photoapp.example/pics/" + strings[0]);
            }
            infos.add(info);
        }
        if (!TextUtils.isEmpty(ysBean.pic8_ys)){
            ImageInfo info = new ImageInfo();
            String[] strings = ysBean.pic8_ys.split("\\^%\\^");
            if (strings.length == 2){
                info.setThumbnailUrl("http://oss.photoapp.example/pics/" + strings[1]);
                info.setBigImageUrl("http://oss.photoapp.example/pics/" + strings[0]);
            }
            infos.add(info);
        }
        if (!TextUtils.isEmpty(ysBean.pic9_ys)){
            ImageInfo info = new ImageInfo();
            String[] strings = ysBean.pic9_ys.split("\\^%\\^");
            if (strings.length == 2){
                info.setThumbnailUrl("http://oss.photoapp.example/pics/" + strings[1]);
                info.setBigImageUrl("http://oss.photoapp.example/pics/" + strings[0]);
            }
            infos.add(info);
        }
        return infos;
    }

    public static String generateAward(int award){
        // The pattern always shows two decimals, so 5 becomes "¥ 5.00"; the amount is not divided,
        // and the decimal separator follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return "¥ " + decimalFormat.format(award);
    }

}
