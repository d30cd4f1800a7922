/*
 * Holds one article with its sections, references and tags, and moves it between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and both nested types keep the same pairing. Adding, removing or
 * reordering a field therefore means changing both methods together, or every later field is read
 * from the wrong bytes. addSection numbers sections as they arrive, so sections must be added in
 * display order.
 */
package com.taldatia.media.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One article. The lists stay null until the first add, and a null list travels through a Parcel
 * as null. Dates are epoch milliseconds.
 */
public class Knapp implements Parcelable {
    public String articleId;
    public String status;
    public String articleType;
    public String category;
    public String subCategory;
    public long createdDate;
    public long modifiedDate;
    public String title;
    public String summary;
    public String imageUrl;
    public String videoUrl;
    public String articleUrl;
    public byte sendNotification;
    /**
     * 1 once the article is known to be bookmarked.
     */
    public byte bookmarked;
    /**
     * List order survives a Parcel; writeTypedList hands each element to its own writeToParcel.
     */
    public List<Section> sections;
    public List<Reference> references;
    public List<String> tags;

    public Knapp() {
    }

    /**
     * Numbers the section from 1, so the last section's position equals the number of sections.
     */
    public void addSection(Section section) {
        if (sections == null) {
            sections = new ArrayList<>();
        }
        sections.add(section);
        // Set after the add, so the first section gets 1 and a third gets 3; a Section added to
        // two articles keeps only the last position it was given.
        section.position = sections.size();
    }

    public void addReference(Reference reference) {
        if (references == null) {
            references = new ArrayList<>();
        }
        // References get no position field; their order is only the order in which they were
        // added.
        references.add(reference);
    }

    public void addTag(String tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.add(tag);
    }

    /**
     * Each read must mirror writeToParcel at the same step; reading the two longs before the
     * strings, for example, would shift every later value.
     */
    protected Knapp(Parcel in) {
        articleId = in.readString();
        status = in.readString();
        articleType = in.readString();
        category = in.readString();
        subCategory = in.readString();
        createdDate = in.readLong();
        modifiedDate = in.readLong();
        title = in.readString();
        summary = in.readString();
        imageUrl = in.readString();
        videoUrl = in.readString();
        articleUrl = in.readString();
        sendNotification = in.readByte();
        bookmarked = in.readByte();
        // Section.CREATOR rebuilds each element with its stored position, so the numbers given by
        // addSection come back without calling addSection again.
        sections = in.createTypedArrayList(Section.CREATOR);
        references = in.createTypedArrayList(Reference.CREATOR);
        tags = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(articleId);
        dest.writeString(status);
        dest.writeString(articleType);
        dest.writeString(category);
        dest.writeString(subCategory);
        dest.writeLong(createdDate);
        dest.writeLong(modifiedDate);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(articleUrl);
        // The byte fields keep their raw values across the trip; bookmarked set to 1 reads back as
        // 1.
        dest.writeByte(sendNotification);
        dest.writeByte(bookmarked);
        dest.writeTypedList(sections);
        dest.writeTypedList(references);
        dest.writeStringList(tags);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild a Knapp, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<Knapp> CREATOR = new Creator<Knapp>() {
        @Override
        public Knapp createFromParcel(Parcel in) {
            return new Knapp(in);
        }

        @Override
        public Knapp[] newArray(int size) {
            return new Knapp[size];
        }
    };

    /**
     * One page of the article's details. position is 1-based and set by Knapp.addSection.
     */
    public static class Section implements Parcelable {
        public String _id;
        public String title;
        public String text;
        public String imageUrl;
        public String videoUrl;
        public int position;

        public Section() {
        }

        protected Section(Parcel in) {
            _id = in.readString();
            title = in.readString();
            text = in.readString();
            imageUrl = in.readString();
            videoUrl = in.readString();
            // position is restored from the parcel as written, not recomputed from list order.
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(title);
            dest.writeString(text);
            dest.writeString(imageUrl);
            dest.writeString(videoUrl);
            dest.writeInt(position);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Section> CREATOR = new Creator<Section>() {
            @Override
            public Section createFromParcel(Parcel in) {
                return new Section(in);
            }

            @Override
            public Section[] newArray(int size) {
                return new Section[size];
            }
        };
    }

    /**
     * A link or a YouTube video cited by the article. videoUrl holds only the video id.
     */
    public static class Reference implements Parcelable {
        public String _id;
        public String text;
        public String url;
        public String thumbnail;
        public String videoUrl;

        public Reference() {
        }

        /**
         * Same order as Reference.writeToParcel: id, text, url, thumbnail, videoUrl.
         */
        protected Reference(Parcel in) {
            _id = in.readString();
            text = in.readString();
            url = in.readString();
            thumbnail = in.readString();
            videoUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(text);
            dest.writeString(url);
            dest.writeString(thumbnail);
            dest.writeString(videoUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Reference> CREATOR = new Creator<Reference>() {
            @Override
            public Reference createFromParcel(Parcel in) {
                return new Reference(in);
            }

            @Override
            public Reference[] newArray(int size) {
                return new Reference[size];
            }
        };
    }
}
