package com.cyneza.android.dharus.tafsirmodel;

/**
 * An entry of the tafsir list: the ayah itself or one of its tafsir entries.
 */
public abstract class AbsTafsirEntry {
    /**
     * @return the list view type of this entry (see TafsirAdapter's TYPE_ constants).
     */
    public abstract int getType();
}
