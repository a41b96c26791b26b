/*
 * Holds one post as a database row and converts it between three shapes: a server JSON object, the
 * app's Post model, and this bean. The JSON constructor reads every column, prepends the image
 * server base to the image name and decrypts huid. The Post constructor copies fields one for one,
 * and getPost maps them back, adding the image base only when the name is not already a valid URL.
 * game_zip_name and zipUrl start equal when filled from JSON, and setGame_zip_name keeps them
 * equal. operate and isSelected hold screen state and carry no @Column mark.
 */
package com.pribelor.magics.entity;

import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.utils.Utils;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;

import org.json.JSONObject;

/**
 * 帖子
 */
public class PostBean extends DbEntity {

    @Column
    private String id;
    @Column
    private String uid;
    @Column
    private String huid;//关联huid
    @Column
    private String uname;
    @Column
    private String uavatar;
    @Column
    private String content;
    @Column
    private String repostCount;// 转发(分享)数
    @Column
    private String favoriteCount;// 收藏数
    @Column
    private String pros_count;// 赞(点赞)数
    @Column
    private String click_count;// 阅读量(浏览量)
    @Column
    private String comment_count;// 评论数
    /**
     * ctime is the only numeric column; from JSON it becomes 0 when the key is missing.
     */
    @Column
    private Long ctime;
    @Column
    private String tags;
    @Column
    private String type;
    @Column
    private String game_zip_name;//游戏包url
    @Column
    private String is_praised; // 是否点赞
    @Column
    private String image_name;
    @Column
    private String zipUrl;//游戏包地址
    @Column
    private String image_width;//图片宽
    @Column
    private String image_height;//图片高
    private int operate;//操作状态

    private boolean isSelected;

    public PostBean() {
        super();
    }

    /**
     * optString returns an empty string for a missing key, so every String field but huid is
     * non-null after this constructor.
     */
    public PostBean(JSONObject json) {
        this.id = json.optString("id");
        this.uid = json.optString("uid");
        this.uname = json.optString("uname");
        this.uavatar = json.optString("uavatar");
        this.content = json.optString("content");
        this.repostCount = json.optString("repostCount");
        this.favoriteCount = json.optString("favoriteCount");
        this.pros_count = json.optString("pros_count");
        this.click_count = json.optString("click_count");
        this.comment_count = json.optString("comment_count");
        this.ctime = json.optLong("ctime");
        this.tags = json.optString("tags");
        this.type = json.optString("type");
        this.game_zip_name = json.optString("game_zip_name");
        this.is_praised = json.optString("is_praised");
        // The base is prepended whatever image_name holds, so a missing key yields the base URL
        // alone.
        this.image_name = HttpUtil.imageResUrl + json.optString("image_name");
        // Read from the same key as game_zip_name, so the two fields start equal.
        this.zipUrl = json.optString("game_zip_name");
        this.image_width = json.optString("image_width");
        this.image_height = json.optString("image_height");
        // huid arrives encrypted; on CryptoException the trace is printed, huid stays null and
        // construction still completes.
        try {
            this.huid = TripleDesCipher.decrypt(json.optString("huid"));
        } catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * huid is taken as-is, without the decryption that the JSON constructor and setHuid apply.
     * image_width and image_height are not copied, so they stay null.
     */
    public PostBean(Post post) {
        id = post.getId();
        uid = post.getUid();
        huid = post.getHuid();
        uname = post.getUserName();
        uavatar = post.getAvatar();
        content = post.getStatus();
        repostCount = post.getRepostCount();
        favoriteCount = post.getFavoriteCount();
        pros_count = post.getProsCount();
        click_count = post.getClickCount();
        comment_count = post.getCommentCount();
        ctime = post.getcTime();
        tags = post.getTags();
        type = post.getType();
        game_zip_name = post.getUrl();//游戏包url
        is_praised = post.getIsPraise();
        image_name = post.getImageUrl();//游戏图片url
        zipUrl = post.getZipUrl();
    }

    public String getClick_count() {
        return click_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getContent() {
        return content;
    }

    public Long getCtime() {
        return ctime;
    }

    public String getFavoriteCount() {
        return favoriteCount;
    }

    public String getGame_zip_name() {
        return game_zip_name;
    }

    public String getHuid() {
        return huid;
    }

    public String getId() {
        return id;
    }

    public String getImage_height() {
        return image_height;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getImage_width() {
        return image_width;
    }

    public String getIs_praised() {
        return is_praised;
    }

    public int getOperate() {
        return operate;
    }

    /**
     * Builds a new Post on each call; image_width, image_height, operate and isSelected are not
     * carried over.
     */
    public Post getPost() {
        Post post = new Post();
        post.setId(id);
        post.setUid(uid);
        post.setHuid(huid);
        post.setUserName(uname);
        post.setAvatar(uavatar);
        post.setStatus(content);
        post.setRepostCount(repostCount);
        post.setFavoriteCount(favoriteCount);
        post.setProsCount(pros_count);
        post.setClickCount(click_count);
        post.setCommentCount(comment_count);
        post.setcTime(ctime);
        post.setTags(tags);
        post.setType(type);
        post.setIsPraise(is_praised);
        post.setUrl(game_zip_name);//游戏包url
        // The base is added only when Utils.isValidUrl rejects image_name, so a bare name such as
        // a.png becomes HttpUtil.imageResUrl + "a.png", while a value that passes is handed on
        // unchanged.
        post.setImageUrl(Utils.isValidUrl(image_name) ? image_name : HttpUtil.imageResUrl + image_name);//游戏图片url
        post.setZipUrl(zipUrl);
        return post;
    }

    public String getPros_count() {
        return pros_count;
    }

    public String getRepostCount() {
        return repostCount;
    }

    public String getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public String getUavatar() {
        return uavatar;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setClick_count(String click_count) {
        this.click_count = click_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public void setFavoriteCount(String favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    /**
     * Keeps zipUrl equal to game_zip_name, as the JSON constructor does; setZipUrl alone changes
     * only zipUrl.
     */
    public void setGame_zip_name(String game_zip_name) {
        this.game_zip_name = game_zip_name;
        setZipUrl(game_zip_name);
    }

    /**
     * Expects the encrypted form and stores the decrypted one, so a value taken from getHuid would
     * be run through decryption a second time. On CryptoException the previous huid is kept.
     */
    public void setHuid(String huid) {
        try {
            this.huid = TripleDesCipher.decrypt(huid);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_height(String image_height) {
        this.image_height = image_height;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setImage_width(String image_width) {
        this.image_width = image_width;
    }

    public void setIs_praised(String is_praised) {
        this.is_praised = is_praised;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public void setPros_count(String pros_count) {
        this.pros_count = pros_count;
    }

    public void setRepostCount(String repostCount) {
        this.repostCount = repostCount;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUavatar(String uavatar) {
        this.uavatar = uavatar;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

}
