/*
 * Holds an immutable ayah row and is Parcelable, so MainActivity can hand it to TafsirFragment and
 * ShareAyahFragment as an argument.
 */
package com.cyneza.android.dharus.tafsirmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the ayah table.
 */
public class Ayah extends AbsTafsirEntry implements Parcelable {
    /**
     * MainActivity builds the share dialog's tag from this id, e.g. "ayah_12".
     */
    private final long id;
    private final int chapter;
    private final int verse;
    private final String title;
    private final String subtitle;
    private final String ayah;
    private final String translation;
    private final String reference;
    private final int ordering;
    private final int type;

    public Ayah(long id, int chapter, int verse, String title, String subtitle, String ayah,
            String translation, String reference, int ordering, int type) {
        this.id = id;
        this.chapter = chapter;
        this.verse = verse;
        this.title = title;
        this.subtitle = subtitle;
        this.ayah = ayah;
        this.translation = translation;
        this.reference = reference;
        this.ordering = ordering;
        this.type = type;
    }

    protected Ayah(Parcel in) {
        // The reads must follow writeToParcel's order exactly: long, two ints, five strings, two
        // ints. Any shift puts values into the wrong fields.
        this(in.readLong(), in.readInt(), in.readInt(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order that the Parcel constructor reads.
        dest.writeLong(id);
        dest.writeInt(chapter);
        dest.writeInt(verse);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(ayah);
        dest.writeString(translation);
        dest.writeString(reference);
        dest.writeInt(ordering);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
        return 0;
    }

    /**
     * The Parcelable contract requires a public static CREATOR, which rebuilds the Ayah through
     * the Parcel constructor.
     */
    public static final Creator<Ayah> CREATOR = new Creator<Ayah>() {
        @Override
        public Ayah createFromParcel(Parcel in) {
            return new Ayah(in);
        }

        @Override
        public Ayah[] newArray(int size) {
            return new Ayah[size];
        }
    };

    /**
     * @return the ayah's _id, the verseId of its tafsir entries.
     */
    public long getKey() {
        // Returns the row id itself, which is the key that tafsir rows use as their verseId.
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @return the Arabic text of the ayah.
     */
    public String getText() {
        return ayah;
    }

    public String getTranslation() {
        return translation;
    }

    public String getReference() {
        return reference;
    }

    /**
     * The ayah always heads the tafsir list.
     */
    @Override
    public int getType() {
        return 0;
    }
}
