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

    public String getPreText() {
        return preText;
    }

    public boolean hasPreText() {
        // Both null and "" count as no pre-text; hasPostText does the same.
        return !TextUtils.isEmpty(preText);
    }

    public String getText() {
        return text;
    }

    public String getTranslation() {
        return translation;
    }

    public String getReference() {
        return reference;
    }

    public String getPostText() {
        return postText;
    }

    public boolean hasPostText() {
        return !TextUtils.isEmpty(postText);
    }

    public boolean hasBullet() {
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
