/*
 * Holds one video entry from the list reply. Gson fills about twenty exposed fields, several under
 * JSON keys that differ from the field names. The paging getters return 0 and getListData returns
 * null, because an entry carries no list of its own. Callers read every field through getProperty
 * by passing one of the PROPERTY_ constants.
 */
package org.ixrotor.android.kit.srs.domain.entity.iqiyi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ixrotor.common.util.MediaUtils;
import org.ixrotor.android.kit.srs.domain.entity.AError;
import org.ixrotor.android.kit.srs.domain.entity.AResponse;

public class IqiyiResVideoData extends AResponse<AError, Void> {
	public static final String PROPERTY_actor = "actor";
	public static final String PROPERTY_albumId = "albumId";
	public static final String PROPERTY_albumType = "albumType";
	public static final String PROPERTY_area = "area";
	public static final String PROPERTY_categoryId = "categoryId";
	/**
	 * Each constant equals the JSON key of its field, not the field name; for example PROPERTY_des
	 * is "desc", which fills description.
	 */
	public static final String PROPERTY_des = "desc";
	public static final String PROPERTY_director = "director";
	public static final String PROPERTY_isPurchase = "isPurchase";
	public static final String PROPERTY_keyword = "keyword";
	public static final String PROPERTY_leafctgs = "leafctgs";
	/**
	 * albumName fills name, picUrl fills posterPicUrl and timeLength fills time, so lookups must
	 * use these constants and not the Java field names.
	 */
	public static final String PROPERTY_name = "albumName";
	public static final String PROPERTY_playUrl = "playUrl";
	public static final String PROPERTY_playcnt = "playcnt";
	public static final String PROPERTY_posterPicUrl = "picUrl";
	public static final String PROPERTY_qipuId = "qipuId";
	public static final String PROPERTY_score = "score";
	public static final String PROPERTY_slogan = "slogan";
	public static final String PROPERTY_sourceQipuId = "sourceQipuId";
	public static final String PROPERTY_subTitle = "subTitle";
	public static final String PROPERTY_time = "timeLength";
	public static final String PROPERTY_tvYear = "tvYear";
	@Expose
	@SerializedName("albumId")
	private Long albumId;
	@Expose
	@SerializedName("qipuId")
	private Long qipuId;
	@Expose
	@SerializedName("categoryId")
	private Integer categoryId;
	@Expose
	@SerializedName("slogan")
	private String slogan;
	/**
	 * The isPurchase key is stored as a nullable Integer, not a boolean, and is read back through
	 * PROPERTY_isPurchase.
	 */
	@Expose
	@SerializedName("isPurchase")
	private Integer purchase;
	@Expose
	@SerializedName("sourceQipuId")
	private Integer sourceQipuId;
	@Expose
	@SerializedName("actor")
	private String actor;
	@Expose
	@SerializedName("albumType")
	private String albumType;
	@Expose
	@SerializedName("area")
	private String area;
	@Expose
	@SerializedName("desc")
	private String description;
	@Expose
	@SerializedName("director")
	private String director;
	@Expose
	@SerializedName("albumName")
	private String name;
	/**
	 * playcnt and the two ids are Long, so a getProperty default of another numeric type fails
	 * when the caller assigns the result.
	 */
	@Expose
	@SerializedName("playcnt")
	private Long playCount;
	@Expose
	@SerializedName("picUrl")
	private String posterPicUrl;
	/**
	 * tvYear and score arrive as text and stay as Strings; no numeric parsing happens here.
	 */
	@Expose
	@SerializedName("tvYear")
	private String showYear;
	@Expose
	@SerializedName("score")
	private String score;
	@Expose
	@SerializedName("keyword")
	private String keyword;
	@Expose
	@SerializedName("timeLength")
	private Integer time;
	@Expose
	@SerializedName("playUrl")
	private String playUrl;
	@Expose
	@SerializedName("subTitle")
	private String subTitle;
	/**
	 * The leafctgs key fills resType and is read through PROPERTY_leafctgs.
	 */
	@Expose
	@SerializedName("leafctgs")
	private String resType;

	@Override
	public int getCode() {
		return 0;
	}

	@Override
	public AError getError() {
		return null;
	}

	/**
	 * An entry has no paging, so getRealSize, getTotalSize, getPageNo and getPageSize all return
	 * 0.
	 */
	@Override
	public int getRealSize() {
		return 0;
	}

	@Override
	public int getTotalSize() {
		return 0;
	}

	@Override
	public int getPageNo() {
		return 0;
	}

	@Override
	public int getPageSize() {
		return 0;
	}

	@Override
	public Void getListData() {
		return null;
	}

	/**
	 * Each name matches at most one branch, and an unknown name leaves value null. After
	 * MediaUtils.box, a null result falls back to defaultValue. For example,
	 * getProperty("playcnt", 0L) returns 0L when the reply lacked playcnt.
	 */
	public <T> T getProperty(final String name, T defaultValue) {
		Object value = null;
		if (PROPERTY_albumId.equals(name)) {
			value = MediaUtils.box(this.albumId);
		} else if (PROPERTY_qipuId.equals(name)) {
			value = MediaUtils.box(this.qipuId);
		} else if (PROPERTY_categoryId.equals(name)) {
			value = MediaUtils.box(this.categoryId);
		} else if (PROPERTY_isPurchase.equals(name)) {
			value = MediaUtils.box(this.purchase);
		} else if (PROPERTY_slogan.equals(name)) {
			value = MediaUtils.box(this.slogan);
		} else if (PROPERTY_time.equals(name)) {
			value = MediaUtils.box(this.time);
		} else if (PROPERTY_actor.equals(name)) {
			value = MediaUtils.box(this.actor);
		} else if (PROPERTY_albumType.equals(name)) {
			value = MediaUtils.box(this.albumType);
		} else if (PROPERTY_area.equals(name)) {
			value = MediaUtils.box(this.area);
		} else if (PROPERTY_des.equals(name)) {
			value = MediaUtils.box(this.description);
		} else if (PROPERTY_director.equals(name)) {
			value = MediaUtils.box(this.director);
		} else if (PROPERTY_name.equals(name)) {
			value = MediaUtils.box(this.name);
		} else if (PROPERTY_playcnt.equals(name)) {
			value = MediaUtils.box(this.playCount);
		} else if (PROPERTY_posterPicUrl.equals(name)) {
			value = MediaUtils.box(this.posterPicUrl);
		} else if (PROPERTY_tvYear.equals(name)) {
			value = MediaUtils.box(this.showYear);
		} else if (PROPERTY_score.equals(name)) {
			value = MediaUtils.box(this.score);
		} else if (PROPERTY_keyword.equals(name)) {
			value = MediaUtils.box(this.keyword);
		} else if (PROPERTY_playUrl.equals(name)) {
			value = MediaUtils.box(this.playUrl);
		} else if (PROPERTY_subTitle.equals(name)) {
			value = MediaUtils.box(this.subTitle);
		} else if (PROPERTY_sourceQipuId.equals(name)) {
			value = MediaUtils.box(this.sourceQipuId);
		} else if (PROPERTY_leafctgs.equals(name)) {
			value = MediaUtils.box(this.resType);
		}
		// The cast is erased at run time, so a default whose type differs from the field, such as
		// an Integer for albumId, surfaces as ClassCastException only in the caller.
		return value == null ? defaultValue : (T) value;
	}
}
