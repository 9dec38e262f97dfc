/*
 * Describes one toolbar tab for the UI layer and carries it across Android components as a
 * Parcelable. The ten-argument constructor copies a tab's menu fields, setWebAppVersion and
 * setPortal add the rest, and the tab's Fragment is attached through setFragment. writeToParcel
 * and the Parcel constructor move the twelve text and number fields in one fixed order, while the
 * Fragment is left out, so an unparcelled copy has a null fragment.
 */
package com.dorsanix.client.component.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/** One tab handed to WebFragment; also holds the tab's Fragment (not parcelled). */
public class ToolBarBeanMy implements Parcelable {
    private String id;
    private String form_id;
    private String name;
    private String type;
    private String web_app_id;
    private String url_path;
    private String icon;
    private String icon_hover;
    private String align;
    private String toolbar_type;
    private String webAppVersion;
    private int portal;
    /**
     * Not written to the Parcel, so it lives on this instance only and must be set again on a copy
     * read back from a Parcel.
     */
    private Fragment fragment;

    public ToolBarBeanMy() {
    }

    public ToolBarBeanMy(String id, String form_id, String name, String type, String web_app_id, String url_path,
                         String icon, String icon_hover, String align, String toolbar_type) {
        this.id = id;
        this.form_id = form_id;
        this.name = name;
        this.type = type;
        this.web_app_id = web_app_id;
        this.url_path = url_path;
        this.icon = icon;
        this.icon_hover = icon_hover;
        this.align = align;
        this.toolbar_type = toolbar_type;
    }

    /**
     * Reuses the ten-argument constructor; Java evaluates arguments left to right, so the reads
     * land on id, form_id and on through toolbar_type in writeToParcel's order before the last two
     * fields are read.
     */
    protected ToolBarBeanMy(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        webAppVersion = in.readString();
        portal = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(form_id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(web_app_id);
        dest.writeString(url_path);
        dest.writeString(icon);
        dest.writeString(icon_hover);
        dest.writeString(align);
        dest.writeString(toolbar_type);
        // webAppVersion and portal follow the ten constructor fields, the order in which the
        // Parcel constructor reads them back.
        dest.writeString(webAppVersion);
        dest.writeInt(portal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ToolBarBeanMy> CREATOR = new Creator<ToolBarBeanMy>() {
        @Override
        public ToolBarBeanMy createFromParcel(Parcel in) {
            return new ToolBarBeanMy(in);
        }

        @Override
        public ToolBarBeanMy[] newArray(int size) {
            return new ToolBarBeanMy[size];
        }
    };

    public Fragment getFragment() { return fragment; }
    public void setFragment(Fragment fragment) { this.fragment = fragment; }
    public String getName() { return name; }
    public String getWeb_app_id() { return web_app_id; }
    public void setWeb_app_id(String web_app_id) { this.web_app_id = web_app_id; }
    public void setWebAppVersion(String webAppVersion) { this.webAppVersion = webAppVersion; }
    public String getUrl_path() { return url_path; }
    public void setUrl_path(String url_path) { this.url_path = url_path; }
    public int getPortal() { return portal; }
    public void setPortal(int portal) { this.portal = portal; }
}
