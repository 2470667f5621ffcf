/*
 * Parcelable news, ad or topic entry. The constructor takes the server fields, while the read flag
 * is kept apart and changed through setRead. The parcel carries all nine fields, read included, in
 * one order.
 */
package com.belriro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item, ad or topic: setlink 2 is a topic, 1 an outside link, anything else an article.
 */
public class News implements Parcelable {

    private int tid;
    private int setlink;
    private int digest;
    private String subject;
    private String linkurl;
    private String pic_url;
    private String resume;
    private String releasetime;
    /**
     * Not a constructor argument, so every new News starts unread until setRead is called.
     */
    private boolean read;

    public News(int tid, int setlink, int digest, String subject, String linkurl, String pic_url,
                String resume, String releasetime) {
        this.tid = tid;
        this.setlink = setlink;
        this.digest = digest;
        this.subject = subject;
        this.linkurl = linkurl;
        this.pic_url = pic_url;
        this.resume = resume;
        this.releasetime = releasetime;
    }

    public int getTid() {
        return tid;
    }

    public int getSetlink() {
        return setlink;
    }

    public String getSubject() {
        return subject;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getResume() {
        return resume;
    }

    public String getReleasetime() {
        return releasetime;
    }

    public boolean hasRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(tid);
        out.writeInt(setlink);
        out.writeInt(digest);
        out.writeString(subject);
        out.writeString(linkurl);
        out.writeString(pic_url);
        out.writeString(resume);
        out.writeString(releasetime);
        // A boolean has no direct write here, so it is stored as 1 or 0.
        out.writeInt(read ? 1 : 0);
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            News news = new News(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
            // Restored after construction because the constructor does not take it; any value
            // other than 1 reads as unread.
            news.read = in.readInt() == 1;
            return news;
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
