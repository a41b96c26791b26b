/*
 * Holds the metadata of one AR sticker as a storable record. DbEntity is the base class, and the
 * fields marked @Column declare the column type and default used for storage, while plain getters
 * and setters expose every field. ArLoadTool fills lists of these beans from a JSON file through
 * Gson. ArImage keeps one bean per placed sticker and reads type to decide its layout, and
 * getArPath maps the image value to a file under the AR cache directory.
 */
package com.pribelor.magics.ar;

import com.pribelor.magics.app.Constant;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;

public class ArBean extends DbEntity {

	/**
	 * Every integer column here declares default 0, the same value a fresh Java int field already
	 * holds.
	 */
	@Column(type = "integer", defaultValue = "0")
	private int buy_count;
	private int channelId;
	@Column(type = "float", defaultValue = "0")
	private long createTime;
	@Column
	private String ctime;

	@Column(type = "integer", defaultValue = "0")
	private int hasCopyright;

	@Column(type = "integer", defaultValue = "0")
	private int id;

	/**
	 * Only the file name part of this value is used by getArPath.
	 */
	@Column
	private String image;
	@Column(type = "integer", defaultValue = "0")
	private int mark;

	@Column
	private String name;

	@Column
	private String pid;

	@Column
	private String pos_info_face_recog;

	@Column
	private String rendering_img;

	@Column
	private String score;

	@Column(type = "integer", defaultValue = "0")
	private int source;

	@Column(type = "integer", defaultValue = "0")
	private int tag_id;

	@Column
	private String thumb_img;
	@Column
	private String thumb_rendering_img;
	/**
	 * Also unannotated, so, like channelId, it is not declared as a column here.
	 */
	private String toId;

	/**
	 * Holds a numeric code as text. ArImage.getType parses it to an int and compares it with
	 * ArImage.TYPE_NORMAL and TYPE_TILE, and the tile case changes how ArCanvas.addAr scales the
	 * image.
	 */
	@Column
	private String type;

	@Column
	private String uid;
	@Column(type = "integer", defaultValue = "0")
	private int use_count;

	@Column(type = "integer", defaultValue = "0")
	private int vright;

	/**
	 * Builds a path inside Constant.AR_CACHE_DIR from the file name that FileNameUtil.getFileName
	 * gives for image. ArLoadTool.arPathToTag takes the part after that directory back out of such
	 * a path.
	 */
	public String getArPath() {
		return Constant.AR_CACHE_DIR + "/" + FileNameUtil.getFileName(image);
	}

	public int getBuy_count() {
		return buy_count;
	}

	public int getChannelId() {
		return channelId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getCtime() {
		return ctime;
	}

	public int getHasCopyright() {
		return hasCopyright;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public int getMark() {
		return mark;
	}

	public String getName() {
		return name;
	}

	public String getPid() {
		return pid;
	}

	public String getPos_info_face_recog() {
		return pos_info_face_recog;
	}

	public String getRendering_img() {
		return rendering_img;
	}

	public String getScore() {
		return score;
	}

	public int getSource() {
		return source;
	}

	public int getTag_id() {
		return tag_id;
	}

	public String getThumb_img() {
		return thumb_img;
	}

	public String getThumb_rendering_img() {
		return thumb_rendering_img;
	}

	public String getToId() {
		return toId;
	}

	public String getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public int getUse_count() {
		return use_count;
	}

	public int getVright() {
		return vright;
	}

	public void setBuy_count(int buy_count) {
		this.buy_count = buy_count;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setHasCopyright(int hasCopyright) {
		this.hasCopyright = hasCopyright;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPos_info_face_recog(String pos_info_face_recog) {
		this.pos_info_face_recog = pos_info_face_recog;
	}

	public void setRendering_img(String rendering_img) {
		this.rendering_img = rendering_img;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}

	public void setThumb_img(String thumb_img) {
		this.thumb_img = thumb_img;
	}

	public void setThumb_rendering_img(String thumb_rendering_img) {
		this.thumb_rendering_img = thumb_rendering_img;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUse_count(int use_count) {
		this.use_count = use_count;
	}

	public void setVright(int vright) {
		this.vright = vright;
	}
}
