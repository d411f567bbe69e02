/*
 * Ys-variant content record, filled either by Gson or by SpaceInfo.getYSBean. It holds text, ys
 * media, nine picture slots, comments, likes and a team list. Equality uses iid alone, by the same
 * rule as SpaceInfo.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YSBean {
    public int iid ;//	        DB自增主键     作品将用的到（ 转发、点赞、评论、）
    public int uid;//	        DB自增主键     分享用户uid
    public String nick;//用户昵称     展现昵称
    public String face;//用户头像(空表示无头像)     展现头像
    public int sex;//	        用户性别  （0：女，1：男，)     展现性别（表情符号）
    public String created;//设置时间
    public String title;//	        标题        显示标题
    @SerializedName("abstract")
    public String summary;//	    文章摘要字数限定
    public String txt;//	        文章正文*      显示正文
    public String videofile_ys;
    public String audiofile_ys;
    public String pic1_ys;
    public String pic2_ys;
    public String pic3_ys;
    public String pic4_ys;
    public String pic5_ys;
    public String pic6_ys;
    public String pic7_ys;
    public String pic8_ys;
    public String pic9_ys;
    public float award_ys;
    public int perm;//	     举报等级 显示要求（默认为0：所有人可见；3：仅对VIP可见；5：仅对自己可见；10：已被投诉）
    @SerializedName("pl_set")
    public List<CommentBean> commentList;
    public int theiid;//    该资讯的主人所有iid（人物自己的)
    public int dz_set_count;//点赞数
    public int pl_set_count;//	评论数量与具体内容
    public List<DSBean> ds_set;
    public int ds_set_count;//点赞（<3）
    /**
     * The att_set array fills team_set; getYSBean never sets it, so projected beans leave it null.
     */
    @SerializedName("att_set")
    public List<TeamSetBean> team_set;
    public List<DSBean> dz_set;//点赞
    public int xsid;
    public String type;//	展示类型
    public int iyid;//	晒晒id

    @Override
    public boolean equals(Object o) {
        if (o==null||getClass()!=o.getClass()){
            return false;
        }
        YSBean ysBean = (YSBean) o;
        // iid 5 equals 5 and 0 equals 0, but 0 never equals 5; because of the getClass test, a
        // subclass never compares equal.
        return this.iid==0?ysBean.iid==0:this.iid==ysBean.iid;
    }
}
