/*
 * Describes one H5 offline package held on the device and carries it between Android components as
 * a Parcelable. The Parcel constructor reads the thirteen fields in exactly the order
 * writeToParcel writes them, booleans as one byte each and index_flag as an int, and CREATOR hands
 * that constructor to the framework. Equality and hashing use only software_id and version, so two
 * descriptors of the same package at the same version match in sets and maps whatever their paths
 * or flags say.
 */
package com.dorsanix.client.component.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** Local descriptor of one H5 offline package; equal when software id and version are. */
public class PlistPackageBean implements Parcelable {
    private String software_id;
    private String software_name;
    private String app_package_name;
    private String webapp_url;
    private String local_path;
    private String zip_path;
    private String version;
    private String version_id;
    private boolean force_update;
    private String software_type;
    private String file_hash_code;
    private boolean using_online_url;
    private int index_flag;

    /**
     * Leaves every field null, false or 0; callers fill it through the setters.
     */
    public PlistPackageBean() {
    }

    /**
     * The read order must match writeToParcel exactly: a Parcel has no keys, so moving or adding a
     * read on one side only shifts every later value into the wrong field.
     */
    protected PlistPackageBean(Parcel in) {
        software_id = in.readString();
        software_name = in.readString();
        app_package_name = in.readString();
        webapp_url = in.readString();
        local_path = in.readString();
        zip_path = in.readString();
        version = in.readString();
        version_id = in.readString();
        // A boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        force_update = in.readByte() != 0;
        software_type = in.readString();
        file_hash_code = in.readString();
        using_online_url = in.readByte() != 0;
        index_flag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(software_id);
        dest.writeString(software_name);
        dest.writeString(app_package_name);
        dest.writeString(webapp_url);
        dest.writeString(local_path);
        dest.writeString(zip_path);
        dest.writeString(version);
        dest.writeString(version_id);
        dest.writeByte((byte) (force_update ? 1 : 0));
        dest.writeString(software_type);
        dest.writeString(file_hash_code);
        dest.writeByte((byte) (using_online_url ? 1 : 0));
        dest.writeInt(index_flag);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlistPackageBean> CREATOR = new Creator<PlistPackageBean>() {
        @Override
        public PlistPackageBean createFromParcel(Parcel in) {
            return new PlistPackageBean(in);
        }

        @Override
        public PlistPackageBean[] newArray(int size) {
            return new PlistPackageBean[size];
        }
    };

    /**
     * Only software_id and version count: two beans with software_id "a" and version "1.0" but
     * different local_path are equal, and Objects.equals makes two null ids equal as well.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlistPackageBean)) return false;
        PlistPackageBean that = (PlistPackageBean) o;
        return Objects.equals(software_id, that.software_id) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal beans land in the same HashSet
        // or HashMap bucket.
        return Objects.hash(software_id, version);
    }

    public String getSoftware_id() { return software_id; }
    public void setSoftware_id(String software_id) { this.software_id = software_id; }
    public void setSoftware_name(String software_name) { this.software_name = software_name; }
    public String getApp_package_name() { return app_package_name; }
    public void setApp_package_name(String app_package_name) { this.app_package_name = app_package_name; }
    public String getWebapp_url() { return webapp_url; }
    public void setWebapp_url(String webapp_url) { this.webapp_url = webapp_url; }
    public void setLocal_path(String local_path) { this.local_path = local_path; }
    public String getZip_path() { return zip_path; }
    public void setZip_path(String zip_path) { this.zip_path = zip_path; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getVersion_id() { return version_id; }
    public void setVersion_id(String version_id) { this.version_id = version_id; }
    public boolean isForce_update() { return force_update; }
    public void setForce_update(boolean force_update) { this.force_update = force_update; }
    public String getSoftware_type() { return software_type; }
    public void setSoftware_type(String software_type) { this.software_type = software_type; }
    public String getFile_hash_code() { return file_hash_code; }
    public void setFile_hash_code(String file_hash_code) { this.file_hash_code = file_hash_code; }
    public boolean isUsing_online_url() { return using_online_url; }
    public void setUsing_online_url(boolean using_online_url) { this.using_online_url = using_online_url; }
    public int getIndex_flag() { return index_flag; }
    public void setIndex_flag(int index_flag) { this.index_flag = index_flag; }
}
