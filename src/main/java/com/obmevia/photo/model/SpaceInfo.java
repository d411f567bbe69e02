/*
 * Holds one content item as Gson maps it from JSON: author details, text, media links for both the
 * xs and ys variants, likes, comments, rewards, recommendations and attachments. getXSBean
 * projects the item into a RecXSBean and getYSBean into a YSBean, and each copies only the fields
 * that bean carries. No method changes this object. Two items are equal when their iid values
 * match.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpaceInfo {
    public int iid ;//	        DB自增主键     作品将用的到（ 转发、点赞、评论、）
    public int uid;//	        DB自增主键     分享用户uid
    public int vip;//	        0：普通用户，1：VIP用户     显示VIP标签
    public String nick;//用户昵称     展现昵称
    public String face;//用户头像(空表示无头像)     展现头像
    public int sex;//	        用户性别  （0：女，1：男，)     展现性别（表情符号）
    public String created;//设置时间
    public String title;//	        标题        显示标题
    /**
     * The JSON key "abstract" is a Java keyword, so its value is stored in summary.
     */
    @SerializedName("abstract")
    public String summary;//	    文章摘要字数限定
    public String txt;//	        文章正文*      显示正文
    public String type;//	        类型   分类标签：             视频（视频链接地址），图片（多张），音频（音频链接地址），图+音（图片地址+音频地址），视频+音（视频地址+音频地址）    展现内容
    /**
     * Nine fixed picture slots, not a list; getYSBean copies each one to the YSBean slot with the
     * same number.
     */
    public String pic1_ys;
    public String pic2_ys;
    public String pic3_ys;
    public String pic4_ys;
    public String pic5_ys;
    public String pic6_ys;
    public String pic7_ys;
    public String pic8_ys;
    public String pic9_ys;
    public String videofile_xs;
    public String audiofile_xs;
    public String videofile_ys;
    public String audiofile_ys;
    public String nids;//话题
    /**
     * ds_set and dz_set are separate DSBean lists, each with its own count field, and both pass to
     * YSBean unchanged.
     */
    public List<DSBean> ds_set;
    public int ds_set_count;//点赞（<3）
    public List<RecXSBean> infor_set;//推荐文章
    public String award_xs;//	悬赏金额（反馈、评论、下载、分享）可以为用户提供回馈提现
    public int perm;//	     举报等级 显示要求（默认为0：所有人可见；3：仅对VIP可见；5：仅对自己可见；10：已被投诉）
    /**
     * The pl_set array fills commentList; YSBean uses the same mapping, so getYSBean passes the
     * list on under the same field name.
     */
    @SerializedName("pl_set")
    public List<CommentBean> commentList;
    public int ixid;//	        slot位置
    public int theiid;//    该资讯的主人所有iid（人物自己的）
    public String templetfile_xs;//templet模板时，text、image等
    public String templet_xs;//模板
    public List<DSBean> dz_set;//点赞
    public int dz_set_count;//点赞数
    public int ys_count;//晒晒数
    public int iyid;//             晒晒id
    public String source_xs;//	    悬赏来源标签
    public int xsid;//            悬赏id    用户悬赏id
    public String recomment_xs;//	    悬赏推荐指数
    public float award_left;//	悬赏金额（反馈、评论、下载、分享）可以为用户提供回馈提现
    public int pl_set_count;//	评论数量与具体内容
    public float award_ys;//	    晒晒金额（评论、下载、分享）可以为用户提供回馈提现
    public String attachment_file;//	附档文件名称     显示
    public List<RecXSBean> attachment_set; //附档信息
    public int unaward_count;

    public SpaceInfo() {
    }

    /**
     * Copies identity, author, text, the xs media, template, source and reward fields, plus the
     * recommendation and attachment lists; pictures, likes and comments stay behind. The lists are
     * assigned, not cloned, so the bean and this object share them.
     */
    public RecXSBean getXSBean() {
        RecXSBean xs = new RecXSBean();
        xs.iid = this.iid;
        xs.uid = this.uid;
        xs.created = this.created;
        xs.title = this.title;
        // The summary value goes into the bean's field spelled summery.
        xs.summery = this.summary;
        xs.txt = this.txt;
        xs.type = this.type;
        xs.perm = this.perm;
        xs.ixid = this.ixid;
        xs.theiid = this.theiid;
        xs.award_xs = this.award_xs;
        xs.videofile_xs = this.videofile_xs;
        xs.audiofile_xs = this.audiofile_xs;
        xs.templetfile_xs = this.templetfile_xs;
        xs.templet_xs = this.templet_xs;
        xs.source_xs = this.source_xs;
        xs.recomment_xs = this.recomment_xs;
        xs.nick = nick;
        xs.face = this.face;
        xs.sex = this.sex;
        xs.vip = this.vip;
        xs.award_left = this.award_left;
        xs.unaward_count = unaward_count;
        xs.ys_count = ys_count;
        xs.nids = nids;
        xs.infor_set = infor_set;
        xs.atid = atid;
        xs.attachment_file = attachment_file;
        xs.attachment_set = attachment_set;
        return xs;
    }

    /**
     * Declared below getXSBean but still read by it; getXSBean is its only reader in this class.
     */
    public int atid;//	        DB自增主键
    @Override
    public boolean equals(Object o) {
        // The getClass test means a subclass instance never equals a SpaceInfo.
        if (o==null||getClass()!=o.getClass()){
            return false;
        }
        SpaceInfo info = (SpaceInfo) o;
        // Both arms reduce to comparing iid: 0 vs 0 gives true, so two items that both lack an iid
        // are equal; 0 vs 12 gives false; 12 vs 12 gives true.
        return this.iid==0?info.iid==0:this.iid==info.iid;
    }

    /**
     * Copies the ys media, all nine pictures, the comments and both like lists with their counts;
     * the xs, recommendation and attachment fields are not copied, and team_set stays null.
     */
    public YSBean getYSBean(){
        YSBean ys = new YSBean();
        ys.iid = this.iid;
        ys.uid = this.uid;
        ys.created = this.created;
        ys.title = this.title;
        ys.summary = this.summary;
        ys.txt = this.txt;
        ys.type = this.type;
        ys.perm = this.perm;
        ys.iyid = this.iyid;
        ys.theiid = this.theiid;
        ys.videofile_ys = this.videofile_ys;
        ys.audiofile_ys = this.audiofile_ys;
        ys.pic1_ys = this.pic1_ys;
        ys.pic2_ys = this.pic2_ys;
        ys.pic3_ys = this.pic3_ys;
        ys.pic4_ys = this.pic4_ys;
        ys.pic5_ys = this.pic5_ys;
        ys.pic6_ys = this.pic6_ys;
        ys.pic7_ys = this.pic7_ys;
        ys.pic8_ys = this.pic8_ys;
        ys.pic9_ys = this.pic9_ys;
        ys.award_ys = this.award_ys;
        ys.nick = nick;
        ys.face = this.face;
        ys.sex = this.sex;
        ys.xsid=this.xsid;
        ys.pl_set_count = this.pl_set_count;
        ys.commentList = this.commentList;
        ys.ds_set_count = this.ds_set_count;
        ys.ds_set = this.ds_set;
        ys.dz_set_count = this.dz_set_count;
        ys.dz_set = this.dz_set;
        return ys;
    }
}
