package com.cyneza.android.dharus.tafsirmodel;

import android.text.TextUtils;

/**
 * A row of the tafsir table: one card of an ayah's tafsir.
 */
public class Tafsir extends AbsTafsirEntry {
    private final boolean cont;
    private final boolean bullet;
    private final String preText;
    private final String text;
    private final String translation;
    private final String reference;
    private final String postText;
    private final int type;

    /**
     * id, verseId and ordering only select and sort the rows (TafsirDao's query): no one reads them here.
     */
    public Tafsir(long id, long verseId, boolean cont, boolean bullet, String preText, String text,
            String translation, String reference, String postText, int ordering, int type) {
        this.cont = cont;
        this.bullet = bullet;
        this.preText = preText;
        this.text = text;
        this.translation = translation;
        this.reference = reference;
        this.postText = postText;
        this.type = type;
    }

    public String getTitle() {
        return preText;
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(preText);
    }

    public String getSubtitle() {
        return text;
    }

    public String getNote() {
        return translation;
    }

    public String getAuthor() {
        return reference;
    }

    public String getBody() {
        return postText;
    }

    public boolean hasBody() {
        return !TextUtils.isEmpty(postText);
    }

    /**
     * @return whether the entry shows a bullet.
     */
    public boolean isFavorite() {
        return bullet;
    }

    /**
     * @return whether the entry continues the card before it.
     */
    public boolean isPrimary() {
        return cont;
    }

    /**
     * @return the view type, 1 to 7 (see TafsirAdapter's TYPE_ constants).
     */
    @Override
    public int getType() {
        return type;
    }
}
