package com.taldatia.media;

import com.taldatia.media.pojo.Knapp;

/**
 * Holds a bookmark either by article id or by its Knapp object. Each constructor fills one of the
 * two and leaves the other null.
 */
public class Bookmark {
    String articleId;
    String folderName;
    Knapp knapp;
    boolean update;

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public Bookmark(String articleId, String folderName){
        this.articleId=articleId;
        this.folderName=folderName;
    }

    /**
     * This is the only constructor that sets update; the id-only form leaves it false.
     */
    public Bookmark(Knapp knapp, String folderName, boolean update) {
        this.knapp=knapp;
        this.folderName=folderName;
        this.update=update;
    }

    public String getArticleId() {
        return articleId;
    }

    public Knapp getKnapp() {
        return knapp;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public String toString() {
        // Leaves out knapp and update.
        return "Bookmark{" +
                "articleId='" + articleId + '\'' +
                ", folderName='" + folderName + '\'' +
                '}';
    }
}
