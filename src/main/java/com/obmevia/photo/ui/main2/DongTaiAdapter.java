/*
 * Binds feed entries of three layouts (text, video, audio) for a RecyclerView. Each entry wraps a
 * RecXSBean. convert first clears the badge, award, content and time views because holders are
 * reused between rows. It then fills the image and icons according to the row's view type. Images
 * come either from bundled drawables or from remote files loaded through QZImageLoader.
 */
package com.obmevia.photo.ui.main2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.ui.main.MultipleItem;
import com.obmevia.photo.utils.QZCommUtil;
import com.obmevia.photo.utils.TempleteUtil;
import com.obmevia.photo.widget.imageloader.QZImageLoader;

import java.util.List;
import java.util.Map;

public class DongTaiAdapter extends BaseMultiItemQuickAdapter<MultipleItem<RecXSBean>, BaseViewHolder> {

    private Context mContext;

    /**
     * The list holds MultipleItem entries whose item type selects one of the three layouts
     * registered below.
     */
    public DongTaiAdapter(Context context,@Nullable List data) {
        super(data);
        this.mContext = context;
        // item types: 1 text, 2 video, 3 audio
        addItemType(MultipleItem.TXT, R.layout.dong_tai_list_txt_item);
        addItemType(MultipleItem.VIDEO, R.layout.dong_tai_list_video_item);
        addItemType(MultipleItem.AUDIO, R.layout.dong_tai_list_audio_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem<RecXSBean> item) {
        RecXSBean data = item.getBean();
        // These resets stop a reused row from keeping the badge, text or time of the previous
        // item.
        helper.setGone(R.id.awarded_icon,false);
        helper.setGone(R.id.red_badge,false);
        helper.setText(R.id.red_badge,"");
        helper.setText(R.id.content,"");
        helper.setText(R.id.time,"");
        switch (helper.getItemViewType()) {
            case MultipleItem.TXT:
                // With no file name, a bundled drawable is chosen from templet_xs. Otherwise the
                // remote file is shown cropped to a circle.
                if (TextUtils.isEmpty(data.templetfile_xs)) {
                    helper.setImageResource(R.id.image, TempleteUtil.getDrawableId(data.templet_xs));
                } else {
                    QZImageLoader.displayCircle(mContext,"http://oss-cn-hangzhou.aliyuncs.com/photo-pic/" + data.templetfile_xs, (ImageView) helper.getView(R.id.image));
                }
                helper.setText(R.id.txt, data.title);
                // The attachments are parsed into a map. Its "type" entry switches on the video
                // icon for "video" or the picture icon for "pic". With no attachments, both icons
                // are hidden.
                if(data.attachment_set != null && data.attachment_set.size() > 0){
                    Map<String, Object> fujian = QZCommUtil.parseFuJian(data.attachment_set);
                    if(fujian.get("type").equals("video")){
                        helper.setGone(R.id.pic_icon,false);
                        helper.setGone(R.id.video_icon,true);
                    }else if(fujian.get("type").equals("pic")){
                        helper.setGone(R.id.pic_icon,true);
                        helper.setGone(R.id.video_icon,false);
                    }
                }else{
                    helper.setGone(R.id.pic_icon,false);
                    helper.setGone(R.id.video_icon,false);
                }
                break;
            case MultipleItem.VIDEO:
                // The pattern matches the literal "^%^" because the carets are escaped. With two
                // parts the second is shown, otherwise the first: "a^%^b" shows "b", and "a" shows
                // "a".
                String[] colors = data.templetfile_xs.split("\\^%\\^");
                if(colors.length==2){
                    QZImageLoader.display(mContext,"http://oss-cn-hangzhou.aliyuncs.com/photo-pic/" + colors[1], (ImageView) helper.getView(R.id.image));
                }else{
                    QZImageLoader.display(mContext,"http://oss-cn-hangzhou.aliyuncs.com/photo-pic/" + colors[0], (ImageView) helper.getView(R.id.image));
                }
                break;
            case MultipleItem.AUDIO:
                // Audio rows always show the same bundled image.
                helper.setImageResource(R.id.image, R.drawable.templete_audio_1);
                break;
            default:
        }
    }
}
