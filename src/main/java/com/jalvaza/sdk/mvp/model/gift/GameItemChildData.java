/*
 * Describes one game entry with forty-six fields: text such as names, URLs, version data and
 * times, plus counters and int flags. It lets the entry travel between Android components as a
 * Parcel. Every field has a getter and a setter, and pic_w and pic_h are also public fields.
 * writeToParcel and the protected Parcel constructor list all forty-six fields in the same order
 * with the same types, and CREATOR uses that constructor to rebuild instances.
 */
package com.jalvaza.sdk.mvp.model.gift;

import android.os.Parcel;
import android.os.Parcelable;

public class GameItemChildData implements Parcelable {
    /**
     * Identity and version data are all strings, including version_code, so nothing here compares
     * versions numerically.
     */
    private String id;
    private String name;
    private String package_name;
    private String version;
    private String version_code;
    private String iconurl;
    private String category;
    private String cat_id;
    private String filesize;
    /**
     * star is a string, while the counters after it are ints. Each parcel method must keep the
     * same type at each position.
     */
    private String star;
    /**
     * These counters are plain ints with no range checks, so negative values are stored and
     * parcelled as given.
     */
    private int num_good;
    private int num_cmt;
    private int num_guide;
    /**
     * Because these two are public, code can change them without the setters. Both paths write the
     * same field that gets parcelled.
     */
    public int pic_w;
    public int pic_h;
    private int label;
    /**
     * update_time and update_timestamp are separate strings, parcelled separately. Nothing in this
     * class keeps them consistent with each other.
     */
    private String update_time;
    private String pay_type;
    private String os2_name;
    private String description;
    private String down_url;
    private String pic_url;
    private String update_timestamp;
    private String versionId;
    private String type;
    private String file_type;
    /**
     * Unlike the int fields whose names start with is_, this one is a string and goes through
     * writeString. Changing its type means changing both parcel methods at the same slot.
     */
    private String is_silent_install;
    private int down_num;
    private String server_name;
    private String star_time;
    /**
     * The only long. It takes eight bytes in the parcel, so only readLong at its slot keeps the
     * following fields aligned.
     */
    private long star_timestamp;
    private int is_card;
    private String trailer_pic_url;
    /**
     * The trailer fields are strings except trailer_num; trailer_release_timestamp stays text even
     * though star_timestamp is a long.
     */
    private String trailer_release_time;
    private String trailer_release_data;
    private String trailer_release_timestamp;
    private String trailer_type_name;
    private int trailer_num;
    private int is_need_google_services;
    /**
     * This string is separate from the int down_num, and setting one does not update the other.
     */
    private String down_num_h;
    private int is_favorite;
    private int is_share;
    private int is_direct_down;
    /**
     * channel_id and the flags around it are plain ints with no checks; any value set here is
     * parcelled unchanged.
     */
    private int channel_id;
    private String caption;
    private String players;

    /**
     * The accessors from here on only read or replace one field, with no checks. Null, empty or
     * negative values are stored and parcelled as given.
     */
    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getIs_share() {
        return is_share;
    }

    public void setIs_share(int is_share) {
        this.is_share = is_share;
    }

    public int getIs_direct_down() {
        return is_direct_down;
    }

    public void setIs_direct_down(int is_direct_down) {
        this.is_direct_down = is_direct_down;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getDown_num_h() {
        return down_num_h;
    }

    public void setDown_num_h(String down_num_h) {
        this.down_num_h = down_num_h;
    }

    public int getIs_need_google_services() {
        return is_need_google_services;
    }

    public void setIs_need_google_services(int is_need_google_services) {
        this.is_need_google_services = is_need_google_services;
    }

    public String getTrailer_pic_url() {
        return trailer_pic_url;
    }

    public void setTrailer_pic_url(String trailer_pic_url) {
        this.trailer_pic_url = trailer_pic_url;
    }

    public String getTrailer_release_time() {
        return trailer_release_time;
    }

    public void setTrailer_release_time(String trailer_release_time) {
        this.trailer_release_time = trailer_release_time;
    }

    public String getTrailer_release_data() {
        return trailer_release_data;
    }

    public void setTrailer_release_data(String trailer_release_data) {
        this.trailer_release_data = trailer_release_data;
    }

    public String getTrailer_release_timestamp() {
        return trailer_release_timestamp;
    }

    public void setTrailer_release_timestamp(String trailer_release_timestamp) {
        this.trailer_release_timestamp = trailer_release_timestamp;
    }

    public String getTrailer_type_name() {
        return trailer_type_name;
    }

    public void setTrailer_type_name(String trailer_type_name) {
        this.trailer_type_name = trailer_type_name;
    }

    public int getTrailer_num() {
        return trailer_num;
    }

    public void setTrailer_num(int trailer_num) {
        this.trailer_num = trailer_num;
    }

    public int getIs_card() {
        return is_card;
    }

    public void setIs_card(int is_card) {
        this.is_card = is_card;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getStar_time() {
        return star_time;
    }

    public void setStar_time(String star_time) {
        this.star_time = star_time;
    }

    public long getStar_timestamp() {
        return star_timestamp;
    }

    public void setStar_timestamp(long star_timestamp) {
        this.star_timestamp = star_timestamp;
    }



    public String getIs_silent_install() {
        return is_silent_install;
    }

    public void setIs_silent_install(String is_silent_install) {
        this.is_silent_install = is_silent_install;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public int getDown_num() {
        return down_num;
    }

    public void setDown_num(int down_num) {
        this.down_num = down_num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getPlayers() {
        return players;
    }

    public void setPlayers(String players) {
        this.players = players;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getId() {
        return id;
    }

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public int getNum_good() {
        return num_good;
    }

    public void setNum_good(int num_good) {
        this.num_good = num_good;
    }

    public int getNum_cmt() {
        return num_cmt;
    }

    public void setNum_cmt(int num_cmt) {
        this.num_cmt = num_cmt;
    }

    public int getNum_guide() {
        return num_guide;
    }

    public void setNum_guide(int num_guide) {
        this.num_guide = num_guide;
    }

    /**
     * Reads the same public field that callers may also assign directly, so it can return a value
     * that was never passed through setPic_w.
     */
    public int getPic_w() {
        return pic_w;
    }

    public void setPic_w(int pic_w) {
        this.pic_w = pic_w;
    }

    public int getPic_h() {
        return pic_h;
    }

    public void setPic_h(int pic_h) {
        this.pic_h = pic_h;
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getOs2_name() {
        return os2_name;
    }

    public void setOs2_name(String os2_name) {
        this.os2_name = os2_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdate_timestamp() {
        return update_timestamp;
    }

    public void setUpdate_timestamp(String update_timestamp) {
        this.update_timestamp = update_timestamp;
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor; every value is a string or a primitive.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the protected constructor exactly, because Parcel records
        // values by position. There are forty-six values, starting with id and ending with
        // players.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.package_name);
        dest.writeString(this.version);
        dest.writeString(this.version_code);
        dest.writeString(this.iconurl);
        dest.writeString(this.category);
        dest.writeString(this.cat_id);
        dest.writeString(this.filesize);
        dest.writeString(this.star);
        // The first int comes after ten strings, so the constructor must read exactly ten strings
        // before its first readInt.
        dest.writeInt(this.num_good);
        dest.writeInt(this.num_cmt);
        dest.writeInt(this.num_guide);
        dest.writeInt(this.pic_w);
        dest.writeInt(this.pic_h);
        dest.writeInt(this.label);
        dest.writeString(this.update_time);
        dest.writeString(this.pay_type);
        dest.writeString(this.os2_name);
        dest.writeString(this.description);
        dest.writeString(this.down_url);
        dest.writeString(this.pic_url);
        dest.writeString(this.update_timestamp);
        dest.writeString(this.versionId);
        dest.writeString(this.type);
        dest.writeString(this.file_type);
        dest.writeString(this.is_silent_install);
        dest.writeInt(this.down_num);
        dest.writeString(this.server_name);
        dest.writeString(this.star_time);
        // The only writeLong. It is the thirty-first value: ten strings, six ints, eleven strings,
        // down_num, then server_name and star_time.
        dest.writeLong(this.star_timestamp);
        dest.writeInt(this.is_card);
        dest.writeString(this.trailer_pic_url);
        dest.writeString(this.trailer_release_time);
        dest.writeString(this.trailer_release_data);
        dest.writeString(this.trailer_release_timestamp);
        dest.writeString(this.trailer_type_name);
        dest.writeInt(this.trailer_num);
        dest.writeInt(this.is_need_google_services);
        dest.writeString(this.down_num_h);
        dest.writeInt(this.is_favorite);
        dest.writeInt(this.is_share);
        dest.writeInt(this.is_direct_down);
        dest.writeInt(this.channel_id);
        dest.writeString(this.caption);
        // The last value. Any field appended after it needs a matching read appended after players
        // in the constructor.
        dest.writeString(this.players);
    }

    /**
     * Leaves every string null and every number zero until the setters or direct field writes run.
     */
    public GameItemChildData() {
    }

    /**
     * Reads the forty-six values back in write order; within this class it is called only from
     * CREATOR.
     */
    protected GameItemChildData(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.package_name = in.readString();
        this.version = in.readString();
        this.version_code = in.readString();
        this.iconurl = in.readString();
        this.category = in.readString();
        this.cat_id = in.readString();
        this.filesize = in.readString();
        this.star = in.readString();
        this.num_good = in.readInt();
        this.num_cmt = in.readInt();
        this.num_guide = in.readInt();
        this.pic_w = in.readInt();
        this.pic_h = in.readInt();
        this.label = in.readInt();
        this.update_time = in.readString();
        this.pay_type = in.readString();
        this.os2_name = in.readString();
        this.description = in.readString();
        this.down_url = in.readString();
        this.pic_url = in.readString();
        this.update_timestamp = in.readString();
        this.versionId = in.readString();
        this.type = in.readString();
        this.file_type = in.readString();
        this.is_silent_install = in.readString();
        this.down_num = in.readInt();
        this.server_name = in.readString();
        this.star_time = in.readString();
        // Read as a long to match writeLong, which keeps the trailer and flag fields after it
        // aligned.
        this.star_timestamp = in.readLong();
        this.is_card = in.readInt();
        this.trailer_pic_url = in.readString();
        this.trailer_release_time = in.readString();
        this.trailer_release_data = in.readString();
        this.trailer_release_timestamp = in.readString();
        this.trailer_type_name = in.readString();
        this.trailer_num = in.readInt();
        this.is_need_google_services = in.readInt();
        this.down_num_h = in.readString();
        this.is_favorite = in.readInt();
        this.is_share = in.readInt();
        this.is_direct_down = in.readInt();
        this.channel_id = in.readInt();
        this.caption = in.readString();
        // The final read; it must stay paired with the final writeString in writeToParcel.
        this.players = in.readString();
    }

    /**
     * Required static factory for Parcelable. createFromParcel calls the protected constructor,
     * and newArray returns an array of nulls of the given size.
     */
    public static final Creator<GameItemChildData> CREATOR = new Creator<GameItemChildData>() {
        @Override
        public GameItemChildData createFromParcel(Parcel source) {
            return new GameItemChildData(source);
        }

        @Override
        public GameItemChildData[] newArray(int size) {
            return new GameItemChildData[size];
        }
    };
}
