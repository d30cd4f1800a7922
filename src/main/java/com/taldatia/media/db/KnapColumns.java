/*
 * Column-name constants for article rows, with nested groups holding the column names for tags,
 * references and sections.
 */
package com.taldatia.media.db;

/**
 * All columns and constants are defined here.
 */
public interface KnapColumns {

    String _ID = "_id";
    String ARTICLE_URL = "article_url";
    String TITLE = "title";
    String SUMMERY = "summery";
    String ARTICLE_TYPE = "article_type";
    String IMAGE_URL = "image_url";
    String VIDEO_URL = "video_url";
    String BOOKMARK_FOLDER = "bookmark_folder";
    String ARTICLE_ID = "article_id";
    /**
     * The stored column name is "staus", so SQL must go through this constant rather than a typed
     * column name.
     */
    String STATUS = "staus";
    String MODIFIED_DATE = "modified_date";
    String CREATED_DATE = "created_date";
    String SHOW_NOTIFICATION = "show_notification";
    String READ = "read";
    String TAG_ONLY = "tag_only";
    String SEARCH_ONLY = "search_only";
    String CACHE_ONLY = "cache_only";
    String CATEGORY = "category";
    String SUB_CATEGORY = "sub_category";

    interface KnappTags {
        String TAG = "tag_name";
    }

    interface Reference {
        String REFERENCE_ID = "reference_id";
        String TEXT = "link_text";
        String URL = "link_url";
        /**
         * Holds the same string as the outer VIDEO_URL, whereas the Section names all carry a
         * prefix.
         */
        String VIDEO_URL = "video_url";
        String THUMBNAIL = "link_thumbnail";

    }

    interface Section {
        String SECTION_ID = "section_id";
        String TITLE = "section_title";
        String TEXT = "section_text";
        String IMAGE_URL = "section_image_url";
        String VIDEO_URL = "section_video_url";
    }

}
